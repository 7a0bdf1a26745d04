// Stand-in for Play Billing's ProductDetails: a catalogue product of the Play Billing stand-in's
// store. Every product carries its price as one-time offer details (the code reads a
// subscription's price there too); a subscription also has one offer with one pricing phase,
// its billing period.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final PlayStore.Item item;

    ProductDetails(PlayStore.Item item) {
        this.item = item;
    }

    public String getProductId() {
        return item.id;
    }

    public String getProductType() {
        return item.type;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    /** null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return item.period == null ? null : Collections.singletonList(new SubscriptionOfferDetails());
    }

    @Override
    public String toString() {
        return "ProductDetails{" + item + "}";
    }

    public class OneTimePurchaseOfferDetails {
        public long getPriceAmountMicros() {
            return item.priceMicros;
        }

        public String getFormattedPrice() {
            return item.formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return item.currency;
        }
    }

    public class SubscriptionOfferDetails {
        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public class PricingPhase {
        public String getBillingPeriod() {
            return item.period;
        }
    }
}
