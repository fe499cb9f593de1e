/*
 * Reads screen, build, locale and carrier facts of the device.
 */
package im.getsocial.sdk.internal.device;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * The carrier's name from the system property gsm.operator.alpha, read by reflection as
     * android.os.SystemProperties is hidden. Returns "" when it is unset or cannot be read.
     */
    public static String getCarrierName() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class, String.class)
                    .invoke(null, "gsm.operator.alpha", "");
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
