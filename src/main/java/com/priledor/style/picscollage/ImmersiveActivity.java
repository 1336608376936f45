/*
 * Keeps an activity in sticky immersive mode, with the status and navigation bars hidden and the
 * layout stable. When the bars reappear, a visibility listener schedules a re-hide 1.5 s later and
 * cancels it if they go away first. Focus changes cancel pending work and either re-hide at once
 * (uiReady) or after 1.5 s. On focus loss, unless a subclass sets systemUiSuppressed, only the
 * layout flags are kept. Subclasses may declare methods with the same names, but these are
 * private, so the lambdas here always call this class's own versions.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public class ImmersiveActivity extends SessionTrackingActivity {
    private Handler handler;
    /**
     * Subclasses set this in onCreate to skip the 1.5 s delay when focus is gained.
     */
    protected boolean uiReady = false;
    /**
     * Reset to false on every resume, so a subclass that wants it true must set it after calling
     * super.onResume.
     */
    boolean systemUiSuppressed = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        View v = getWindow().getDecorView();
        // Registered only between onResume and onPause, so system UI changes while paused schedule
        // nothing.
        v.setOnSystemUiVisibilityChangeListener(this::showToolbar);
        systemUiSuppressed = false;
    }

    private void showToolbar(int i) {
        // A cleared FULLSCREEN bit means the bars came back: re-hide after 1.5 s. Otherwise drop
        // any queued re-hide, since the bars are already gone.
        if((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
            handler.postDelayed(this::showBottomBar, 1500);
        } else {
            // Passing null removes every callback on this handler, including a delayed call queued
            // from onWindowFocusChanged.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showBottomBar() {
        hideLoading();
    }

    private void hideLoading() {
        showSystemUI();
    }

    private void showSystemUI() {
        View v = getWindow().getDecorView();
        // Applies the full immersive set: fullscreen, hidden navigation, sticky immersive, stable
        // layout drawn behind both bars, and low profile.
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Cancelling first ensures at most one delayed re-hide is pending after rapid focus
        // changes.
        handler.removeCallbacksAndMessages(null);
        if (hasFocus) {
            if(!uiReady){
                handler.postDelayed(this::showControls, 1500);
            } else {
                hideLoading();
            }
        } else if(!systemUiSuppressed){
            // Drops the hide flags but keeps the stable, behind-the-bars layout, so the bars can
            // show while the content does not jump.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private void showControls() {
        hideLoading();
    }

	@Override
	public void onPause() {
		super.onPause();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
	}
}
