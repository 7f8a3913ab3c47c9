// Stand-in for the VK Android SDK's access token (VK's SDK is not available here): a token, its
// user and its lifetime; VKSdk keeps the current one. Tests may put one with setCurrentToken().
package com.vk.sdk;

public class VKAccessToken {
    private static VKAccessToken current;

    public final String accessToken;
    public final String userId;
    /** Lifetime in seconds; 0 means it never expires. */
    public final int expiresIn;
    private final long created = System.currentTimeMillis();

    public VKAccessToken(String accessToken, String userId, int expiresIn) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.expiresIn = expiresIn;
    }

    public boolean isExpired() {
        return expiresIn > 0 && created + expiresIn * 1000L < System.currentTimeMillis();
    }

    public static synchronized VKAccessToken currentToken() {
        return current;
    }

    public static synchronized void setCurrentToken(VKAccessToken token) {
        current = token;
    }
}
