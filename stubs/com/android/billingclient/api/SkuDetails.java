// Stand-in for Play Billing's SkuDetails: a catalogue product of the Play Billing stand-in's
// store, in the older form.
package com.android.billingclient.api;

public class SkuDetails {
    private final PlayStore.Item item;

    SkuDetails(PlayStore.Item item) {
        this.item = item;
    }

    public String getSku() {
        return item.id;
    }

    public String getType() {
        return item.type;
    }

    public String getPrice() {
        return item.formattedPrice;
    }

    public long getPriceAmountMicros() {
        return item.priceMicros;
    }

    public String getPriceCurrencyCode() {
        return item.currency;
    }

    /** The ISO 8601 billing period of a subscription; "" for an in-app product. */
    public String getSubscriptionPeriod() {
        return item.period == null ? "" : item.period;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + item + "}";
    }
}
