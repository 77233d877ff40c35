/*
 * Receives each billing operation's IabResponse plus any inventory or purchase data; setup, query
 * and purchase results are marked for the UI thread.
 */
package jp.gr.java_conf.myoshii.android.framework.iab;

import android.support.annotation.UiThread;

public interface IabCallbacks {
    @UiThread
    void onSetupFinished(IabResponse result);

    @UiThread
    void onQueryInventoryFinished(IabResponse result, Inventory inventory);

    @UiThread
    void onPurchaseFinished(IabResponse result, PurchaseInfo info);

    void onConsumeFinished(IabResponse result, PurchaseInfo purchaseInfo);
}
