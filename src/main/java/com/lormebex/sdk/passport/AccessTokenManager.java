/*
 * Keeps the current Facebook and Google tokens in memory as a process-wide singleton, in step with
 * AccessTokenCache. Restoring loads cached tokens into memory without writing back. Saving updates
 * memory and then persists the token; for an EmptyAccessToken it instead clears the field, deletes
 * the cached entry and clears Facebook cookies.
 */
package com.lormebex.sdk.passport;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.google.GoogleAccessToken;
import com.lormebex.sdk.web.CookiesUtility;

public final class AccessTokenManager  {
	
  static final String TAG = "AccessTokenManager";
	
  private FBAccessToken fbAccessToken;
  private GoogleAccessToken googleAccessToken;

  private final AccessTokenCache cache;

  private static volatile AccessTokenManager instance;

  AccessTokenManager(AccessTokenCache accessTokenCache) {
    Validate.notNull(accessTokenCache, "accessTokenCache");
    this.cache = accessTokenCache;
  }

  /**
   * Double-checked locking on the volatile field creates a single instance backed by the default
   * cache.
   */
  public static AccessTokenManager getInstance() {
    if (instance == null) {
      synchronized (AccessTokenManager.class) {
        if (instance == null) {
          instance = new AccessTokenManager(new AccessTokenCache());
        }
      }
    }
    return instance;
  }
  
  public FBAccessToken getFbAccessToken(){
  	return fbAccessToken;
  }
  
  public GoogleAccessToken getGoogleAccessToken(){
  	return googleAccessToken;
  }

  /**
   * 恢复Token.
   * @param provider the type of the Token to restore.
   * @return True if the Token was restored from the cache.
   */
  public boolean restoreToken(AccessToken.TokenProvider provider){
  	boolean restored = false;
    AccessToken targetToken = cache.getToken(provider);
    if(targetToken != null) {
      updateToken(targetToken, false);
      restored = true;
    }
    return restored;
  }
  
  /**
   * The non-short-circuit & runs both restores, so each field is loaded if cached; the result is
   * true only when both providers had a cached token.
   */
  public boolean restoreTokens(){
  	return restoreToken(AccessToken.TokenProvider.FB_TOKEN) & restoreToken(AccessToken.TokenProvider.GOOGLE_TOKEN);
  }

  /**
   * 保存当前access token.
   */
  public void saveToken(AccessToken accessToken){
    updateToken(accessToken, true);
  }

  /**
   * Routing depends on origin, so an EmptyAccessToken must carry the provider it clears; any
   * origin other than FB_TOKEN updates the Google field. The cast expects a non-empty token's
   * class to match its origin.
   */
  private void updateToken(AccessToken accessToken, boolean saveToken){
    boolean isEmptyToken = (accessToken instanceof EmptyAccessToken);
    if(accessToken.origin == AccessToken.TokenProvider.FB_TOKEN){
    	fbAccessToken = isEmptyToken ? null : (FBAccessToken)accessToken;
    }else{
    	googleAccessToken = isEmptyToken ? null : (GoogleAccessToken)accessToken;
    }
    if(saveToken) {
      if (!isEmptyToken) {
        cache.saveToken(accessToken);
      } else {
        cache.removeToken(accessToken.origin);
        CookiesUtility.clearFacebookCookies(GumpSDK.getApplicationContext());
      }
    }
  }

}
