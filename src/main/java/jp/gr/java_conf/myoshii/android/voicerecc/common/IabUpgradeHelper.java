/*
 * Tracks whether the remove-ads item is owned, through one enum singleton. initialize creates a
 * billing helper with a fresh callbacks object and starts setup. A successful setup queries the
 * inventory. The inventory, a purchase or a consume then sets mUpgradePurchase and mVerified
 * before the listener is told. isUpgraded returns false and sends an IAB error event until the
 * inventory or a purchase has confirmed the state. purchaseUpgrade and consumeUpgradeItem need a
 * helper whose service is available. The activity must forward onActivityResult so that a purchase
 * flow can finish.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import android.app.Activity;
import android.content.Intent;

import jp.gr.java_conf.myoshii.android.framework.iab.IabCallbacks;
import jp.gr.java_conf.myoshii.android.framework.iab.IabHelperImpl;
import jp.gr.java_conf.myoshii.android.framework.iab.IabResponse;
import jp.gr.java_conf.myoshii.android.framework.iab.Inventory;
import jp.gr.java_conf.myoshii.android.framework.iab.PurchaseInfo;
import jp.gr.java_conf.myoshii.android.voicerecc.AnalyticsHelper;

/**
 * 広告削除アイテムの購入状態を管理します。
 */
public enum IabUpgradeHelper {
    INSTANCE;

    private static final String TAG = IabUpgradeHelper.class.getSimpleName();
    /**
     * 広告削除アイテムの SKU
     */
    public static final String SKU_REMOVE_ADS = "remove_ads";
    /**
     * 購入フローのリクエストコード
     */
    public static final int REQUEST_CODE_PURCHASE = 10001;

    /**
     * 購入状態の通知を受けるリスナーです。
     */
    public interface IabEventListener {
        /**
         * 購入状態の確認が終わったとき (失敗したときも) に呼ばれます。
         */
        void onIabVerificationFinished();

        /**
         * 購入または消費で購入状態が変わったときに呼ばれます。
         * @param upgraded 広告削除アイテムを所有しているなら true
         */
        void onPurchaseStateChanged(boolean upgraded);
    }

    /**
     * 課金のヘルパー
     */
    private IabHelperImpl mIabHelper;
    /**
     * リスナー
     */
    private IabEventListener mListener;
    /**
     * 購入状態を確認できたか
     */
    private boolean mVerified = false;
    /**
     * 広告削除アイテムの購入情報 (所有していなければ null)
     */
    private PurchaseInfo mUpgradePurchase;

    /**
     * 現在のヘルパーのコールバック
     */
    private UpgradeCallbacks mCallbacks;

    /**
     * 課金のヘルパーのコールバックです。破棄したヘルパーからの通知は無視します。
     */
    private final class UpgradeCallbacks implements IabCallbacks {
        @Override
        public void onSetupFinished(IabResponse result) {
            // A helper disposed by a later initialize may still call back. Comparing with the
            // current callbacks drops those calls, so they cannot overwrite the new state or reach
            // the new listener.
            if (mCallbacks != this) return;
            if (result != null && result.isSuccess()) {
                mIabHelper.queryInventoryAsync(false);
            } else {
                // The state stays unverified, so isUpgraded keeps reporting IAB errors.
                LogHelper.w(TAG, "IAB setup failed: " + result);
                mListener.onIabVerificationFinished();
            }
        }

        @Override
        public void onQueryInventoryFinished(IabResponse result, Inventory inventory) {
            if (mCallbacks != this) return;
            if (result != null && result.isSuccess()) {
                // A null purchase means the item is not owned. The state still counts as verified,
                // so isUpgraded then returns false without sending an error event.
                mUpgradePurchase = inventory.getPurchase(SKU_REMOVE_ADS);
                mVerified = true;
                LogHelper.d(TAG, "Upgraded: " + (mUpgradePurchase != null));
            } else {
                LogHelper.w(TAG, "Query inventory failed: " + result);
            }
            // Runs on both branches, so the listener learns that checking ended even when the
            // state stays unverified.
            mListener.onIabVerificationFinished();
        }

