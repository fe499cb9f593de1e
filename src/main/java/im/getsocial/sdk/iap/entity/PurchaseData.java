/*
 * One purchase of an in-app item or a subscription, made with its Builder.
 */
package im.getsocial.sdk.iap.entity;

/**
 * Immutable once built: the private constructor copies each field from the Builder, so changing
 * the Builder afterwards leaves earlier results untouched, and build can be called again for
 * another object with the current values. No field is checked, so an unset string stays null, the
 * date 0 and the price 0f; the checker tests expect exactly that for a purchase whose product
 * details were not found.
 */
public final class PurchaseData {
    public enum ProductType {
        ITEM,
        SUBSCRIPTION
    }

    private final String productId;
    private final String productTitle;
    private final ProductType productType;
    private final String purchaseId;
    private final long purchaseDate;
    /**
     * Price in whole currency units, not micros: the checker tests expect 0.99 for a price of
     * 990000 micros.
     */
    private final float price;
    private final String priceCurrency;

    private PurchaseData(Builder builder) {
        productId = builder.productId;
        productTitle = builder.productTitle;
        productType = builder.productType;
        purchaseId = builder.purchaseId;
        purchaseDate = builder.purchaseDate;
        price = builder.price;
        priceCurrency = builder.priceCurrency;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    /**
     * The purchase date in seconds since the epoch.
     */
    public long getPurchaseDate() {
        return purchaseDate;
    }

    public float getPrice() {
        return price;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    /**
     * Setters return this so calls chain; any subset may be set, in any order, and a later call to
     * the same setter overwrites the earlier value.
     */
    public static class Builder {
        private String productId;
        private String productTitle;
        private ProductType productType;
        private String purchaseId;
        private long purchaseDate;
        private float price;
        private String priceCurrency;

        public Builder withProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder withProductTitle(String productTitle) {
            this.productTitle = productTitle;
            return this;
        }

        public Builder withProductType(ProductType productType) {
            this.productType = productType;
            return this;
        }

        public Builder withPurchaseId(String purchaseId) {
            this.purchaseId = purchaseId;
            return this;
        }

        public Builder withPurchaseDate(long purchaseDate) {
            this.purchaseDate = purchaseDate;
            return this;
        }

        public Builder withPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder withPriceCurrency(String priceCurrency) {
            this.priceCurrency = priceCurrency;
            return this;
        }

        /**
         * This is the only field that can be read back from a Builder before build; the others are
         * visible only on the built PurchaseData.
         */
        public String getProductId() {
            return productId;
        }

        public PurchaseData build() {
            return new PurchaseData(this);
        }
    }
}
