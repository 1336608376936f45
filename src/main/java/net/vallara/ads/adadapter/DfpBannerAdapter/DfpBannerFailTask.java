/*
 * Runnable that reports a banner SDK error code as a failure, tagged "Dfp Banner", on the adapter
 * reached through the listener's load task.
 */
package net.vallara.ads.adadapter.DfpBannerAdapter;

import com.priledor.style.picscollage.AdErrors;

final class DfpBannerFailTask implements Runnable {
    final DfpBannerAdListener listener;
    final int errorCode;

    DfpBannerFailTask(DfpBannerAdListener listener, int errorCode) {
        this.listener = listener;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        listener.loadTask.adapter.notifyFailed(AdErrors.ofSdkCode("Dfp Banner", errorCode));
    }
}
