package com.priledor.style.picscollage;

/**
 * The answer for one runtime permission: its name, whether it is granted and, when it is not,
 * whether the system would show a rationale before asking again.
 */
public final class PermissionResult {

    public final String name;
    public final boolean granted;
    public final boolean shouldShowRationale;

    public PermissionResult(String name, boolean granted, boolean shouldShowRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRationale = shouldShowRationale;
    }
}
