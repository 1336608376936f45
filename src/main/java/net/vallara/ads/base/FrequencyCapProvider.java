package net.vallara.ads.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.priledor.style.picscollage.AdVendor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the vendors' load caps for every process of the app. A vendor may start at most
 * frequencyCap loads in any frequencyTime minutes; a negative cap or a time of 0 or less means no
 * cap. Each load it allows is recorded.
 */
public class FrequencyCapProvider extends ContentProvider {
    public static final String METHOD_CAN_LOAD = "canLoadAdAndRecordLoadingAd";
    public static final String EXTRA_VENDOR = "adapterconfig";
    public static final String RESULT_CAN_LOAD = "CanLoadAd";

    private final Map<String, Deque<Long>> loadTimes = new HashMap<>();

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".ads.frequencycap/");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!METHOD_CAN_LOAD.equals(method) || extras == null) {
            return null;
        }
        extras.setClassLoader(AdVendor.class.getClassLoader());
        AdVendor vendor = (AdVendor) extras.getSerializable(EXTRA_VENDOR);
        if (vendor == null) {
            return null;
        }
        Bundle result = new Bundle();
        result.putBoolean(RESULT_CAN_LOAD, canLoadAndRecord(vendor.name, vendor.getFrequencyCap(),
                vendor.getFrequencyTime(), System.currentTimeMillis()));
        return result;
    }

    final synchronized boolean canLoadAndRecord(String vendorName, int cap, int minutes, long now) {
        if (cap < 0 || minutes <= 0) {
            return true;
        }
        Deque<Long> times = loadTimes.get(vendorName);
        if (times == null) {
            times = new ArrayDeque<>();
            loadTimes.put(vendorName, times);
        }
        {
            long windowStart = now - minutes * 60L * 1000L;
            while (!times.isEmpty() && times.peekFirst() <= windowStart) {
                times.pollFirst();
            }
            if (times.size() >= cap) {
                return false;
            }
        }
        times.addLast(now);
        return true;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
