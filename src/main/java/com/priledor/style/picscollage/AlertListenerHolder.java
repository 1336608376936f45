package com.priledor.style.picscollage;

/**
 * Holds the one listener that shapes the charging improver alert: whether it slides in, its
 * button's text, and what happens when it shows and when its button is clicked. The application
 * sets it; with none set the alert uses its defaults.
 */
public final class AlertListenerHolder {
    private static final AlertListenerHolder INSTANCE = new AlertListenerHolder();

    public Listener listener;

    public static AlertListenerHolder getInstance() {
        return INSTANCE;
    }

    public interface Listener {
        boolean shouldSlideIn();

        String getImproveButtonText();

        void onAlertShown();

        void onImproveClicked();
    }
}
