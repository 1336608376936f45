/*
 * Reads typed values from nested String-keyed maps by following a path of keys. resolvePath does
 * the walk, and each getter then converts what it found. Numbers are converted between Integer,
 * Double and Float, and numeric strings are parsed after trimming. A missing value or one of the
 * wrong type gives the default or null. The number getters and getBoolean also turn runtime errors
 * into the default.
 */
package com.priledor.style.picscollage;

import java.util.List;
import java.util.Map;

public class MapReader
{
    /**
     * Example: {"a":{"b":"2.5"}} with keys "a","b" returns 2.5f, while {"a":{"b":true}} returns
     * defaultValue.
     */
    public static float getFloat(final Map<String, ?> map, final float defaultValue, final String... keys) {
        try {
            final Object found = resolvePath(map, keys);
            Float value = defaultValue;
            if (found != null) {
                if (found instanceof Float) {
                    value = (Float) found;
                } else {
                    if (found instanceof Integer) {
                        // Integer and Double are narrowed to float, so large values lose
                        // precision; other types such as Long fall through to the default.
                        return (float) (int) found;
                    }
                    if (found instanceof Double) {
                        return (float) (double) found;
                    }
                    if (found instanceof String) {
                        try {
                            return Float.parseFloat(((String) found).trim());
                        } catch (NumberFormatException ex) {
                            return defaultValue;
                        }
                    }
                    return defaultValue;
                }
            }
            return (float) value;
        } catch (RuntimeException ex) {
            return defaultValue;
        }
    }

    /**
     * Example: Double 7.9 gives 7 because the cast cuts off the fraction, " 12 " gives 12, and
     * "12.0" fails parseInt and gives the default.
     */
    public static int getInt(final Map<String, ?> map, final int defaultValue, final String... keys) {
        try {
            final Object found = resolvePath(map, keys);
            Integer value = defaultValue;
            if (found != null) {
                if (found instanceof Integer) {
                    return (int) found;
                }
                if (found instanceof Double) {
                    // Casting a double to int clamps values out of range to Integer.MIN_VALUE or
                    // Integer.MAX_VALUE and turns NaN into 0.
                    return (int) (double) found;
                }
                if (found instanceof Float) {
                    return (int) (float) found;
                }
                if (found instanceof String) {
                    try {
                        return Integer.parseInt(((String) found).trim());
                    } catch (NumberFormatException ex) {
                        return defaultValue;
                    }
                }
                return defaultValue;
            }
            return (int) value;
        } catch (RuntimeException ex) {
            return defaultValue;
        }
    }

    public static String getStringOrDefault(final Map<String, ?> map, final String defaultValue, final String... keys) {
        final String found = getString(map, keys);
        if (found == null) {
            return defaultValue;
        }
        return found;
    }

    /**
     * Unlike the number and boolean getters, this does not catch RuntimeException, so an exception
     * from the walk reaches the caller.
     */
    public static String getString(final Map<String, ?> map, final String... keys) {
        final Object found = resolvePath(map, keys);
        String result = null;
        if (found != null) {
            if (found instanceof String) {
                return (String) found;
            }
            if (found instanceof Integer || found instanceof Double || found instanceof Float) {
                // Numbers become their Java text, so Double 3.0 gives "3.0" and Integer 3 gives
                // "3"; a Boolean or a Long gives null.
                return String.valueOf(found);
            }
        }
        return result;
    }

    /**
     * Only a real Boolean counts; the string "true" returns the default.
     */
    public static boolean getBoolean(final Map<String, ?> map, final boolean defaultValue, final String... keys) {
        try {
            final Object found = resolvePath(map, keys);
            Boolean value = defaultValue;
            if (found != null) {
                if (found instanceof Boolean) {
                    return (boolean) found;
                }
            }
            return value;
        } catch (RuntimeException ex) {
            return defaultValue;
        }
    }

    public static List<?> getList(final Map<String, ?> map, final String... keys) {
        final Object found = resolvePath(map, keys);
        List<?> list = null;
        if (found != null) {
            if (found instanceof List) {
                // Returns the stored list object itself; null when the value is missing or not a
                // List.
                return (List<?>) found;
            }
        }
        return list;
    }

    public static Map<String, ?> getMap(final Map<String, ?> map, final String... keys) {
        final Object found = resolvePath(map, keys);
        Map<String, ?> result = null;
        if (found != null) {
            if (found instanceof Map) {
                // The cast is unchecked, so the key type of a nested map is not verified.
                return (Map<String, ?>) found;
            }
        }
        return result;
    }

    // Walks the nested maps along the keys; null when a step before the last one is not a map.
    private static Object resolvePath(Map<String, ?> map, final String... keys) {
        // With no keys the loop never runs and the whole map is returned; a null or empty map
        // gives null whatever the keys.
        Object found = map;
        if (map != null && !map.isEmpty()) {
            int depth = 0;
            for (String key : keys) {
                // Example: keys "a","b","c" on {"a":{"b":{"c":1}}}. Depth 1 and depth 2 each find
                // a map, and depth 3 finds 1 and stops before the map check, so the last value may
                // be of any type.
                found = ((Map<?, ?>) found).get(key);
                depth++;
                if (depth == keys.length) {
                    break;
                }
                // A null or non-map value before the last key ends the walk: {"a":5} with keys
                // "a","b" gives null.
                if (found == null || !(found instanceof Map)) {
                    map = null;
                    found = null;
                    break;
                }
            }
            return found;
        }
        return null;
    }
}
