/*
 * Turns a DailyForecast into a custom-layout weather notification and maps forecast conditions
 * onto a display name, a background drawable and a small icon. The three mapping methods sort
 * conditions into the same six categories, and each first swaps its argument for the static
 * overrideCondition when that is set, so one assignment forces all three lookups.
 * buildNotification fills a RemoteViews layout with the day label, name, background, temperatures
 * and text colors. It then attaches two broadcast PendingIntents to NotificationBroadcastReceiver,
 * one for a tap and one for dismissal, and returns the built Notification without posting it.
 */
package com.priledor.style.picscollage;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bravoria.weather.plugin.NotificationBroadcastReceiver;

public final class NotificationHelper {

  /**
   * Static and shared by all three lookups; while it is non-null, the condition each caller passes
   * is ignored.
   */
  @Deprecated
  public static WeatherData.WeatherIcon overrideCondition;

  /**
   * If both the argument and overrideCondition are null, switching on the enum throws
   * NullPointerException; the same holds for the other two lookups.
   */
  public static String getWeatherName(WeatherData.WeatherIcon weatherCondition) {
    if (overrideCondition != null) {
      weatherCondition = overrideCondition;
    }
    // Any condition not listed below keeps this sunny default, matching the defaults of the
    // background and icon lookups.
    String weatherName = "Sunny";
    switch (weatherCondition) {
      case SUNNY:
      case MOSTLY_SUNNY:
      case PARTLY_SUNNY:
      case WARM:
      case CLEAR:
        weatherName = "Sunny";
        break;
      case CLOUDY:
      case PARTLY_CLOUDY:
      case MOSTLY_CLOUDY:
        // buildNotification compares the name against this exact string to pick black text, so
        // changing it changes the text color.
        weatherName = "Cloudy";
        break;
      case CHANCE_OF_THUNDERSTORM:
      case SCATTERED_THUNDERSTORM:
      case THUNDERSTORM:
        weatherName = "Thunderstorm";
        break;
      case DRIZZLE:
      case RAIN:
      case RAIN_SHOWER:
      // Storm and flurry conditions fall into the rain group here and in both drawable lookups,
      // which keeps the name, background and icon consistent.
      case CHANCE_OF_STORM:
      case STORM:
      case CHANCE_OF_FLURRY:
      case FLURRIES:
      case CHANCE_OF_RAIN:
        weatherName = "Rainning";
        break;
      case CHANCE_OF_SNOW:
      case SNOW:
      case SNOW_SHOWER:
        weatherName = "Snow";
        break;
      case OVERCAST:
        weatherName = "Overcast";
        break;
    }
    WeatherLog.log("WeatherName: " + weatherName);
    return weatherName;
  }

  /**
   * Private, because it is used only for the notification background.
   */
  private static int getNotificationBackground(WeatherData.WeatherIcon weatherCondition) {
    if (overrideCondition != null) {
      weatherCondition = overrideCondition;
    }
    int backgroundRes = WeatherResources.drawable.notification_sunshine;
    switch (weatherCondition) {
      case SUNNY:
      case MOSTLY_SUNNY:
      case PARTLY_SUNNY:
      case WARM:
      case CLEAR:
        backgroundRes = WeatherResources.drawable.notification_sunshine;
        break;
      case CLOUDY:
      case PARTLY_CLOUDY:
      case MOSTLY_CLOUDY:
        backgroundRes = WeatherResources.drawable.notification_cloudy;
        break;
      case CHANCE_OF_THUNDERSTORM:
      case SCATTERED_THUNDERSTORM:
      case THUNDERSTORM:
        backgroundRes = WeatherResources.drawable.notification_thunderstorm;
        break;
      case CHANCE_OF_STORM:
      case DRIZZLE:
      case RAIN:
      case RAIN_SHOWER:
      case STORM:
      case CHANCE_OF_FLURRY:
      case FLURRIES:
      case CHANCE_OF_RAIN:
        backgroundRes = WeatherResources.drawable.notification_rain;
        break;
      case CHANCE_OF_SNOW:
      case SNOW:
      case SNOW_SHOWER:
        backgroundRes = WeatherResources.drawable.notification_snow;
        break;
      case OVERCAST:
        backgroundRes = WeatherResources.drawable.notification_overcast;
        break;
    }
    return backgroundRes;
  }

