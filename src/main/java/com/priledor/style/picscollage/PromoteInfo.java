/*
 * Process-wide holder of the done page's origin, created lazily with double-checked locking and
 * written by PromoteHelper.launchPromotePage before every launch.
 */
package com.priledor.style.picscollage;

public class PromoteInfo {
    private static volatile PromoteInfo instance;

    private boolean originSet;
    public String origin = "";

    private long lastShowTime = -1;
    private long lastLoadTime = -1;
    private long lastClickTime = -1;
    private long lastDismissTime = -1;

    private PromoteInfo() {
    }

    public static PromoteInfo getInstance() {
        if (instance == null) {
            synchronized (PromoteInfo.class) {
                if (instance == null) {
                    instance = new PromoteInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the value as given, so a null realOrigin replaces the initial empty string.
     */
    public final void setOrigin(String origin) {
        originSet = true;
        this.origin = origin;
    }
}
