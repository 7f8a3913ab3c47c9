/*
 * Base for response body parsers. parse turns an entity into a result, and subclasses may store
 * the text in rawBody, which is read back through getRawBody.
 */
package com.lormebex.promoter.cache;

import org.apache.http.HttpEntity;

public abstract class ResponseParser {

    private static String gzipEncoding = "gzip";

    protected String rawBody;


    public final String getRawBody() {
        return rawBody;
    }

    public abstract Object parse(HttpEntity entity);

}
