/*
 * Describes a fluent HTTP request builder in which every mutator returns the builder, so calls can
 * be chained. Setters for single-valued headers replace the value, while add methods append. The
 * getters expose the headers, the base and full URLs, and the response.
 */
package com.lormebex.promoter.cache;

import java.net.URI;
import java.util.Date;

import org.apache.http.cookie.Cookie;

public interface RequestBuilder {

    public RequestBuilder setContentType(ContentType value);

    public RequestBuilder setContentType(String value);

    public RequestBuilder addAccept(ContentType... values);

    public RequestBuilder addAccept(String... values);

    public RequestBuilder setContentLanguage(String value);

    public RequestBuilder addAcceptLanguage(String... values);

    public RequestBuilder setContentEncoding(String value);

    public RequestBuilder addAcceptEncoding(String... values);

    /**
     * ifNoneMatch true selects If-None-Match instead of If-Match.
     */
    public RequestBuilder setIfMatch(String value, boolean ifNoneMatch);

    /**
     * ifUnmodifiedSince true selects If-Unmodified-Since instead of If-Modified-Since.
     */
    public RequestBuilder setIfModifiedSince(Date value, boolean ifUnmodifiedSince);

    public RequestBuilder addCookie(Cookie cookie);

    public RequestBuilder addHeader(String headerName, Object... values);

    public RequestBuilder addHeaders(MultiValueMap headers);

    public RequestBuilder clearHeaders();

    public MultiValueMap getHeaders();

    public URI getUrl();

    public URI getFullUrl();

    public ResponseBase getResponse();
}
