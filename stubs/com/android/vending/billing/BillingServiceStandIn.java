// Stand-in for the Play Store's billing service (com.android.vending.billing.InAppBillingService.BIND)
// under Robolectric. It answers unpaid: in-app billing supported, subscriptions not, no
// purchases, no SKU details, a buy intent that completes nothing. Only a test's own call to
// ownItemForTest makes it own an item; it then reports that purchase with an empty signature.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 課金サービスの代役です。
 */
public final class BillingServiceStandIn extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    private static final String TYPE_INAPP = "inapp";
    /**
     * 購入インテントのアクション (受け取る者はいません)
     */
    private static final String ACTION_BUY = "com.android.vending.billing.StandIn.BUY";

    /**
     * 所有している商品 (SKU から購入データ)
     */
    private static final Map<String, JSONObject> OWNED = new LinkedHashMap<>();
    private static int sTokenCount = 0;

    /**
     * テストから商品を所有させます。以後 getPurchases がその購入を返します。
     * @param sku 商品の SKU
     */
    public static void ownItemForTest(String sku) {
        synchronized (OWNED) {
            sTokenCount++;
            final JSONObject json = new JSONObject();
            try {
                json.put("orderId", "standin." + sTokenCount);
                json.put("productId", sku);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", "standin-token-" + sTokenCount);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            OWNED.put(sku, json);
        }
    }

    private final IBinder mBinder = new IInAppBillingService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return TYPE_INAPP.equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            final Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            // The SKUs asked for in skusBundle are ignored. The store's service would list JSON
            // details for each SKU it knows.
            bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            // A broadcast nobody receives: the purchase flow never returns a result. It names the
            // SKU, as the store's buy intent is for that item.
            final Intent intent = new Intent(ACTION_BUY).putExtra("productId", sku);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    BillingServiceStandIn.this, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            final Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putParcelable("BUY_INTENT", pendingIntent);
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            final ArrayList<String> skus = new ArrayList<>();
            final ArrayList<String> data = new ArrayList<>();
            final ArrayList<String> signatures = new ArrayList<>();
            if (TYPE_INAPP.equals(type)) {
                synchronized (OWNED) {
                    for (Map.Entry<String, JSONObject> entry : OWNED.entrySet()) {
                        skus.add(entry.getKey());
                        data.add(entry.getValue().toString());
                        signatures.add("");
                    }
                }
            }
            final Bundle bundle = new Bundle();
            // continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is added, so all owned
            // items come back in one answer, and a "subs" query gets empty lists.
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (OWNED) {
                final Iterator<JSONObject> it = OWNED.values().iterator();
                while (it.hasNext()) {
                    if (it.next().optString("purchaseToken").equals(purchaseToken)) {
                        it.remove();
                        return RESULT_OK;
                    }
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
