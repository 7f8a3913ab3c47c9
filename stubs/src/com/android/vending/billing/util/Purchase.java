// Stand-in for Google's in-app billing sample helper's purchase (Google Play billing is not
// available here): the purchase data as Google Play signs it, and its signature. IabHelper's
// purchase flow makes one.
package com.android.vending.billing.util;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;

    /**
     * Kept unparsed here; the real constructor parses the JSON and may throw.
     */
    public Purchase(String itemType, String originalJson, String signature) {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
