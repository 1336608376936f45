package com.priledor.style.picscollage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing as getSkuDetails returns it.
 */
public final class SkuDetails {
    public final String itemType;
    public final String sku;
    public final String price;
    public final String title;
    public final String description;
    private final String json;

    public SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
