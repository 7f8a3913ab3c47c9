package com.lormebex.promoter.cache;

import java.util.Comparator;

/**
 * Orders by toString ignoring case; nulls throw.
 */
final class CaseInsensitiveComparator implements Comparator {

    @Override
    public int compare(Object arg0, Object arg1) {
        return arg0.toString().compareToIgnoreCase(arg1.toString());
    }

}
