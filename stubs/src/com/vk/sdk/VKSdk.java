// Stand-in for the VK Android SDK (VK's sign-in service is not available here). Its fields are
// the private statics that VKLoginBridgeImpl sets by reflection. VK's login screen is not rebuilt:
// login() waits; the next onActivityResult() plays the screen's answer, handing the callback a
// token from the result's extras "access_token", "user_id" (and optional int "expires_in") when a
// test put them there, else an error. Tests read getAppId() and getLoginState().
package com.vk.sdk;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.vk.sdk.api.VKError;

public class VKSdk {
    public enum LoginState { Unknown, LoggedOut, Pending, LoggedIn }

    private static int sCurrentAppId;
    private static String sCurrentApiVersion;
    private static LoginState sCurrentLoginState = LoginState.Unknown;

    /** Takes up the stored token, if any; true when it is still valid. */
    public static synchronized boolean wakeUpSession(Context context) {
        VKAccessToken token = VKAccessToken.currentToken();
        boolean valid = token != null && !token.isExpired();
        sCurrentLoginState = valid ? LoginState.LoggedIn : LoginState.LoggedOut;
        return valid;
    }

    /**
     * Unlike the VK SDK, which opens its login screen, this stub only marks the login pending.
     */
    public static synchronized void login(Fragment fragment, String... scope) {
        sCurrentLoginState = LoginState.Pending;
    }

    /** Handles the result only while a login is pending; returns whether it did. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
            VKCallback<VKAccessToken> callback) {
        VKAccessToken token = null;
        synchronized (VKSdk.class) {
            // Ignores requestCode, unlike the VK SDK, which checks it.
            if (sCurrentLoginState != LoginState.Pending) {
                return false;
            }
            if (data != null && data.getStringExtra("access_token") != null) {
                token = new VKAccessToken(data.getStringExtra("access_token"),
                        data.getStringExtra("user_id"), data.getIntExtra("expires_in", 0));
            }
            VKAccessToken.setCurrentToken(token);
            sCurrentLoginState = token != null ? LoginState.LoggedIn : LoginState.LoggedOut;
        }
        if (token != null) {
            callback.onResult(token);
        } else {
            callback.onError(new VKError("VK login was cancelled"));
        }
        return true;
    }

    public static synchronized void logout() {
        VKAccessToken.setCurrentToken(null);
        sCurrentLoginState = LoginState.LoggedOut;
    }

    public static synchronized int getAppId() {
        return sCurrentAppId;
    }

    public static synchronized LoginState getLoginState() {
        return sCurrentLoginState;
    }
}
