// Stand-in for Google's in-app billing sample helper's inventory (Google Play billing is not
// available here): the purchases that the user owns and has not consumed.
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = new ArrayList<Purchase>(purchases);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }
}
