package com.lormebex.promoter.cache;

import org.apache.http.HttpEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;

/**
 * Sends the request's parameters as a form-encoded UTF-8 body.
 */
public final class TextEntity extends RequestBody {

    @Override
    public HttpEntity createEntity(RequestUrl request) {
        StringEntity entity = createStringEntity(URLEncodedUtils.format(request.getParams(), "UTF-8"));
        if (entity != null && request.getContentType() != null) {
            entity.setContentType(request.getContentType());
        }
        return entity;
    }
}
