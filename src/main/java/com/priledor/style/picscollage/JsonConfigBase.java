/*
 * BaseAd subtype that adds a public AdSettings3 field and passes its arguments to BaseAd
 * unchanged. The field stays null until something assigns it.
 */
package com.priledor.style.picscollage;

import org.json.JSONObject;

public abstract class JsonConfigBase extends BaseAd {
    public AdSettings3 settings;

    public JsonConfigBase(String adNetwork, JSONObject params, JSONObject adContent) {
        super(adNetwork, params, adContent);
    }
}
