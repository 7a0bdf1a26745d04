// Stand-in for the Play Store side of Play Billing: the app's catalogue and the purchases that
// the device's account holds, one store per Application. It answers unpaid: it holds no
// purchase and a billing flow ends as cancelled, until a test pays for the next flow
// (payNextFlow) or records a purchase as owned (own). Consuming removes a purchase and
// acknowledging marks it. It supports ProductDetails (feature "fff") unless a test says not.
package com.android.billingclient.api;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class PlayStore {
    static final String TAG = "PlayBilling";
    private static final Map<String, Item> CATALOGUE = new LinkedHashMap<>();
    private static final Map<Context, PlayStore> STORES = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        add(new Item("gem_pack_1", BillingClient.ProductType.INAPP, 990000, "$0.99", "USD", null));
        add(new Item("no_ads", BillingClient.ProductType.INAPP, 2990000, "$2.99", "USD", null));
        add(new Item("vip_month", BillingClient.ProductType.SUBS, 4990000, "$4.99", "USD", "P1M"));
    }

    private final String packageName;
    private final Map<String, Purchase> held = Collections.synchronizedMap(new LinkedHashMap<>());
    private boolean payNextFlow;
    boolean productDetailsSupported = true;

    private PlayStore(String packageName) {
        this.packageName = packageName;
    }

    private static void add(Item item) {
        CATALOGUE.put(item.id, item);
    }

    static synchronized PlayStore of(Context context) {
        Context app = context.getApplicationContext();
        PlayStore store = STORES.get(app);
        if (store == null) {
            store = new PlayStore(app.getPackageName());
            STORES.put(app, store);
        }
        return store;
    }

    /** For a test: the next billing flow of this app ends paid. */
    public static void payNextFlow(Context context) {
        of(context).payNextFlow = true;
    }

    /** For a test: the account owns the catalogue product, paid; the purchase is returned. */
    public static Purchase own(Context context, String productId) {
        return of(context).buy(productId);
    }

    /** For a test: whether this app's store supports ProductDetails (feature "fff"). */
    public static void setProductDetailsSupported(Context context, boolean supported) {
        of(context).productDetailsSupported = supported;
    }

    /** Whether a store holds a paid purchase with this token. */
    public static synchronized boolean holds(String purchaseToken) {
        for (PlayStore store : STORES.values()) {
            if (store.held.containsKey(purchaseToken)) {
                return true;
            }
        }
        return false;
    }

    /** The catalogue product of this id and type; null when there is none. */
    static Item item(String id, String type) {
        Item item = CATALOGUE.get(id);
        return item != null && item.type.equals(type) ? item : null;
    }

    List<Purchase> purchases(String type) {
        List<Purchase> out = new ArrayList<>();
        synchronized (held) {
            for (Purchase purchase : held.values()) {
                if (CATALOGUE.get(purchase.getProducts().get(0)).type.equals(type)) {
                    out.add(purchase);
                }
            }
        }
        return out;
    }

    /** Ends a billing flow: already owned, paid (adding the purchase to bought) or cancelled. */
    int flow(String productId, List<Purchase> bought) {
        for (Purchase purchase : purchases(CATALOGUE.get(productId).type)) {
            if (purchase.getProducts().contains(productId)) {
                return BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
            }
        }
        if (!payNextFlow) {
            return BillingClient.BillingResponseCode.USER_CANCELED;
        }
        payNextFlow = false;
        bought.add(buy(productId));
        return BillingClient.BillingResponseCode.OK;
    }

    private Purchase buy(String productId) {
        if (!CATALOGUE.containsKey(productId)) {
            throw new IllegalArgumentException("Not in the catalogue: " + productId);
        }
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000),
                            RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000)))
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false);
            // Play signs with the app's private key, which is nowhere here: these bytes verify under no key.
            byte[] signature = new byte[256];
            RANDOM.nextBytes(signature);
            Purchase purchase = new Purchase(json.toString(), Base64.encodeToString(signature, Base64.NO_WRAP));
            held.put(purchase.getPurchaseToken(), purchase);
            Log.i(TAG, "paid: " + purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean consume(String purchaseToken) {
        return held.remove(purchaseToken) != null;
    }

    boolean acknowledge(String purchaseToken) {
        Purchase purchase = held.get(purchaseToken);
        if (purchase == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
            held.put(purchaseToken, new Purchase(json.toString(), purchase.getSignature()));
            return true;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static final class Item {
        final String id;
        final String type;
        final long priceMicros;
        final String formattedPrice;
        final String currency;
        final String period;

        Item(String id, String type, long priceMicros, String formattedPrice, String currency, String period) {
            this.id = id;
            this.type = type;
            this.priceMicros = priceMicros;
            this.formattedPrice = formattedPrice;
            this.currency = currency;
            this.period = period;
        }

        @Override
        public String toString() {
            return id + " " + type + " " + formattedPrice + " " + currency + (period == null ? "" : " " + period);
        }
    }
}
