// Stand-in for Google's in-app billing sample helper (Google Play billing is not available here).
// It answers unpaid: setup succeeds, the inventory holds only what was bought and not consumed,
// and the purchase screen (not rebuilt) answers "user cancelled" unless a test's own call
// setNextPurchasePaid(signature) said that the next purchase is paid. A paid purchase's data is made
// from the flow, as Google Play makes it: productId is the launched sku, developerPayload the
// extraData, plus a new purchase token. Results come as the real ones do, on the main looper; the
// purchase screen's answer goes through handleActivityResult().
// Tests read getOwnedPurchases().
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps owned purchases in this process's memory, shared by every helper, where the real helper
 * asks Google Play; each operation takes the single async slot, then posts its result to the main
 * looper.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final List<Purchase> OWNED = new ArrayList<Purchase>();
    private static String nextSignature;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private String asyncOperation;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The context and key are ignored, while the real helper keeps the key to verify each
     * purchase's signature, which this stub never does.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Makes the next purchase flow paid instead of "user cancelled" (once), its data signed with this signature. */
    public static synchronized void setNextPurchasePaid(String signature) {
        nextSignature = signature;
    }

    /** The purchases bought and not yet consumed. */
    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<Purchase>(OWNED);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
        // No billing service is bound here, while the real helper binds to Google Play's billing
        // service before it reports setup.
        setupDone = true;
        handler.post(new Runnable() {
            public void run() {
                if (!disposed && listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                if (!disposed && listener != null) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                            "Inventory refresh successful."), new Inventory(getOwnedPurchases()));
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        final Intent answer = new Intent();
        final int resultCode;
        synchronized (IabHelper.class) {
            resultCode = nextSignature != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            if (nextSignature != null) {
                Map<String, String> data = new LinkedHashMap<String, String>();
                data.put("productId", sku);
                data.put("developerPayload", extraData);
                data.put("purchaseToken", UUID.randomUUID().toString());
                answer.putExtra(RESPONSE_INAPP_PURCHASE_DATA, new JSONObject(data).toString());
                answer.putExtra(RESPONSE_INAPP_SIGNATURE, nextSignature);
                nextSignature = null;
            }
        }
        handler.post(new Runnable() {
            public void run() {
                handleActivityResult(requestCode, resultCode, answer);
            }
        });
    }

    /** Takes the purchase screen's answer for a pending purchase flow; false for other results. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        // Unlike the real helper, the response code extra is never read, and a paid answer with no
        // signature still counts as a purchase.
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode == Activity.RESULT_OK && data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA) != null) {
            purchase = new Purchase("inapp", data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                    data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            synchronized (IabHelper.class) {
                OWNED.add(purchase);
            }
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        if (!disposed) {
            listener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        handler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                IabResult result = consume(purchase);
                if (!disposed && listener != null) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        handler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                if (!disposed && listener != null) {
                    listener.onConsumeMultiFinished(purchases, results);
                }
            }
        });
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
        purchaseListener = null;
    }

    private static synchronized IabResult consume(Purchase purchase) {
        // Removes this same Purchase object from memory, while the real helper sends its purchase
        // token to Google Play.
        if (OWNED.remove(purchase)) {
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private void flagEndAsync() {
        asyncOperation = null;
    }
}
