/*
 * Wraps the Google Play In-App Billing v3 service behind the IabHelper interface and reports every
 * outcome through IabCallbacks. startSetup binds to the Play Store billing service, and
 * IabServiceConnection stores the service proxy, records subscription support and calls
 * onSetupFinished. After that, queryInventoryAsync, launchPurchaseFlow and consumeItemAsync can
 * run; each needs the bound service. Queries and consumption run on one worker thread and post
 * their results back through a Handler. A purchase hands off to the Play activity and comes back
 * through handleActivityResult, which relies on the item type that launchPurchaseFlow stored.
 * Response bundles are decoded by getResponseFromBundle, purchase data is checked with
 * Security.verifySignature, and dispose unbinds and clears the shared references.
 */
package jp.gr.java_conf.myoshii.android.framework.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;

/**
 * In-App Billingのヘルパークラスです.
 */
public final class IabHelperImpl implements IabHelper {

    /**
     * ログに使用するタグ
     */
    private static final String TAG = IabHelperImpl.class.getSimpleName();
    /**
     * サービスのパッケージ名
     */
    private static final String IAB_PACKAGE = "com.android.vending";
    /**
     * サービスのバインドアクション
     */
    private static final String IAB_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * インタフェースのversion
     */
    private static final int API_VERSION = 3;

    /**
     * 購入リクエストの購入意思バンドルのキー
     */
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    /**
     * 購入データのバンドルのキー
     */
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    /**
     * 購入データの署名のバンドルのキー
     */
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /**
     * オーナー商品リストのバンドルのキー
     */
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    /**
     * 購入データリストのバンドルのキー
     */
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    /**
     * 購入データ署名のリストのバンドルのキー
     */
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * ページ移動のトークンバンドルのキー
     */
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * getSkuDetailsのパラメータにセットするキー
     */
    public static final String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";
    /**
     * getSkuDetailsのパラメータにセットするキー
     */
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    /**
     * getSkuDetailsのレスポンスバンドルのキー
     */
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    /**
     * レスポンスコードのキー
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * パッケージ名
     */
    private final String mPackageName;
    /**
     * コールバック
     */
    private final IabCallbacks mCallbacks;
    /**
     * google play から取得したサービス
     */
    private IInAppBillingService mIabService;
    /**
     * com.android.vending.InAppBillingService.BIND のサービス設定
     */
    private ServiceConnection mServiceConnection;
    /**
     * アプリケーションのパブリックキー
     */
    private final String mSignatureBase64;
    /**
     * アプリケーションのコンテキスト
     */
    private Context mContext;
    /**
     * 購入商品のタイプ
     */
    private ItemType mPurchasingItemType;
    /**
     * サブスクリプションの可否
     */
    private boolean mSubscriptionsSupported = false;
    /**
     * スレッドの実行
     * see {@link Executors#newSingleThreadExecutor()}
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * フューチャー
     * see {@link Future}
     */
    private Future<?> mFuture;
    /**
     * デバッグログ出力
     */
    private static boolean sDebugLog = false;

    /**
     * ヘルパーを生成します。
     * @param context アプリケーションコンテキスト
     * @param base64PubKey コンソールに登録されたアプリケーションのパブリックキー
     * @param callbacks Iabのコールバック
     */
    public IabHelperImpl(Context context, String base64PubKey, IabCallbacks callbacks) {
        // The application context is kept instead of the passed one, so the helper holds no
        // Activity reference; its package name is sent with every billing service call.
        mContext = context.getApplicationContext();
        mPackageName = mContext.getPackageName();
        mSignatureBase64 = base64PubKey;
        logDebug("IAB helper created.");
        mCallbacks = callbacks;
    }

