/*
 * Shows a panel that slides up from the bottom and walks the user through granting usage access,
 * accessibility and overlay permissions, one at a time. onCreate picks the title and starts the
 * slide-in, and onStart repaints the three status rows each time the screen becomes visible, so a
 * return from a settings screen shows the new state. onStart also builds three chained runnables
 * in the order usage, accessibility, overlay. Each one brings this activity back to the front,
 * then opens the guide for the next missing permission, or sets RESULT_OK and finishes once
 * nothing is missing.
 */
package com.bridazo.test.module.junkclean;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.priledor.style.picscollage.AccessibilityUtils;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.EventLogger;
import com.priledor.style.picscollage.FloatPermissionFlow;
import com.priledor.style.picscollage.OverlayPermission2;
import com.priledor.style.picscollage.PermissionFlowManager;
import com.priledor.style.picscollage.UsageAccessGuide;

public class PermissionAlertActivity extends BaseActivity2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources3.LayoutRes.activity_permission_alert);


		final View alertGroup = findViewById(AppResources3.ViewIds.alert_group);
		// The panel's height is only known after the first layout pass, so the slide-in waits for
		// that callback. The listener removes itself at once so the animation runs only once and
		// not on every later layout.
		alertGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public final void onGlobalLayout() {
				// Before API 16 only the older, deprecated name of the remove method exists.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					// noinspection deprecation
					alertGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					alertGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				// Offsetting by the panel's own height places it just below its resting spot. For
				// example, a 600 px panel starts at translationY 600 and animates to 0, sliding
				// fully into view.
				float trans = alertGroup.getHeight();
				alertGroup.setVisibility(View.VISIBLE);
				alertGroup.setTranslationY(trans);
				ObjectAnimator alertAnimator = ObjectAnimator.
						ofFloat(alertGroup, "translationY", trans, 0);
				// The 300 ms delay lets the activity's own window appear before the panel moves.
				alertAnimator.setStartDelay(300);
				alertAnimator.start();
			}
		});

		TextView title = (TextView) findViewById(AppResources3.ViewIds.permission_tittle);
		String from = getIntent().getStringExtra("EXTRA_FROM_ACTIVITY");

		// The extra's value picks the wording: "AppManagerCache" selects the app-cache title, and
		// anything else selects the general one. Both are formatted with the app name. equals is
		// called on the value, so the starting intent must carry EXTRA_FROM_ACTIVITY.
		if (from.equals("AppManagerCache")){
			title.setText(getString(AppResources3.StringRes.clean_app_cache_permission_title, getString(AppResources3.StringRes.app_name)));
		} else {
			title.setText(getString(AppResources3.StringRes.permission_tittle, getString(AppResources3.StringRes.app_name)));
		}
		EventLogger.logEvent("PermissionAlert_Viewed");
	}

	/**
	 * onStart runs again whenever the user returns from a settings screen, so the green "on" or
	 * grey "off" colour and icon of each row always match the current grants. Below Android 8.0
	 * the scan row always shows as on.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// 1.whether scanning
		if (AccessibilityUtils.isUsageAccessGranted() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			((TextView)findViewById(AppResources3.ViewIds.text_permission_scan)).setTextColor(getResources().getColor(AppResources3.ColorRes.primary_green));
			((ImageView)findViewById(AppResources3.ViewIds.permission_state_scan)).setImageResource(AppResources3.DrawableRes.ic_permission_alert_permission_on);
		} else {
			((TextView)findViewById(AppResources3.ViewIds.text_permission_scan)).setTextColor(getResources().getColor(AppResources3.ColorRes.black_54_transparent));
			((ImageView)findViewById(AppResources3.ViewIds.permission_state_scan)).setImageResource(AppResources3.DrawableRes.ic_permission_alert_permission_off);
		}

		// 2.whether cleaning
		if (AccessibilityUtils.isAccessibilityEnabled()){
			((TextView)findViewById(AppResources3.ViewIds.text_permission_clean)).setTextColor(getResources().getColor(AppResources3.ColorRes.primary_green));
			((ImageView)findViewById(AppResources3.ViewIds.permission_state_clean)).setImageResource(AppResources3.DrawableRes.ic_permission_alert_permission_on);
		} else {
			((TextView)findViewById(AppResources3.ViewIds.text_permission_clean)).setTextColor(getResources().getColor(AppResources3.ColorRes.black_54_transparent));
			((ImageView)findViewById(AppResources3.ViewIds.permission_state_clean)).setImageResource(AppResources3.DrawableRes.ic_permission_alert_permission_off);
		}

		// 3.whether have floating permission
		if (OverlayPermission2.hasOverlayPermission()){
			((TextView)findViewById(AppResources3.ViewIds.text_permission_float)).setTextColor(getResources().getColor(AppResources3.ColorRes.primary_green));
			((ImageView)findViewById(AppResources3.ViewIds.permission_state_float)).setImageResource(AppResources3.DrawableRes.ic_permission_alert_permission_on);
		} else {
			((TextView)findViewById(AppResources3.ViewIds.text_permission_float)).setTextColor(getResources().getColor(AppResources3.ColorRes.black_54_transparent));
			((ImageView)findViewById(AppResources3.ViewIds.permission_state_float)).setImageResource(AppResources3.DrawableRes.ic_permission_alert_permission_off);
		}

		// Both extras are read here because the runnables and click listeners below capture them
		// as finals.
		final String from = getIntent().getStringExtra("EXTRA_FROM_ACTIVITY");
		final String sceneType = getIntent().getStringExtra("INTENT_EXTRA_SCENE_TYPE");

		// This is the last step of the chain, run once the overlay permission is granted. It
		// relaunches this activity with CLEAR_TOP and SINGLE_TOP so an existing instance comes
		// back to the front instead of a new one stacking up. It then reports RESULT_OK and
		// finishes with no transition animation.
		final Runnable floatRunnable = new Runnable() {
			@Override
			public void run() {
				EventLogger.logEvent("float_success", "way", from);
				Intent intent = new Intent(PermissionAlertActivity.this, PermissionAlertActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("EXTRA_FROM_ACTIVITY", from);
				startActivity(intent);
				setResult(Activity.RESULT_OK);
				overridePendingTransition(0, 0);
				finish();
			}
		};

		// This runs after accessibility is granted. floatRunnable must be declared above it,
		// because a local variable can only be captured once it exists. If overlay permission is
		// still missing, the float guide starts next; otherwise the flow ends with RESULT_OK.
		final Runnable accessRunnable = new Runnable() {
			@Override
			public void run() {
				EventLogger.logEvent("accessibility_success", "way", from);
				Intent intent = new Intent(PermissionAlertActivity.this, PermissionAlertActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("EXTRA_FROM_ACTIVITY", from);
				startActivity(intent);
				if (!OverlayPermission2.hasOverlayPermission()){
					FloatPermissionFlow.getInstance().showGuide(PermissionAlertActivity.this, floatRunnable);
				} else {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		};

		// This is the first step, run after usage access. It checks the two later permissions in
		// order and only starts a guide for the first one still missing, so a permission the user
		// already granted is skipped. The accessibility guide gets the same from-dependent title
		// as onCreate and empty content.
		final Runnable usageRunnable = new Runnable() {
			@Override
			public void run() {
				EventLogger.logEvent("usage_success", "way", from);
				Intent intent = new Intent(PermissionAlertActivity.this, PermissionAlertActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("EXTRA_FROM_ACTIVITY", from);
				startActivity(intent);
				if (!AccessibilityUtils.isAccessibilityEnabled()) {
					if (from.equals("AppManagerCache")){
						String tittle = getString(AppResources3.StringRes.clean_app_cache_permission_title, getString(AppResources3.StringRes.app_name));
						String content = "";
						PermissionFlowManager.getInstance().showGuide(PermissionAlertActivity.this, accessRunnable, tittle, content);
					} else {
						String tittle = getString(AppResources3.StringRes.permission_tittle, getString(AppResources3.StringRes.app_name));
						String content = "";
						PermissionFlowManager.getInstance().showGuide(PermissionAlertActivity.this, accessRunnable, tittle, content);
					}
				} else if (!OverlayPermission2.hasOverlayPermission()) {
					FloatPermissionFlow.getInstance().showGuide(PermissionAlertActivity.this, floatRunnable);
				} else {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		};

		// A tap only deals with the first permission still missing. Later permissions are reached
		// through the runnables, not through more taps. If all three are granted, nothing opens,
		// but the click events are still logged.
		View continueBtn = findViewById(AppResources3.ViewIds.btn_continue);
		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AccessibilityUtils.isUsageAccessGranted()) {
					UsageAccessGuide usageAccessGuide = UsageAccessGuide.getInstance();
					UsageAccessGuide.openUsageSettings(PermissionAlertActivity.this);
					// clear pending guide messages before scheduling them again
					usageAccessGuide.handler.removeMessages(10086);
					usageAccessGuide.handler.removeMessages(10087);
					// The pooled message carries usageRunnable as its payload to the usage guide's
					// handler under code 10086, two seconds after the settings screen is opened.
					Message message = Message.obtain();
					message.what = 10086;
					message.obj = usageRunnable;
					usageAccessGuide.handler.sendMessageDelayed(message, 2000L);
					// A second message, code 10087 with no payload, is queued 60 seconds out.
					// Because both codes were removed just above, repeated taps leave only one
					// pending pair.
					usageAccessGuide.handler.sendEmptyMessageDelayed(10087, 60000L);
				} else if (!AccessibilityUtils.isAccessibilityEnabled()) {
					if (from.equals("AppManagerCache")){
						String tittle = getString(AppResources3.StringRes.clean_app_cache_permission_title, getString(AppResources3.StringRes.app_name));
						String content = "";
						PermissionFlowManager.getInstance().showGuide(PermissionAlertActivity.this, accessRunnable, tittle, content);
					} else {
						String tittle = getString(AppResources3.StringRes.permission_tittle, getString(AppResources3.StringRes.app_name));
						String content = "";
						PermissionFlowManager.getInstance().showGuide(PermissionAlertActivity.this, accessRunnable, tittle, content);
					}
				} else if (!OverlayPermission2.hasOverlayPermission()) {
					FloatPermissionFlow.getInstance().showGuide(PermissionAlertActivity.this, floatRunnable);
				}
				EventLogger.logEvent("PermissionAlert_Continue_Clicked");
				if (!TextUtils.isEmpty(sceneType)) {
					EventLogger.logEvent("AppCache_PermissionAlert_Clicked", "SceneType", sceneType);
				}
			}
		});
		// TextUtils.isEmpty is true for both null and "", so the scene events are logged only when
		// the caller passed a real scene type.
		if (!TextUtils.isEmpty(sceneType)) {
			EventLogger.logEvent("AppCache_PermissionAlert_Viewed", "SceneType", sceneType);
		}

		// Closing never calls setResult, so a caller that started this screen for a result gets
		// the default RESULT_CANCELED.
		findViewById(AppResources3.ViewIds.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * This override returns the translucent style and is final, so subclasses can't swap it.
	 */
	@Override
	public final int getThemeResId() {
		return AppResources3.StyleRes.TranslucentActivityStyle;
	}
}
