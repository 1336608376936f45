/*
 * Relays app events to a Trident content provider through ProviderCaller3. initialize hooks
 * activity lifecycle callbacks that report each activity start and stop. setCustomerUserId,
 * setGdprState and logAppEvent pack their values into a Bundle under fixed keys and send it
 * asynchronously. Every call reads the static appContext, which the constructor assigns, rather
 * than the Application handed to initialize, so the constructor supplies the context these calls
 * pass on.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import net.vallara.trident.inner.TridentProvider;

public final class AcbInitializer {
	static Context appContext;
    public AcbInitializer(Context context){appContext = context;}
	public static void initialize(Application application) {

		if (application == null) {
			return;
		}

		// When InitGuard.tryInit returns false, the method logs and returns without registering a
		// second set of callbacks.
		if (!InitGuard.tryInit(application)) {
			DebugLog2.debug(" already initialize");
			return;
		}

		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}

			@Override
			public void onActivityStarted(Activity activity) {
				// Start and stop go through callWithRetry with TridentProvider.b and no arguments.
				// The setters below use callAsync with TridentProvider.a instead.
				ProviderCaller3.callWithRetry(appContext, TridentProvider.b(appContext), "CALL_ON_ACTIVITY_START", null, null);
			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityStopped(Activity activity) {
				ProviderCaller3.callWithRetry(appContext, TridentProvider.b(appContext), "CALL_ON_ACTIVITY_STOP", null, null);
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}
		});


	}

	/**
	 * userId goes into the Bundle as given, null or empty included, with no check here.
	 */
	public static void setCustomerUserId(String userId) {

		Bundle args = new Bundle();
		args.putString("EXTRA_KEY_CUSTOMER_USERID_VALUE", userId);
		ProviderCaller3.callAsync(appContext, TridentProvider.a(appContext), "CALL_SET_CUSTOMER_USERID", args);
	}

	/**
	 * Sends the GDPR state to the Trident provider.
	 */
	public static void setGdprState(boolean on) {
		Bundle args = new Bundle();
		args.putBoolean("EXTRA_KEY_GDPR_STATE_VALUE", on);
		ProviderCaller3.callAsync(appContext, TridentProvider.a(appContext), "CALL_SET_GDPR", args);
	}

	/**
	 * The event is sent only when all four ad fields are non-empty. If any is null or empty, the
	 * event is dropped without a log, and eventName itself is never checked.
	 */
	public static void logAppEvent(String eventName, String adType, String adVendor, String adPlacementName, String adUnitId, JsonMap jsonMap) {

		JsonMap extraMap = new JsonMap();
		boolean success = true;

		if (TextUtils.isEmpty(adType)
				|| TextUtils.isEmpty(adVendor)
				|| TextUtils.isEmpty(adPlacementName)
				|| TextUtils.isEmpty(adUnitId)) {

			success = false;
		} else {
			extraMap.put("ad_type", adType);
			extraMap.put("ad_vendor", adVendor);
			extraMap.put("ad_placement_name", adPlacementName);
			extraMap.put("ad_unit_id", adUnitId);
		}

		if (success) {

			Bundle args = new Bundle();
			args.putString("EXTRA_KEY_EVENT_NAME", eventName);
			// The meta JSON is optional and is left out when jsonMap is null, while the extra JSON
			// holding the four ad fields is always present.
			if (jsonMap != null) {
				args.putString("EXTRA_KEY_META_JSON", jsonMap.toString());
			}
			args.putString("EXTRA_KEY_EXTRA_JSON", extraMap.toString());


			ProviderCaller3.callAsync(appContext, TridentProvider.a(appContext), "CALL_LOG_APP_EVENT", args);

		}
	}
}
