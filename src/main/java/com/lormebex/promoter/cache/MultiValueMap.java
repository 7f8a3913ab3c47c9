/*
 * A Map whose values are lists. As HeaderMap implements it, add appends a value, set replaces the
 * list, addIfAbsent skips values already present, and getFirst reads the first value.
 */
package com.lormebex.promoter.cache;

import java.util.Map;

public interface MultiValueMap extends Map {


    public void add(Object key, Object value);

    public Object getFirst(Object key);

    public void set(Object key, Object value);

    public void addIfAbsent(Object key, Object value);

}
