/*
 * A fingerprint unlock screen shown inside the app itself. onShow3 registers a callback with the
 * shared FingerprintLockMgr. Success tints the icon green at once, and failure turns text and icon
 * red and shakes them. It then resets the colours and picks guide or plain text from a per-store
 * counter. Because the manager keeps one callback, showing this view replaces any callback held
 * for FingerprintLockAppView, and onHide3 stops whichever scan is running.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatImageView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 应用自身内的指纹解锁界面
 */
public final class FingerprintLockSelfView extends RelativeLayout {
    private AppCompatImageView fingerprintImageView;
    private Animation shakeAnimation;
    private TextView fingerprintTextView;

    protected FingerprintLockSelfView() {
        super(null);
    }

    public FingerprintLockSelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface FingerprintSelfListener {
    }

    /**
     * Stored by setFingerprintListener. The interface declares no methods.
     */
    private FingerprintSelfListener listener;

    /**
     * The ids bound here must exist in the inflated layout, or the views stay null.
     */
    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        fingerprintTextView = (TextView) findViewById(R.id.fingerprint_text_view);
        fingerprintImageView = (AppCompatImageView) findViewById(R.id.fingerprint_image_view);
    }

    public final void setFingerprintListener(FingerprintSelfListener listener) {
        this.listener = listener;
    }

    public final void onShow3() {
        Logger.info("FingerLog.LockSelfView", "FingerprintLockSelfView onShow()");

        EventTracker.logEvent("AppLock_FingerPrint_InSelf_UnlockPage_Viewed");

        // Success only changes the tint: there is no fade and nothing is reported to a listener.
        FingerprintLockMgr.getInstance().startAuthenticate2(new FingerprintLockMgr.AuthCallback() {
            @Override
            public final void onStart() {
                fingerprintImageView.setColorFilter(getResources().getColor(R.color.fingerprint_lock_success_green), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public final void onFail() {
                fingerprintTextView.setTextColor(getResources().getColor(R.color.fingerprint_lock_error_red));
                fingerprintImageView.setColorFilter(getResources().getColor(R.color.fingerprint_lock_error_red), PorterDuff.Mode.SRC_ATOP);

                // The shake animation is loaded on the first failure and reused for both views.
                if (shakeAnimation == null) {
                    shakeAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.left_right_shake);
                }
                fingerprintTextView.startAnimation(shakeAnimation);
                fingerprintImageView.startAnimation(shakeAnimation);
            }

            @Override
            public final void onStop() {
                if (listener != null) {
                }
            }
        });

        // 恢复初始白色，等待指纹成功后颜色变为绿色
        fingerprintImageView.setColorFilter(null);

        // 恢复初始文字颜色
        fingerprintTextView.setBackgroundDrawable(null);
        // These resets run in the same call, after authentication has started.
        fingerprintTextView.setTextColor(getResources().getColor(R.color.white_100_transparent));
        fingerprintTextView.setOnClickListener(null);

        // The "optimizer_app_lock_ui" store is separate from the one FingerprintLockAppView uses,
        // so each screen shows the guide text three times. Example: a stored 2 becomes 3 and the
        // guide is shown; the next showing reads 3 and uses the plain text.
        SettingsStore settingsStore = SettingsStore.createWithName(
                AppContext.getContext(), "optimizer_app_lock_ui");
        int count = settingsStore.getInt(
                "PREF_KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT", 0);
        if (count < 3) {
            settingsStore.putInt(
                    "PREF_KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT", ++count);
            fingerprintTextView.setText(getResources().getString(R.string.unlock_with_fingerprint_with_guide_text));
        } else {
            fingerprintTextView.setText(getResources().getString(R.string.unlock_with_fingerprint_text));
        }
    }

    /**
     * Static because it stops the shared manager, whichever view started the scan.
     */
    public static void onHide3() {
        Logger.info("FingerLog.LockSelfView", "FingerprintLockSelfView onHide()");
        FingerprintLockMgr.getInstance().stopAuthenticate2();
    }
}
