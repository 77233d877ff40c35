package jp.gr.java_conf.myoshii.android.framework.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品の詳細情報です。
 */
public final class SkuDetails {
    /**
     * 商品の種類
     */
    private final ItemType mItemType;
    /**
     * ストアの詳細データ (JSON)
     */
    private final String mJson;

    /**
     * ストアの詳細データから生成します。
     * @param itemType 商品の種類
     * @param jsonSkuDetails ストアの詳細データ (JSON)
     * @throws JSONException 詳細データが JSON でないとき
     */
    public SkuDetails(ItemType itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        // Parsed only so that malformed data fails here, as the caller expects.
        new JSONObject(jsonSkuDetails);
        // The raw string is kept as given, not the parsed object, so toString prints the store
        // data unchanged.
        mJson = jsonSkuDetails;
    }

    @Override
    public String toString() {
        return "SkuDetails(" + mItemType + "):" + mJson;
    }
}
