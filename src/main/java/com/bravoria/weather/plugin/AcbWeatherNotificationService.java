/*
 * Handles two service commands. A query command fetches weather, posts one notification, and sets
 * an alarm that sends the same query command back to this service at the next configured time, so
 * the service keeps rescheduling itself. A cancel command removes the posted notification. Which
 * forecast is shown depends on the current hour, and after posting, a broadcast tells
 * NotificationBroadcastReceiver that the notification appeared. The provider field holds the query
 * in flight so that a new command or onDestroy can cancel it.
 */
package com.bravoria.weather.plugin;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priledor.style.picscollage.Analytics3;
import com.priledor.style.picscollage.WeatherData;
import com.priledor.style.picscollage.WeatherLocator;
import com.priledor.style.picscollage.WeatherLog;
import com.priledor.style.picscollage.NotificationHelper;
import com.priledor.style.picscollage.WeatherProvider;
import com.priledor.style.picscollage.WeatherSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AcbWeatherNotificationService extends Service {

	/**
	 * The current weather query; it is replaced on each query command and cancelled in onDestroy.
	 */
	private WeatherProvider weatherLoader;
	WeatherData weatherData;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any action other than the query action ends the command here. Only the cancel action has
		// an effect: it removes notification 125, the same id the query path posts under.
		if (!"com.bravoria.weather.services.PollingService.QUERY_WEATHER".equals(intent.getAction())) {
			if ("com.bravoria.weather.services.PollingService.CANCEL".equals(intent.getAction())) {
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(125);
			}
            return START_NOT_STICKY;
        }
        // Cancels any earlier query still running so that only one callback can post a
        // notification.
        if (weatherLoader != null) {
            weatherLoader.cancel();
        }
        WeatherLocator.getInstance().requestLocation(this);
        weatherLoader = new WeatherProvider(this, new WeatherProvider.Callback() {

            @Override
            public void onResult(boolean result, WeatherData data) {
                if (result) {
                    weatherData = data;
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    Notification notification;
                    int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    // From 18:00 to 23:59 the second forecast entry is shown with the flag true,
                    // and nothing is posted if there are fewer than two entries. Before 18:00 the
                    // first entry is used with the flag false.
                    if (currentHour >= 18 && currentHour < 24) { // 1800 ~ 2359
                        if (weatherData.forecasts.size() >= 2) {
                            notification = NotificationHelper.buildNotification(AcbWeatherNotificationService.this, weatherData.forecasts.get(1), true);
                        } else {
                            notification = null;
                        }
                    } else { // 12.00am ~ 6.00pm
                        notification = NotificationHelper.buildNotification(AcbWeatherNotificationService.this, weatherData.forecasts.get(0), false);
                    }
                    if (notification != null) {
                        // Reusing id 125 replaces any notification already showing instead of
                        // adding a second one.
                        notificationManager.notify(125, notification);
                        Intent cancelIntent = new Intent(AcbWeatherNotificationService.this, NotificationBroadcastReceiver.class);
                        cancelIntent.setPackage(getPackageName());
                        cancelIntent.setAction("weather_notification_showed");
                        // The receiver records the show time on this action and later uses it to
                        // measure how long the notification was displayed.
                        sendBroadcast(cancelIntent);
                    }
                }
            }
        });
        weatherLoader.query();

		WeatherSettings settings = WeatherSettings.getInstance();
		List<String> configTimes = settings.notificationTimes;
		// With no configured times no alarm is set, so the polling chain stops until another query
		// command arrives.
		if (configTimes == null || configTimes.size() == 0) {
			WeatherLog.log("no valid times");
		} else {
			try {
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				Intent queryIntent = new Intent(AcbWeatherNotificationService.this, AcbWeatherNotificationService.class);
				queryIntent.setAction("com.bravoria.weather.services.PollingService.QUERY_WEATHER");
				queryIntent.setPackage(getPackageName());
				// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
				// run, so AlarmManager.set replaces the previous alarm rather than adding another.
				PendingIntent queryPendingIntent = PendingIntent.getService(AcbWeatherNotificationService.this, 0,
						queryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				Calendar c = Calendar.getInstance();
				long currentTime = c.getTimeInMillis();
				String currentTimeStr = SimpleDateFormat.getDateTimeInstance().format(currentTime);
				int hour = -1, minute = -1;
				boolean gotTime = false;
				// Picks the first entry, in list order, that is later than now today. Entries are
				// "H" or "H:M", with the hour on a 24-hour scale. Example: with times [8:00,
				// 20:30] at 19:10, 8:00 is skipped and the loop stops on 20:30.
				for (String t : configTimes) {
					String[] arr = t.split(":");
					hour = Integer.valueOf(arr[0]);
					minute = 0;
					if (arr.length > 1) {
						minute = Integer.valueOf(arr[1]);
					}
					boolean b;
					if (settings.is24Hour) {
						int h = c.get(Calendar.HOUR_OF_DAY);
						int m = c.get(Calendar.MINUTE);
						b = h < hour || h == hour && m < minute;
					} else {
						// Calendar.HOUR runs from 0 to 11, so PM adds 12 to get a 24-hour value
						// that can be compared with the configured hour.
						int h = c.get(Calendar.HOUR);
						int amPmIndicator = c.get(Calendar.AM_PM);
						if (amPmIndicator == Calendar.PM) {
							h = h + 12; // pretend 24h
						}
						if (amPmIndicator == Calendar.AM && h == 12) {
							h = 0;// 12AM == 0
						}
						int m = c.get(Calendar.MINUTE);
						b = h < hour || h == hour && m < minute;
					}
					if (b) {
						gotTime = true;
						break;
					}
				}
				// No entry is left for today, so the first list entry is used for tomorrow. At
				// 21:00 with the example times this gives 8:00 the next day. The lenient Calendar
				// rolls an overflowing day of month into the next month.
				if (!gotTime) {
					String[] arr = configTimes.iterator().next().split(":");
					hour = Integer.valueOf(arr[0]);
					minute = 0;
					if (arr.length > 1) {
						minute = Integer.valueOf(arr[1]);
					}
					c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
				} else {
					c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
				}
				if (settings.is24Hour) {
					c.set(Calendar.HOUR_OF_DAY, hour);
				} else {
					// Maps the 24-hour configured hour onto AM_PM plus HOUR: 20 becomes PM 8, 12
					// becomes PM 0 (noon), and 9 stays AM 9.
					if (hour > 12) {
						c.set(Calendar.AM_PM, Calendar.PM);
						c.set(Calendar.HOUR, hour - 12);
					} else if (hour == 12) {
						c.set(Calendar.AM_PM, Calendar.PM);
						c.set(Calendar.HOUR, 0);
					} else {
						c.set(Calendar.AM_PM, Calendar.AM);
						c.set(Calendar.HOUR, hour);
					}
				}
				c.set(Calendar.MINUTE, minute);
				// Seconds are zeroed, but milliseconds keep the value they had from the current
				// time.
				c.set(Calendar.SECOND, 0);
				String nextTimeStr = SimpleDateFormat.getDateTimeInstance().format(c.getTime());
				StringBuilder sb = new StringBuilder();
				for (String t : configTimes) {
					sb.append(t).append("|");
				}
				Analytics3.logEventWithPairs("NotificationTimeCheck", settings.is24Hour ? "24" : "12", currentTimeStr
						+ " - " + nextTimeStr + " (" + sb + ')');
				WeatherLog.log((c.getTimeInMillis() - currentTime) / 1000 + "s 后发送天气通知");
				// An RTC alarm does not wake the device, so it fires when the device is next awake
				// after the trigger time.
				am.set(AlarmManager.RTC, c.getTimeInMillis(), queryPendingIntent);
			} catch (Exception e) {
				// A non-numeric hour or minute makes Integer.valueOf throw, which lands here, so
				// no alarm is set for this run.
				WeatherLog.log("time format error!");
			}
		}
		// Not sticky means a killed service is not restarted; the next run depends on the alarm.
		return START_NOT_STICKY;
	}

    @Override
	public void onDestroy() {
		if (weatherLoader != null) {
			weatherLoader.cancel();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
