package com.lormebex.promoter.cache;

/**
 * Request preset for JSON responses, targeting the static defaultUrl.
 */
public final class JsonRequest extends Request {

    /**
     * Shared by every newRequest call; must be a valid URI string, since the constructor passes it
     * to URI.create.
     */
    public static String defaultUrl = "";


    private static Request forUrl(String url) {
        return fromUrl(url);
    }

    private JsonRequest(String url) {
        super(url);
    }

    public static JsonRequest newRequest() {
        return fromUrl(defaultUrl);
    }

    private static JsonRequest fromUrl(String url) {
        JsonRequest request = new JsonRequest(url);
        // This writes the static Request.keepRawBody, so it turns on raw-body capture for every
        // Request, not just this one.
        request.keepRawBody = true;
        request.body = new TextEntity();
        request.responseParser = new JsonResponseParser();
        request.withContentType(ContentType.FORM_URLENCODED);
        request.withAccept(ContentType.JSON);
        request.withAcceptEncoding("gzip");
        return request;
    }
}
