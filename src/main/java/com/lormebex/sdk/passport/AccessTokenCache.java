/*
 * Persists access tokens as JSON strings in a private SharedPreferences file, with one entry per
 * provider keyed by that provider's cacheKey. Reads parse the stored string back through
 * AccessToken.Builder.
 */
package com.lormebex.sdk.passport;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormebex.sdk.GumpSDK;

import org.json.JSONException;
import org.json.JSONObject;

class AccessTokenCache {
  static final String PREFS_NAME = "com.gump.AccessTokenManager.SharedPreferences";
  static final String FB_TOKEN_KEY = "com.gump.fb.AccessTokenManager.CachedAccessToken";
  static final String GOOGLE_TOKEN_KEY = "com.gump.google.AccessTokenManager.CachedAccessToken";

  private final SharedPreferences preferences;

  AccessTokenCache(SharedPreferences sharedPreferences){
    this.preferences = sharedPreferences;
  }

  /**
   * Needs GumpSDK to supply an application context at construction time, because the preferences
   * file is opened here.
   */
  public AccessTokenCache(){
    this(GumpSDK.getApplicationContext().getSharedPreferences(
      PREFS_NAME, Context.MODE_PRIVATE));
  }

  /**
   * Returns null when the provider has no entry, and also when the stored string cannot be parsed.
   */
  public AccessToken getToken(AccessToken.TokenProvider origin){
    if(hasToken(origin)){
      return readToken(origin);
    }
    return null;
  }

  public void saveToken(AccessToken accessToken){
    Validate.notNull(accessToken, "accessToken");
    JSONObject jsonObject = accessToken.toJSONObject();
    // apply() writes in the background; saving another token of the same provider replaces the
    // earlier entry.
    preferences.edit().putString(accessToken.origin.cacheKey(), jsonObject.toString()).apply();
  }

  public void removeToken(AccessToken.TokenProvider origin){
    preferences.edit().remove(origin.cacheKey()).apply();
  }

  private boolean hasToken(AccessToken.TokenProvider origin){
    return preferences.contains(origin.cacheKey());
  }

  /**
   * A JSONException is swallowed, so a corrupt entry reads as no token while the entry itself
   * stays in the preferences.
   */
  private AccessToken readToken(final AccessToken.TokenProvider origin){
    AccessToken accessToken = null;
    try {
    	String jsonString = preferences.getString(origin.cacheKey(), null);
      if(jsonString != null){
        JSONObject jsonObject = new JSONObject(jsonString);
        accessToken = new AccessToken.Builder().withJsonObject(jsonObject).build(origin);
      }
    } catch (JSONException ex) {
    	
    }
    return accessToken;
  }

}