    /**
     * Registered by startSetup; ServiceConnection callbacks are delivered on the main thread, and
     * on success this is the only place that reports setup completion.
     */
    private final class IabServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logDebug("Billing service connected.");
            // asInterface turns the raw binder into the AIDL proxy; from here on
            // isServiceAvailable returns true, even if the support checks below fail.
            mIabService = IInAppBillingService.Stub.asInterface(service);
            IabResponse result = null;
            try {
                // 一番最初の接続はInAppBillingService 3
                logDebug("Checking for IAB v3 support");
                String serviceType = ItemType.INAPP.getTypeString();
                // The in-app item type is checked first for API version 3; on failure the early
                // return still passes through finally, so onSetupFinished receives that failure
                // code and subscriptions stay marked unsupported.
                int response = mIabService.isBillingSupported(API_VERSION, mPackageName, serviceType);
                result = IabResponse.fromRespCode(response);
                if (!result.isSuccess()) {
                    mSubscriptionsSupported = false;
                    return;
                }
                // > V3対応
                logDebug("IAB v" + API_VERSION + " supported for " + mPackageName + "...OK");
                // Subscription support is a separate check whose failure does not fail setup; it
                // only clears mSubscriptionsSupported, which later gates queryInventorySync and
                // launchPurchaseFlow.
                serviceType = ItemType.SUBSCRIPTION.getTypeString();
                response = mIabService.isBillingSupported(API_VERSION, mPackageName, serviceType);
                mSubscriptionsSupported = IabResponse.isOk(response);
                logDebug("Subscriptions support : " + mSubscriptionsSupported);
                // Setup is reported as OK once in-app billing is supported, whatever the
                // subscription check returned.
                result = IabResponse.BILLING_RESPONSE_RESULT_OK;
            } catch (RemoteException e) {
                // 通信エラー
                e.printStackTrace();
                result = IabResponse.IABHELPER_REMOTE_EXCEPTION;
            } finally {
                // result is still null only when an unchecked exception escaped the try block; in
                // that case no callback fires and only an error is logged.
                if (null != result) {
                    mCallbacks.onSetupFinished(result);
                } else {
                    logError("result is null!");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logDebug("Billing service disconnected.");
            // Clearing the proxy makes verifyIabServiceReady throw for later calls and lets the
            // startSetup guard pass again.
            mIabService = null;
        }
    }

