/*
 * Base class for native ads whose text and image URLs come from subclass getters and are bound
 * into a NativeAdContainer. loadResources prefetches the icon and primary images on the shared
 * background handler and reports back on the caller's thread. registerView logs the first show,
 * fills the container's views, then lets the subclass attach click handling through
 * onRegisterView. Clicks arrive via onAdClicked2, which notifies two optional listeners on the
 * main thread and logs the first click. destroy sets destroyed so pending load results are
 * dropped, cancels loads tagged with getInstanceId, and clears the listeners.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public abstract class NativeAdBase2 extends AdObject {
	public static final String TAG = "ept";

	/**
	 * Set by destroy, and checked on the UI thread before load results are delivered, so a
	 * destroyed ad never calls back.
	 */
	private boolean destroyed;
	public boolean released = false;

	/**
	 * Bit flags for the adType argument of loadResources. BOTH is 3, the union of ICON 1 and IMAGE
	 * 2.
	 */
	public static final class AdTypeFlags {
		public static final int ICON = 0x00001;
		public static final int IMAGE = 0x00002;

		public static final int BOTH = ICON | IMAGE;

		// Kinds of Google native ad: a content ad or an app-install ad.
		public static final int CONTENT = 1;
		public static final int APP_INSTALL = 2;

		private static final int[] VALUES = new int[]{ICON, IMAGE, BOTH};

		protected AdTypeFlags() {
		}
	}

	public NativeAdBase2(AdRequestConfig config) {
		super(config);
	}

	/**
	 * Tag shared by every resource request of this instance, built from the class name and
	 * identity hash, so destroy can cancel exactly this ad's loads.
	 */
	private String getInstanceId() {
		return getClass().getName() + "@" + System.identityHashCode(this);
	}

	/**
	 * Masks compared against adType in loadResources and used to label each request as icon or
	 * image.
	 */
	public static int iconType = AdTypeFlags.ICON;
	public static int imageType = AdTypeFlags.IMAGE;

	/**
	 * The work runs on the background handler. An icon or primary URL is queued when adType
	 * contains the matching mask and the URL is non-empty: for adType BOTH (3), (1 & 3) == 1 and
	 * (3 & 2) == 2, so both load. Call this on a thread with a Looper, because uiHandler is
	 * created here and results are posted back to it.
	 */
	public void loadResources(final int adType, final boolean forceReload, final LoadCallback cb) {
		final Handler uiHandler = new Handler();
		BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new Runnable() {
			@Override
			public void run() {

				// Wraps cb so results hop to the caller's thread and are dropped if destroy ran in
				// the meantime. With a null cb, nothing is reported.
				final LoadCallback resultCallback = cb == null ? null : new LoadCallback() {

					@Override
					public void onLoaded(final NativeAdBase2 ad) {

						uiHandler.post(new Runnable() {

							@Override
							public void run() {

								if (!destroyed) {
									cb.onLoaded(ad);
								}
							}
						});
					}

					@Override
					public void onLoadFailed(final NativeAdBase2 ad, final AdError2 e) {

						uiHandler.post(new Runnable() {

							@Override
							public void run() {

								if (!destroyed) {
									cb.onLoadFailed(ad, e);
								}
							}
						});
					}
				};
				final NativeAdBase2 thisAd = NativeAdBase2.this;

				// 需要预加载的资源列表
				final List<Pair<String, Integer>> resList = new ArrayList<Pair<String, Integer>>();

				// icon和主图资源
				if ((iconType & adType) == iconType && !TextUtils.isEmpty(getIconText())) {
					resList.add(new Pair<String, Integer>(getIconText(), iconType));
				}
				if ((adType & imageType) == imageType && !TextUtils.isEmpty(getPrimaryText())) {
					resList.add(new Pair<String, Integer>(getPrimaryText(), imageType));
				}

				// 没有任何需要预加载的资源
				if (resList.isEmpty()) {
					if (resultCallback != null) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								resultCallback.onLoaded(thisAd);
							}
						});
					}
					return;
				}

				// Shared by all request callbacks: completedCount counts finished requests, and
				// failure keeps the latest error.
				final LoadResult loadResult = new LoadResult();

				for (Pair<String, Integer> pair : resList) {
					String url = pair.first;
					final int type = pair.second;
					ResourceRequest request = new ResourceRequest(AppContext2.getContext(), url, null);
					request.callback = new ResourceRequest.ResourceCallback() {

						@Override
						public void onSuccess() {

							onResult(null);

							AdLog.logDebugWithTag("AdAdapter",
									"load resource(" + (type == iconType ? "icon" : "image") + ") success");
						}

						@Override
						public void onFailure(final AdError2 e) {

							// A null error from the loader is replaced with a default AdErrors
							// entry, so the request still counts as failed.
							onResult(e == null ? AdErrors.byCode(21) : e);

							if (AdLog.isDebuggable()) {
								AdLog.logDebugWithTag("AdAdapter", "load resource("
										+ (type == iconType ? "icon" : "image") + ") failed : " + e);
							}
						}

						private void onResult(final AdError2 e) {

							loadResult.completedCount++;
							if (e != null) {
								loadResult.failure = e;
							}
							// Reports once, when the last request finishes. For example, with two
							// requests where the icon fails and the image succeeds, the count
							// reaches 2 and onLoadFailed carries the icon's error.
							if (loadResult.completedCount == resList.size() && resultCallback != null) {
								if (loadResult.failure == null) {
									resultCallback.onLoaded(thisAd);
								} else {
									resultCallback.onLoadFailed(thisAd, loadResult.failure);
								}
							}
						}
					};
					// Tagging with the instance id is what lets destroy cancel these requests.
					request.tag = getInstanceId();
					ResourceLoader.getInstance().load(request, forceReload);
					AdLog.logDebugWithTag("AdAdapter",
							"start load resource : " + (type == iconType ? "icon" : "image"));
				}
			}
		});
	}

	final class LoadResult {

		int completedCount = 0;
		AdError2 failure = null;
	}

	/**
	 * 广告加载状态回调
	 */
	public static interface LoadCallback {
		public void onLoaded(NativeAdBase2 ad);

		public void onLoadFailed(NativeAdBase2 ad, AdError2 e);
	}

	/**
	 * 返回验证串，结果会被缓存。
	 */
	@Override
	public final String getInfoString() {
		if (!AdSdkManager.SingletonHolder.getInstance().isTridentEnabled()) {
			return null;
		}

		if (!TextUtils.isEmpty(cachedUniqueKey)) {
			return cachedUniqueKey;
		}

		JsonMap jsonObject = new JsonMap();

		if (jsonObject.entries.size() > 0) {
            cachedUniqueKey = CryptoHelper.decryptSecret(jsonObject.toString());
		}

		return cachedUniqueKey;
	}

	protected abstract boolean canShowIn(NativeAdContainer container);

	/**
	 * 配置开启时检查广告能否在容器中显示
	 */
	public final boolean isPageInUse(final NativeAdContainer container) {
		boolean inPage = false;
		String vendorNameLower = getVendor().name.toLowerCase(Locale.ENGLISH);
		if (RemoteConfig2.getBoolean(false, new String[]{"adAdapter", vendorNameLower, "Tier2PageInUse"})) {
			inPage = canShowIn(container);
		}
		return inPage;
	}

	/**
	 * Whether this ad wants the corner badge: adAdapter.<vendor>.showAdCorner, false when missing.
	 */
	public boolean shouldShowAdCorner() {
		return RemoteConfig2.getBoolean(false, new String[]{"adAdapter", getVendor().name.toLowerCase(Locale.ENGLISH), "showAdCorner"});
	}

	public boolean isInvalid() {
		return false;
	}

	/**
	 * Wraps the view in a new visible FrameLayout. The view keeps its layout width and height, or
	 * falls back to WRAP_CONTENT when it has no LayoutParams.
	 */
	public View wrapInLayout(final NativeAdContainer container, final Context c, final View view) {
		FrameLayout frame = new FrameLayout(c);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		frame.addView(view, params == null ? FrameLayout.LayoutParams.WRAP_CONTENT : params.width,
				params == null ? FrameLayout.LayoutParams.WRAP_CONTENT : params.height);
		frame.setVisibility(View.VISIBLE);
		return frame;
	}

	/**
	 * Listener callbacks are posted to the main looper, so they run after this method returns, and
	 * they run on every click. Statistics run only while loaded is false and then set it, so only
	 * the first click is counted. The lib_3 events and the tracker call are further limited to
	 * vendors whose lowercase name ends in native, while ad_click is logged for any vendor.
	 */
	public final void onAdClicked2() {

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAd(NativeAdBase2.this);
				}
				if (secondaryListener != null) {
					secondaryListener.onAd(NativeAdBase2.this);
				}
			}
		});

		if (!loaded) {
			String vendor = this.getVendor().name;
			vendor = vendor.toLowerCase(Locale.ENGLISH);
			if (!TextUtils.isEmpty(vendor) && vendor.endsWith("native")) {

				AdLog.logDebug("AutopilotAdClick - " + vendor);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put(this.getConfig().placement, "");
				Analytics2.logEvent("lib_3", map);
				Analytics2.logEvent("lib_3", (Map) null);

				try {
					EventTracker.logAdClick(EventTracker.AdType.NATIVE, getVendor().name);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("placement_name", this.getConfig().placement);
			params.put("vendor", this.getConfig().setting.name);
			params.put("adtype", this.getConfig().listener.placementName);
			params.put("ui_tag", unitId);
			AdStatistics.putIdParams(params, getConfig().ids);
			AdStatistics.logEventRepeatedly("ad_click", params, 1);
			AnalyticsHub.instance.get().logEvent("ad_click", params, this.getInfoPayload());
			loaded = true;

		}
	}

	/**
	 * Receives the container's content view and the caller's clickable views after bindViews has
	 * filled the container.
	 */
	protected abstract void onRegisterView(View view, List<View> clickableViews);

	public abstract void onDestroyView();

	/**
	 * In debuggable builds, a non-empty static cachedIconText replaces the subclass URL; otherwise
	 * getIconText is used. Its null default counts as empty.
	 */
	protected void bindIconView(final Context c, final AcbNativeAdIconView view) {
		view.loadImage(c,
				AdLog.isDebuggable() && !TextUtils.isEmpty(cachedIconText) ? cachedIconText : getIconText());

	}

	protected void bindPrimaryView(final Context c, final AcbNativeAdPrimaryView view) {
		view.loadImage(c, AdLog.isDebuggable() && !TextUtils.isEmpty(cachedPrimaryText) ? cachedPrimaryText
                : getPrimaryText());
	}

	/**
	 * Fills whichever views the container provides and makes each one non-clickable, leaving click
	 * handling to the subclass via onRegisterView. A debuggable build uses non-empty static cached
	 * strings in place of the getters. The primary view is emptied before binding so old content
	 * does not remain. The ad choices layout is emptied and hidden with INVISIBLE, so it keeps its
	 * space.
	 */
	protected void bindViews(final NativeAdContainer container) {
		View view = container.getAdTitleView();
		if (view != null) {
			view.setClickable(false);
			if (view instanceof TextView) {
				((TextView) view).setText(AdLog.isDebuggable() && !TextUtils.isEmpty(cachedTitle) ? cachedTitle
						: getTitle());
			}
		}

		view = container.getAdSubTitleView();
		if (view != null) {
			view.setClickable(false);
			if (view instanceof TextView) {
				((TextView) view)
						.setText(AdLog.isDebuggable() && !TextUtils.isEmpty(cachedSubtitle) ? cachedSubtitle
								: getSubtitle());
			}
		}

		view = container.getAdBodyView();
		if (view != null) {
			view.setClickable(false);
			if (view instanceof TextView) {
				((TextView) view).setText(AdLog.isDebuggable() && !TextUtils.isEmpty(cachedBody) ? cachedBody
						: getBodyText());
			}
		}

		view = container.getAdActionView();
		if (view != null) {
			view.setClickable(false);
			if (view instanceof Button) {
				((Button) view).setText(AdLog.isDebuggable() && !TextUtils.isEmpty(cachedAction) ? cachedAction
						: getActionText());
			} else if (view instanceof TextView) {
				((TextView) view).setText(AdLog.isDebuggable() && !TextUtils.isEmpty(cachedAction) ? cachedAction
						: getActionText());
			}
		}

		AcbNativeAdIconView iconView = container.getAdIconView();
		if (iconView != null) {
			iconView.setClickable(false);
			bindIconView(container.getContext(), iconView);
		}

		AcbNativeAdPrimaryView PrimaryView = container.getAdPrimaryView();
		if (PrimaryView != null) {
			PrimaryView.setClickable(false);
			PrimaryView.removeAllViews();
			bindPrimaryView(container.getContext(), PrimaryView);
		}

		ViewGroup choicesLayout = container.getAdChoiceView();
		if (choicesLayout != null) {
			choicesLayout.removeAllViews();
			choicesLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Both listeners are notified on the main thread on each click and are cleared by destroy.
	 */
	public OnAdEventListener listener;

	public OnAdEventListener secondaryListener;

	public static interface OnAdEventListener {
		public void onAd(AdObject ad);
	}

	@Override
	public final String toDebugString() {
		// expireTime is cast to int, which drops any fraction or high bits.
		return "vendor=" + getVendor() + ", " + "packageName=" + getDisplayName() + ", " + "title=" + getTitle()
                + ", " + "body=" + getBodyText() + ", " + "cpm=" + cpm + ", " + "expireTime=" + (int) expireTime;
	}

	public abstract String getTitle();

	public abstract String getSubtitle();

	public abstract String getBodyText();

	public abstract String getIconText();

	public abstract String getPrimaryText();

	public abstract String getActionText();

	@Override
	public abstract String getDisplayName();

	/**
	 * Per-instance cache for getInfoString.
	 */
	private String cachedUniqueKey = null;
	/**
	 * These are static, so they are shared by all instances. The bind methods use them only in
	 * debuggable builds and only when they are non-empty.
	 */
	private static String cachedTitle = "";
	private static String cachedSubtitle = "";
	private static String cachedBody = "";
	private static String cachedAction = "";
	private static String cachedIconText;
	private static String cachedPrimaryText;

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof NativeAdBase2)) {
			return false;
		} else {
			NativeAdBase2 other = (NativeAdBase2) o;
			if (!TextUtils.isEmpty(this.getDisplayName()) && !TextUtils.isEmpty(other.getDisplayName())) {
				return TextUtils.equals(getDisplayName(), other.getDisplayName());
			} else {
				return TextUtils.equals(getTitle(), other.getTitle())
						&& TextUtils.equals(getBodyText(), other.getBodyText());
			}
		}
	}

	/**
	 * Builds a new list of seven keys on each call, so callers may change it.
	 */
	public List<String> getRequiredKeys() {
		List<String> list = new ArrayList<String>();
		list.add("image");
		list.add("icon");
		list.add("title");
		list.add("body");
		list.add("subtitle");
		list.add("callToAction");
		list.add("content");
		return list;
	}

	/**
	 * 加载图标素材
	 */
	@Override
	public final void onStart() {
		loadResources(iconType, true, null);
	}

	/**
	 * 加载主图素材
	 */
	@Override
	public final void onStop() {
		loadResources(imageType, true, null);
	}

	/**
	 * 广告绑定逻辑
	 */
	public final void registerView(final NativeAdContainer container, final List<View> clickableViews) {
		if (!ready) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("placement_name", this.getConfig().placement);
			params.put("vendor", this.getConfig().setting.name);
			params.put("adtype", this.getConfig().listener.placementName);
			params.put("ui_tag", unitId);
			AdStatistics.putIdParams(params, getConfig().ids);
			AdStatistics.logEventRepeatedly("ad_show_success", params, 1);
			AnalyticsHub.instance.get().logEvent("ad_show_success", params, this.getInfoPayload());
			ready = true;
		}

		bindViews(container);
		final View renderView = container.getContentView();
		if (!canShowIn(container) && this.getConfig().listener.policy != null
				&& this.getConfig().listener.policy.displayMode == AdPolicy.DisplayMode.TOAST) {
			if (AdLog.isDebuggable()) {
				Toast.makeText(renderView.getContext(), getVendor().name + "元素显示不全，不符合Policy", Toast.LENGTH_SHORT)
						.show();
			}
		}
		onRegisterView(renderView, clickableViews);

		String vendor = this.getVendor().name;
		vendor = vendor.toLowerCase(Locale.ENGLISH);
		if (!TextUtils.isEmpty(vendor) && vendor.endsWith("native")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(this.getConfig().placement, "");
			Analytics2.logEvent("lib_2", map);
			Analytics2.logEvent("lib_2", (Map) null);
		}
	}

	@Override
	protected void destroy() {
		super.destroy();

		released = true;

		onDestroyView();

		destroyed = true;

		{
			// 取消可能正在进行的资源加载
			BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler.post(new Runnable() {

				@Override
				public void run() {

					AdLog.logDebugWithTag("AdAdapter", "cancelLoadResource");

					ResourceLoader.getInstance().cancel(getInstanceId());
				}
			});
		}

		listener = null;
		secondaryListener = null;
	}
}
