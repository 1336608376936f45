package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases and product listings found by one query, by sku.
 */
public final class PurchaseInventory {
    public final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private final Map<String, PurchaseInfo> purchases = new LinkedHashMap<>();

    public final void addPurchase(PurchaseInfo purchaseInfo) {
        purchases.put(purchaseInfo.getSku(), purchaseInfo);
    }

    public final List<String> getSkus(String itemType) {
        List<String> skus = new ArrayList<>();
        for (PurchaseInfo info : purchases.values()) {
            if (itemType.equals(info.getPurchaseType())) {
                skus.add(info.getSku());
            }
        }
        return skus;
    }

    public final List<PurchaseInfo> getAllPurchases() {
        return new ArrayList<>(purchases.values());
    }
}
