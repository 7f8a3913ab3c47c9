/*
 * Holds a request's URL state, headers, body and response parser, and sends them through a new
 * HttpExecutor on each execute call. The withX methods call the matching superclass setters and
 * cast the result back to Request; the cast holds because those setters return this. The response
 * from the most recent execute call is kept and returned by getResponse. Of the execute methods,
 * only executePost is public.
 */
package com.lormebex.promoter.cache;

import java.net.URI;
import java.util.Date;

import org.apache.http.cookie.Cookie;

public class Request extends AbstractRequestBuilder {

    /**
     * Static, so it is shared by every request and read by both parsers. JsonRequest sets it to
     * true, which affects all later requests.
     */
    public static boolean keepRawBody = false;

    private HttpExecutor executor;

    private ResponseBase response;

    /**
     * Defaults to a TextEntity body and a JSON parser. The setters below can replace either one.
     */
    RequestBody body = new TextEntity();

    ResponseParser responseParser = new JsonResponseParser();


    /**
     * There is no loop here: withContentType calls super.setContentType explicitly, and that
     * reaches the inherited String overload.
     */
    @Override
    public final RequestBuilder setContentType(ContentType value) {
        return withContentType(value);
    }

    @Override
    public final RequestBuilder addAccept(ContentType... values) {
        return withAccept(values);
    }

    @Override
    public final RequestBuilder addAcceptEncoding(String... values) {
        return withAcceptEncoding(values);
    }

    private static Request fromUrl(String url) {
        return new Request(url);
    }

    private static Request fromUri(URI uri) {
        return new Request(uri);
    }

    /**
     * URI.create throws IllegalArgumentException for a malformed string and NullPointerException
     * for null.
     */
    protected Request(String url) {
        super(URI.create(url));
    }

    private Request(URI uri) {
        super(uri);
    }

    /**
     * Unlike the ContentType overload, this stores the value in requestUrl and does not touch the
     * Content-Type header.
     */
    public final Request withContentType(String value) {
        requestUrl.setContentType(value);
        return this;
    }

    public final Request withPath(String path) {
        requestUrl.setPath(path);
        return this;
    }

    public final Request withParam(String name, Object value) {
        requestUrl.addParam(name, value);
        return this;
    }

    private ResponseBase executeGet() {
        execute(HttpMethod.GET);
        return response;
    }

    /**
     * Blocks until the exchange finishes. A failed exchange still returns a response, marked
     * through its content length.
     */
    public final ResponseBase executePost() {
        execute(HttpMethod.POST);
        return response;
    }

    private ResponseBase executePut() {
        execute(HttpMethod.PUT);
        return response;
    }

    private ResponseBase executeDelete() {
        execute(HttpMethod.DELETE);
        return response;
    }


    /**
     * The current header map is passed as it is, so headers added after this call do not affect
     * the request already sent.
     */
    private void execute(HttpMethod method) {
        executor = new HttpExecutor();
        response = executor.execute(requestUrl, method, headers, body, responseParser);
    }

    @Override
    public final ResponseBase getResponse() {
        return response;
    }

    public final Request withContentType(ContentType value) {
        return (Request) super.setContentType(value);
    }

    private Request withMimeType(String value) {
        return (Request) super.setContentType(value);
    }

    public final Request withAccept(ContentType... values) {
        return (Request) super.addAccept(values);
    }

    private Request withAccept(String... values) {
        return (Request) super.addAccept(values);
    }

    private Request withContentLanguage(String value) {
        return (Request) super.setContentLanguage(value);
    }

    private Request withAcceptLanguage(String... values) {
        return (Request) super.addAcceptLanguage(values);
    }

    private Request withContentEncoding(String value) {
        return (Request) super.setContentEncoding(value);
    }

    public final Request withAcceptEncoding(String... values) {
        return (Request) super.addAcceptEncoding(values);
    }

    private Request withConditionalMatch(String value, boolean ifNoneMatch) {
        return (Request) super.setIfMatch(value, ifNoneMatch);
    }

    private Request withIfModifiedSince(Date value, boolean ifUnmodifiedSince) {
        return (Request) super.setIfModifiedSince(value, ifUnmodifiedSince);
    }

    private Request withCookie(Cookie cookie) {
        return (Request) super.addCookie(cookie);
    }

    private Request withHeader(String headerName, Object... values) {
        return (Request) super.addHeader(headerName, values);
    }

    private Request withHeaders(MultiValueMap headers) {
        return (Request) super.addHeaders(headers);
    }

    private Request resetHeaders() {
        return (Request) super.clearHeaders();
    }

    /**
     * A null body makes POST and PUT go out without an entity.
     */
    public final Request setBody(RequestBody body) {
        this.body = body;
        return this;
    }

    public final Request setResponseParser(ResponseParser responseParser) {
        this.responseParser = responseParser;
        return this;
    }


    private void closeExecutor() {
        if (executor != null) {
            executor.close();
        }
    }


}
