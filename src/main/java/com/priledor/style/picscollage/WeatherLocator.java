/*
 * Finds the device position with a device fix, or with an IP lookup when location permission is
 * missing or the device attempt fails, and keeps the latest result in a process-wide singleton.
 * Each attempt runs through a LocationResolver whose callback first reports coordinates and then
 * an address. Coordinates are stored as soon as they arrive, and city and country are added once
 * geocoding succeeds. combineLocation is the only writer of the shared latitude, longitude, city,
 * country and source, and it also saves them as JSON in the SettingsStore. Static getters read
 * this state for WeatherProvider.
 */
package com.priledor.style.picscollage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherLocator {

    private static WeatherLocator instance;

    private LocationResolver deviceLocator;
    private LocationResolver ipLocator;

    private WeatherLocator() {

    }

    /**
     * Creates the one instance lazily, so every static accessor below reads the same location
     * state.
     */
    public static WeatherLocator getInstance() {
        if (instance == null) {
            synchronized (WeatherLocator.class) {
                if (instance == null) {
                    instance = new WeatherLocator();
                }
            }
        }

        return instance;
    }

    /**
     * Latitude and longitude start at zero, and getCachedLocation treats a zero in either as
     * having no fix.
     */
    private double latitude;
    private double longitude;
    /**
     * Names the resolver that produced the stored coordinates. It stays NO_VALUE until the first
     * fix, and once it is DEVICE, IP results can no longer replace the data.
     */
    private LocationResolver.RequestType source = LocationResolver.RequestType.NO_VALUE;
    /**
     * Created on the first requestLocation call; combineLocation writes to it, so a result can
     * only be saved after requestLocation has run.
     */
    private SettingsStore store;

    private String city;
    private String country;

    // 确认是否获取过GPS/IP
    private boolean deviceDone = false;
    private boolean ipDone = false;

    public final void requestLocation(final Context context) {
        // The fix found is kept with the weather records.
        if (store == null) {
            store = SettingsStore.createWithName(context.getApplicationContext(), "com.bravoria.weather.plugin.weather");
        }
        // On API 23 and above, if neither fine nor coarse permission is granted, the device
        // attempt is skipped and the IP lookup runs instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                WeatherAnalytics.logLocationFailed("No Location Permission");
                requestIpLocation(context);
                return;
            }
        }

        // A non-null deviceLocator means a device attempt is still running, so repeated calls do
        // not start a second one; onAddressResult clears it.
        if (deviceLocator != null) {
            return;
        }

        deviceLocator = new LocationResolver(context);
        Analytics3.logEventWithPairs(
                "Weather_Location_Device",
                "Behavior", "Start");
        deviceLocator.start2(LocationResolver.RequestType.DEVICE, new LocationResolver.LocationCallback() {
            // Records whether coordinates arrived, so the address step knows whether to merge
            // geocoded names and whether to fall back to IP.
            boolean succeeded = false;

            @Override
            public void onLocationResult(boolean success, LocationResolver resolver) {
                succeeded = success;
                if (success) {
                    // Country and city are passed empty so that combineLocation keeps any names
                    // already stored and updates only the coordinates.
                    combineLocation(resolver.location, "", "", LocationResolver.RequestType.DEVICE);
                }

                Analytics3.logEventWithPairs(
                        "Weather_Location_Device",
                        "Behavior", "Location_" + (success ? "Success" : "Fail"));
            }

            @Override
            public void onAddressResult(boolean success, LocationResolver resolver) {
                // Geocoded names are merged only when this same attempt also produced coordinates.
                if (succeeded && success) {
                    combineLocation(resolver.location, resolver.getCountryName(), resolver.getCity(),
                            LocationResolver.RequestType.DEVICE);
                }

                Analytics3.logEventWithPairs(
                        "Weather_Location_Device",
                        "Behavior", "Geo_" + (success ? "Success" : "Fail"));
                // Marks the attempt finished and releases the resolver, so a later requestLocation
                // can start a fresh one.
                deviceDone = true;
                deviceLocator = null;

                // Falls back to IP only when the coordinate step failed; a geocoding failure after
                // a good fix keeps the device position.
                if (!succeeded) {
                    requestIpLocation(context);
                }
            }
        });
    }

    private void requestIpLocation(Context context) {
        // The same in-flight guard as the device path, so only one IP lookup runs at a time.
        if (ipLocator != null) {
            return;
        }

        ipLocator = new LocationResolver(context);
        Analytics3.logEventWithPairs(
                "Weather_Location_IP",
                "Behavior", "Start");
        ipLocator.start2(LocationResolver.RequestType.IP, new LocationResolver.LocationCallback() {
            boolean succeeded = false;

            @Override
            public void onLocationResult(boolean success, LocationResolver resolver) {
                succeeded = success;
                if (success) {
                    combineLocation(resolver.location, "", "", LocationResolver.RequestType.IP);
                }

                Analytics3.logEventWithPairs(
                        "Weather_Location_IP",
                        "Behavior", "Location_" + (success ? "Success" : "Fail"));
            }

            @Override
            public void onAddressResult(boolean success, LocationResolver resolver) {
                if (succeeded && success) {
                    combineLocation(resolver.location, resolver.getCountryName(), resolver.getCity(),
                            LocationResolver.RequestType.IP);
                }

                Analytics3.logEventWithPairs(
                        "Weather_Location_IP",
                        "Behavior", "Geo_" + (success ? "Success" : "Fail"));

                // Unlike the device path, nothing further is tried after an IP failure.
                ipLocator = null;

                ipDone = true;
            }
        });
    }

    /**
     * Ignores a null location. Each call overwrites coordinates and source, but changes city and
     * country only when the new value is non-empty, so names saved earlier survive a
     * coordinate-only update. For example, once a device fix is stored, a later IP result returns
     * at the guard below and changes nothing.
     */
    private void combineLocation(Location loc, String country, String city,
                                 LocationResolver.RequestType type) {
        if (loc == null) {
            return;
        }
        // 已有设备定位时不被IP定位覆盖
        if (source == LocationResolver.RequestType.DEVICE && type == LocationResolver.RequestType.IP) {
            return;
        }

        // getInstance() returns this same object, because instances are only created by the
        // singleton.
        WeatherLocator.getInstance().latitude = loc.getLatitude();
        WeatherLocator.getInstance().longitude = loc.getLongitude();
        source = type;
        if (!TextUtils.isEmpty(city)) {
            WeatherLocator.getInstance().city = city;
        }

        if (!TextUtils.isEmpty(country)) {
            WeatherLocator.getInstance().country = country;
        }
        // Saves lat, lon, optional city and country, the source and the current time under
        // "location". A JSONException skips the save, but the fields in memory are already
        // updated.
        JSONObject json = new JSONObject();
        try {
            json.put("lat", latitude);
            json.put("lon", longitude);

            if (!TextUtils.isEmpty(this.city)) {
                json.put("city", this.city);
            }
            if (!TextUtils.isEmpty(this.country)) {
                json.put("country", this.country);
            }
            json.put("source", source.toString());
            json.put("record_time", System.currentTimeMillis());
            store.putString("location", json.toString());
        } catch (JSONException ignore) {
        }
    }

    /**
     * Returns latitude and longitude only when both are non-zero, otherwise null, and records an
     * event either way. Success is recorded as "success_" plus the source. Failure is "fail" plus
     * "_DeviceNotDone" and/or "_IPNotDone" for attempts not yet finished, so before any attempt
     * completes it reads "fail_DeviceNotDone_IPNotDone".
     */
    static Pair2<Double, Double> getCachedLocation() {
        if (WeatherLocator.getInstance().latitude != 0d && WeatherLocator.getInstance().longitude != 0d) {
            Analytics3.logEventWithPairs(
                    "Weather_GetLocation",
                    "result", "success_" + WeatherLocator.getInstance().source);
            return new Pair2<>(
                    WeatherLocator.getInstance().latitude,
                    WeatherLocator.getInstance().longitude);
        }

        Analytics3.logEventWithPairs(
                "Weather_GetLocation",
                "result",
                "fail" + (WeatherLocator.getInstance().deviceDone ? "" : "_DeviceNotDone") + (WeatherLocator.getInstance().ipDone ? "" : "_IPNotDone"));
        return null;
    }

    static String getCountry() {
        return WeatherLocator.getInstance().country;
    }

    static String getCity() {
        return WeatherLocator.getInstance().city;
    }

    /**
     * True only when the stored country equals "china", ignoring case; a null or empty country
     * gives false.
     */
    public static boolean isChina() {
        String country = WeatherLocator.getInstance().country;
        if (!TextUtils.isEmpty(country) && country.equalsIgnoreCase("china")) {
            return true;
        }
        return false;
    }
}
