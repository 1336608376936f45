package com.priledor.style.picscollage;

public final class AppResources2 {

    /**
     * AccessibilityListenerHub's constructor reads both strings in debug builds.
     */
    public static final class StringResources {
        public static final int accessibility_service_description = 2131951666;
        public static final int app_name = 2131951806;
    }
}
