/*
 * Base class for full-screen style ads, which a subclass shows in doShow, reached through show2 or
 * through the pending-task activity. Subclass callbacks call reportShow, reportClick,
 * reportShowFailed and reportClose. Each one first forwards to the optional AdEventListener and
 * then logs statistics taken from getConfig(). Show and click statistics are logged only for
 * vendors whose lowercase name ends in interstitial or banner, and only once per ad, guarded by
 * the inherited ready and loaded flags. destroy drops the listener.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.vallara.ads.base.QuietInterstial.BackgroundActivity;

public abstract class AdBase extends AdObject {

	/**
	 * Holds a single constant, and its value is fixed at 0.
	 */
	public enum AnimType {
		ANIM_NULL,
		;

		public int value;

		AnimType() {
			value = 0;
		}
	}

	public abstract void doShow();

	public AdEventListener listener;

	public interface AdEventListener {
		void onShow();

		void onShowFailed(AdError2 error);

		void onClick();

		void onClose();
	}

	public AdBase(AdRequestConfig config) {
		super(config);
	}

	/**
	 * Hands this ad to BackgroundActivity as its pending task before starting it, so the activity
	 * can find the ad once it opens. FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start it.
	 * Any failure is swallowed, and then nothing is shown.
	 */
	public final void showBackgroundActivity(final Context c) {
		try {
			BackgroundActivity.setPendingTask(this);
			Intent intent = new Intent(AppContext2.getContext(), BackgroundActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			c.startActivity(intent);
		} catch (Throwable ignored) {

		}
	}

	public void onEventStart(final String key) {

	}

	public void onEventEnd(final String key) {

	}

	/**
	 * The listener hears every call. Statistics are logged only for interstitial or banner vendors
	 * and only while ready is false, and setting ready at the end makes repeated show reports
	 * silent.
	 */
	public void reportShow() {
		if (listener != null) {
			listener.onShow();
		}

		String vendor = this.getVendor().name;
		vendor = vendor.toLowerCase(Locale.ENGLISH);
		if (!TextUtils.isEmpty(vendor) && (vendor.endsWith("interstitial") || vendor.endsWith("banner"))) {
			if (!ready) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(this.getConfig().placement, "");
				Analytics2.logEvent("lib_2", map);
				Analytics2.logEvent("lib_2", (Map) null);

				Map<String, String> params = new HashMap<String, String>();
				params.put("placement_name", this.getConfig().placement);
				params.put("vendor", getConfig().setting.name);
				params.put("adtype", this.getConfig().listener.placementName);
				AdStatistics.putIdParams(params, getConfig().ids);
				AdStatistics.logEventRepeatedly("ad_show_success", params, 1);
				AnalyticsHub.instance.get().logEvent("ad_show_success", params, this.getInfoPayload());
				ready = true;
			}
		}
	}

	/**
	 * Unlike show and click, a failure is logged on every call, with no vendor filter and no
	 * once-only guard.
	 */
	protected void reportShowFailed(AdError2 e) {
		if (listener != null) {
			listener.onShowFailed(e);
		}
		Map<String, String> params = new HashMap<>();
		params.put("placement_name", getConfig().placement);
		params.put("vendor", getConfig().setting.name);
		AdStatistics.putIdParams(params, getConfig().ids);
		AdStatistics.logEventRepeatedly("ad_show_failed", params, 1);
	}

	/**
	 * Follows the same pattern as reportShow but is guarded by loaded. The first click from a
	 * banner or interstitial vendor is logged, and later clicks only reach the listener.
	 */
	public void reportClick() {
		if (listener != null) {
			listener.onClick();
		}

		String vendor = this.getVendor().name;
		vendor = vendor.toLowerCase(Locale.ENGLISH);
		if (!TextUtils.isEmpty(vendor) && (vendor.endsWith("interstitial") || vendor.endsWith("banner"))) {
			if (!loaded) {
				AdLog.logDebug("AutopilotAdClick - " + vendor);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(this.getConfig().placement, "");
				Analytics2.logEvent("lib_3", map);
				Analytics2.logEvent("lib_3", (Map) null);

				Map<String, String> params = new HashMap<String, String>();
				params.put("placement_name", this.getConfig().placement);
				params.put("vendor", getConfig().setting.name);
				params.put("adtype", this.getConfig().listener.placementName);
				AdStatistics.putIdParams(params, getConfig().ids);
				AdStatistics.logEventRepeatedly("ad_click", params, 1);
				AnalyticsHub.instance.get().logEvent("ad_click", params, this.getInfoPayload());
				try {
					// The tracker type comes from the name suffix: a vendor ending in banner is
					// BANNER, and any other vendor that passed the check is INTERSTITIAL. A throw
					// here is printed and does not stop loaded from being set.
					EventTracker.logAdClick(vendor.endsWith("banner") ? EventTracker.AdType.BANNER : EventTracker.AdType.INTERSTITIAL, getVendor().name);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				loaded = true;
			}
		}
	}

	public void reportClose() {
		if (listener != null) {
			listener.onClose();
		}
		Map<String, String> params = new HashMap<>();
		params.put("placement_name", getConfig().placement);
		params.put("vendor", getConfig().setting.name);
		AdStatistics.putIdParams(params, getConfig().ids);
		AdStatistics.logEventRepeatedly("ad_close", params, 1);
	}

	@Override
	protected void destroy() {
		super.destroy();
		// Clearing the listener means report calls made after destroy notify nobody.
		listener = null;
	}

	@Override
	public boolean equals(final Object object) {
		if (object == null) {
			return false;
		} else if (!(object instanceof AdBase)) {
			return false;
		} else {
			return this == object;
		}
	}

	public void show2() {
		doShow();
	}
}
