package com.priledor.style.picscollage;

/** Resource ids under another name, as its callers use them; each equals R's. */
public final class WeatherResources {
    public static final class drawable {
        public static final int notification_cloudy = R.drawable.notification_cloudy;
        public static final int notification_icon_cloudy = R.drawable.notification_icon_cloudy;
        public static final int notification_icon_overcast = R.drawable.notification_icon_overcast;
        public static final int notification_icon_rain = R.drawable.notification_icon_rain;
        public static final int notification_icon_snow = R.drawable.notification_icon_snow;
        public static final int notification_icon_sunshine = R.drawable.notification_icon_sunshine;
        public static final int notification_icon_thunderstorm = R.drawable.notification_icon_thunderstorm;
        public static final int notification_overcast = R.drawable.notification_overcast;
        public static final int notification_rain = R.drawable.notification_rain;
        public static final int notification_snow = R.drawable.notification_snow;
        public static final int notification_sunshine = R.drawable.notification_sunshine;
        public static final int notification_thunderstorm = R.drawable.notification_thunderstorm;
    }

    public static final class id {
        public static final int rl_notification = R.id.rl_notification;
        public static final int tv_bolangxian = R.id.tv_bolangxian;
        public static final int tv_date = R.id.tv_date;
        public static final int tv_temperature_high = R.id.tv_temperature_high;
        public static final int tv_temperature_low = R.id.tv_temperature_low;
        public static final int tv_weather_name = R.id.tv_weather_name;
    }

    public static final class layout {
        public static final int notification_weather = R.layout.notification_weather;
    }
}
