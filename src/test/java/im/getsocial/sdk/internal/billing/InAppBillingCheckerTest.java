/*
 * Runs InAppBillingChecker against a StandInBillingService that Robolectric hands out for the
 * billing bind intent, and records what reaches the PurchaseListener. setUp wires the Injector
 * with a listener that appends to reported and registers the service. Each test then seeds
 * purchases and product details, runs one or two checks, and compares the reported PurchaseData.
 * The expectations fix the conversions: purchase times in milliseconds become seconds, and prices
 * in micros become currency units. Items come before subscriptions, and a product without details
 * is still reported with price 0 and no title or currency.
 */
package im.getsocial.sdk.internal.billing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;

import im.getsocial.sdk.iap.entity.PurchaseData;
import im.getsocial.sdk.internal.billing.injection.Injector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingCheckerTest {
    /**
     * JUnit makes a new test object for each test, so this list and the service start empty every
     * time.
     */
    private final List<PurchaseData> reported = new ArrayList<>();
    private final StandInBillingService service = new StandInBillingService();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // init replaces any objects cached by earlier tests, so the listener the checker reaches
        // is this test's reported::add.
        Injector.init(app, reported::add);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), service);
    }

    private void check(InAppBillingChecker checker) {
        checker.checkPurchases();
        // Robolectric delivers the service connection through the main looper, so idle lets the
        // check run to its end before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPurchase(PurchaseData purchase, String productId, PurchaseData.ProductType type, String purchaseId,
                                       long purchaseDate, float price, String title, String currency) {
        assertEquals(productId, purchase.getProductId());
        assertEquals(type, purchase.getProductType());
        assertEquals(purchaseId, purchase.getPurchaseId());
        assertEquals(purchaseDate, purchase.getPurchaseDate());
        assertEquals(price, purchase.getPrice(), 0f);
        assertEquals(title, purchase.getProductTitle());
        assertEquals(currency, purchase.getPriceCurrency());
    }

    @Test
    public void reportsEachItemAndSubscription() {
        shadowOf(app).grantPermissions("com.android.vending.BILLING");
        // Times are in milliseconds. 1500000000123 is expected back as 1500000000 seconds and
        // 1500000200999 as 1500000200, so the milliseconds are dropped, not rounded.
        service.addPurchase("inapp", "coins", 1500000000123L, "GPA.1");
        service.addPurchase("inapp", "gems", 1500000100000L, "GPA.2");
        service.addPurchase("subs", "vip", 1500000200999L, "GPA.3");
        service.addPurchase("subs", "gold", 1500000300000L, "GPA.4");
        // 990000 micros is expected back as a price of 0.99 in EUR.
        service.addProductDetails("inapp", "coins", "Coins", "EUR", 990000L);
        service.addProductDetails("inapp", "gems", "Gems", "EUR", 1490000L);
        service.addProductDetails("subs", "vip", "VIP", "USD", 4990000L);
        service.addProductDetails("subs", "gold", "Gold", "GBP", 9990000L);

        check(new InAppBillingChecker());

        // Items come before subscriptions, each in the order added.
        assertEquals(4, reported.size());
        assertPurchase(reported.get(0), "coins", PurchaseData.ProductType.ITEM, "GPA.1", 1500000000L, 0.99f, "Coins", "EUR");
        assertPurchase(reported.get(1), "gems", PurchaseData.ProductType.ITEM, "GPA.2", 1500000100L, 1.49f, "Gems", "EUR");
        assertPurchase(reported.get(2), "vip", PurchaseData.ProductType.SUBSCRIPTION, "GPA.3", 1500000200L, 4.99f, "VIP", "USD");
        assertPurchase(reported.get(3), "gold", PurchaseData.ProductType.SUBSCRIPTION, "GPA.4", 1500000300L, 9.99f, "Gold", "GBP");
    }

    @Test
    public void recordsRules() {
        shadowOf(app).grantPermissions("com.android.vending.BILLING");
        // A null orderId leaves the orderId key out of the record.
        service.addPurchase("inapp", "coins", 1500000000123L, null);
        service.addProductDetails("inapp", "coins", "Coins", "EUR", 990000L);
        // vip gets no product details.
        service.addPurchase("subs", "vip", 1500000200000L, "GPA.3");
        service.addPurchase("subs", "gold", 1500000300000L, "GPA.4");
        service.addProductDetails("subs", "gold", "Gold", "GBP", 9990000L);
        InAppBillingChecker checker = new InAppBillingChecker();

        check(checker);

        // A record without orderId still gets a purchase id; one without details is still reported,
        // and the purchases after it keep theirs.
        assertEquals(3, reported.size());
        assertFalse(reported.get(0).getPurchaseId().isEmpty());
        assertPurchase(reported.get(1), "vip", PurchaseData.ProductType.SUBSCRIPTION, "GPA.3", 1500000200L, 0f, null, null);
        assertPurchase(reported.get(2), "gold", PurchaseData.ProductType.SUBSCRIPTION, "GPA.4", 1500000300L, 9.99f, "Gold", "GBP");

        // The second check reuses the bound service and reports only purchases since the first.
        long later = System.currentTimeMillis() + 60000;
        // This time is a minute past the current clock, while the earlier records carry fixed
        // times long before it, so only this purchase is newer than the first check.
        service.addPurchase("inapp", "gems", later, "GPA.5");
        service.addProductDetails("inapp", "gems", "Gems", "EUR", 1490000L);
        reported.clear();

        check(checker);

        // A single connection shows the second check did not bind again.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(1, reported.size());
        assertPurchase(reported.get(0), "gems", PurchaseData.ProductType.ITEM, "GPA.5", later / 1000, 1.49f, "Gems", "EUR");
    }

    @Test
    public void doesNothingWithoutPermission() throws Exception {
        // The granted result of an earlier test stays in the static cache; ask again.
        Field permissionState = InAppBillingChecker.class.getDeclaredField("billingPermissionState");
        permissionState.setAccessible(true);
        permissionState.setInt(null, -1);
        // The purchase is seeded so that an empty report shows the check stopped, not that there
        // was nothing to find.
        service.addPurchase("inapp", "coins", 1500000000123L, "GPA.1");

        check(new InAppBillingChecker());

        // Without the BILLING permission the service is never bound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(reported.isEmpty());
    }
}
