/*
 * Sends named events whose attributes arrive as alternating key and value strings, and reads
 * install attribution into a flat record. Each event takes two paths: buildAndSend turns the pairs
 * into an EventBuilder and hands it to the EventDispatcher only when DebugConfig is enabled, and
 * Analytics3 receives the same pairs whatever that setting is. logEventMap flattens a map into
 * that pair form. getAgencyInfo copies the current attribution into an AgencyInfo, and takes the
 * three ids from the provider's extra JSON.
 */
package com.priledor.style.picscollage;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

public final class Analytics {

	public static void logEvent(String name, String... fields) {
		buildAndSend(name, fields);
		Analytics3.logEventWithPairs(name, fields);
	}

	public static void logEventMap(String name, Map<String, String> fields) {
		// The array has two slots per entry, filled in the map's iteration order, so {a=1, b=2}
		// becomes ["a","1","b","2"] for a map that iterates a then b.
		String[] pairs = new String[fields.size() * 2];
		int i = 0;
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			pairs[i++] = entry.getKey();
			pairs[i++] = entry.getValue();
		}
		logEvent(name, pairs);
	}

	public static void buildAndSend(String name, String... fields) {
		EventBuilder builder = new EventBuilder(name);
		// fields alternate key, value, key, value...
		String key = null;
		// A trailing key with no value is dropped, so ("a","1","b") sets only a=1.
		for (String field : fields) {
			if (key == null) {
				key = field;
			}
			else {
				builder.putAttribute(key, field);
				key = null;
			}
		}
		if (DebugConfig.isEnabled()) {
			EventDispatcher.getInstance().dispatch(builder);
		}
	}

	/**
	 * Where the install came from, as the attribution provider last reported it. Only a
	 * non-organic install counts as coming from an agency.
	 */
	public static final class AgencyInfo {
		public boolean isOrganic;
		public AttributionProvider.Attribution.AttributionType installType;
		public String agencyName;
		public String campaignId;
		public String adSet;
		public String adSetId;
		public String adId;
	}

	public static AgencyInfo getAgencyInfo(Context context) {
		AttributionProvider.Attribution attribution = AttributionProvider.getAttribution(context);
		AgencyInfo info = new AgencyInfo();
		info.installType = attribution.attributionType;
		// Every type except NON_ORGANIC counts as organic, including any other or unknown type the
		// provider reports.
		info.isOrganic = attribution.attributionType != AttributionProvider.Attribution.AttributionType.NON_ORGANIC;
		info.agencyName = attribution.mediaSource;
		info.adSet = attribution.adSetName;
		// The ids stand in the provider's raw conversion data.
		JSONObject extra = attribution.extraData == null ? new JSONObject() : attribution.extraData;
		info.campaignId = extra.optString("campaign_id", "");
		info.adSetId = extra.optString("adset_id", "");
		info.adId = extra.optString("ad_id", "");
		return info;
	}

}
