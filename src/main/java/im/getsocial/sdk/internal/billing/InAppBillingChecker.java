/*
 * Reads the device's in-app purchase and subscription history through a billing service reached
 * only by reflection, and reports purchases made since the last check to an injected listener.
 * checkPurchases first checks the billing permission and the service class. It then either reuses
 * an already bound service or binds one and continues in the connection callback. queryPurchases
 * turns each purchase record into a builder, loadProductDetails fetches details for product ids
 * not yet cached, and the cache then supplies price, title and currency. The time of the last
 * completed check is kept in injected key-value storage, so later runs skip older purchases.
 */
package im.getsocial.sdk.internal.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import im.getsocial.lib.json.JsonObject;
import im.getsocial.lib.json.parser.JsonParser;
import im.getsocial.sdk.iap.entity.PurchaseData;
import im.getsocial.sdk.internal.billing.injection.Inject;
import im.getsocial.sdk.internal.billing.injection.Injector;
import im.getsocial.sdk.internal.billing.logging.Logger;
import im.getsocial.sdk.internal.billing.logging.LoggerFactory;
import im.getsocial.sdk.internal.iap.purchase.PurchaseListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingChecker implements PurchaseChecker {
    static final Logger LOG = LoggerFactory.getLogger(InAppBillingChecker.class);
    /**
     * Cached result of the permission check, shared by all instances. -1 means not yet checked,
     * and it is set back to -1 when the service class cannot be loaded, so the check repeats.
     */
    private static int billingPermissionState = -1;
    /**
     * Set by isBillingAvailable and used by queryPurchases and loadProductDetails to find methods
     * by their parameter signature.
     */
    private static Class<?> billingServiceClass;
    @Inject
    PurchaseListener purchaseListener;
    @Inject
    KeyValueStorage preferences;
    @Inject
    private Context context;
    /**
     * Purchases whose purchaseTime, in milliseconds, is below this value are skipped. It is
     * reloaded from storage at the start of each query.
     */
    long lastCheckTimestamp = 0;
    /**
     * Stops a second check from starting before the first one reaches onConnected or
     * onConnectFailed. Those two callbacks are the only places that clear it.
     */
    boolean checkInProgress;
    /**
     * Service interface returned by the stub's converter method. It stays null until
     * onServiceConnected succeeds.
     */
    Object billingService;
    boolean serviceBound = false;
    private Method getProductDetailsMethod;
    private Method getPurchasesMethod;
    /**
     * Maps a productId to its parsed details JSON. It lives as long as this instance, so details
     * are requested only for ids not seen before.
     */
    private final Map<String, JsonObject> productDetailsCache;

    public InAppBillingChecker() {
        // Fills the @Inject fields (listener, storage, context) before any method uses them.
        Injector.inject(this);
        productDetailsCache = new HashMap<>();
    }

    interface PurchaseCallback {
        void onConnected();

        void onConnectFailed();
    }

    /**
     * Returns the first public method whose parameters are exactly (int, String, String, String,
     * Bundle). It returns null when none matches, and queryPurchases then returns no purchases.
     */
    private static Method findGetPurchasesMethod(Class clazz) {
        for (Method m : clazz.getMethods()) {
            Class[] p = m.getParameterTypes();
            if (p.length == 5 && p[0] == int.class && p[1] == String.class && p[2] == String.class && p[3] == String.class && p[4] == Bundle.class)
                return m;
        }

        return null;
    }

    @Override
    public final void checkPurchases() {
        if (!isBillingAvailable()) {
            return;
        }
        // A call made while a check is already running does nothing.
        if (isBillingAvailable() && !checkInProgress) {
            checkInProgress = true;
            LOG.log("Checking purchase history");
            final PurchaseCallback callback = new PurchaseCallback() {
                @Override
                public void onConnected() {
                    // Reloads the stored timestamp so that collectUnknownProductIds filters
                    // against the last completed check.
                    lastCheckTimestamp = preferences.getLong("last_iap_check_timestamp");
                    ArrayList<PurchaseData.Builder> inapps = queryPurchases("inapp");
                    ArrayList<PurchaseData.Builder> subs = queryPurchases("subs");
                    for (PurchaseData.Builder inapp : inapps) {
                        purchaseListener.onPurchase(inapp.build());
                    }

                    for (PurchaseData.Builder sub : subs) {
                        purchaseListener.onPurchase(sub.build());
                    }

                    // Recorded only after every purchase has been delivered, so the next check
                    // reports only purchases from this moment on.
                    lastCheckTimestamp = System.currentTimeMillis();
                    preferences.putLong("last_iap_check_timestamp", lastCheckTimestamp);
                    checkInProgress = false;
                }

                @Override
                public void onConnectFailed() {
                    LOG.log("Could not connect to billing service");
                    checkInProgress = false;
                }
            };
            // A service bound by an earlier check is reused at once. Otherwise binding is
            // asynchronous, and the callback runs from onServiceConnected.
            if (serviceBound) {
                callback.onConnected();
            } else {
                ServiceConnection connection = new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        try {
                            Class<?> stub = Class.forName("com.android.vending.billing.IInAppBillingService$Stub");
                            // The stub's single-IBinder method turns the binder into a service interface
                            Method asInterface = null;
                            for (Method m : stub.getMethods()) {
                                Class[] p = m.getParameterTypes();
                                if (p.length == 1 && p[0] == IBinder.class) {
                                    asInterface = m;
                                    break;
                                }
                            }
                            // Only after the conversion succeeds is the service marked bound and
                            // the check continued. Otherwise the binding is released and the check
                            // fails.
                            if (asInterface != null) {
                                asInterface.setAccessible(true);
                                billingService = asInterface.invoke(null, service);
                                serviceBound = true;
                                callback.onConnected();
                            }
                        } catch (Throwable e) {
                            LOG.logError(e);
                        }
                        if (!serviceBound) {
                            context.unbindService(this);
                            callback.onConnectFailed();
                        }
                    }

                    public void onServiceDisconnected(ComponentName name) {
                        LOG.log("Billing service disconnected");
                        // Releasing the binding and clearing the flag makes the next checkPurchases
                        // bind again instead of reusing the disconnected service.
                        context.unbindService(this);
                        serviceBound = false;
                        callback.onConnectFailed();
                    }
                };
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    context.unbindService(connection);
                    callback.onConnectFailed();
                }
            }

        }
    }

    private boolean isBillingAvailable() {
        // The permission is queried once per process, and later calls reuse the stored result.
        if (billingPermissionState == -1) {
            billingPermissionState = context.checkCallingOrSelfPermission("com.android.vending.BILLING");
        }
        try {
            if (billingPermissionState == PackageManager.PERMISSION_GRANTED) {
                billingServiceClass = Class.forName("com.android.vending.billing.IInAppBillingService");
            }
        } catch (Throwable e) {
            // A missing service class makes billing unavailable for this call and forces the
            // permission check to run again next time.
            billingPermissionState = -1;
            return false;
        }
        LOG.log("IAP enabled: " + (billingPermissionState == PackageManager.PERMISSION_GRANTED));
        return billingPermissionState == PackageManager.PERMISSION_GRANTED;
    }

    private ArrayList<PurchaseData.Builder> queryPurchases(String productType) {
        LOG.log("Reading purchase history, product type: " + productType);

        ArrayList<PurchaseData.Builder> purchases = new ArrayList<>();
        try {
            if (getPurchasesMethod == null) {
                getPurchasesMethod = findGetPurchasesMethod(billingServiceClass);
            }
            if (getPurchasesMethod != null) {
                getPurchasesMethod.setAccessible(true);
                // Passes null as the fourth String argument, along with an empty Bundle. A
                // non-zero RESPONSE_CODE leaves the returned list empty.
                Bundle purchaseResult = (Bundle) getPurchasesMethod.invoke(billingService, 6, context.getPackageName(), productType, null, Bundle.EMPTY);
                int responseCode = purchaseResult.getInt("RESPONSE_CODE");
                if (responseCode == 0) {
                    ArrayList<String> purchaseDataList = purchaseResult.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    // Builders are appended to purchases here. The returned ids are those that
                    // have no cached details.
                    ArrayList<String> unknownProducts = collectUnknownProductIds(purchases, purchaseDataList, productType);
                    loadProductDetails(unknownProducts, purchases, productType);
                }
            }
        } catch (Throwable e) {
            LOG.log("Error while getting purchase history: " + e.getMessage());
        }
        return purchases;
    }

    private ArrayList<String> collectUnknownProductIds(ArrayList<PurchaseData.Builder> purchases, ArrayList<String> purchaseDataList, String productType) {
        ArrayList<String> unknownProducts = new ArrayList<>();
        if (purchaseDataList != null) {
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String data = purchaseDataList.get(i);
                // Each entry is a JSON string, and purchaseTime is read from it as a Long in
                // milliseconds.
                JsonObject purchaseInfo = (JsonObject) new JsonParser().parse(data, null);
                Long purchaseTime = (Long) purchaseInfo.get("purchaseTime");
                if (purchaseTime >= lastCheckTimestamp) {
                    PurchaseData.Builder purchaseData = new PurchaseData.Builder();
                    String productId = (String) purchaseInfo.get("productId");
                    // A random id is used only when the record has no orderId.
                    String purchaseId = UUID.randomUUID().toString();
                    if (purchaseInfo.containsKey("orderId")) {
                        purchaseId = (String) purchaseInfo.get("orderId");
                    }
                    purchaseData.withProductId(productId);
                    // Converted to seconds, e.g. 1500000000123 ms becomes 1500000000.
                    purchaseData.withPurchaseDate(purchaseTime / 1000);
                    purchaseData.withPurchaseId(purchaseId);
                    // Any type other than "inapp" (case-insensitive) is treated as a subscription.
                    purchaseData.withProductType(productType.equalsIgnoreCase("inapp") ? PurchaseData.ProductType.ITEM : PurchaseData.ProductType.SUBSCRIPTION);
                    purchases.add(purchaseData);
                    if (!productDetailsCache.containsKey(productId)) {
                        unknownProducts.add(productId);
                    }
                }
            }

        }
        return unknownProducts;
    }

    private void loadProductDetails(ArrayList<String> uncachedList, ArrayList<PurchaseData.Builder> purchases, String productType) {
        try {
            // The method found here is stored in a field after the first search. If none matches,
            // the cache alone supplies the details.
            if (getProductDetailsMethod == null) {
                // The details method is the one taking (int, String, String, Bundle)
                for (Method m : billingServiceClass.getMethods()) {
                    Class[] p = m.getParameterTypes();
                    if (p.length == 4 && p[0] == int.class && p[1] == String.class && p[2] == String.class && p[3] == Bundle.class) {
                        getProductDetailsMethod = m;
                        break;
                    }
                }
            }
            if (getProductDetailsMethod != null) {
                getProductDetailsMethod.setAccessible(true);
                Bundle params = new Bundle();
                // Only uncached ids are requested. The response fills productDetailsCache before
                // the loop below reads from it.
                params.putStringArrayList("ITEM_ID_LIST", uncachedList);
                Bundle detailsResult = (Bundle) getProductDetailsMethod.invoke(billingService, 3, context.getPackageName(), productType, params);
                int response = detailsResult.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> detailsList = detailsResult.getStringArrayList("DETAILS_LIST");
                    cacheProductDetails(detailsList);
                }
            }
            // Every purchase takes its details from the cache, whether they were cached earlier or
            // just fetched. One with no details is left without price, title and currency.
            for (PurchaseData.Builder purchase : purchases) {
                String id = purchase.getProductId();
                JsonObject details = productDetailsCache.get(id);
                if (details == null) {
                    continue;
                }
                String priceCurrencyCode = (String) details.get("price_currency_code");
                String title = (String) details.get("title");
                Long priceAmountMicros = (Long) details.get("price_amount_micros");
                float price = 0f;
                if (priceAmountMicros != null) {
                    // Micros are divided by one million, e.g. 990000 becomes 0.99. A missing
                    // amount leaves the price at 0.
                    price = priceAmountMicros / 1e6f;
                }
                purchase.withPrice(price);
                purchase.withProductTitle(title);
                purchase.withPriceCurrency(priceCurrencyCode);
            }
        } catch (Throwable e) {
            LOG.log("Error while getting product details: " + e.getMessage());
        }
    }

    private void cacheProductDetails(ArrayList<String> detailsList) {
        if (detailsList != null) {
            for (String productDetails : detailsList) {
                // Entries are keyed by productId, and a repeated id replaces the earlier details.
                JsonObject product = (JsonObject) new JsonParser().parse(productDetails, null);
                String id = (String) product.get("productId");
                productDetailsCache.put(id, product);
            }
        }
    }
}
