/*
 * Declares an in-app billing client: setup and availability checks, purchase flows started from an
 * Activity with a request code, asynchronous inventory queries and item consumption, and dispose
 * to release it.
 */
package jp.gr.java_conf.myoshii.android.framework.iab;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.UiThread;

public interface IabHelper {
    void startSetup();

    boolean isServiceAvailable();

    /**
     * サブスクリプションがサポートされているか
     * @return {@code true} サポートされている
     */
    boolean isSubscriptionsSupported();

    void dispose();

    void launchInAppPurchaseFlow(Activity act, String sku,
                                        int requestCode, String extraData);

    void launchPurchaseFlow(Activity act, String sku, ItemType itemType,
                                    int requestCode, String extraData);

    /**
     * Takes the result code and Intent returned to the activity; no request code is passed in.
     */
    @UiThread
    void handleActivityResult(int resultCode, Intent data);

    void queryInventoryAsync(boolean querySkuDetails);

    /**
     * 非同期で商品を消費する
     * @param purchaseInfo 購入した商品
     */
    void consumeItemAsync(PurchaseInfo purchaseInfo);
}
