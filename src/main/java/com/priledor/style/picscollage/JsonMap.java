package com.priledor.style.picscollage;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key-value pairs written out as one JSON object text.
 */
public final class JsonMap {
    final Map<String, Object> entries = new LinkedHashMap<>();

    public final void put(String key, Object value) {
        entries.put(key, value);
    }

    @Override
    public String toString() {
        return new JSONObject(entries).toString();
    }
}
