/*
 * Stand-in for the store app's billing service interface. The store app is a host that is not
 * rebuilt here; this holds only the two calls that InAppBillingChecker finds by their parameters.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;

public interface IInAppBillingService {
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams);

    Bundle getProductDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    class Stub {
        /**
         * Returns the service behind a binder that the stand-in service hands out.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return (IInAppBillingService) binder;
        }
    }
}
