package com.priledor.style.picscollage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The products this device owns, as the last billing query found them, and the verification
 * settings of the billing library (from the app config under libIAP).
 */
public final class OwnedProducts {
    private static final String PREFS = "lib_iap_owned_products";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the stored list: each sku is kept with its item type.
     */
    public static void saveOwnedProducts(List<PurchaseInfo> purchases) {
        SharedPreferences.Editor editor = prefs().edit();
        Set<String> skus = new HashSet<>();
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith("type_")) {
                editor.remove(key);
            }
        }
        for (PurchaseInfo info : purchases) {
            skus.add(info.getSku());
            editor.putString("type_" + info.getSku(), info.getPurchaseType());
        }
        editor.putStringSet("owned", skus);
        editor.apply();
    }

    /**
     * An in-app (consumable) product, as opposed to a subscription.
     */
    public static boolean isInAppProduct(String sku) {
        return "inapp".equals(prefs().getString("type_" + sku, "inapp"));
    }

    /**
     * Records that the purchase passed verification.
     */
    public static void saveVerifyState(PurchaseInfo purchaseInfo) {
        prefs().edit().putBoolean("verified_" + purchaseInfo.getSku(), true)
                .putString("type_" + purchaseInfo.getSku(), purchaseInfo.getPurchaseType()).apply();
    }

    public static String getDeviceSignatureKey() {
        return ConfigManager.getString("", "libIAP", "PublicKey");
    }

    public static String getServerAppId() {
        return ConfigManager.getString("", "libIAP", "AppID");
    }

    public static String getServerUrl() {
        return ConfigManager.getString("", "libIAP", "VerifyURL");
    }

    private OwnedProducts() {
    }
}
