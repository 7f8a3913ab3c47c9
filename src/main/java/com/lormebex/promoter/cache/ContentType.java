/*
 * Wraps fixed MIME type strings in instances with a private constructor, so the only way to get
 * one is through the constants. Only the JSON and form-urlencoded constants are visible outside
 * the class. getValue and toString both return the raw string.
 */
package com.lormebex.promoter.cache;

public final class ContentType {

    public static final ContentType JSON = new ContentType("text/json");
    private static ContentType xmlType = new ContentType("text/xml");
    private static ContentType htmlType = new ContentType("text/html");
    public static final ContentType FORM_URLENCODED = new ContentType("application/x-www-form-urlencoded");
    private static ContentType protobufType = new ContentType("application/protobuf");

    private ContentType(String value) {
        this.value = value;
    }

    private String value;

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    private boolean equalsName(String otherName) {
        return (otherName == null ? false : value.equalsIgnoreCase(otherName));
    }
}
