/*
 * Handles the broadcasts behind the H5 game reminders, checking intent extras in a fixed order. A
 * game_id launches that game, a list flag opens GameListActivity, an init_noti flag shows the
 * first reminder, and any other broadcast counts as a daily reminder. showGameNotification builds
 * each reminder with a tap intent that points back here with either game_id or list. A tap
 * therefore re-enters onReceive through one of the first two branches.
 */
package com.priledor.style.picscollage;

import android.app.Notification;

import android.support.v4.app.NotificationCompat;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.game.Game;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GameNotificationReceiver extends BroadcastReceiver {

	/**
	 * Every reminder is posted under this one ID, so a new one replaces any earlier one still
	 * shown.
	 */
	private static final int notificationId = GameNotificationReceiver.class.getName().hashCode();

	@Override
	public void onReceive(Context context, Intent intent) {

		String gameID = intent.getStringExtra("game_id");
		if (!TextUtils.isEmpty(gameID)) {
			GameCenterManager.getInstance();
			Game game = GameCenterManager.findGame(gameID);
			if (game != null) {
				Analytics.logEvent("h5game_notification_clicked", "h5game_notification_clicked", game.title);
				GameCenterManager.getInstance().launchGameById(gameID, "notification");
			}
			return;
		}

		if (intent.getBooleanExtra("list", false)) {
			Analytics.logEvent("h5game_notification_clicked");
			Intent appIntent = new Intent(context, GameListActivity.class);
			appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(appIntent);
			return;
		}

		if (intent.getBooleanExtra("init_noti", false)) {
			// This is true only the first time ever. That call schedules an alarm one day ahead
			// and shows entry 0 of the not-played list; every later init broadcast shows entry 1.
			// RTC does not wake the device, so the alarm may be delivered late.
			if (com.priledor.style.picscollage.H5GamePrefs.isFirstInitNoti()) {
				GameCenterManager manager = GameCenterManager.getInstance();
				AlarmManager alarmManager = (AlarmManager) com.priledor.style.picscollage.AppContext.getContext()
						.getSystemService(Context.ALARM_SERVICE);
				if (alarmManager != null) {
					try {
						alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1),
								manager.alarmIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				showGameNotification(0, true);
			} else {
				showGameNotification(1, true);
			}

			AssistiveKeyTips.getInstance().setBoostNewTip("pref_game_new_tip", true);
			return;
		}

		int day = H5GamePrefs.getNotificationDay();
		// The day counter starts at 1 and grows by one per reminder. Day 1 shows entry 0 of the
		// played list and day 2 shows entry 1. From day 3 on, nothing is shown or scheduled until
		// the counter is reset.
		if (day <= 2) {
			H5GamePrefs.incrementNotificationDay();
			showGameNotification(day - 1, false);
			GameCenterManager.getInstance().scheduleDailyReminder();
			AssistiveKeyTips.getInstance().setBoostNewTip("pref_game_new_tip", true);
		}
	}

	private static void showGameNotification(int index, boolean notPlayed) {

		Context context = com.priledor.style.picscollage.AppContext.getContext();
		// Each kind of reminder has its own enable switch; a disabled kind posts nothing.
		if ((!notPlayed && GameCenterManager.isPlayedReminderEnabled())
				|| (notPlayed && GameCenterManager.isNotPlayedReminderEnabled())) {

			List<?> notificationList;
			if (notPlayed) {
				notificationList = ConfigManager.getList("Application", "H5game", "Notification", "NotificationForNotPlayed", "List");
			} else {
				notificationList = ConfigManager.getList("Application", "H5game", "Notification", "NotificationForPlayed", "List");
			}

			Map<String, String> currentNotification = new HashMap<>();
			// A missing list leaves an empty map, so title and message are null.
			if (notificationList != null) {
				currentNotification = (Map<String, String>) notificationList.get(index);
			}

			String title = currentNotification.get("title");
			String content = currentNotification.get("message");

			Bitmap largeUrl = BitmapFactory.decodeResource(context.getResources(),
					context.getApplicationInfo().icon);
			int smallIconId = R.drawable.ic_notification;

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setDefaults(Notification.DEFAULT_ALL)
					.setSmallIcon(smallIconId).setLargeIcon(largeUrl).setContentTitle(title).setContentText(content);
			builder.setPriority(2);
			builder = builder.setColor(-1);

			Intent appIntent = new Intent(com.priledor.style.picscollage.AppContext.getContext(), GameNotificationReceiver.class);

			// With no configured game ID, the tap opens the game list instead of one game.
			String gameId = ConfigManager.getString("", new String[]{"Application", "H5game", "Notification", "GameID"});
			if (TextUtils.isEmpty(gameId)) {
				appIntent.putExtra("list", true);
			} else {
				appIntent.putExtra("game_id", gameId);
			}

			// Request code 5 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
			// extras, so a tap carries the latest game_id or list choice.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 5, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent);

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				nm.notify(notificationId, builder.build());
				Analytics.logEvent("h5game_notification_show");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
