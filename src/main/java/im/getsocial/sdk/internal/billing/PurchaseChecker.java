/*
 * Checks the device's purchase history and reports new purchases.
 */
package im.getsocial.sdk.internal.billing;

public interface PurchaseChecker {
    void checkPurchases();
}
