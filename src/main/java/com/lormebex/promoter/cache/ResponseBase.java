package com.lormebex.promoter.cache;

/**
 * A response: the raw body text and the object the parser made of it.
 */
public abstract class ResponseBase {

    protected String text;

    protected Object data;

    public String getText() {
        return text;
    }

    /**
     * Returns the parser's result as an Object; callers cast it to that parser's type.
     */
    public Object getJson() {
        return data;
    }
}
