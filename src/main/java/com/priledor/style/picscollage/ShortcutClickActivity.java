package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import net.vallara.h5game.AcbH5GameInfo;

import org.json.JSONObject;

/**
 * Opened from a home-screen game shortcut. The intent carries the game info as JSON under
 * "gameData".
 */
public class ShortcutClickActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Analytics.logEvent("h5game_shortcut_clicked");
		// fill screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (getIntent() != null) {
			String jsonString = getIntent().getStringExtra("gameData");
			if (jsonString != null) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					AcbH5GameInfo info = new AcbH5GameInfo(jsonObject);
					GameCenterManager.getInstance().launchGameById(info.getGameID(), "shortcut");
					// reset notification day
					H5GamePrefs.resetNotificationDay();

					// Restarting the counter at 1 and rescheduling lets the daily reminders run
					// again after a shortcut launch.
					GameCenterManager.getInstance().scheduleDailyReminder();
					// Reached only after a successful launch. With missing data, the activity is
					// not finished here.
					finish();
				} catch (Exception e) {
					// invalid game data is ignored
					finish();
				}
			}
		}
	}
}
