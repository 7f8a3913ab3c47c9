package com.lormebex.sdk.passport.fb;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lormebex.sdk.passport.AccessToken;
import com.lormebex.sdk.passport.AccessTokenException;
import com.lormebex.sdk.passport.AccessTokenManager;
import com.lormebex.sdk.passport.Validate;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access token with an expiry date. Two tokens are equal when both expiry and token string match.
 * The token is written to a Parcel as expiry millis, then the token string.
 */
public final class FBAccessToken extends AccessToken implements Parcelable {

	/**
	 * Required by Parcelable. It rebuilds the token through the package-private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<FBAccessToken> CREATOR = new Parcelable.Creator<FBAccessToken>() {
		@Override
		public FBAccessToken createFromParcel(Parcel source) {
			return parseParcel(source);
		}

		@Override
		public FBAccessToken[] newArray(int size) {
			return newTokenArray(size);
		}

		public FBAccessToken[] newTokenArray(int size) {
			return new FBAccessToken[size];
		}

		public FBAccessToken parseParcel(Parcel source) {
			return new FBAccessToken(source);
		}
	};

    /**
     * Long.MAX_VALUE millis is later than any real clock, so a token with this date never reports
     * itself expired.
     */
    private static final Date MAX_DATE = new Date(Long.MAX_VALUE);
    private static final Date DEFAULT_EXPIRATION_TIME = MAX_DATE;

    private static final String VERSION_KEY = "version";
    private static final String APPLICATION_ID_KEY = "application_id";
    private static final String EXPIRES_AT_KEY = "expires_at";
    private static final String TOKEN_KEY = "token";
    /**
     * createFromJSONObject rejects any version above this one, so raise it whenever the JSON
     * layout changes.
     */
    private static final int CURRENT_JSON_FORMAT = 1;

	private final Date expires; // compulsory parameter for AccessToken
	private final String token; // compulsory parameter for AccessToken

	/**
	 * Creates an access token from the raw token string and an optional
	 * expiration date. Without a date the token never expires.
	 */
	public FBAccessToken(String accessToken, @Nullable Date expirationDate) {
        Validate.notNull(accessToken, "accessToken");

		this.expires = expirationDate != null ? expirationDate
				: DEFAULT_EXPIRATION_TIME;
		this.token = accessToken;
        // Marks the token as coming from Facebook for code that handles AccessToken generically.
        this.origin = TokenProvider.FB_TOKEN;
	}


	/**
	 * The user's current access token.
	 */
	public static FBAccessToken getCurrentAccessToken() {
		return AccessTokenManager.getInstance().getFbAccessToken();

	}

	/**
	 * Sets the user's current access token
	 *
	 */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessTokenManager.getInstance().saveToken(accessToken);
	}

	/**
	 * The access token string of this access token.
	 *
	 * @return the string representation of token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * The data at which the token will expire.
	 *
	 * @return the date before which the token will be valid
	 */
	public Date getExpires() {
		return expires;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{").append("AccessToken");
		builder.append(" token:").append(tokenToString());
		builder.append("}");
		return builder.toString();
	}

    /**
     * Facebook AccessToken equal method
     */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FBAccessToken)) {
			return false;
		}
		FBAccessToken other = (FBAccessToken) o;

		// origin is not compared. hashCode uses the same two fields and must stay in step with
		// this.
		return expires.equals(other.expires)
				&& token.equals(other.token);
	}

    /**
     * Facebook AccessToken hash method
     */
	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + expires.hashCode();
		result = 31 * result + token.hashCode();

		return result;
	}

    /**
     * Judge the token is expired and valid or not
     * @return true for not valid
     *         false for valid
     */
	public boolean isExpired() {
		// after() is strict, so the token is still valid at exactly the expiry instant.
		return new Date().after(expires);
	}

    /**
     * Serialize the FBAccessToken into JSONObject
     */
	@Override
    public JSONObject toJSONObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(VERSION_KEY, CURRENT_JSON_FORMAT);
            jsonObject.put(TOKEN_KEY, token);
            // Stored as epoch millis. A never-expiring token stores Long.MAX_VALUE, which reads
            // back as never expiring.
            jsonObject.put(EXPIRES_AT_KEY, expires.getTime());
            return jsonObject;
        } catch (JSONException e) {
            // The JSONException itself escapes without being declared. The throw keyword only
            // satisfies the compiler, since the call never returns.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * deserialize the FBAccessToken from JSONObject
     */
    public static FBAccessToken createFromJSONObject(JSONObject jsonObject) {
        try {
            int version = jsonObject.getInt(VERSION_KEY);
            // Older and equal versions are read as they are. A missing key makes getInt or
            // getString throw a JSONException.
            if (version > CURRENT_JSON_FORMAT) {
                throw new AccessTokenException("Unknown AccessToken serialization format.");
            }
            String token = jsonObject.getString(TOKEN_KEY);
            Date expiresAt = new Date(jsonObject.getLong(EXPIRES_AT_KEY));

            return new FBAccessToken(token, expiresAt);
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * create the FBAccessToken from a string of the form "token_expiresSeconds".
     * <p>
     * The token string could not be empty, it is the compulsory parameter of the
     * Facebook AccessToken
     *
     * @param response
     *            the token and its lifetime in seconds, joined by "_"
     */
    public static FBAccessToken createAccessTokenFromString(String response) {
        if (TextUtils.isEmpty(response)) {
            throw new AccessTokenException();
        }
        // Example: "abc_3600" gives token "abc", expiring 3,600,000 ms from now. For "abc_", split
        // drops the trailing empty piece, so length is 1 and it throws.
        String[] pairs = response.split("_");
        if (pairs.length <= 1) {
            throw new AccessTokenException();
        }
        String token = pairs[0];
        // A lifetime that getStringAsDate cannot parse gives null, and the constructor then makes
        // the token never expire.
        return new FBAccessToken(token, getStringAsDate(pairs[1], new Date()));
    }


    /**
     * judge the current expires date, if the expire time is zero will return MAX_Date,
     * if it is empty or not a number will return null
     * @param expiresInSeconds string expires time in seconds
     * @param now   current date
     * @return expires date
     */
    public static Date getStringAsDate(String expiresInSeconds, Date now) {
        // A null or empty string returns null.
        if (TextUtils.isEmpty(expiresInSeconds)) {
            return null;
        }

        long seconds;
        try {
            seconds = Long.parseLong(expiresInSeconds);
        } catch (NumberFormatException e) {
            return null;
        }

        // Example: with now at 1,000,000 ms, "60" gives 1,060,000 ms. A negative value gives a
        // date in the past, so the token is expired at once.
        return seconds == 0
                ? new Date(Long.MAX_VALUE)
                : new Date(now.getTime() + seconds * 1000);
    }

	private String tokenToString() {
		return token == null ? "null" : token;
	}

	/**
	 * Reads in the same order writeToParcel writes: the long first, then the string. Keep both
	 * methods in step.
	 */
	FBAccessToken(Parcel parcel) {

		expires = new Date(parcel.readLong());
		token = parcel.readString();
		this.origin = TokenProvider.FB_TOKEN;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(expires.getTime());
		dest.writeString(token);
	}

	/**
	 * Rethrows a checked exception as it is, without wrapping it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
