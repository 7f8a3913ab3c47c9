/*
 * Reads a response entity as UTF-8 text and returns the string unchanged. The entity is
 * decompressed through GzipEntity first when its Content-Encoding value contains gzip.
 */
package com.lormebex.promoter.cache;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public final class StringResponseParser extends ResponseParser {

    private String parseString(HttpEntity entity) {
        Header encodingHeader = entity.getContentEncoding();
        HttpEntity entityToParse = entity;
        // The substring check also matches a value such as x-gzip. With no Content-Encoding
        // header, the entity is read as it is.
        if (encodingHeader != null && encodingHeader.getValue() != null &&
                encodingHeader.getValue().contains("gzip")) {
            entityToParse = new GzipEntity(entity);
        }
        try {
            String result = EntityUtils.toString(entityToParse, "UTF-8");
            // The text is kept only while the static Request.keepRawBody flag is true.
            if (Request.keepRawBody) {
                rawBody = result;
            }
            return result;
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a caught ParseException or IOException. The caller then stores null
        // as the data.
        return null;
    }


    public final Object parse(HttpEntity entity) {
        return parseString(entity);
    }
}
