/*
 * Turns a RequestUrl's parameters into a form-encoded UTF-8 string body.
 */
package com.lormebex.promoter.cache;

import org.apache.http.HttpEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;

/**
 * Sends the request's parameters as a form-encoded UTF-8 body.
 */
public final class TextEntity extends RequestBody {

    @Override
    public HttpEntity createEntity(RequestUrl requestUrl) {
        StringEntity entity = createStringEntity(URLEncodedUtils.format(requestUrl.getParams(), "UTF-8"));
        // The content type is set only when an entity was made and the RequestUrl names a type. A
        // null entity from createStringEntity is returned as is.
        if (entity != null && requestUrl.getContentType() != null) {
            entity.setContentType(requestUrl.getContentType());
        }
        return entity;
    }
}
