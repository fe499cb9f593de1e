/*
 * Checks that the DeviceInfo the Injector supplies reports the screen, build, locale and carrier
 * values that Robolectric's configuration and shadows set up. The carrier is checked before and
 * after overriding the system property, so a value read once and kept would fail.
 */
package im.getsocial.sdk.internal.billing;

import im.getsocial.sdk.internal.billing.injection.Inject;
import im.getsocial.sdk.internal.billing.injection.Injector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceInfoTest {
    @Inject
    DeviceInfo deviceInfo;

    @After
    public void tearDown() {
        // Clears the carrier override so it cannot reach later tests.
        ShadowSystemProperties.reset();
    }

    @Test
    public void reportsTheDevice() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 7");
        Locale.setDefault(new Locale("de", "AT"));
        Injector.init(RuntimeEnvironment.getApplication(), purchase -> { });
        Injector.inject(this);

        // 360 dp by 640 dp at xhdpi, density 2.0, give 720 by 1280 pixels.
        assertEquals(720, deviceInfo.getScreenWidth());
        assertEquals(1280, deviceInfo.getScreenHeight());
        assertEquals(2.0f, deviceInfo.getScreenDensity(), 0f);
        assertEquals("Acme", deviceInfo.getManufacturer());
        assertEquals("Phone 7", deviceInfo.getModel());
        assertEquals("de_AT", deviceInfo.getLocale());
        assertEquals("", deviceInfo.getCarrierName());

        ShadowSystemProperties.override("gsm.operator.alpha", "Carrier One");
        assertEquals("Carrier One", deviceInfo.getCarrierName());
    }
}
