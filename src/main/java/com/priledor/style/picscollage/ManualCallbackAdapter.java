package com.priledor.style.picscollage;

import android.os.RemoteException;

/**
 * Passes one SettingTask result to a remote ManualListener. It never changes running, but it drops
 * queued messages and clears cleaner on both paths.
 */
public final class ManualCallbackAdapter implements SettingTask.Callback {
    final ManualListener listener;
    final CleanController controller;

    public ManualCallbackAdapter(CleanController cleanController, ManualListener manualListener) {
        controller = cleanController;
        listener = manualListener;
    }

    @Override
    public final void onSuccess() {
        controller.messageHandler.removeCallbacksAndMessages(null);
        if (listener != null) {
            try {
                // A remote failure is only logged, and cleaner is still cleared.
                listener.onSucceeded();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        controller.cleaner = null;
    }

    @Override
    public final void onError(int errorCode, String failMsg) {
        controller.messageHandler.removeCallbacksAndMessages(null);
        if (listener != null) {
            try {
                listener.onFailed(errorCode, failMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        controller.cleaner = null;
    }
}
