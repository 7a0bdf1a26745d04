// Stand-in for Play Billing's BillingFlowParams: the product a billing flow sells, given as
// ProductDetails or as SkuDetails.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
    final String productId;
    final boolean offerPersonalized;

    private BillingFlowParams(String productId, boolean offerPersonalized) {
        this.productId = productId;
        this.offerPersonalized = offerPersonalized;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        private SkuDetails skuDetails;
        private boolean offerPersonalized;

        public Builder setIsOfferPersonalized(boolean offerPersonalized) {
            this.offerPersonalized = offerPersonalized;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = new ArrayList<>(productDetailsParamsList);
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * Keeps only the first product's id, and SkuDetails wins when both are set; Play Billing's
         * build() throws IllegalArgumentException for an empty product list or a mix of the two,
         * while an empty list here throws IndexOutOfBoundsException.
         */
        public BillingFlowParams build() {
            String productId = skuDetails != null ? skuDetails.getSku()
                    : productDetailsParamsList.get(0).productDetails.getProductId();
            return new BillingFlowParams(productId, offerPersonalized);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
