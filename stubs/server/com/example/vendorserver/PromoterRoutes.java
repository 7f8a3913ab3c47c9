// Stand-in for the vendor's promoter API (/v1/expand/*.do on the promoter's base URL): in-memory
// invitation codes, the codes users entered and the rewards they claimed, per app.
package com.example.vendorserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PromoterRoutes {

    static final int OK = 100000;
    static final int REFUSED = 100001;
    /** Invited users needed for each reward level; level 1 (0) is the reward for entering a friend's code. */
    static final int[] LEVELS = {0, 1, 3, 5};

    private static final Map<String, String> CODE_OF_USER = new HashMap<String, String>();
    private static final Map<String, String> USER_OF_CODE = new HashMap<String, String>();
    private static final Map<String, String> INVITER_OF_USER = new HashMap<String, String>();
    private static final Map<String, Integer> LEVELS_CLAIMED = new HashMap<String, Integer>();
    private static final Set<String> INVITEE_CLAIMED = new HashSet<String>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private PromoterRoutes() {
    }

    public static void register() {
        VendorServer.route("/v1/expand/page_info.do", c -> c.json(pageInfo(c)));
        VendorServer.route("/v1/expand/become_expand.do", c -> c.json(new JSONObject().put("code", OK).put("expandCode", codeOf(user(c)))));
        VendorServer.route("/v1/expand/expand_user.do", c -> c.json(new JSONObject().put("code", enter(user(c), c.param("appId"), c.param("expandCode")))));
        VendorServer.route("/v1/expand/expand_reward.do", c -> c.json(new JSONObject().put("code", claimLevels(user(c)))));
        VendorServer.route("/v1/expand/to_expand_reward.do", c -> c.json(new JSONObject().put("code", claimInvitee(user(c)))));
        VendorServer.routePattern("/v1/expand/img/[a-z]+\\.png", c -> c.reply(200, "image/png", png()));
    }

    private static String user(VendorServer.Call c) {
        return c.param("appId") + "/" + c.param("userId");
    }

    private static synchronized JSONObject pageInfo(VendorServer.Call c) throws Exception {
        String user = user(c);
        int invited = invitedBy(user);
        JSONArray levels = new JSONArray();
        for (int i = 0; i < LEVELS.length; i++) {
            levels.put(new JSONObject().put("level", i + 1).put("count", LEVELS[i]));
        }
        String img = "http://" + c.host + "/v1/expand/img/";
        return new JSONObject().put("code", OK)
                .put("downloadUrl", "http://" + c.host + "/download")
                .put("expandCount", invited)
                .put("maxExpandCount", LEVELS[LEVELS.length - 1])
                .put("isExpand", CODE_OF_USER.containsKey(user) ? 1 : 0)
                .put("isHadReward", reached(invited) > claimed(user) ? 1 : 0)
                .put("isToExpand", INVITER_OF_USER.containsKey(user) ? 1 : 0)
                .put("isToExpandReward", INVITEE_CLAIMED.contains(user) ? 1 : 0)
                .put("pageLeft", img + "left.png").put("pageTop", img + "top.png").put("pageDown", img + "down.png")
                .put("rewardLevel", levels);
    }

    private static synchronized String codeOf(String user) {
        String code = CODE_OF_USER.get(user);
        while (code == null) {
            String candidate = Integer.toString(RANDOM.nextInt(Integer.MAX_VALUE), 36).toUpperCase();
            if (!USER_OF_CODE.containsKey(candidate)) {
                code = candidate;
                CODE_OF_USER.put(user, code);
                USER_OF_CODE.put(code, user);
            }
        }
        return code;
    }

    /** A user enters one other user's code of the same app, once. */
    private static synchronized int enter(String user, String appId, String code) {
        String inviter = code == null ? null : USER_OF_CODE.get(code.trim().toUpperCase());
        if (inviter == null || inviter.equals(user) || !inviter.startsWith(appId + "/")
                || INVITER_OF_USER.containsKey(user)) {
            return REFUSED;
        }
        INVITER_OF_USER.put(user, inviter);
        return OK;
    }

    private static int invitedBy(String user) {
        int n = 0;
        for (String inviter : INVITER_OF_USER.values()) {
            if (inviter.equals(user)) {
                n++;
            }
        }
        return n;
    }

    /** The levels above 0 that this many invited users reach. */
    private static int reached(int invited) {
        int n = 0;
        for (int count : LEVELS) {
            if (count > 0 && count <= invited) {
                n++;
            }
        }
        return n;
    }

    private static int claimed(String user) {
        Integer n = LEVELS_CLAIMED.get(user);
        return n == null ? 0 : n;
    }

    /** The inviter claims every level reached and not yet claimed. */
    private static synchronized int claimLevels(String user) {
        int reached = reached(invitedBy(user));
        if (reached <= claimed(user)) {
            return REFUSED;
        }
        LEVELS_CLAIMED.put(user, reached);
        return OK;
    }

    /** The invited user claims the reward for entering a code, once. */
    private static synchronized int claimInvitee(String user) {
        if (!INVITER_OF_USER.containsKey(user) || !INVITEE_CLAIMED.add(user)) {
            return REFUSED;
        }
        return OK;
    }

    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
