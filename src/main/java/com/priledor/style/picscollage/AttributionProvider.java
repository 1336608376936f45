package com.priledor.style.picscollage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The install attribution as AppsFlyer's conversion data left it in the app's preferences. Before
 * any conversion data has arrived, an install counts as organic.
 */
public final class AttributionProvider {
    static final String PREFS = "appsflyer_attribution";

    public static Attribution getAttribution(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Attribution attribution = new Attribution();
        try {
            attribution.attributionType = Attribution.AttributionType.valueOf(
                    prefs.getString("attribution_type", Attribution.AttributionType.ORGANIC.name()));
        } catch (IllegalArgumentException e) {
            attribution.attributionType = Attribution.AttributionType.UNKNOWN;
        }
        attribution.mediaSource = prefs.getString("media_source", "Organic");
        attribution.adSetName = prefs.getString("adset", "");
        attribution.campaign = prefs.getString("campaign", "");
        attribution.isNewUser = prefs.getBoolean("is_new_user", true);
        attribution.country = prefs.getString("country", "unknown");
        attribution.gender = prefs.getInt("gender", Attribution.Gender.UNKNOWN);
        attribution.deviceId = prefs.getString("device_id", "");
        attribution.language = prefs.getString("language", "");
        attribution.region = prefs.getString("region", "");
        attribution.userId = prefs.getString("user_id", "");
        try {
            attribution.extraData = new JSONObject(prefs.getString("extra_data", "{}"));
        } catch (JSONException e) {
            attribution.extraData = new JSONObject();
        }
        return attribution;
    }

    public static final class Attribution {
        public enum AttributionType {
            UNKNOWN, ORGANIC, NON_ORGANIC
        }

        public static final class Gender {
            public static final int UNKNOWN = 0;
            public static final int MALE = 1;
            public static final int FEMALE = 2;
        }

        public AttributionType attributionType;
        public String mediaSource;
        public String adSetName;
        public String campaign;
        public boolean isNewUser;
        public String country;
        public int gender;
        public String deviceId;
        public String language;
        public String region;
        public String userId;
        public JSONObject extraData;
    }

    private AttributionProvider() {
    }
}
