/*
 * Maps each header name to an ordered list of values, backed by a LinkedHashMap so keys keep their
 * insertion order. The Map methods get, put and remove work on whole lists. add appends a value,
 * set replaces the list with one value, and addIfAbsent appends only when an equal value is
 * missing. In case-insensitive mode every key lookup goes through a linear scan that compares
 * toString ignoring case and reuses the spelling already stored. The public constructor always
 * builds a mutable, case-sensitive map.
 */
package com.lormebex.promoter.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class HeaderMap implements MultiValueMap {

    /**
     * Can only be true through the private constructors; the public constructor leaves it false.
     */
    private boolean caseInsensitive;
    /**
     * Each value is a List. In immutable mode, both this map and every list are wrapped as
     * unmodifiable.
     */
    private Map entries;


    @Override
    public final Object get(Object key) {
        return getValues(key);
    }

    @Override
    public final Object put(Object key, Object value) {
        // The value must be a List, or the cast throws ClassCastException. The previous list for
        // the key, or null, is returned.
        return putValues(key, (List) value);
    }

    @Override
    public final Object remove(Object key) {
        return removeValues(key);
    }

    public HeaderMap() {
        entries = new LinkedHashMap();
    }

    private HeaderMap(int initialCapacity) {
        entries = new LinkedHashMap(initialCapacity);
    }

    private HeaderMap(Map init) {
        this(init, false, false);
    }

    private HeaderMap(boolean immutable, boolean caseInsensitive) {
        this(null, immutable, caseInsensitive);
    }

    private HeaderMap(Map init, boolean immutable, boolean caseInsensitive) {
        this(init, true, immutable, caseInsensitive);
    }

    /**
     * Each source list is copied into a new ArrayList, so later changes to the source lists do not
     * appear here.
     */
    private HeaderMap(Map init, boolean copyValues, boolean immutable, boolean caseInsensitive) {
        entries = new LinkedHashMap();
        if (init != null) {
            for (Map.Entry<Object, List> entry : (Set<Map.Entry>) init.entrySet()) {
                List values = new ArrayList((Collection) entry.getValue());
                if (immutable) {
                    values = Collections.unmodifiableList(values);
                }
                entries.put(entry.getKey(), values);
            }
        }
        if (immutable) {
            entries = Collections.unmodifiableMap(entries);
        }
        this.caseInsensitive = caseInsensitive;
    }

    public final void add(Object key, Object value) {
        addValue(key, value, true);
    }

    /**
     * append false inserts at index 0, placing the value before all existing ones.
     */
    private void addValue(Object key, Object value, boolean append) {
        List values = getOrCreateValues(key);
        if (append) {
            values.add(value);
        } else {
            values.add(0, value);
        }
    }

    /**
     * The list is created on first use and stored under the key exactly as given.
     */
    private List getOrCreateValues(Object key) {
        List values = getValues(key);
        if (values == null) {
            values = new ArrayList();
            entries.put(key, values);
        }
        return values;
    }


    public final Object getFirst(Object key) {
        List values = getValues(key);
        // Returns null for an absent key. A key that holds an empty list, which only put can
        // create, makes get(0) throw IndexOutOfBoundsException.
        return (values == null ? null : values.get(0));
    }

    /**
     * Replaces everything under the key. For example, with ["x","y"] stored under Accept,
     * set("Accept","a") leaves ["a"].
     */
    public final void set(Object key, Object value) {
        List values = new ArrayList();
        values.add(value);
        putValues(key, values);
    }

    @Override
    public final void clear() {
        entries.clear();
    }

    public final boolean containsKey(Object key) {
        return (!caseInsensitive ? entries.containsKey(key) : findKey(key) != null);
    }

    public final boolean containsValue(Object value) {
        // Compares against whole value lists. containsValue("gzip") is false even when a key holds
        // ["gzip"], while containsValue(a list equal to ["gzip"]) is true.
        return entries.containsValue(value);
    }

    public final Set entrySet() {
        return entries.entrySet();
    }

    private List getValues(Object key) {
        List values;
        if (!caseInsensitive) {
            values = (List) entries.get(key);
        } else {
            Object realKey = findKey(key);
            values = (realKey == null ? null : (List) entries.get(realKey));
        }
        return values;
    }

    /**
     * The first key whose text matches ignoring case wins, and a null key throws
     * NullPointerException. The cost grows with the number of keys.
     */
    private Object findKey(Object key) {
        Object resultKey = null;
        for (Object mapKey : entries.keySet()) {
            if (mapKey.toString().equalsIgnoreCase(key.toString())) {
                resultKey = mapKey;
                break;
            }
        }
        return resultKey;
    }

    @Override
    public final boolean isEmpty() {
        return entries.isEmpty();
    }


    @Override
    public final Set keySet() {
        // Case-sensitive mode returns the live key view. Case-insensitive mode returns a sorted
        // copy in which keys differing only in case collapse into one.
        Set keys;
        if (!caseInsensitive) {
            keys = entries.keySet();
        } else {
            keys = new TreeSet(new CaseInsensitiveComparator());
            keys.addAll(entries.keySet());
        }
        return keys;
    }

    /**
     * In case-insensitive mode an existing spelling is kept. For example, with "Accept" stored,
     * putValues("accept", list) overwrites the entry under "Accept".
     */
    private List putValues(Object key, List values) {
        Object realKey = key;
        if (caseInsensitive) {
            Object foundKey = findKey(key);
            if (foundKey != null) {
                realKey = foundKey;
            }
        }
        return (List) entries.put(realKey, values);
    }

    /**
     * The case-sensitive path stores the caller's list objects as they are. The other path goes
     * key by key so existing spellings are reused.
     */
    public final void putAll(Map values) {
        if (!caseInsensitive) {
            entries.putAll(values);
        } else {
            for (Map.Entry<Object, List> entry : (Set<Map.Entry>) values.entrySet()) {
                putValues(entry.getKey(), entry.getValue());
            }
        }
    }

    private List removeValues(Object key) {
        List values;
        if (!caseInsensitive) {
            values = (List) entries.remove(key);
        } else {
            // If no key matches ignoring case, the original key is tried, which then removes
            // nothing.
            Object realKey = findKey(key);
            if (realKey == null) {
                realKey = key;
            }
            values = (List) entries.remove(realKey);
        }
        return values;
    }

    public final int size() {
        return entries.size();
    }

    public final Collection values() {
        return entries.values();
    }

    public final int hashCode() {
        return entries.hashCode();
    }

    public final boolean equals(Object obj) {
        // Delegates to the inner map, so the result is true for any Map holding the same
        // key-to-list pairs.
        return entries.equals(obj);
    }

    public final String toString() {
        return entries.toString();
    }

    private void addValues(Object key, Object... values) {
        List valuesToAdd = Arrays.asList(values);
        appendValues(key, valuesToAdd);
    }

    private void setValues(Object key, List values) {
        appendValues(key, values);
    }

    /**
     * A null list throws NullPointerException. An empty list adds nothing and does not create the
     * key.
     */
    private void appendValues(Object key, List values) {
        if (values == null) {
            throw new NullPointerException("List is empty");
        }
        if (!values.isEmpty()) {
            List currentValues = getOrCreateValues(key);
            currentValues.addAll(values);
        }
    }

    private void addValueFirst(Object key, Object value) {
        addValue(key, value, false);
    }


    private boolean sameHeaders(MultiValueMap toCompare) {
        Set keysFromMap = toCompare.keySet();
        if (keysFromMap.size() == entries.keySet().size()) {
            for (Object key : keysFromMap) {
                List values = getValues(key);
                List fromMap = (List) toCompare.get(key);
                if (values == null || values.size() != fromMap.size()
                        || !values.containsAll(fromMap)) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public final void addIfAbsent(Object key, Object value) {
        // Uses List.contains, so values are compared by equals and case matters. "gzip" and "GZIP"
        // are both kept.
        List values = getValues(key);
        boolean hasValue = values != null && values.contains(value);
        if (!hasValue) {
            addValue(key, value, true);
        }
    }

    private boolean hasValue(Object key, Object value) {
        List values = getValues(key);
        return (values != null && values.contains(value));
    }

}
