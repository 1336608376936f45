package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of strings kept as one comma-joined string in the preferences. Empty items are dropped
 * when read, so an empty string gives an empty list.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static List<String> stringToList(String value) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return list;
        }
        for (String item : Arrays.asList(value.split(","))) {
            if (!item.isEmpty()) {
                list.add(item);
            }
        }
        return list;
    }

    public static String listToString(List<String> values) {
        return values == null ? "" : TextUtils.join(",", values);
    }
}
