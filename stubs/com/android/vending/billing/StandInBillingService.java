/*
 * Stand-in for the store app's billing service, a host that is not rebuilt here. It answers from
 * the purchases and product details it holds per product type ("inapp", "subs"); it starts empty,
 * so it answers unpaid unless code among the tests adds to it.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends Binder implements IInAppBillingService {
    private final Map<String, ArrayList<String>> purchases = new HashMap<>();
    private final Map<String, Map<String, String>> productDetails = new HashMap<>();

    /**
     * Adds a purchase record; orderId may be null for a record without one.
     */
    public void addPurchase(String type, String productId, long purchaseTimeMillis, String orderId) {
        JSONObject purchase = new JSONObject();
        purchase.put("productId", productId);
        purchase.put("purchaseTime", purchaseTimeMillis);
        if (orderId != null) {
            purchase.put("orderId", orderId);
        }
        purchases.computeIfAbsent(type, key -> new ArrayList<>()).add(purchase.toJSONString());
    }

    public void addProductDetails(String type, String productId, String title, String currency, long priceAmountMicros) {
        JSONObject details = new JSONObject();
        details.put("productId", productId);
        details.put("title", title);
        details.put("price_currency_code", currency);
        details.put("price_amount_micros", priceAmountMicros);
        productDetails.computeIfAbsent(type, key -> new LinkedHashMap<>()).put(productId, details.toJSONString());
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases.getOrDefault(type, new ArrayList<>())));
        return result;
    }

    @Override
    public Bundle getProductDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Map<String, String> known = productDetails.getOrDefault(type, new HashMap<>());
        ArrayList<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (known.containsKey(productId)) {
                details.add(known.get(productId));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }
}