  public static int getNotificationIcon(WeatherData.WeatherIcon weatherCondition) {
    if (overrideCondition != null) {
      weatherCondition = overrideCondition;
    }
    int notificationIcon = WeatherResources.drawable.notification_icon_sunshine;
    switch (weatherCondition) {
      case SUNNY:
      case MOSTLY_SUNNY:
      case PARTLY_SUNNY:
      case WARM:
      case CLEAR:
        notificationIcon = WeatherResources.drawable.notification_icon_sunshine;
        break;
      case CLOUDY:
      case PARTLY_CLOUDY:
      case MOSTLY_CLOUDY:
        notificationIcon = WeatherResources.drawable.notification_icon_cloudy;
        break;
      case CHANCE_OF_THUNDERSTORM:
      case SCATTERED_THUNDERSTORM:
      case THUNDERSTORM:
        notificationIcon = WeatherResources.drawable.notification_icon_thunderstorm;
        break;
      case DRIZZLE:
      case RAIN:
      case RAIN_SHOWER:
      case CHANCE_OF_STORM:
      case STORM:
      case CHANCE_OF_FLURRY:
      case FLURRIES:
      case CHANCE_OF_RAIN:
        notificationIcon = WeatherResources.drawable.notification_icon_rain;
        break;
      case CHANCE_OF_SNOW:
      case SNOW:
      case SNOW_SHOWER:
        notificationIcon = WeatherResources.drawable.notification_icon_snow;
        break;
      case OVERCAST:
        notificationIcon = WeatherResources.drawable.notification_icon_overcast;
        break;
    }
    return notificationIcon;
  }

  public static Notification buildNotification(
          final Context context, final DailyForecast todayForecast, boolean nextDay) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    // This settings icon is a placeholder; it is replaced by the condition-specific icon before
    // build.
    builder.setSmallIcon(WeatherSettings.getInstance().smallIconRes);

    RemoteViews remoteViews =
            new RemoteViews(context.getPackageName(), WeatherResources.layout.notification_weather);
    remoteViews.setInt(
            WeatherResources.id.rl_notification, "setBackgroundResource",
            WeatherResources.drawable.notification_sunshine);
    if (nextDay) {
      remoteViews.setTextViewText(WeatherResources.id.tv_date, "Tomorrow");
    } else {
      remoteViews.setTextViewText(WeatherResources.id.tv_date, "Today");
    }
    // The name and the background come from the same icon, and both pass through the same
    // override, so they always belong to the same category.
    String name = getWeatherName(todayForecast.getIcon());
    remoteViews.setInt(
            WeatherResources.id.rl_notification,
            "setBackgroundResource",
            getNotificationBackground(todayForecast.getIcon()));
    remoteViews.setTextViewText(WeatherResources.id.tv_weather_name, name);
    // Temperatures are shown in Fahrenheit unless the locator reports China, in which case Celsius
    // is used; in both cases only a degree sign is appended.
    if (!WeatherLocator.isChina()) {
      remoteViews.setTextViewText(
              WeatherResources.id.tv_temperature_low, todayForecast.getLowTempF() + "°");
      remoteViews.setTextViewText(
              WeatherResources.id.tv_temperature_high, todayForecast.getHighTempF() + "°");
    } else {
      remoteViews.setTextViewText(
              WeatherResources.id.tv_temperature_low, todayForecast.getLowTempC() + "°");
      remoteViews.setTextViewText(
              WeatherResources.id.tv_temperature_high, todayForecast.getHighTempC() + "°");
    }

    // Only the cloudy category gets black text on all five text views; every other category gets
    // white.
    if ("Cloudy".equals(name)) {
      remoteViews.setTextColor(WeatherResources.id.tv_temperature_low, Color.BLACK);
      remoteViews.setTextColor(WeatherResources.id.tv_temperature_high, Color.BLACK);
      remoteViews.setTextColor(WeatherResources.id.tv_bolangxian, Color.BLACK);
      remoteViews.setTextColor(WeatherResources.id.tv_weather_name, Color.BLACK);
      remoteViews.setTextColor(WeatherResources.id.tv_date, Color.BLACK);
    } else {
      remoteViews.setTextColor(WeatherResources.id.tv_temperature_low, Color.WHITE);
      remoteViews.setTextColor(WeatherResources.id.tv_temperature_high, Color.WHITE);
      remoteViews.setTextColor(WeatherResources.id.tv_bolangxian, Color.WHITE);
      remoteViews.setTextColor(WeatherResources.id.tv_weather_name, Color.WHITE);
      remoteViews.setTextColor(WeatherResources.id.tv_date, Color.WHITE);
    }

    // An explicit intent limited to this package; the action string tells the receiver a tap apart
    // from a dismissal.
    Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
    intent.setPackage(context.getPackageName());
    intent.setAction("weather_notification_clicked");

    // With request code 0 and FLAG_UPDATE_CURRENT, a later build reuses the existing matching
    // PendingIntent and replaces its extras.
    final PendingIntent clickAction = PendingIntent
            .getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    builder.setSmallIcon(getNotificationIcon(todayForecast.getIcon()));
    builder.setContent(remoteViews);
    // Auto-cancel removes the notification when it is tapped, which also triggers the tap
    // broadcast.
    builder.setAutoCancel(true);
    builder.setContentIntent(clickAction);
    // This intent differs from the tap intent only in its action, which is enough for the two
    // PendingIntents to stay distinct despite sharing request code 0.
    intent = new Intent(context, NotificationBroadcastReceiver.class);
    intent.setPackage(context.getPackageName());
    intent.setAction("weather_notification_cancelled");
    // FLAG_ONE_SHOT lets this dismissal PendingIntent be sent only once.
    final PendingIntent pendingIntent = PendingIntent
            .getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    builder.setDeleteIntent(pendingIntent);
    return builder.build();
  }
}