        @Override
        public void onPurchaseFinished(IabResponse result, PurchaseInfo info) {
            if (mCallbacks != this) return;
            // Only a successful result carrying the remove-ads SKU changes state. A null info or
            // another SKU leaves both fields as they were.
            if (result != null && result.isSuccess() && info != null
                    && SKU_REMOVE_ADS.equals(info.getSku())) {
                mUpgradePurchase = info;
                // Lets a purchase confirm the state even when the earlier inventory query failed.
                mVerified = true;
                mListener.onPurchaseStateChanged(true);
            } else {
                LogHelper.w(TAG, "Purchase not completed: " + result);
            }
        }

        @Override
        public void onConsumeFinished(IabResponse result, PurchaseInfo purchaseInfo) {
            if (mCallbacks != this) return;
            if (result != null && result.isSuccess()) {
                // mVerified is not touched here. A held purchase is only ever set together with
                // mVerified = true, so after a consume isUpgraded returns false without an error
                // event.
                mUpgradePurchase = null;
                mListener.onPurchaseStateChanged(false);
            } else {
                LogHelper.w(TAG, "Consume failed: " + result);
            }
        }
    }

    /**
     * 課金サービスに接続し、購入状態の確認を始めます。
     * @param activity アクティビティ
     * @param listener リスナー
     */
    public void initialize(Activity activity, IabEventListener listener) {
        // A recreated activity initializes again: the previous connection is released first.
        if (mIabHelper != null) {
            // The old callbacks are replaced below, so any late calls from the disposed helper
            // fail the identity check and are ignored.
            mIabHelper.dispose();
        }
        mListener = listener;
        // Reset before the new setup, so isUpgraded reports unverified until the new helper
        // confirms ownership.
        mVerified = false;
        mUpgradePurchase = null;
        // The UpgradeCallbacks methods compare themselves against this object, one per helper.
        mCallbacks = new UpgradeCallbacks();
        // The store's public key is not part of the sources, so none is given to the helper.
        mIabHelper = new IabHelperImpl(activity, null, mCallbacks);
        // Setup starts only after all fields are set, because its callbacks read mIabHelper and
        // mListener.
        mIabHelper.startSetup();
    }

    /**
     * 広告削除アイテムを購入済みかを返します。
     * @param callerId 呼び出し元の識別子 (確認できていないときに送るログ用)
     * @return 購入済みなら true (確認できていなければ false)
     */
    public boolean isUpgraded(int callerId) {
        // Example: before the inventory answers, BaseActivity's isUpgraded(2) sends the error
        // event with caller id "2" and returns false, so the banner is shown.
        if (!mVerified) {
            AnalyticsHelper.INSTANCE.sendLog(AnalyticsHelper.EVENT_IAB_ERROR,
                    AnalyticsHelper.PARAM_CALLER_ID, String.valueOf(callerId));
            return false;
        }
        return mUpgradePurchase != null;
    }

    /**
     * 広告削除アイテムの購入を始めます。
     * @param activity 購入フローの結果を受け取るアクティビティ
     */
    public void purchaseUpgrade(Activity activity) {
        if (mIabHelper == null || !mIabHelper.isServiceAvailable()) {
            LogHelper.w(TAG, "IAB service is not available.");
            return;
        }
        // The flow's result comes back to the activity with REQUEST_CODE_PURCHASE, which
        // onActivityResult matches.
        mIabHelper.launchInAppPurchaseFlow(activity, SKU_REMOVE_ADS, REQUEST_CODE_PURCHASE, "");
    }

    /**
     * 購入済みの広告削除アイテムを消費します。
     */
    public void consumeUpgradeItem() {
        // Needs a held purchase. initialize clears it, and only a successful inventory query or
        // purchase sets it.
        if (mIabHelper == null || !mIabHelper.isServiceAvailable() || mUpgradePurchase == null) {
            LogHelper.w(TAG, "Nothing to consume.");
            return;
        }
        mIabHelper.consumeItemAsync(mUpgradePurchase);
    }

    /**
     * 購入フローの結果を課金のヘルパーに渡します。
     * @param requestCode リクエストコード
     * @param resultCode 結果コード
     * @param data 結果のインテント
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, and results arriving before any initialize, are
        // dropped.
        if (requestCode == REQUEST_CODE_PURCHASE && mIabHelper != null) {
            mIabHelper.handleActivityResult(resultCode, data);
        }
    }
}
