/*
 * Runnable that starts a config download for the held manager through
 * RemoteConfigManager.startDownload, which does nothing while another download is running.
 */
package com.priledor.style.picscollage;

final class DelayedRefreshTask implements java.lang.Runnable {
    final RemoteConfigManager manager;

    DelayedRefreshTask(RemoteConfigManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        RemoteConfigManager.startDownload(this.manager);
    }
}
