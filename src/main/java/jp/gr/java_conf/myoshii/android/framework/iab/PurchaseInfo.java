package jp.gr.java_conf.myoshii.android.framework.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購入した商品の情報です。
 */
public final class PurchaseInfo {
    /**
     * 商品の種類
     */
    private final ItemType mItemType;
    /**
     * 商品の SKU
     */
    private final String mSku;
    /**
     * 購入トークン
     */
    private final String mToken;

    /**
     * ストアの購入データから生成します。
     * @param itemType 商品の種類
     * @param jsonPurchaseInfo ストアの購入データ (JSON)
     * @param signature 購入データの署名 (検証は呼び出し側が行います)
     * @throws JSONException 購入データが JSON でないとき
     */
    public PurchaseInfo(ItemType itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        final JSONObject json = new JSONObject(jsonPurchaseInfo);
        // optString does not throw on a missing key, so only input that is not a JSON object makes
        // this constructor fail.
        mSku = json.optString("productId");
        // A purchase without a token is still built.
        mToken = json.optString("purchaseToken");
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
