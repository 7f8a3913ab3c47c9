/*
 * Orders any two objects by their toString text, ignoring case. HeaderMap uses it to sort keys.
 */
package com.lormebex.promoter.cache;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        return first.toString().compareToIgnoreCase(second.toString());
    }

}
