/*
 * A single shared wrapper around FingerprintManagerCompat that passes system authentication
 * results to one AuthCallback at a time. startAuthenticate2 stores the callback and starts a scan
 * tied to a CancellationSignal. stopAuthenticate2 clears the callback and cancels the signal, so
 * results that arrive later are dropped. Success maps to onStart, failures and most help messages
 * to onFail, and lockout to onStop. monitorActivityStarted relaunches FingerprintActivity once if
 * it has not come up after 600 ms.
 */
package com.priledor.style.picscollage;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

/**
 * 指纹的识别处理逻辑，同一时间只有一个回调
 */
public class FingerprintLockMgr {
    // 确保只有一个实例
    private static volatile FingerprintLockMgr instance;

    /**
     * Created in the constructor on the thread that first calls getInstance. It is used only for
     * the delayed activity check.
     */
    private Handler handler;

    private FingerprintManagerCompat fingerprintHelper;
    /**
     * The only receiver of results. Each start replaces it, and stop sets it to null.
     */
    private AuthCallback listener;

    /**
     * Reused by later starts until stop cancels it. A cancelled signal is set to null rather than
     * reused.
     */
    private CancellationSignal cancelSignal;

    public interface AuthCallback {
        void onFail();
        void onStart();
        void onStop();
    }

    /**
     * The outer check avoids locking once the instance exists. The inner check stops two threads
     * that both saw null from creating two managers.
     */
    public static FingerprintLockMgr getInstance() {
        if (instance == null) {
            synchronized (FingerprintLockMgr.class) {
                if (instance == null) {
                    instance = new FingerprintLockMgr();
                }
            }
        }
        return instance;
    }

    /**
     * This only clears the reference. The old instance's callback and signal are left as they are.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * new Handler() needs a looper on the calling thread, so the first getInstance call must come
     * from such a thread.
     */
    private FingerprintLockMgr() {
        handler = new Handler();
        fingerprintHelper = FingerprintManagerCompat.from(AppContext.getContext());
    }

    private FingerprintManagerCompat.AuthenticationCallback authCallback = new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public final void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            Logger.info("FingerLog.Mgr", "FingerprintLockMgr onAuthenticationSucceeded() result.toString() = " + result.toString());
            // A successful match is reported through onStart.
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public final void onAuthenticationFailed() {
            Logger.info("FingerLog.Mgr", "FingerprintLockMgr onAuthenticationFailed()");

            if (listener != null) {
                listener.onFail();
            }
        }

        @Override
        public final void onAuthenticationError(int errMsgId, CharSequence errString) {
            Logger.info("FingerLog.Mgr", "FingerprintLockMgr onAuthenticationError() errString = " + errString);
            // Only the lockout error id, or this exact English message (case ignored), ends the
            // session. Any other error is only logged.
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                    || "Too many attempts. Try again later".equalsIgnoreCase(String.valueOf(errString)) ) {
                // Other error ids are logged but never reach the listener.
                if (listener != null) {
                    listener.onStop();
                }
            }
        }

        @Override
        public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            Logger.info("FingerLog.Mgr", "FingerprintLockMgr onAuthenticationHelp() helpMsgId = " + helpMsgId + " helpString = " + helpString);
            // On two device brands, these listed help ids are ignored. Every other help message
            // counts as a failed attempt.
            if ("Xiaomi".equalsIgnoreCase(Build.BRAND)
                && (helpMsgId == 1021 || helpMsgId == 1022 || helpMsgId == 1023)) {
                Logger.info("FingerLog.Mgr", "FingerprintLockMgr onAuthenticationHelp() "
                        + "Because of Xiaomi's helpMsgId 1021 1022 1023. Return!");
                return;
            }

            if ("Meizu".equalsIgnoreCase(Build.BRAND)
                && (helpMsgId == 1001 || helpMsgId == 1002 || helpMsgId == 1003)) {
                Logger.info("FingerLog.Mgr", "FingerprintLockMgr onAuthenticationHelp() "
                        + "Because of Meizu's helpMsgId 1001 1002 1003. Return!");
                return;
            }

            if (listener != null) {
                listener.onFail();
            }
        }
    };

    /**
     * The callback is stored before authenticate is called, so results from this scan reach it.
     */
    final void startAuthenticate2(AuthCallback authCallback) {
        Logger.info("FingerLog.Mgr", "FingerprintLockMgr startAuthenticate()");
        listener = authCallback;
        try {
            // A signal left uncancelled by an earlier start is shared with this scan. One later
            // stop cancels both.
            if (cancelSignal == null) {
                cancelSignal = new CancellationSignal();
            }
            fingerprintHelper.authenticate(new CryptoHolder().getCryptoObject(), 0, cancelSignal, this.authCallback, null);
        } catch (Exception e) {
            Logger.info("FingerLog.Mgr", "FingerprintLockMgr startAuthenticate() exception = " + e);
            try {
                // If building the crypto object or the first authenticate call throws, the scan is
                // retried without a crypto object. If that also fails, it is only logged and the
                // callback hears nothing.
                fingerprintHelper.authenticate(null, 0, cancelSignal, this.authCallback, null);
            } catch (Throwable throwable) {
                Logger.info("FingerLog.Mgr", "FingerprintLockMgr startAuthenticate() throwable = " + throwable);
            }
        }
    }

    final void stopAuthenticate2() {
        Logger.info("FingerLog.Mgr", "FingerprintLockMgr stopAuthenticate()");
        // The listener is cleared before cancelling, so anything reported because of the cancel
        // finds no listener.
        listener = null;
        if (cancelSignal != null) {
            cancelSignal.cancel();
            cancelSignal = null;
        }
    }

    public final void monitorActivityStarted() {
        Logger.info("FingerLog.Mgr", "FingerprintLockMgr monitorFPActivityStarted()");
        // 延迟检查 FingerprintActivity 是否已启动，未启动则再启动一次
        handler.postDelayed(new Runnable() {
            // The result of FingerprintActivity.dismissDialog decides whether the activity counts
            // as started. False causes one more launch, and there is no check after that.
            @Override
            public final void run() {
                if (FingerprintActivity.dismissDialog()) {
                    Logger.info("FingerLog.Mgr", "FingerprintLockMgr monitorFPActivityStarted() FingerprintActivity started successfully!");
                } else {
                    Logger.info("FingerLog.Mgr", "FingerprintLockMgr monitorFPActivityStarted() Weird! FingerprintActivity didn't started as expected.");
                    // 再创建一次
                    FingerprintActivity.startFingerprint2();
                }
            }
        }, 600);
    }
}
