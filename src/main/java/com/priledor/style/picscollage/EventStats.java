/*
 * Holds a static map of event times that nothing here reads; flush and reset have empty bodies.
 */
package com.priledor.style.picscollage;

import java.util.HashMap;
import java.util.Map;

public final class EventStats {

    private static final Map<String, Long> lastEventTimes = new HashMap<>();

    public static void flush() {
    }

    public static void reset() {
    }
}
