package com.lormebex.promoter.cache;

/**
 * The response HttpExecutor fills: headers, parsed data, raw body, status and content length.
 */
public final class CachedResponse extends ResponseBase {

    /**
     * Repeated response headers are appended under one name in arrival order, not replaced. Names
     * are case-sensitive.
     */
    private final MultiValueMap headers = new HeaderMap();
    private int statusCode;
    /**
     * In HttpExecutor, this is set only on failure, to -100, -200 or -300. Otherwise it stays 0.
     */
    private long contentLength;

    public void putHeader(String name, String value) {
        headers.add(name, value);
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Stores the raw body text (HttpExecutor passes the parser's raw body here).
     */
    public void setText(String rawBody) {
        this.text = rawBody;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }
}
