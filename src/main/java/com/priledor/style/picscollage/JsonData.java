package com.priledor.style.picscollage;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key-value pairs written out as one JSON object text.
 */
final class JsonData {
    final Map<String, Object> entries = new LinkedHashMap<>();

    @Override
    public String toString() {
        return new JSONObject(entries).toString();
    }
}
