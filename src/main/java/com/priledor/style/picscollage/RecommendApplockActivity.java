/*
 * Dialog-style prompt recommending the app-lock feature. It cannot be dismissed by touching
 * outside or by the back key, only by its close icon or its confirm button. Showing it and
 * confirming it each log tracker events, plus the promotion's topic events when AppLockManager
 * holds a promotion. Confirming opens GuideAppProtectedActivity with the entrance "alert" and
 * closes this prompt.
 */
package com.priledor.style.picscollage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tormerio.keyboardutils.view.FlashFrameLayout;

public class RecommendApplockActivity extends SessionTrackingActivity implements DialogInterface.OnDismissListener {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFinishOnTouchOutside(false);
		EventTracker.logEvent("applock_alert_view");
		EventTracker.logEvent("applock_guide_show", "Entrance", "alert");

		//report autopilot event
		AppLockManager.PromotionInfo promotionInfo = AppLockManager.getInstance().promotionInfo;
		if (promotionInfo != null) {
			// The returned variation is discarded; only the topic events that follow depend on the
			// promotion being present.
			AutopilotFacade.getBooleanVariation(promotionInfo.getTopic(), promotionInfo.getSwitchEvent(), false);
			EventTracker.logTopicEvent(promotionInfo.getTopic(), promotionInfo.getAlertViewEvent());
			EventTracker.logTopicEvent(promotionInfo.getTopic(), promotionInfo.getGuideShowEvent());
		}

		setContentView(AppResources3.LayoutRes.activity_recommend_applock);

		Window window = getWindow();
		// The window is 85% of the screen width, for example 918 px on a 1080 px display, and its
		// height wraps the content.
		window.setLayout((int) (0.85 * getResources().getDisplayMetrics().widthPixels), ViewGroup.LayoutParams.WRAP_CONTENT);
		// The confirm button's container flashes automatically every 1500 ms and also receives the
		// click listener.
		FlashFrameLayout flashFrameLayout = (FlashFrameLayout) findViewById(AppResources3.ViewIds.confirm_btn_container);
		flashFrameLayout.setDuration(1500);
		flashFrameLayout.setAutoStart(true);
		flashFrameLayout.setRepeatMode(0);


		// confirm
		findViewById(AppResources3.ViewIds.confirm_btn_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventTracker.logEvent("applock_guide_clicked", "Entrance", "alert");
				EventTracker.logEvent("applock_alert_click");

				// The promotion is read again at click time, so the events reflect the promotion
				// current then rather than at creation.
				AppLockManager.PromotionInfo promotionInfo = AppLockManager.getInstance().promotionInfo;
				if (promotionInfo != null) {
					AutopilotFacade.getBooleanVariation(promotionInfo.getTopic(), promotionInfo.getSwitchEvent(), false);
					EventTracker.logTopicEvent(promotionInfo.getTopic(), promotionInfo.getAlertClickEvent());
					EventTracker.logTopicEvent(promotionInfo.getTopic(), promotionInfo.getGuideClickedEvent());
				}

				// The entrance extra lets the guide screen attribute the visit to this alert.
				startActivity(new Intent(RecommendApplockActivity.this, GuideAppProtectedActivity.class).putExtra("INTENT_EXTRA_ENTRANCE", "alert"));
				finish();
			}
		});

		findViewById(AppResources3.ViewIds.iv_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to the superclass, which keeps the default back handling from closing
		// the prompt. All other keys behave normally.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return false;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Closes the activity whenever a dialog this activity is registered on is dismissed.
		finish();
	}



}
