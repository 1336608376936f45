package com.priledor.style.picscollage;

/**
 * Holds the Autopilot topic of the toggle done-page ad: the category and the key whose boolean
 * variation turns the "after boost done" ad on. config stays null while no topic is running, and
 * then no ad is shown.
 */
public final class ToggleAdManager {

    public interface Config {
        String getCategory();

        String getShowAdKey();
    }

    private static final ToggleAdManager INSTANCE = new ToggleAdManager();

    public Config config;

    private ToggleAdManager() {
    }

    public static ToggleAdManager getInstance() {
        return INSTANCE;
    }
}
