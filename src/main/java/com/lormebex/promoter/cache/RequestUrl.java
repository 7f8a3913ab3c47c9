/*
 * Builds a request's address. toUri joins the optional path to the base, and toFullUri also
 * appends the parameters as an encoded query; TextEntity reads the same parameters for a form
 * body.
 */
package com.lormebex.promoter.cache;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * The target of a request: a base URI, a path joined to it with one slash, the parameters added
 * through addParam (sent as the query or the form body) and the body's content type.
 */
public final class RequestUrl {

    private final URI uri;
    private String path;
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();
    private String contentType;

    public RequestUrl(URI uri) {
        this.uri = uri;
    }

    public URI getUri() {
        return uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void addParam(String name, Object value) {
        // Keeps insertion order and duplicate names; a null value stays null rather than becoming
        // the text null.
        params.add(new BasicNameValuePair(name, value == null ? null : value.toString()));
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public URI toUri() {
        String base = uri.toString();
        // With no path, the base URI is returned unchanged.
        if (path == null || path.length() == 0) {
            return uri;
        }
        // Trailing slashes of the base and leading slashes of the path are stripped, so exactly
        // one slash joins them: base .../api/ and path /v1/x give .../api/v1/x.
        return URI.create(base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", ""));
    }

    public URI toFullUri() {
        if (params.isEmpty()) {
            return toUri();
        }
        // Parameters are form-encoded as UTF-8 and appended after a question mark.
        return URI.create(toUri() + "?" + URLEncodedUtils.format(params, "UTF-8"));
    }

    public static SimpleDateFormat createHttpDateFormat() {
        // Formats dates in the HTTP header style, with English day and month names and GMT. A
        // fresh formatter is made each call, so no instance is shared across threads.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }
}
