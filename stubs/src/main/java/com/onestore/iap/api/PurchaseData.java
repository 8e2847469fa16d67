// Stand-in for the ONE store IAP client's PurchaseData (not served here): one purchase made by
// PurchaseClient's purchase flow.
package com.onestore.iap.api;

/**
 * Carries no signature or original JSON, unlike ONE store's PurchaseData.
 */
public class PurchaseData {

    private final String purchaseId;
    private final String orderId;
    private final String productId;
    private final String productType;
    private final String developerPayload;

    PurchaseData(String purchaseId, String orderId, String productId, String productType,
            String developerPayload) {
        this.purchaseId = purchaseId;
        this.orderId = orderId;
        this.productId = productId;
        this.productType = productType;
        this.developerPayload = developerPayload;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    String getProductType() {
        return productType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "PurchaseData{purchaseId=" + purchaseId + ", orderId=" + orderId + ", productId="
                + productId + ", productType=" + productType + ", developerPayload="
                + developerPayload + "}";
    }
}
