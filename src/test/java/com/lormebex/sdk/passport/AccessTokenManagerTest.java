package com.lormebex.sdk.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lormebex.sdk.passport.google.GoogleAccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessTokenManagerTest {

    @Test
    public void restoreTokensRestoresGoogleTokenWithoutFacebookOne() {
        AccessTokenCache cache = new AccessTokenCache(RuntimeEnvironment.getApplication()
                .getSharedPreferences("tokens-test", Context.MODE_PRIVATE));
        cache.saveToken(new GoogleAccessToken("g-token", null));

        AccessTokenManager manager = new AccessTokenManager(cache);
        manager.restoreTokens();
        assertNull(manager.getFbAccessToken());
        assertEquals("g-token", manager.getGoogleAccessToken().getToken());
    }
}
