package com.priledor.style.picscollage;

import java.util.HashMap;
import java.util.Map;

/**
 * Named options of an ad view or player. A missing boolean option reads as false and a missing
 * int option as 0.
 */
public class OptionsHolder {
    private final Map<String, Object> options = new HashMap<>();

    public final void setOption(String name, Object value) {
        options.put(name, value);
    }

    public final boolean hasOption(String name) {
        return options.containsKey(name);
    }

    public final boolean getBooleanOption(String name) {
        Object value = options.get(name);
        return value instanceof Boolean && (Boolean) value;
    }

    public final int getIntOption(String name) {
        Object value = options.get(name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
