/*
 * Turns attribution from AttributionProvider into an app-side AttributionData value and sends a
 * session-tracking report through a content provider. reportTrackSession makes a content-provider
 * call with a fixed method name and no extras, against a URI built from the app-wide context.
 * getAttributionData builds its result from what AttributionProvider.getAttribution returns on its
 * second call. The provider's attribution-type and gender enums are mapped onto this class's own
 * enum and int constants.
 */
package com.priledor.style.picscollage;

import android.content.Context;

import org.json.JSONObject;

public final class AttributionHelper {

    public static void reportTrackSession() {
        ContentProviderUtils.call(AppsFlyerEventSender.buildAppsFlyerEventUri(AppContext.getContext()),
                "METHOD_LOG_APPSFLYER_REPORT_TRACK_SESSION", null);
    }

    public static AttributionData getAttributionData(Context context) {
        AttributionProvider.getAttribution(context);
        return new AttributionData(AttributionProvider.getAttribution(context));
    }

    public static final class AttributionData {
        /**
         * These defaults hold only for the no-argument constructor, because the mapping
         * constructor assigns every field.
         */
        public AttributionType attributionType = AttributionType.ORGANIC;
        public String mediaSource = "Others";
        public String campaign = "";
        private String adSetName = "";
        private String country = "unknown";
        private int gender = Gender.UNKNOWN;
        private JSONObject extraData;
        private String deviceId = "";
        public String language = "";
        public String region = "";
        public String userId = "";
        public boolean isNewUser = true;


        /**
         * Strings and extraData are copied as they are, so a null in the source replaces the
         * default here. Example: a source with mediaSource null leaves mediaSource null, not
         * "Others".
         */
        public AttributionData(AttributionProvider.Attribution appsflyerAttributionData) {
            if (appsflyerAttributionData.attributionType == AttributionProvider.Attribution.AttributionType.UNKNOWN) {
                attributionType = AttributionType.UNKNOWN;
            } else if (appsflyerAttributionData.attributionType == AttributionProvider.Attribution.AttributionType.NON_ORGANIC) {
                attributionType = AttributionType.NON_ORGANIC;
            } else {
                attributionType = AttributionType.ORGANIC;
            }
            mediaSource = appsflyerAttributionData.mediaSource;
            adSetName = appsflyerAttributionData.adSetName;
            campaign = appsflyerAttributionData.campaign;
            isNewUser = appsflyerAttributionData.isNewUser;
            country = appsflyerAttributionData.country;
            if (appsflyerAttributionData.gender == AttributionProvider.Attribution.Gender.FEMALE) {
                gender = Gender.FEMALE;
            } else if (appsflyerAttributionData.gender == AttributionProvider.Attribution.Gender.MALE) {
                gender = Gender.MALE;
            } else {
                gender = Gender.UNKNOWN;
            }
            extraData = appsflyerAttributionData.extraData;
            deviceId = appsflyerAttributionData.deviceId;
            language = appsflyerAttributionData.language;
            region = appsflyerAttributionData.region;
            userId = appsflyerAttributionData.userId;
        }

        public AttributionData() {

        }

        public enum AttributionType {UNKNOWN, ORGANIC, NON_ORGANIC}

        /**
         * Holds int gender codes 1 to 3, with UNKNOWN as the default; these are used in place of
         * an enum.
         */
        public static final class Gender {

            public static final int UNKNOWN = 1;

            public static final int MALE = 2;
            public static final int FEMALE = 3;

            private static final int[] VALUES = new int[]{UNKNOWN, MALE, FEMALE};

            protected Gender() {
            }
        }
    }
}
