/*
 * Transparent activity that carries one in-app purchase from its start to a listener callback.
 * startPurchase claims a static purchasing flag, stores the listener and the main handler, and
 * launches this activity with the purchase parameters as extras. onCreate reads those extras,
 * starts a shared billing HandlerThread and binds the billing service, whose callback posts the
 * buy-intent task to that thread. The result comes back through onActivityResult. Both it and
 * deliverResult clear the flag with a compare-and-set, so the listener is told exactly once, on
 * the main handler's thread, before the activity finishes.
 */
package com.tormerio.iap.workflow.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Window;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.IapUtils;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.PurchaseData;
import com.priledor.style.picscollage.PurchaseInfo;
import com.priledor.style.picscollage.ServiceConnector;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PurchaseLaunchpad extends Activity {

	/**
	 * Callbacks run on the looper of the handler captured in startPurchase.
	 */
	public interface PurchaseListener {

		void onPurchaseCompleted(PurchaseInfo purchaseInfo);

		void onPurchaseFailed(final String sku, final int responseCode, final String errorMessage);
	}

	/**
	 * Shared by all activity instances; onCreate recreates it only when it is absent or no longer
	 * alive.
	 */
	private static HandlerThread billingThread;
	private static Handler mainHandler;
	/**
	 * True from a successful startPurchase until the first result is delivered; it blocks
	 * overlapping purchases and duplicate callbacks.
	 */
	private static AtomicBoolean purchasing = new AtomicBoolean(false);

	/**
	 * Static so that the posted runnables in this package reach the listener of the current
	 * purchase; each successful startPurchase overwrites it.
	 */
	static PurchaseListener purchaseListener;

	private ServiceConnector billingServiceConnector;
	/**
	 * Handler on billingThread; the connection callback posts the buy-intent task here.
	 */
	Handler workerHandler;
	String sku;
	String itemType;
	List<String> oldSkus;
	String developerPayload;

	public static void startPurchase(final String sku, final String itemType, final String developerPayload,
			final PurchaseListener listener) {
		// A second call while a purchase is running fails at once with -2000 and leaves the
		// running purchase's listener in place.
		if (!purchasing.compareAndSet(false, true)) {
			// Calls the listener directly when already on the handler's looper and posts
			// otherwise, so the failure arrives on that thread either way.
			if (IapUtils.ensureHandler(null).getLooper() == Looper.myLooper()) {
				listener.onPurchaseFailed(sku, -2000, "Is purchasing");
			} else {
				IapUtils.ensureHandler(null).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPurchaseFailed(sku, -2000, "Is purchasing");
						}
					}
				});
			}
			return;
		}
		purchaseListener = listener;
		// Captured so that results are posted back to this handler's looper no matter which thread
		// finishes the purchase.
		mainHandler = IapUtils.ensureHandler(null);

		Intent intent = new Intent(AppContext.getContext(), PurchaseLaunchpad.class);
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("sku", sku);
		intent.putExtra("itemType", itemType);
		intent.putStringArrayListExtra("oldSkus", null);
		intent.putExtra("developerPayload", developerPayload);
		AppContext.getContext().startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(0, 0);

		if (billingThread == null || !billingThread.isAlive()) {
			billingThread = new HandlerThread("GooglePurchaseThread");
			billingThread.start();
		}
		workerHandler = new Handler(billingThread.getLooper());

		billingServiceConnector = new ServiceConnector();

		Intent intent = getIntent();
		sku = intent.getStringExtra("sku");
		itemType = intent.getStringExtra("itemType");
		oldSkus = intent.getStringArrayListExtra("oldSkus");
		developerPayload = intent.getStringExtra("developerPayload");

		Logger.debug("LibIAP", "Purchasing sku:" + sku + " itemType:" + itemType + " oldSkus:" + oldSkus
				+ " developerPayload:" + developerPayload);

		// Binding starts the chain: once connected, PurchaseLaunchpad$2 posts
		// PurchaseLaunchpad$2$1 to workerHandler.
		billingServiceConnector.bind(IapUtils.createBillingIntent(), new PurchaseLaunchpad$2(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		overridePendingTransition(0, 0);
		Logger.debug("LibIAP", "onDestroy");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("LibIAP", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Only 10001, the code used to launch the buy intent, is accepted; any other code ends the
		// purchase with -1002.
		if (requestCode != 10001) {
			deliverResult(sku, -1002, "requestCode not match");
			return;
		}

		if (data == null) {
			Logger.debug("LibIAP", "Null data in IAB activity result.");
			deliverResult(sku, -1002, "Null data in IAB result");
			return;
		}

		// The response code can arrive as an Integer or a Long; a missing one counts as 0 and any
		// other type becomes 6.
		Object responseCodeObj = data.getExtras().get("RESPONSE_CODE");
		int responseCode;
		if (responseCodeObj == null) {
			Logger.debug("LibIAP", "Intent with no response code, assuming OK (known issue)");
			responseCode = 0;
		} else if (responseCodeObj instanceof Integer) {
			responseCode = (Integer) responseCodeObj;
		} else if (responseCodeObj instanceof Long) {
			responseCode = (int) ((Long) responseCodeObj).longValue();
		} else {
			Logger.debug("LibIAP", "Unexpected type for intent response code. "
					+ responseCodeObj.getClass().getName());
			responseCode = 6;
		}

		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		Logger.debug("LibIAP", "handleActivityResult request Code=" + requestCode + " result Code="
				+ resultCode);
		Logger.debug("LibIAP", "Data Extras:" + data.getExtras());
		Logger.debug("LibIAP", "Data Extras - RESPONSE_CODE:" + responseCode);
		Logger.debug("LibIAP", "Data Extras - RESPONSE_INAPP_PURCHASE_DATA:"
				+ data.getStringExtra("INAPP_PURCHASE_DATA"));
		Logger.debug("LibIAP", "Data Extras - RESPONSE_INAPP_SIGNATURE:"
				+ data.getStringExtra("INAPP_DATA_SIGNATURE"));
		Logger.debug(
				"LibIAP",
				"Data Extras - KEY_ACCOUNT:"
						+ data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT"));
		Logger.debug(
				"LibIAP",
				"Data Extras - KEY_LAST_EVENT_ID:"
						+ data.getLongExtra("com.google.android.finsky.analytics.LoggingContext.KEY_LAST_EVENT_ID", 0L));
		Logger.debug("LibIAP", "Data Extras - KEY_USE_DEFAULT_LOGGER:"
				+ data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_USE_DEFAULT_LOGGER"));
		Logger.debug("LibIAP", "Expected item type: " + itemType);

		// Success needs both RESULT_OK and response code 0. For example, RESULT_CANCELED with code
		// 0 goes to the failure branch and reports code 0.
		if (resultCode == Activity.RESULT_OK && responseCode == 0) {
			if (purchaseData == null || dataSignature == null) {
				Logger.debug("LibIAP", "BUG: either purchaseData or dataSignature is null.");
				deliverResult(sku, -1008,
						"IAB BUG: either purchaseData or dataSignature is null.");
				return;
			}
			PurchaseInfo purchaseInfo = new PurchaseInfo(
					new PurchaseData(itemType, purchaseData, dataSignature), data
							.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT"), data.getLongExtra(
							"com.google.android.finsky.analytics.LoggingContext.KEY_LAST_EVENT_ID", 0L));

			// Mirrors deliverResult for success: only the first result flips the flag, unbinds,
			// notifies the listener and finishes the activity.
			if (purchasing.compareAndSet(true, false)) {
				billingServiceConnector.unbind();
				if (mainHandler.getLooper() == Looper.myLooper()) {
					if (purchaseListener != null) {
						purchaseListener.onPurchaseCompleted(purchaseInfo);
					}
				} else {
					mainHandler.post(new PurchaseLaunchpad$4(this, purchaseInfo));
				}
				finish();
			}
		} else {
			Logger.debug("LibIAP", "Purchase failed: " + IapUtils.getResponseDescription(responseCode));
			deliverResult(sku, responseCode, IapUtils.getResponseDescription(responseCode));
		}
	}

	/**
	 * Single exit for failures: only the call that flips purchasing from true to false unbinds,
	 * notifies and finishes, so every later call does nothing. For example, a disconnect after a
	 * buy-intent error reports only the error.
	 */
	final void deliverResult(final String sku, final int responseCode, final String message) {
		if (purchasing.compareAndSet(true, false)) {
			billingServiceConnector.unbind();
			if (mainHandler.getLooper() == Looper.myLooper()) {
				if (purchaseListener != null) {
					purchaseListener.onPurchaseFailed(sku, responseCode, message);
				}
			} else {
				// Captures sku, code and message, and reads purchaseListener only when the
				// runnable runs.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (purchaseListener != null) {
							purchaseListener.onPurchaseFailed(sku, responseCode, message);
						}
					}
				});
			}
			finish();
		}
	}

}