    /**
     * サービスの初期化を開始します。
     * バインドして非同期処理がトリガーされ、その処理が完了すると「onServiceConnected or onServiceDisconnected」をコールバックします。
     */
    @Override
    @UiThread
    public void startSetup() {
        // The guard looks at mIabService, which is set only in onServiceConnected, so it trips
        // only after a connection has completed.
        if (mIabService != null) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting In-App Billing setup.");
        // サービスの接続インテント
        Intent serviceIntent = new Intent(IAB_BIND_ACTION);
        // Setting the package restricts the bind action to the Play Store package, and
        // queryIntentServices then shows whether that package offers the billing service at all.
        serviceIntent.setPackage(IAB_PACKAGE);
        List<ResolveInfo> iabIntents = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (iabIntents == null || iabIntents.isEmpty()) {
            // When no service matches, the callback fires synchronously with BILLING_UNAVAILABLE
            // and no connection object is created, so dispose has nothing to unbind.
            mCallbacks.onSetupFinished(IabResponse.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        } else {
            // The connection is stored so that dispose can unbind this same instance.
            mServiceConnection = new IabServiceConnection();
            // 終わったら、onServiceConnected or onServiceDisconnectedが呼ばれます。
            mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * サービスとの接続を解除し、参照を破棄します。
     */
    @Override
    public void dispose() {
        logDebug("Disposing.");
        // Unbinding happens only if setup reached bindService and dispose has not run yet; because
        // mContext is nulled afterwards, a second dispose skips this block.
        if (mServiceConnection != null && mContext != null) {
            logDebug("Unbinding from IAB service.");
            mContext.unbindService(mServiceConnection);
        }
        mContext = null;
        mServiceConnection = null;
        // With the proxy cleared, isServiceAvailable returns false and the service-dependent
        // operations throw IllegalStateException.
        mIabService = null;
    }

    /**
     * サービスが有効かどうかを返します。
     *
     * @return サービスの接続が確立されていればtrue
     */
    @Override
    public boolean isServiceAvailable() {
        return mIabService != null;
    }

    /**
     * 定期購入がサポートされているかを返します。
     *
     * @return 定期購入がサポートされているならtrue
     */
    @Override
    public boolean isSubscriptionsSupported() {
        // Set in onServiceConnected, so it reads false until setup has finished.
        return mSubscriptionsSupported;
    }

    /**
     * The readiness check runs on the caller's thread, so an unready helper throws here rather
     * than on the worker. The Handler binds to the calling thread's Looper, so
     * onQueryInventoryFinished runs on that thread. Work goes to the single-thread executor, so
     * queries and consumptions run one at a time in submission order. mFuture keeps only the most
     * recently submitted task.
     */
    @Override
    @UiThread
    public void queryInventoryAsync(final boolean queryDetails) {
        logDebug("queryInventoryAsync()");
        verifyIabServiceReady();
        final Handler handler = new Handler();
        Runnable task = new Runnable() {
            @Override
            @WorkerThread
            public void run() {
                // The worker fills this Inventory and then hands it to the callback; handler.post
                // gives the callback thread a consistent view of what the worker wrote.
                final Inventory inventory = new Inventory();
                final IabResponse result = queryInventorySync(inventory, queryDetails);
                handler.post(new Runnable() {
                    @Override
                    @UiThread
                    public void run() {
                        mCallbacks.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        };
        mFuture = mExecutor.submit(task);
    }

    /**
     * Failures detected here are reported at once through onPurchaseFinished with a null purchase
     * from the finally block. On success nothing is reported here; the outcome arrives later
     * through handleActivityResult.
     */
    @Override
    @UiThread
    public void launchPurchaseFlow(Activity activity, String sku, ItemType itemType, int requestCode, String devPayload) {
        logDebug("launchPurchaseFlow()");
        verifyIabServiceReady();
        IabResponse fireCallback = null;
        try {
            // Subscription purchases are refused locally when setup found no subscription support;
            // the return still passes through finally, which fires the callback.
            if (itemType == ItemType.SUBSCRIPTION && !mSubscriptionsSupported) {
                fireCallback = IabResponse.IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE;
                return;
            }
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            String typeString = itemType.getTypeString();
            // getBuyIntent answers with a bundle holding RESPONSE_CODE and, on success, a
            // PendingIntent under BUY_INTENT.
            Bundle buyIntentBundle = mIabService.getBuyIntent(API_VERSION, mPackageName, sku, typeString, devPayload);
            IabResponse response = getResponseFromBundle(buyIntentBundle);
            if (!response.isSuccess()) {
                String msg = "Unable to buy item, Error response: " + response.toString();
                logError(msg);
                fireCallback = response;
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (pendingIntent == null) {
                logError("Could not get PendingIntent");
                fireCallback = IabResponse.IABHELPER_OTHER_ERROR;
                return;
            }
            logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
            // The type is remembered because the activity result does not carry it, and
            // handleActivityResult uses it to build PurchaseInfo; a new launch overwrites it, so
            // only one pending purchase is tracked.
            mPurchasingItemType = itemType;
            IntentSender intentSender = pendingIntent.getIntentSender();
            // Starts the Play purchase screen; the host activity must pass its result for this
            // requestCode to handleActivityResult. The empty Intent adds no fill-in data, and the
            // three zeros are flagsMask, flagsValues and extraFlags.
            activity.startIntentSenderForResult(intentSender, requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            logError("Exception while launching purchase flow for sku " + sku);
            e.printStackTrace();
            fireCallback = IabResponse.IABHELPER_REMOTE_EXCEPTION;
        } catch (Exception ex) {
            // その他
            ex.printStackTrace();
        } finally {
            if (fireCallback != null) mCallbacks.onPurchaseFinished(fireCallback, null);
        }
    }

    /**
     * Shortcut for in-app items, which skips the subscription support check.
     */
    @Override
    public void launchInAppPurchaseFlow(Activity activity, String sku, int requestCode, String devPayload) {
        launchPurchaseFlow(activity, sku, ItemType.INAPP, requestCode, devPayload);
    }

    /**
     * Unlike the other operations, this does not check service readiness. The finally block calls
     * onPurchaseFinished once on every path when mCallbacks is set. The purchase is non-null
     * whenever a PurchaseInfo was built, including when signature verification then fails.
     */
    @Override
    @UiThread
    public void handleActivityResult(int resultCode, Intent respIntent) {
        logDebug("handleActivityResult()");
        IabResponse result = null;
        PurchaseInfo purchase = null;
        try {
            // 購入処理が完了した
            if (respIntent == null) {
                logError("Null data in IAB activity result.");
                result = IabResponse.IABHELPER_BAD_RESPONSE;
                return;
            }
            // Both codes matter: the activity result code picks the branch, and the RESPONSE_CODE
            // in the extras decides success inside the RESULT_OK case.
            result = getResponseFromIntent(respIntent);
            String purchaseData;
            String dataSignature;
            // ActivityのResultコードを調べる
            switch (resultCode) {
                // 正常に完了
                case Activity.RESULT_OK:
                    if (result.isSuccess()) {
                        purchaseData = respIntent.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
                        dataSignature = respIntent.getStringExtra(RESPONSE_INAPP_SIGNATURE);
                        Bundle extras = respIntent.getExtras();
                        String extraStr = extras.toString();
                        logDebug("Successful resultCode from purchase activity.");
                        logDebug(" Purchase data: " + purchaseData);
                        logDebug(" Data signature: " + dataSignature);
                        logDebug(" Extras: " + extraStr);
                        logDebug(" Expected item type: " + mPurchasingItemType);
                        if (purchaseData != null && dataSignature != null) {
                            // 購入データを作成
                            purchase = new PurchaseInfo(mPurchasingItemType, purchaseData, dataSignature);
                            // break leads to the signature check below; every other path returns,
                            // and finally still delivers the result.
                            break;
                        }
                        logError("BUG: either purchaseData or dataSignature is null.");
                        logDebug("Extras: " + extraStr);
                        result = IabResponse.IABHELPER_UNKNOWN_ERROR;
                        return;
                    }
                    logDebug("Result code was OK but IAB response was not OK: " + result);
                    // The service's own error code is kept and passed to the callback.
                    return;
                // ユーザーがキャンセル
                case Activity.RESULT_CANCELED:
                    String resultStr = result.toString();
                    logDebug("Purchase canceled - Response: " + resultStr);
                    // A cancel is reported as IABHELPER_USER_CANCELLED whatever response code came
                    // with it.
                    result = IabResponse.IABHELPER_USER_CANCELLED;
                    return;
                default:
                    // エラー
                    String msg = "Purchase failed. Result code: " + resultCode + " Response: " + result.toString();
                    logError(msg);
                    // Any other activity result code, including custom ones, becomes
                    // IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
                    result = IabResponse.IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
                    return;
            }
            // 結果が正常な場合、ここまで来る
            // 署名を検証
            boolean verify = verifySignature(purchaseData, dataSignature);
            if (!verify) {
                String sku = purchase.getSku();
                logError("Purchase signature verification FAILED for sku " + sku);
                result = IabResponse.IABHELPER_VERIFICATION_FAILED;
                return;
            }
            logDebug("Purchase signature successfully verified.");
            result = IabResponse.BILLING_RESPONSE_RESULT_OK;
        } catch (JSONException e) {
            logError("Failed to parse purchase data.");
            e.printStackTrace();
            result = IabResponse.IABHELPER_BAD_RESPONSE;
        } finally {
            // 結果の戻し
            if (mCallbacks != null) mCallbacks.onPurchaseFinished(result, purchase);
        }
    }

    /**
     * Uses the same threading as queryInventoryAsync: the Handler needs a Looper on the calling
     * thread, and consumption waits behind any task already queued on the executor.
     */
    @Override
    public void consumeItemAsync(final PurchaseInfo purchasedInfo) {
        logDebug("consumeAsync()");
        verifyIabServiceReady();
        final Handler handler = new Handler();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The same PurchaseInfo instance goes back to the callback so the caller can tell
                // which item was consumed.
                final IabResponse iabResponse = consumeItemSync(purchasedInfo);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onConsumeFinished(iabResponse, purchasedInfo);
                    }
                });
            }
        };
        mFuture = mExecutor.submit(task);
    }

    /**
     * サービスが有効であるかを検証する
     */
    private void verifyIabServiceReady() {
        // Called first by each service-dependent operation; it throws instead of reporting through
        // the callbacks.
        if (mIabService == null) {
            throw new IllegalStateException("IAB Service is not ready");
        }
    }

    /**
     * bundleから{@link IabResponse}を生成して返す
     *
     * @param bundle {@link Bundle}
     * @return response
     */
    private static IabResponse getResponseFromBundle(Bundle bundle) {
        // RESPONSE_CODE may arrive as Integer or Long; a Long is narrowed with an int cast, for
        // example 1L becomes 1 before fromRespCode. A missing key is treated as OK. Any other type
        // throws a RuntimeException that reaches the caller instead of becoming an IabResponse.
        Object responseIntent = bundle.get(RESPONSE_CODE);
        IabResponse iabResponse = null;
        if (responseIntent == null) {
            logDebug("Bundle with null response code, assuming OK (known issue)");
            iabResponse = IabResponse.BILLING_RESPONSE_RESULT_OK;
        } else if (responseIntent instanceof Integer) {
            int responseCode = ((Integer) responseIntent).intValue();
            iabResponse = IabResponse.fromRespCode(responseCode);
        } else if (responseIntent instanceof Long) {
            int responseCode = (int) ((Long) responseIntent).longValue();
            iabResponse = IabResponse.fromRespCode(responseCode);
        } else {
            String typeName = responseIntent.getClass().getName();
            // 正常にレスポンスを受け取れていないとき
            String msg = "Unexpected type for response code: " + typeName;
            logError(msg);
            throw new RuntimeException(msg);
        }
        return iabResponse;
    }

    /**
     * intentからbundleを取得して、{@link IabResponse}を返す
     *
     * @param intent BuyIntent
     * @return response
     */
    private static IabResponse getResponseFromIntent(Intent intent) {
        // The purchase activity puts RESPONSE_CODE into the intent's extras, so the bundle rules
        // above apply unchanged.
        Bundle extras = intent.getExtras();
        return getResponseFromBundle(extras);
    }

    /**
     * 商品情報を取得します
     *
     * @param inv          商品リスト
     * @param querySkuDets 商品の詳細情報を取得するか
     * @return 結果
     */
    private IabResponse queryInventorySync(Inventory inv, boolean querySkuDets) {
        // Order: in-app purchases, in-app details, then subscription purchases and details if
        // supported; the first failure is returned at once. Entries added by earlier steps stay in
        // inv, and the async caller still passes that partly filled Inventory to the callback.
        logDebug("queryInventory()");
        IabResponse result = queryPurchases(inv, ItemType.INAPP);
        if (result.isSuccess()) {
            if (querySkuDets) {
                result = querySkuDetails(ItemType.INAPP, inv);
                if (!result.isSuccess()) return result;
            }
            if (mSubscriptionsSupported) {
                result = queryPurchases(inv, ItemType.SUBSCRIPTION);
                if (!result.isSuccess()) return result;
                if (querySkuDets) {
                    result = querySkuDetails(ItemType.SUBSCRIPTION, inv);
                    if (!result.isSuccess()) return result;
                }
            }
            // Reached only when every step that ran succeeded.
            result = IabResponse.BILLING_RESPONSE_RESULT_OK;
        }
        return result;
    }

    /**
     * GOOGLE PLAY から購入商品を取得してモデルに格納する.
     *
     * @param inventory 商品リストモデル
     * @param itemType  商品の種類
     * @return 結果
     */
    private IabResponse queryPurchases(Inventory inventory, ItemType itemType) {
        // Pages through getPurchases with a continuation token until the token is null or empty.
        // An item with a bad signature is skipped, the rest are still added, and the final result
        // becomes IABHELPER_VERIFICATION_FAILED. Other errors return at once and leave the items
        // from earlier pages in inventory.
        logDebug("Querying owned items, item type: " + itemType);
        String continueToken = null;
        // データの有効性チェックと、データの追加
        boolean verificationFailed = false;
        do {
            logDebug("Calling getPurchases with continuation token: " + continueToken);
            Bundle ownedItems;
            try {
                String typeString = itemType.getTypeString();
                // A null token requests the first page.
                ownedItems = mIabService.getPurchases(API_VERSION, mPackageName, typeString, continueToken);
            } catch (RemoteException e) {
                // 通信エラー
                e.printStackTrace();
                return IabResponse.IABHELPER_REMOTE_EXCEPTION;
            }
            // 接続結果を取得
            IabResponse response = getResponseFromBundle(ownedItems);
            // 正常な接続かを判断
            if (!response.isSuccess()) {
                String logMsg = "getPurchases() failed: " + response.toString();
                logDebug(logMsg);
                return response;
            }
            // 必要なデータが戻ってきているかチェック
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                logError("Bundle returned from getPurchases() doesn't contain required fields.");
                return IabResponse.IABHELPER_BAD_RESPONSE;
            }
            // オーナーリスト
            List<String> ownedSkuList = ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
            // データリスト
            List<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            // 署名リスト
            List<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // オーナー商品数
            int ownedItemsNum = purchaseDataList.size();
            logDebug("owned items num: " + ownedItemsNum);
            for (int i = 0; i < ownedItemsNum; ++i) {
                // 各Skuの情報を取得
                String sku = ownedSkuList.get(i);
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // 署名確認
                boolean verify = verifySignature(purchaseData, signature);
                if (verify) {
                    // 有効
                    logDebug("Sku is owned: " + sku);
                    PurchaseInfo purchase;
                    try {
                        // The JSON is parsed only after its signature has been verified; one parse
                        // error aborts the whole query with IABHELPER_JSON_EXCEPTION.
                        purchase = new PurchaseInfo(itemType, purchaseData, signature);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return IabResponse.IABHELPER_JSON_EXCEPTION;
                    }
                    String token = purchase.getToken();
                    // An empty token is only logged and the purchase is still added;
                    // consumeItemSync later refuses such an item with IABHELPER_MISSING_TOKEN.
                    if (TextUtils.isEmpty(token)) {
                        // ここに来るならGOOGLE PLAYサービス側のバグ
                        logWarn("BUG: empty/null token!");
                        logDebug("Purchase data: " + purchaseData);
                    }
                    // モデルにデータを登録
                    inventory.addPurchase(purchase);
                } else {
                    logWarn("Purchase signature verification **FAILED**. Not adding item.");
                    logDebug("   Purchase data: " + purchaseData);
                    logDebug("   Signature: " + signature);
                    verificationFailed = true;
                }
            }
            // 次ページのトークンを取得
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
            logDebug("Continuation token: " + continueToken);
        } while (!TextUtils.isEmpty(continueToken));
        return verificationFailed ? IabResponse.IABHELPER_VERIFICATION_FAILED
                : IabResponse.BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * 商品の詳細情報を取得し、モデルに格納
     *
     * @param itemType  商品の種類
     * @param inventory 商品リスト
     * @return 結果
     */
    private IabResponse querySkuDetails(ItemType itemType, Inventory inventory) {
        // Asks only for SKUs already recorded as owned for this type, so it must run after
        // queryPurchases for the same type; with nothing owned it returns OK without calling the
        // service.
        logDebug("querySkuDetails()");
        ArrayList<String> skuList = new ArrayList<>();
        List<String> ownedSkus = inventory.getAllOwnedSkus(itemType);
        skuList.addAll(ownedSkus);
        if (skuList.isEmpty()) {
            logDebug("queryPrices: nothing to do because there are no SKUs.");
            return IabResponse.BILLING_RESPONSE_RESULT_OK;
        }
        Bundle querySkus;
        try {
            querySkus = new Bundle();
            // getSkuDetails reads the SKU list under ITEM_ID_LIST; the same variable is then
            // reused for the reply bundle.
            querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
            String typeString = itemType.getTypeString();
            querySkus = mIabService.getSkuDetails(API_VERSION, mPackageName, typeString, querySkus);
        } catch (RemoteException e) {
            // 通信エラー
            e.printStackTrace();
            return IabResponse.IABHELPER_REMOTE_EXCEPTION;
        }
        IabResponse response = getResponseFromBundle(querySkus);
        if (!response.isSuccess()) {
            String logMessage = "getSkuDetails() failed: " + response.toString();
            logDebug(logMessage);
            return response;
        }
        // 上記処理で正常に取得できたらここに来る
        if (!querySkus.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
            logError("getSkuDetails() returned a bundle with neither an error nor a detail list.");
            return IabResponse.IABHELPER_BAD_RESPONSE;
        }
        // Each entry is a JSON string parsed by SkuDetails; a parse error stops the loop, and the
        // details added before it remain in inventory.
        ArrayList<String> responseList = querySkus.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        try {
            for (String detail : responseList) {
                // 生成してリストに格納
                SkuDetails newSkuDetails = new SkuDetails(itemType, detail);
                logDebug("Got sku details: " + newSkuDetails);
                inventory.addSkuDetails(newSkuDetails);
            }
            return IabResponse.BILLING_RESPONSE_RESULT_OK;
        } catch (JSONException e) {
            e.printStackTrace();
            return IabResponse.IABHELPER_JSON_EXCEPTION;
        }
    }

    /**
     * 消費ステータスの変更
     *
     * @param itemInfo 変更する商品情報
     * @return 結果
     */
    private IabResponse consumeItemSync(PurchaseInfo itemInfo) {
        // Checked again because this runs on the worker, after the caller's own check.
        // Subscriptions are rejected before the token is read.
        verifyIabServiceReady();
        if (itemInfo.getItemType() == ItemType.SUBSCRIPTION) {
            return IabResponse.IABHELPER_INVALID_CONSUMPTION;
        }
        String token = itemInfo.getToken();
        String sku = itemInfo.getSku();
        if (token == null || token.isEmpty()) {
            logError("Can't consume " + sku + ". No token.");
            return IabResponse.IABHELPER_MISSING_TOKEN;
        }
        logDebug("Consuming sku: " + sku + ", token: " + token);
        int response;
        try {
            // 消費リクエスト
            response = mIabService.consumePurchase(API_VERSION, mPackageName, token);
        } catch (RemoteException e) {
            e.printStackTrace();
            return IabResponse.IABHELPER_REMOTE_EXCEPTION;
        }
        IabResponse result = IabResponse.fromRespCode(response);
        if (result.isSuccess()) {
            logDebug("Successfully consumed sku: " + sku);
        } else {
            String logMsg = "Error consuming sku " + sku + ". " + result.toString();
            logDebug(logMsg);
        }
        return result;
    }

    /**
     * 署名を検証する.
     * 配置されている公開鍵を使用します.
     *
     * @param signedData 商品データ
     * @param signature  署名
     * @return 検証に成功すれば true
     */
    private boolean verifySignature(String signedData, String signature) {
        // Uses the public key given to the constructor for both purchase verification paths.
        return Security.verifySignature(mSignatureBase64, signedData, signature);
    }

    /**
     * デバッグログを出力します。
     *
     * @param enable 出力するならtrue
     */
    public static void enableDebugLogging(boolean enable) {
        // The flag is static, so it affects every instance; error and warning logs are printed
        // whatever its value.
        sDebugLog = enable;
    }

    /**
     * デバッグログの出力
     *
     * @param msg 出力メッセージ
     */
    private static void logDebug(String msg) {
        // Callers still build their message strings even when debug output is off.
        if (sDebugLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * エラーログの出力
     *
     * @param msg 出力メッセージ
     */
    private static void logError(String msg) {
        Log.e(TAG, "IAB Error: " + msg);
    }

    /**
     * 警告ログの出力
     *
     * @param msg 出力メッセージ
     */
    private static void logWarn(String msg) {
        Log.w(TAG, "IAB Warning: " + msg);
    }
}
