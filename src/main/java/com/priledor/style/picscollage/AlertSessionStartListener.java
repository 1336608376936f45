/*
 * Session-start listener that calls AlertManager.showAlertIfNeeded with the shared
 * AlertManager.appContext while AlertManager.enabled is true; the held manager instance is not
 * consulted.
 */
package com.priledor.style.picscollage;

public final class AlertSessionStartListener implements SessionManager3.SessionStartListener {
    final AlertManager manager;

    public AlertSessionStartListener(AlertManager alertManagerInstance) {
        super();
        this.manager = alertManagerInstance;
    }

    @Override
    public final void onSessionStart() {
        if(AlertManager.enabled) {
            AlertManager.showAlertIfNeeded(AlertManager.appContext);
        }
    }
}
