/*
 * Information about the device the application runs on.
 */
package im.getsocial.sdk.internal.billing;

public interface DeviceInfo {
    int getScreenWidth();

    int getScreenHeight();

    float getScreenDensity();

    String getManufacturer();

    String getModel();

    String getLocale();

    String getCarrierName();
}
