/*
 * Full-screen layout for editing quick apps. After the first layout it slides its edit panel up
 * from the bottom, and on dismissal it slides the panel back down. Tapping the slide-down handle
 * or the background calls slideOut. slideOut posts a refresh event at once; when the downward
 * animation finishes, it unregisters the two child views from EventBus and posts the hide event.
 * Both slides share one animator field, so starting one cancels the other.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.tormerio.feature.quickapp.QuickAppSelectView;
import com.tormerio.feature.quickapp.QuickAppSelectedView;

public final class QuickAppEditView extends RelativeLayout {

    /**
     * The animated panel: its translationY moves between its own height (hidden below) and 0
     * (shown).
     */
    private View editContainer;

    private QuickAppSelectedView selectedView;

    private QuickAppSelectView selectPanel;

    /**
     * Holds whichever slide animation started last; only one runs at a time.
     */
    private ObjectAnimator slideAnimator;

    public QuickAppEditView(Context context) {
        super(context, null, 0);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_quick_app_edit,
                                                  this, true);
        editContainer = findViewById(R.id.edit_container);
        selectedView = (QuickAppSelectedView)findViewById(R.id.selected_view);
        selectPanel = (QuickAppSelectView)findViewById(R.id.select_panel);
        final View slideDownView = findViewById(R.id.iv_slide_down);
        slideDownView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Dims the handle while pressed and restores it on release or cancel. Returning
                // false lets the click listener still receive the tap.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        slideDownView.setAlpha(0.4f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        slideDownView.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
        slideDownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                QuickAppEditView.this.slideOut();
            }
        });
        View backgroundView = findViewById(R.id.background);
        backgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                QuickAppEditView.this.slideOut();
            }
        });
        // The panel height is only known after layout, so the slide-in waits for the first global
        // layout. The listener then removes itself so the slide-in runs once.
        getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16; older versions need the
                    // deprecated name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        QuickAppEditView.this.getViewTreeObserver().removeOnGlobalLayoutListener(
                            this);
                    } else {
                        QuickAppEditView.this.getViewTreeObserver()
                                   .removeGlobalOnLayoutListener(this);
                    }
                    // Moves the panel down by its full height, then animates it back to 0 over 300
                    // ms, so it appears to rise from the bottom.
                    editContainer.setTranslationY(editContainer.getHeight());
                    if (slideAnimator != null) {
                        slideAnimator.cancel();
                    }
                    slideAnimator = ObjectAnimator.ofFloat(editContainer, View.TRANSLATION_Y, 0);
                    slideAnimator.setDuration(300L);
                    slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    slideAnimator.start();
                }
            });
    }

    /**
     * Can be called again while a slide is running. The new animation starts from the panel's
     * current offset, so an interrupted slide-in reverses from partway.
     */
    public final void slideOut() {
        // Posted at the start of every call, including repeated ones, before any animation runs.
        EventBus.post("EVENT_REFRESH_DISPLAY_VIEW");
        if(slideAnimator != null){
            slideAnimator.removeAllListeners();
            slideAnimator.cancel();
        }
        slideAnimator = ObjectAnimator.ofFloat(editContainer, View.TRANSLATION_Y,
                editContainer.getHeight());
        slideAnimator.setDuration(300L);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // Animator.cancel also calls onAnimationEnd. If slideOut is called again
                // mid-animation, this listener is removed first, so these events are posted once.
                EventBus.unregister(selectedView);
                EventBus.unregister(selectPanel);
                EventBus.post("EVENT_HIDE_QUICK_APP_EDIT");
            }
        });
        slideAnimator.start();
    }
}
