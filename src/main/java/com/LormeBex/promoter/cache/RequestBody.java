package com.lormebex.promoter.cache;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Produces the HTTP entity for POST and PUT from the target RequestUrl.
 */
public abstract class RequestBody {

    protected static StringEntity createStringEntity(String content) {
        StringEntity result;
        try {
            // Encoded as UTF-8; on failure the result is null, which the executor treats as no
            // body.
            result = new StringEntity(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public abstract HttpEntity createEntity(RequestUrl request);


}
