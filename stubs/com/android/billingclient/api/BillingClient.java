// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 1.x).
// No store here: it connects at once, lists the products of the catalog.tsv it ships, owns
// nothing at first, and every purchase answers USER_CANCELED (unpaid) unless a test has called
// setNextPurchaseSucceeds(true). Answers arrive on the main thread, as the real ones do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private static Map<String, SkuDetails> catalog;
    private static boolean nextPurchaseSucceeds;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Neither the context given to newBuilder nor the listener is checked here; the library's
         * build throws IllegalArgumentException when either is null.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** For tests: the next purchase launched is paid (true) or answers USER_CANCELED (false). */
    public static synchronized void setNextPurchaseSucceeds(boolean succeeds) {
        nextPurchaseSucceeds = succeeds;
    }

    /** For tests: forgets every owned purchase and the pending setNextPurchaseSucceeds. */
    public static synchronized void resetStore() {
        owned.clear();
        nextPurchaseSucceeds = false;
    }

    private static synchronized Map<String, SkuDetails> catalog() {
        if (catalog == null) {
            catalog = new LinkedHashMap<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    BillingClient.class.getResourceAsStream("catalog.tsv"), StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    String[] fields = line.split("\t");
                    if (fields.length == 3 && !line.startsWith("#")) {
                        catalog.put(fields[0], new SkuDetails(fields[0], fields[1], fields[2]));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("billing catalog.tsv unreadable", e);
            }
        }
        return catalog;
    }

    /**
     * onBillingServiceDisconnected is never called here; the library calls it when its connection
     * to the Play Store service is lost.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                SkuDetails details = catalog().get(purchase.getSku());
                if (details != null && details.type.equals(skuType)) {
                    purchases.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final int responseCode = ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        final List<SkuDetails> found = ready ? new ArrayList<SkuDetails>() : null;
        if (ready) {
            for (String sku : params.getSkusList()) {
                SkuDetails details = catalog().get(sku);
                if (details != null && details.type.equals(params.getSkuType())) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(responseCode, found);
            }
        });
    }

    /** The flow "opens" (OK); its outcome reaches the PurchasesUpdatedListener. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen appears, while the library starts its
        // purchase UI from that activity.
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        final int responseCode;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            SkuDetails details = catalog().get(params.getSku());
            if (details == null || !details.type.equals(params.getSkuType())) {
                responseCode = BillingResponse.ITEM_UNAVAILABLE;
                purchases = null;
            } else if (owns(params.getSku())) {
                responseCode = BillingResponse.ITEM_ALREADY_OWNED;
                purchases = null;
            } else if (nextPurchaseSucceeds) {
                nextPurchaseSucceeds = false;
                Purchase purchase = new Purchase(params.getSku(), UUID.randomUUID().toString());
                owned.add(purchase);
                responseCode = BillingResponse.OK;
                purchases = new ArrayList<>();
                purchases.add(purchase);
            } else {
                responseCode = BillingResponse.USER_CANCELED;
                purchases = null;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(responseCode, purchases);
            }
        });
        return BillingResponse.OK;
    }

    private static boolean owns(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        int code = ready ? BillingResponse.ITEM_NOT_OWNED : BillingResponse.SERVICE_DISCONNECTED;
        synchronized (BillingClient.class) {
            for (Iterator<Purchase> it = owned.iterator(); ready && it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(purchaseToken)) {
                    it.remove();
                    code = BillingResponse.OK;
                }
            }
        }
        final int responseCode = code;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }
}
