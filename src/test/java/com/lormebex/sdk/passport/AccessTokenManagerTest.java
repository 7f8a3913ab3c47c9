/*
 * Tests AccessTokenManager over an AccessTokenCache backed by a SharedPreferences file. One test
 * restores a saved Google token; the other saves a Facebook token rebuilt from a Parcel. Each
 * checks that the token lands in its own slot and that the other slot stays null.
 */
package com.lormebex.sdk.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Parcel;

import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.google.GoogleAccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessTokenManagerTest {

    @Test
    public void restoreTokensRestoresGoogleTokenWithoutFacebookOne() {
        // Each test uses its own preferences file name.
        AccessTokenCache cache = new AccessTokenCache(RuntimeEnvironment.getApplication()
                .getSharedPreferences("tokens-test", Context.MODE_PRIVATE));
        // A null expiry is enough for the token to be saved and restored.
        cache.saveToken(new GoogleAccessToken("g-token", null));

        AccessTokenManager manager = new AccessTokenManager(cache);
        // restoreTokens reads back whatever the cache holds; only a Google token was saved.
        manager.restoreTokens();
        assertNull(manager.getFbAccessToken());
        assertEquals("g-token", manager.getGoogleAccessToken().getToken());
    }

    @Test
    public void aFacebookTokenFromAParcelIsKeptAsTheFacebookOne() {
        Parcel parcel = Parcel.obtain();
        // The token is written into the parcel and rebuilt through CREATOR below.
        new FBAccessToken("fb-token", null).writeToParcel(parcel, 0);
        // Rewinds so reading starts at the first written byte.
        parcel.setDataPosition(0);
        AccessTokenManager manager = new AccessTokenManager(new AccessTokenCache(RuntimeEnvironment.getApplication()
                .getSharedPreferences("tokens-parcel", Context.MODE_PRIVATE)));
        // The token rebuilt from the parcel is still recognised as Facebook's and goes into that
        // slot.
        manager.saveToken(FBAccessToken.CREATOR.createFromParcel(parcel));
        assertEquals("fb-token", manager.getFbAccessToken().getToken());
        assertNull(manager.getGoogleAccessToken());
    }
}
