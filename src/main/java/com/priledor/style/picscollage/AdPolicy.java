package com.priledor.style.picscollage;

import java.util.Locale;
import java.util.Map;

/**
 * A placement's policy check for native ads: how a violation (an ad shown without all its
 * elements) is reported. The mode is the config's "displayMode"; an unknown or missing one is NONE.
 */
public final class AdPolicy {
    public enum DisplayMode {
        NONE,
        TOAST
    }

    public final DisplayMode displayMode;
    /** The corner badge mode; a missing or unknown "showMode" lets each ad decide. */
    public final AdCornerConfig.ShowMode type;

    public AdPolicy(Map<String, ?> map) {
        String mode = MapReader.getStringOrDefault(map, "", "displayMode");
        DisplayMode parsed = DisplayMode.NONE;
        for (DisplayMode value : DisplayMode.values()) {
            if (value.name().equals(mode.toUpperCase(Locale.ENGLISH))) {
                parsed = value;
            }
        }
        displayMode = parsed;
        type = AdCornerConfig.parse(MapReader.getStringOrDefault(map, "", "showMode"));
    }
}
