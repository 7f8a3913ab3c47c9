/*
 * Base type for the Facebook and Google tokens: each token records its provider in origin and can
 * write itself as JSON, and the Builder rebuilds the right subclass from JSON, choosing it by
 * provider.
 */
package com.lormebex.sdk.passport;

import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.google.GoogleAccessToken;

import org.json.JSONObject;

public abstract class AccessToken {
  public enum TokenProvider{
    GOOGLE_TOKEN,FB_TOKEN;

    public String cacheKey(){
      if(this == FB_TOKEN) {
        return AccessTokenCache.FB_TOKEN_KEY;
      }
      return AccessTokenCache.GOOGLE_TOKEN_KEY;
    }
  }

  public TokenProvider origin;

  public abstract JSONObject toJSONObject();

  public static class Builder{
    private JSONObject jsonObject;

    public Builder withJsonObject(JSONObject jsonObject){
      this.jsonObject = jsonObject;
      return this;
    }

    /**
     * Any origin other than FB_TOKEN, including null, builds a Google token.
     */
    public AccessToken build(TokenProvider origin){
      if(origin == TokenProvider.FB_TOKEN){
        return FBAccessToken.createFromJSONObject(jsonObject);
      }
      return GoogleAccessToken.createFromJSONObject(jsonObject);
    }
  }
}
