/*
 * Base for request payloads. Subclasses turn a RequestUrl into the HttpEntity sent with POST and
 * PUT, and can use createStringEntity to wrap text as UTF-8.
 */
package com.lormebex.promoter.cache;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public abstract class RequestBody {

    protected static StringEntity createStringEntity(String content) {
        StringEntity result;
        try {
            result = new StringEntity(content, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public abstract HttpEntity createEntity(RequestUrl requestUrl);


}
