/*
 * The library's example, run by Robolectric as the host: mvn -q test -Dtest=Example
 */
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;

import im.getsocial.sdk.iap.entity.PurchaseData;
import im.getsocial.sdk.internal.billing.DeviceInfo;
import im.getsocial.sdk.internal.billing.InAppBillingChecker;
import im.getsocial.sdk.internal.billing.injection.Inject;
import im.getsocial.sdk.internal.billing.injection.Injector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Example {
    @Inject
    DeviceInfo deviceInfo;

    @Test
    public void run() {
        // Sends android.util.Log output, Logger's lines included, to standard output so that it
        // shows in the run.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();

        // The caller's part: hand the library the Context and a listener, then ask for DeviceInfo.
        Injector.init(app, Example::print);
        // Comes after init because init clears the cache and supplies the Context that @Inject
        // constructors may ask for.
        Injector.inject(this);
        System.out.println("screen width: " + deviceInfo.getScreenWidth());
        System.out.println("screen height: " + deviceInfo.getScreenHeight());
        System.out.println("screen density: " + deviceInfo.getScreenDensity());
        System.out.println("manufacturer: " + deviceInfo.getManufacturer());
        System.out.println("model: " + deviceInfo.getModel());
        System.out.println("locale: " + deviceInfo.getLocale());
        // Robolectric leaves gsm.operator.alpha unset, so this prints an empty name.
        System.out.println("carrier name: " + deviceInfo.getCarrierName());

        // The host's part: the billing permission and the store app's (stand-in) billing service.
        shadowOf(app).grantPermissions("com.android.vending.BILLING");
        // Robolectric returns the given service to a bindService call whose intent equals this
        // one, so action and package must be the ones the checker binds with.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), new StandInBillingService());

        // The service holds no purchases here, so print is not called; only the log lines appear.
        new InAppBillingChecker().checkPurchases();
        // Runs the tasks queued on the main looper, where Robolectric delivers the service
        // connection, so the check completes before the last line prints.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("purchase check done");
    }

    /**
     * Passed to init as the PurchaseListener; getPurchaseDate is in seconds and getPrice in
     * currency units.
     */
    private static void print(PurchaseData purchase) {
        System.out.println("purchase: " + purchase.getProductId() + " " + purchase.getProductType() + " "
                + purchase.getPurchaseId() + " at " + purchase.getPurchaseDate() + ", " + purchase.getProductTitle()
                + ", " + purchase.getPrice() + " " + purchase.getPriceCurrency());
    }
}
