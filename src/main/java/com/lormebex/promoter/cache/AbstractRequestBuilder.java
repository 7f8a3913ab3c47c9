/*
 * Builds the headers and target address of an HTTP request through chained setters that each
 * return the builder itself. Single-valued headers such as Content-Type are replaced with set,
 * while Accept, Accept-Language, Accept-Encoding, Cookie and custom headers are appended only when
 * the exact value is not already present. The header map uses exact-case keys, so "Accept" and
 * "accept" would become two separate entries. Subclasses decide how the request is sent and what
 * getResponse returns.
 */
package com.lormebex.promoter.cache;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.cookie.Cookie;

/**
 * Base for fluent request builders: header setters write into headers, and the target URI is held
 * by requestUrl. Subclasses supply getResponse.
 */
public abstract class AbstractRequestBuilder implements RequestBuilder {

    /**
     * Package-private so the Request subclass can write path, parameters and content type into it
     * directly.
     */
    RequestUrl requestUrl;

    /**
     * The default HeaderMap matches keys case-sensitively and keeps them in insertion order, which
     * is the order in which headers are later sent.
     */
    MultiValueMap headers = new HeaderMap();

    protected AbstractRequestBuilder(URI url) {
        requestUrl = new RequestUrl(url);
    }

    public RequestBuilder setContentType(ContentType value) {
        return setContentType(value.getValue());
    }

    /**
     * set drops any earlier Content-Type values, so the last call wins.
     */
    public RequestBuilder setContentType(String value) {
        headers.set("Content-Type", value);
        return this;
    }

    public RequestBuilder addAccept(ContentType... values) {
        for (ContentType value : values) {
            // Values are appended in call order and duplicates are skipped. For example,
            // addAccept(JSON, JSON) leaves one text/json entry.
            headers.addIfAbsent("Accept", value.getValue());
        }
        return this;
    }

    public RequestBuilder addAccept(String... values) {
        for (String value : values) {
            headers.addIfAbsent("Accept", value);
        }
        return this;
    }

    public RequestBuilder setContentLanguage(String value) {
        headers.set("Content-Language", value);
        return this;
    }

    public RequestBuilder addAcceptLanguage(String... values) {
        for (String value : values) {
            headers.addIfAbsent("Accept-Language", value);
        }
        return this;
    }

    public RequestBuilder setContentEncoding(String value) {
        headers.set("Content-Encoding", value);
        return this;
    }

    public RequestBuilder addAcceptEncoding(String... values) {
        for (String value : values) {
            headers.addIfAbsent("Accept-Encoding", value);
        }
        return this;
    }

    @Override
    public RequestBuilder setIfMatch(String value, boolean ifNoneMatch) {
        // true selects If-None-Match, and false selects If-Match. A later call replaces the
        // earlier value of the same header.
        final String headerName = (ifNoneMatch ?
                "If-None-Match" : "If-Match");
        headers.set(headerName, value);
        return this;
    }

    @Override
    public RequestBuilder setIfModifiedSince(Date value, boolean ifUnmodifiedSince) {
        SimpleDateFormat format = RequestUrl.createHttpDateFormat();
        final String headerName = (ifUnmodifiedSince ?
                "If-Unmodified-Since" : "If-Modified-Since");
        // The date is rendered with the formatter from RequestUrl and replaces any previous value
        // of the chosen header.
        headers.set(headerName, format.format(value));
        return this;
    }

    @Override
    public RequestBuilder addCookie(Cookie cookie) {
        // Each cookie becomes a separate Cookie header value, as name=value.
        headers.addIfAbsent("Cookie", cookie.getName() + "=" + cookie.getValue());
        return this;
    }

    public RequestBuilder addHeader(String name, Object... values) {
        // A null array is rejected here. A null element inside the array fails later, at toString.
        if (values == null) {
            throw new IllegalArgumentException();
        }
        for (Object value : values) {
            headers.addIfAbsent(name, value.toString());
        }
        return this;
    }

    @Override
    public RequestBuilder addHeaders(MultiValueMap headers) {
        // Replaces the entire value list for each key already present rather than merging with it.
        this.headers.putAll(headers);
        return this;
    }

    @Override
    public RequestBuilder clearHeaders() {
        this.headers.clear();
        return this;
    }

    /**
     * Permite ao usuário verificar qual headers serão enviados com a requisição
     */
    public final MultiValueMap getHeaders() {
        // Returns the live map rather than a copy, so changes made through it alter the request.
        return headers;
    }

    public final URI getUrl() {
        return requestUrl.getUri();
    }

    public final URI getFullUrl() {
        return requestUrl.toUri();
    }


    public abstract ResponseBase getResponse();

}
