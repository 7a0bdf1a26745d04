// Stand-in for Play Billing's BillingClient: connects to the app's PlayStore stand-in and answers
// from it. Every listener is called later, on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private final PlayStore store;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.store = PlayStore.of(context);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always succeeds here, posting OK to the main looper, and onBillingServiceDisconnected is
     * never called, unlike Play Billing, which reports a lost service.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        Log.i(PlayStore.TAG, "startConnection");
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    /**
     * Only clears the ready flag, which no method here checks, so later calls still answer,
     * whereas Play Billing answers SERVICE_DISCONNECTED once the connection is ended.
     */
    public void endConnection() {
        Log.i(PlayStore.TAG, "endConnection");
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        boolean supported = FeatureType.SUBSCRIPTIONS.equals(feature)
                || (FeatureType.PRODUCT_DETAILS.equals(feature) && store.productDetailsSupported);
        Log.i(PlayStore.TAG, "isFeatureSupported " + feature + ": " + supported);
        return result(supported ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            PlayStore.Item item = PlayStore.item(product.productId, product.productType);
            if (item != null) {
                found.add(new ProductDetails(item));
            }
        }
        Log.i(PlayStore.TAG, "queryProductDetailsAsync: " + found);
        mainHandler.post(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            PlayStore.Item item = PlayStore.item(sku, params.type);
            if (item != null) {
                found.add(new SkuDetails(item));
            }
        }
        Log.i(PlayStore.TAG, "querySkuDetailsAsync " + params.type + ": " + found);
        mainHandler.post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        final int code = store.flow(params.productId, bought);
        Log.i(PlayStore.TAG, "launchBillingFlow " + params.productId + " personalized " + params.offerPersonalized + ": " + code);
        mainHandler.post(() -> listener.onPurchasesUpdated(result(code), code == BillingResponseCode.OK ? bought : null));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final int code = store.consume(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        Log.i(PlayStore.TAG, "consumeAsync " + params.purchaseToken + ": " + code);
        mainHandler.post(() -> consumeListener.onConsumeResponse(result(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        final int code = store.acknowledge(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        Log.i(PlayStore.TAG, "acknowledgePurchase " + params.purchaseToken + ": " + code);
        mainHandler.post(() -> ackListener.onAcknowledgePurchaseResponse(result(code)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> purchases = store.purchases(params.productType);
        Log.i(PlayStore.TAG, "queryPurchasesAsync " + params.productType + ": " + purchases);
        mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response " + code);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored here, whereas Play Billing's build() throws unless pending purchases were
         * enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null listener passes here, whereas Play Billing's build() throws
         * IllegalArgumentException for it.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String PRODUCT_DETAILS = "fff";
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }
}
