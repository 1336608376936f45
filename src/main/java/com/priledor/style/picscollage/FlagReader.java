/*
 * Reads a boolean flag from ConfigManager at the given path. When a plain boolean read throws, it
 * falls back to the map at that path, and only a Boolean true stored under the empty-string key
 * counts as true.
 */
package com.priledor.style.picscollage;

import java.util.Map;

public final class FlagReader {
    public static boolean readFlag(String... preValue) {
        boolean value;
        try {
            value = ConfigManager.getBoolean(preValue);
        } catch (Exception e) {
            Map<String, ?> map = ConfigManager.getMap(preValue);
            value = Boolean.TRUE.equals(map.get(""));
        }
        return value;
    }
}
