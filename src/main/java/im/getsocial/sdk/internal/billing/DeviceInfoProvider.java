/*
 * Supplies screen width, height and density, manufacturer, model, locale and carrier name by
 * passing each call to DeviceUtils. Only the three screen queries receive the Android context. The
 * context is given once through the injected constructor and kept for the object's lifetime. The
 * other four queries take no arguments and return whatever DeviceUtils reports.
 */
package im.getsocial.sdk.internal.billing;

import android.content.Context;

import im.getsocial.sdk.internal.billing.injection.Inject;
import im.getsocial.sdk.internal.device.DeviceUtils;

public class DeviceInfoProvider implements DeviceInfo {
    private final Context context;

    @Inject
    DeviceInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public final int getScreenWidth() {
        return DeviceUtils.getScreenWidth(context);
    }

    @Override
    public final int getScreenHeight() {
        return DeviceUtils.getScreenHeight(context);
    }

    @Override
    public final float getScreenDensity() {
        return DeviceUtils.getScreenDensity(context);
    }

    @Override
    public final String getManufacturer() {
        return DeviceUtils.getManufacturer();
    }

    @Override
    public final String getModel() {
        return DeviceUtils.getModel();
    }

    @Override
    public final String getLocale() {
        return DeviceUtils.getLocale();
    }

    @Override
    public final String getCarrierName() {
        return DeviceUtils.getCarrierName();
    }
}
