/*
 * Base class for rewarded ads: a subclass shows the ad in doShow and calls onShown2, onClick,
 * onReward and onClose as events happen. Each of these forwards to the optional RewardListener and
 * logs statistics built from getConfig(). Show success and click are logged only once per ad,
 * through the inherited ready and loaded flags, while close and reward are logged on every call.
 * The coin amount passed to the listener is drawn from the configured range each time.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public abstract class RewardAdBase extends AdObject {

	public interface RewardListener {
		public void onReward(int coins);

		public void onError(AdError2 error);

		public void onClick();

		public void onShown();

		public void onClose();
	}

	public RewardListener mRewardListener;

	public abstract void doShow();

	/**
	 * Notifies the listener and logs ad_close on every call, with no once-only guard.
	 */
	protected void onClose() {
		if (mRewardListener != null) {
			mRewardListener.onClose();
		}

		Map<String, String> params = new HashMap<>();
		params.put("placement_name", getConfig().placement);
		params.put("vendor", getConfig().setting.name);
		AdStatistics.putIdParams(params, getConfig().ids);
		AdStatistics.logEventRepeatedly("ad_close", params, 1);
	}

	public final void onShown2() {
		if (mRewardListener != null) {
			mRewardListener.onShown();
		}

		if (!ready) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("placement_name", this.getConfig().placement);
			params.put("vendor", this.getConfig().setting.name);
			params.put("adtype", this.getConfig().listener.placementName);
			AdStatistics.putIdParams(params, getConfig().ids);
			AdStatistics.logEventRepeatedly("ad_show_success", params, 1);
			AnalyticsHub.instance.get().logEvent("ad_show_success", params, this.getInfoPayload());

			ready = true;
		}

	}

	/**
	 * The listener hears every click, but tracker and ad_click logging run only until loaded is
	 * set. The debug line is limited to vendors whose lowercase name contains reward.
	 */
	public final void onClick() {

		String vendor = this.getVendor().name;
		vendor = vendor.toLowerCase(Locale.ENGLISH);
		if (!TextUtils.isEmpty(vendor) && vendor.contains("reward")) {
			AdLog.logDebug("AutopilotAdClick - " + vendor);
		}

		if (mRewardListener != null) {
			mRewardListener.onClick();
		}

		if (!loaded) {
			try {
				EventTracker.logAdClick(EventTracker.AdType.REWARDED_VIDEO, getVendor().name);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("placement_name", this.getConfig().placement);
			params.put("vendor", this.getConfig().setting.name);
			params.put("adtype", this.getConfig().listener.placementName);
			AdStatistics.putIdParams(params, getConfig().ids);
			AdStatistics.logEventRepeatedly("ad_click", params, 1);
			AnalyticsHub.instance.get().logEvent("ad_click", params, this.getInfoPayload());
			loaded = true;
		}

	}

	/**
	 * Equal bounds return that value. Otherwise nextInt needs max to be greater than min, and the
	 * result runs from min up to max - 1: min 10 and max 20 give 10 to 19.
	 */
	private int pickRewardAmount() {
		int max = getConfig().rewardedCoinsMax;
		int min = getConfig().rewardedCoinsMin;

		if (max == min) {
			return max;
		}
		return new Random().nextInt(max - min) + min;
	}

	/**
	 * An amount is drawn only when a listener is set, but ad_reward is logged on every call.
	 */
	public final void onReward() {
		if (mRewardListener != null) {
			mRewardListener.onReward(pickRewardAmount());
		}

		Map<String, String> params = new HashMap<>();
		params.put("placement_name", getConfig().placement);
		params.put("vendor", getConfig().setting.name);
		AdStatistics.putIdParams(params, getConfig().ids);
		AdStatistics.logEventRepeatedly("ad_reward", params, 1);
	}

	public RewardAdBase(AdRequestConfig config) {
		super(config);
	}

	@Override
	protected void destroy() {
		// The listener is cleared before the parent's teardown runs.
		mRewardListener = null;
		super.destroy();
	}

	@Override
	public boolean equals(final Object object) {
		if (object == null) {
			return false;
		} else if (!(object instanceof RewardAdBase)) {
			return false;
		} else {
			return this == object;
		}
	}
}
