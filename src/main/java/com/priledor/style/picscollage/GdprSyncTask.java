/*
 * Runnable that sends the manager's current GDPR user flag and consent flag to the ads content
 * provider.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;

import net.vallara.AcbAdsProvider;

final class GdprSyncTask implements Runnable {

    final AdSdkManager manager;

    GdprSyncTask(AdSdkManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // The flags are read when the task runs, not when it is posted. The write goes through
        // callWithRetry with a fixed method name and these two bundle keys.
        Bundle result = new Bundle();
        result.putBoolean("isGdprUser", manager.isGdprUser());
        result.putBoolean("isGdprConsentGranted", manager.isAdAllowed());
        ProviderCaller.callWithRetry(AppContext2.getContext(), AcbAdsProvider.getContentUri(AppContext2.getContext()), "METHOD_WRITE_IAB_GDPR_PREFERENCE", result);
    }
}
