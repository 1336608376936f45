package com.priledor.style.picscollage;

import java.util.HashMap;
import java.util.Map;

/**
 * The values sent with a notification-center event.
 */
public final class EventBundle {
    public final Map<String, Object> map = new HashMap<>();
}
