/*
 * Receives each purchase that a purchase check finds.
 */
package im.getsocial.sdk.internal.iap.purchase;

import im.getsocial.sdk.iap.entity.PurchaseData;

public interface PurchaseListener {
    void onPurchase(PurchaseData purchaseData);
}
