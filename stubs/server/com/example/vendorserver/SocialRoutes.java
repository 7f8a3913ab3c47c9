// Stand-in for the vendor's Facebook, Google and VK sign-in paths and for the providers behind
// them (none can be had here). Each provider keeps its own accounts in memory (provider user ->
// uid, token -> provider user). The sign-in pages (/facebook2/login.do, /google/login.do) play
// the provider: asked with "user" they make a token for that user and redirect to the SDK's base
// URL with token=<token>_<lifetime in seconds>; without it they show a form asking for it, with a
// cancel link that redirects with error=access_denied. The check paths trade a token for the
// account (uid, a new sessionKey) for an app that SdkRoutes knows. VK hands out its own tokens:
// a test tells the server of one with addVkToken(token, vkUserId).
package com.example.vendorserver;

import com.sun.net.httpserver.HttpsExchange;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SocialRoutes {
    static final int TOKEN_SECONDS = 3600;
    private static final AtomicInteger NEXT_UID = new AtomicInteger(70001);

    /** One provider's accounts. */
    private static final class Provider {
        final Map<String, String> uids = new ConcurrentHashMap<String, String>();
        final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

        String uid(String user) {
            return uids.computeIfAbsent(user, u -> String.valueOf(NEXT_UID.getAndIncrement()));
        }
    }

    private static final Provider FACEBOOK = new Provider();
    private static final Provider GOOGLE = new Provider();
    private static final Provider VK = new Provider();

    private SocialRoutes() {
    }

    /** VK has given this token to the VK user vkUserId. */
    public static void addVkToken(String token, String vkUserId) {
        VK.tokens.put(token, vkUserId);
    }

    static void register() {
        signIn("/facebook2/login.do", "Facebook", FACEBOOK);
        signIn("/google/login.do", "Google", GOOGLE);
        check("/facebook2/checklogin.do", FACEBOOK);
        check("/google/clientChecklogin.do", GOOGLE);
        VendorServer.route("/v1/sdk/vk_login.do", call -> {
            String user = call.param("token") == null ? null : VK.tokens.get(call.param("token"));
            call.json(user == null || !user.equals(call.param("vkId")) || SdkRoutes.knownApp(call) == null ? refusal() : account(VK, user));
        });
    }

    private static void signIn(String path, String name, Provider provider) {
        VendorServer.route(path, call -> {
            String base = (call.exchange instanceof HttpsExchange ? "https://" : "http://") + call.host + "/";
            String user = call.param("user");
            if (user == null || user.isEmpty()) {
                call.text("text/html", "<html><body><form action=\"" + path + "\">" + name
                        + " user: <input name=\"user\"><button>Sign in</button></form><a href=\"" + base
                        + "?error=access_denied&error_code=4201\">Cancel</a></body></html>");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            provider.tokens.put(token, user);
            call.exchange.getResponseHeaders().set("Location", base + "?token=" + token + "_" + TOKEN_SECONDS);
            call.reply(302, "text/plain", new byte[0]);
        });
    }

    private static void check(String path, Provider provider) {
        VendorServer.route(path, call -> {
            String user = call.param("token") == null ? null : provider.tokens.get(call.param("token"));
            call.json(user == null || SdkRoutes.knownApp(call) == null ? refusal() : account(provider, user));
        });
    }

    private static String account(Provider provider, String user) {
        return "{\"code\":100000,\"data\":{\"uid\":\"" + provider.uid(user) + "\",\"sessionKey\":\""
                + UUID.randomUUID() + "\",\"uname\":\"" + user.replaceAll("[\"\\\\]", "") + "\"}}";
    }

    private static String refusal() {
        return "{\"code\":100012,\"msg\":\"unknown token\"}";
    }
}
