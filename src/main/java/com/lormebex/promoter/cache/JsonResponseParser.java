/*
 * Reads a response entity as UTF-8 text and turns it into a JSONObject. The entity is decompressed
 * through GzipEntity when its Content-Encoding value contains gzip. Any read or parse error is
 * printed and yields null.
 */
package com.lormebex.promoter.cache;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResponseParser extends ResponseParser {

    private JSONObject parseJson(HttpEntity entity) {
        Header encodingHeader = entity.getContentEncoding();
        HttpEntity entityToParse = entity;
        if (encodingHeader != null && encodingHeader.getValue() != null &&
                encodingHeader.getValue().contains("gzip")) {
            entityToParse = new GzipEntity(entity);
        }
        try {
            String result = EntityUtils.toString(entityToParse, "UTF-8");
            // The text is stored before parsing, so it is still available when the JSON turns out
            // to be invalid.
            if (Request.keepRawBody) {
                rawBody = result;
            }
            // Text shorter than three characters returns null without parsing. "" and "{}" both
            // give null, while "{ }" becomes an empty object.
            if (result != null && result.length() >= 3) {
                return new JSONObject(result);
            } else {
                return null;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after any caught exception. The caller then receives null as the parsed data.
        return null;
    }

    public final Object parse(HttpEntity entity) {
        return parseJson(entity);
    }
}
