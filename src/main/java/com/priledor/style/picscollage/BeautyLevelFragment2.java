/*
 * Reads initial beauty levels from its arguments and records in settings that the beauty level
 * screen was shown. It can also show a tip anchored above its view once the view is laid out. The
 * tip closes when tapped or after three seconds, and a pending auto-hide is dropped with the
 * handler's callbacks when the view is destroyed. The level setters pass through to the listener
 * found in onCreate, which is cleared again in onDetach.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Forwards beauty level changes to getParentFragment() when getParentFragment() implements BeautyLevelListener, and can show a short
 * tip over its view.
 */
public class BeautyLevelFragment2 extends AnimatedFragment implements BeautyLevelListener {
    /**
     * Holds the delayed tip dismissal, and its callbacks are cleared in onDestroyView.
     */
    private Handler handler = new Handler();
    /**
     * The order is skin, whiten, eye enlarge, face lift, and any missing argument reads as 0.
     */
    protected int[] initialLevels;
    public BeautyLevelListener beautyListener;
    private TipBuilder tipPopup;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        Bundle extras = getArguments();
        int eyeInt = extras.getInt("eye_enlarge_initial_level", 0);
        int faceLiftInt = extras.getInt("face_lift_initial_level", 0);
        initialLevels =
            new int[]{extras.getInt("skin_initial_level", 0), extras.getInt("whiten_initial_level", 0), eyeInt,
                faceLiftInt};
        // If getParentFragment() is not a listener, beautyListener stays null and every setter below does nothing.
        if (getParentFragment() instanceof BeautyLevelListener) {
            beautyListener = (BeautyLevelListener) getParentFragment();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SettingsStore.createWithName(AppContext.getContext(), "pref_file_beauty_level_fragment_file_name").
            putBoolean("pref_key_beauty_level_fragment_showed", true);
        if (getArguments().getBoolean("show_tip", false)) {
            // Posted so the view has been laid out and its position and width are real when the
            // tip is placed.
            view.post(() -> showTip(view));
        }
    }

    private void onTipClicked(View view) {
        tipPopup.dismiss();
    }

    private void hideTip() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    @Override
    public final void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        // After detach, every level setter does nothing.
        beautyListener = null;
        super.onDetach();
    }

    @Override
    public final void setEyeEnlarge(int level) {
        if (beautyListener != null) {
            beautyListener.setEyeEnlarge(level);
        }
    }

    @Override
    public final void setFaceLift(int level) {
        if (beautyListener != null) {
            beautyListener.setFaceLift(level);
        }
    }

    @Override
    public final void setWhiten(int level) {
        if (beautyListener != null) {
            beautyListener.setWhiten(level);
        }
    }

    private void showTip(View targetView) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ok, null);
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        int width = targetView.getWidth();
        // The anchor x is the view's horizontal center: a view at x 100 with width 200 anchors at
        // 200.
        location[0] = location[0] + width / 2;
        // The anchor y sits 8 dp above the view's top edge.
        location[1] = location[1] - ScreenUtils4.dpToPx(8.0f);
        TipBuilder tipBuilder = new TipBuilder(getContext())
            .setContentView(contentView)
            .setBackgroundColor(ContextCompat.getColor(AppContext.getContext(), R.color.cq));
        tipBuilder.anchorLocation = location;
        tipPopup = tipBuilder
            .setArrowDirection(0)
            .setFocusable(false)
            .setOutsideTouchable(true)
            .setArrowSize(ScreenUtils4.dpToPx(20.0f), ScreenUtils4.dpToPx(20.0f))
            .setAnimationAlpha(0.0f, 1.0f)
            .setOffset(0)
            .show();
        contentView.setOnClickListener(v -> onTipClicked(v));
        // Auto-hides after 3000 ms. hideTip checks isShowing, so a tip already closed by a tap is
        // left alone.
        handler.postDelayed(() -> hideTip(), 3000);
    }
}
