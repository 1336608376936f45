package com.priledor.style.picscollage;

/**
 * How a placement shows the "Ad" corner badge on native ads (its policy's "showMode"): POLICY lets
 * each ad decide, ALLSHOW always shows it, NONE never does.
 */
public final class AdCornerConfig {
    public enum ShowMode {
        POLICY,
        ALLSHOW,
        NONE
    }

    static ShowMode parse(String mode) {
        for (ShowMode value : ShowMode.values()) {
            if (value.name().equalsIgnoreCase(mode)) {
                return value;
            }
        }
        return ShowMode.POLICY;
    }
}
