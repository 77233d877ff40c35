package jp.gr.java_conf.myoshii.android.framework.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有している商品と商品の詳細情報のリストです。
 */
public final class Inventory {
    /**
     * SKU ごとの購入情報
     */
    private final Map<String, PurchaseInfo> mPurchaseMap = new HashMap<>();
    /**
     * 詳細情報
     */
    private final List<SkuDetails> mSkuDetailsList = new ArrayList<>();

    /**
     * 購入情報を追加します。
     * @param purchase 購入情報
     */
    void addPurchase(PurchaseInfo purchase) {
        // A second purchase of the same SKU replaces the first, so the map holds at most one
        // purchase per SKU.
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    /**
     * 詳細情報を追加します。
     * @param skuDetails 詳細情報
     */
    void addSkuDetails(SkuDetails skuDetails) {
        // Kept in the order added; duplicates are not removed.
        mSkuDetailsList.add(skuDetails);
    }

    /**
     * 購入情報を返します。
     * @param sku 商品の SKU
     * @return 購入情報 (所有していなければ null)
     */
    public PurchaseInfo getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * 指定した種類の所有している商品の SKU を返します。
     * @param itemType 商品の種類
     * @return SKU のリスト
     */
    List<String> getAllOwnedSkus(ItemType itemType) {
        // The order follows the HashMap and is unspecified. The list is empty when nothing of the
        // type is owned.
        final List<String> result = new ArrayList<>();
        for (PurchaseInfo purchase : mPurchaseMap.values()) {
            if (purchase.getItemType() == itemType) {
                result.add(purchase.getSku());
            }
        }
        return result;
    }
}
