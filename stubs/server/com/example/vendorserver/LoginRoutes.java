// Stand-in for the vendor's account server (api.vendor.example / devsdk.partner.example): e-mail
// accounts with passwords, quick-play accounts by device, session keys and uids, in memory; also
// its exchange ad (https://ad.sdkhost.example) and the stats pings (stats.example/ping).
package com.example.vendorserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class LoginRoutes {

    public static final int OK = 100000;
    public static final int WRONG_PASSWORD = 100010;
    public static final int NAME_TAKEN = 100011;
    public static final int UNKNOWN_USER = 100012;
    /** The app has no exchange ad to show. */
    public static final int NO_AD = 100020;

    /** One account: an e-mail account, or a quick-play account of one device. */
    public static final class Account {
        public final String uid;
        public final String name;
        public volatile String password;

        Account(String uid, String name, String password) {
            this.uid = uid;
            this.name = name;
            this.password = password;
        }
    }

    private static final AtomicInteger NEXT_UID = new AtomicInteger(20000001);
    /** E-mail accounts by e-mail. */
    public static final Map<String, Account> USERS = new ConcurrentHashMap<String, Account>();
    /** Quick-play accounts by the device info the SDK sends. */
    public static final Map<String, Account> DEVICES = new ConcurrentHashMap<String, Account>();
    /** The uid of each session key handed out. */
    public static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();
    /** Each password-reset mail sent: the e-mail and the new password it would confirm. */
    public static final List<String[]> RESET_MAILS = Collections.synchronizedList(new ArrayList<String[]>());
    /** Each stats ping's parameters, in order. */
    public static final List<Map<String, String>> PINGS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The exchange ad of each app: the download URL of the app it shows. */
    public static final Map<String, String> ADS = new ConcurrentHashMap<String, String>();

    /** The ad's picture, a 1x1 PNG. */
    private static final byte[] PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    static {
        ADS.put("10001", "https://ad.sdkhost.example/app/down.do?app=20001");
    }

    private LoginRoutes() {
    }

    /** Makes an e-mail account, as /gump/reg.do does. */
    public static Account addUser(String email, String password) {
        Account account = new Account(String.valueOf(NEXT_UID.getAndIncrement()), email, password);
        USERS.put(email, account);
        return account;
    }

    private static void loggedIn(VendorServer.Call call, Account account) throws Exception {
        String sessionKey = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(sessionKey, account.uid);
        JSONObject data = new JSONObject().put("uid", account.uid).put("sessionKey", sessionKey).put("uname", account.name);
        call.json(SdkRoutes.answer(OK, "ok").put("data", data));
    }

    /** Whether the call names a known app; answers it otherwise. */
    private static boolean appKnown(VendorServer.Call call) throws Exception {
        if (call.param("appId") != null && SdkRoutes.APPS.containsKey(call.param("appId"))) {
            return true;
        }
        call.json(SdkRoutes.answer(SdkRoutes.UNKNOWN_APP, "unknown app"));
        return false;
    }

    /** Answers 100012 or 100010 unless the account exists and the password is its own. */
    private static boolean passwordOk(VendorServer.Call call, Account account, String password) throws Exception {
        if (account == null) {
            call.json(SdkRoutes.answer(UNKNOWN_USER, "user not exist"));
            return false;
        }
        if (!account.password.equals(password)) {
            call.json(SdkRoutes.answer(WRONG_PASSWORD, "wrong password"));
            return false;
        }
        return true;
    }

    public static void register() {
        VendorServer.route("/gump/reg.do", call -> {
            if (!appKnown(call)) {
                return;
            }
            String email = call.param("email");
            synchronized (USERS) {
                if (USERS.containsKey(email)) {
                    call.json(SdkRoutes.answer(NAME_TAKEN, "user exists"));
                    return;
                }
                loggedIn(call, addUser(email, call.param("passwd")));
            }
        });
        // The sign-in form names the account by userId (email then holds the device info); the
        // login after sign-up names it by email.
        VendorServer.route("/gump/login.do", call -> {
            String name = call.param("userId") != null ? call.param("userId") : call.param("email");
            Account account = USERS.get(String.valueOf(name));
            if (appKnown(call) && passwordOk(call, account, call.param("passwd"))) {
                loggedIn(call, account);
            }
        });
        VendorServer.route("/quick/reg.do", call -> {
            if (!appKnown(call)) {
                return;
            }
            String uid = String.valueOf(NEXT_UID.getAndIncrement());
            Account account = DEVICES.computeIfAbsent(String.valueOf(call.param("email")),
                    device -> new Account(uid, "quick" + uid, UUID.randomUUID().toString().substring(0, 8)));
            String sessionKey = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put(sessionKey, account.uid);
            call.json(SdkRoutes.answer(OK, "ok").put("data", new JSONObject().put("uid", account.uid)
                    .put("sessionKey", sessionKey).put("uname", account.name).put("passwd", account.password)));
        });
        VendorServer.route("/quick/login.do", call -> {
            Account account = DEVICES.get(String.valueOf(call.param("email")));
            if (appKnown(call) && passwordOk(call, account, call.param("passwd"))) {
                loggedIn(call, account);
            }
        });
        VendorServer.route("/v1/user/mod_passwd.do", call -> {
            Account account = USERS.get(String.valueOf(call.param("userId")));
            if (appKnown(call) && passwordOk(call, account, call.param("oldPwd"))) {
                account.password = call.param("newPwd");
                call.json(SdkRoutes.answer(OK, "ok"));
            }
        });
        VendorServer.route("/v1/user/reset_passwd.do", call -> {
            String email = String.valueOf(call.param("userId"));
            if (!appKnown(call)) {
                return;
            }
            if (!USERS.containsKey(email)) {
                call.json(SdkRoutes.answer(UNKNOWN_USER, "user not exist"));
                return;
            }
            RESET_MAILS.add(new String[] {email, call.param("newPwd")});
            call.json(SdkRoutes.answer(OK, "mail sent"));
        });
        VendorServer.route("/v1/pay/appExchange.do", call -> {
            String ad = call.param("appId") == null ? null : ADS.get(call.param("appId"));
            if (ad == null) {
                call.json(SdkRoutes.answer(NO_AD, "no ad"));
                return;
            }
            JSONObject app = new JSONObject().put("downloadUrl", ad)
                    .put("picUrl", "https://ad.sdkhost.example/v1/pay/exchange_pic.do?appId=" + call.param("appId"));
            call.json(SdkRoutes.answer(OK, "ok").put("data", new JSONObject().put("app", app)));
        });
        VendorServer.route("/v1/pay/exchange_pic.do", call -> call.reply(200, "image/png", PICTURE));
        VendorServer.route("/ping", call -> {
            if (!PushRoutes.ack(call)) {
                PINGS.add(new java.util.LinkedHashMap<String, String>(call.params));
            }
            call.json(SdkRoutes.answer(OK, "ok"));
        });
    }
}
