// Stand-in for Fabric's state (io.fabric.sdk.android.Fabric), which is not served here; the app
// names it DebugConfig. Fabric is never started here, so it is neither initialized nor enabled.
package com.priledor.style.picscollage;

public final class DebugConfig {
    public static boolean isInitialized() {
        return false;
    }

    public static boolean isEnabled() {
        return false;
    }

    private DebugConfig() {
    }
}
