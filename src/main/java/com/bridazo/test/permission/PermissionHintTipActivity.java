/*
 * Shows a permission hint over a translucent window and closes itself on almost any interaction.
 * onCreate reads a description and a tip type from the intent and finishes at once if either is
 * missing. Type 1001 adds a BlueAndOkTipView that finishes the activity through its finished
 * listener; any other type adds a WhiteBottomTipView that finishes on tap. Back, onStop and every
 * finish go through the overridden finish, which removes the exit animation. onDestroy marks the
 * tip view that was created and stops its finger animation.
 */
package com.bridazo.test.permission;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.BlueAndOkTipView;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.StatusBarHelper;
import com.priledor.style.picscollage.ThemedActivity;
import com.priledor.style.picscollage.TipDrawableView;
import com.priledor.style.picscollage.WhiteBottomTipView;

/**
 * 权限引导 Tip Activity
 */
public class PermissionHintTipActivity extends ThemedActivity {
    // EXTRA_PERMISSION_HINT_DESCRIPTION
    //
    // 描述
    public static final String EXTRA_PERMISSION_HINT_DESCRIPTION =
            "EXTRA_PERMISSION_HINT_DESCRIPTION";

    // EXTRA_PERMISSION_HINT_TIP_TYPE
    //
    // Tip 类型
    public static final String EXTRA_PERMISSION_HINT_TIP_TYPE =
            "EXTRA_PERMISSION_HINT_TIP_TYPE";

    /**
     * onCreate sets only one of animatedTipView and descriptionTipView, chosen by tip type;
     * onDestroy checks each for null.
     */
    private BlueAndOkTipView animatedTipView;
    private WhiteBottomTipView descriptionTipView;
    private TipDrawableView compactTipView;
    /**
     * Only cleared, in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            // Error intent, finish now
            finish();
            return;
        }
        String description = getIntent().getStringExtra(EXTRA_PERMISSION_HINT_DESCRIPTION);
        // -1 is the "missing" marker, checked just below.
        int tipType = getIntent().getIntExtra(EXTRA_PERMISSION_HINT_TIP_TYPE, -1);
        // Finishing before setContentView means invalid launches never show a layout.
        if (description == null || tipType == -1) {
            // Invalid data, finish now
            finish();
            return;
        }

        setContentView(R.layout.activity_permission_hint_tip);
        StatusBarHelper.applyTo(this);

        ViewGroup rootView = (ViewGroup) findViewById(R.id.permission_hint_tip_root_view);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Only 1001 selects the animated view; every other value, known or not, falls back to the
        // white bottom view.
        if (1001 == tipType) {
            animatedTipView = new BlueAndOkTipView(AppContext.get());
            animatedTipView.setOnFinishedListener(()-> finish());

            animatedTipView.setDescription(description);
            rootView.addView(animatedTipView, params);
        } else {
            descriptionTipView = new WhiteBottomTipView(AppContext.get());
            descriptionTipView.setDescription(description);
            descriptionTipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

            rootView.addView(descriptionTipView, params);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onStop() {
        // Finishing on stop means the hint is gone as soon as the activity stops being visible, so
        // it never comes back on return.
        super.onStop();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish so every exit path, including the view listeners, closes
        // without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public final int getThemeResId() {
        return R.style.TranslucentTheme;
    }

    @Override
    public void onDestroy() {
        // Each branch returns after handling the first non-null view, so at most one view is
        // cleaned up; this is enough because onCreate sets only one. The flag is set before the
        // finger animation is stopped. Exceptions are printed and do not stop destruction.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (descriptionTipView != null) {
            try {
                descriptionTipView.dismissed = true;
                if (descriptionTipView.fingerAnimation != null) {
                    descriptionTipView.fingerAnimation.stop();
                }
                descriptionTipView = null;
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        if (compactTipView != null) {
            try {
                compactTipView.enabled = true;
                if (compactTipView.fingerAnimation != null) {
                    compactTipView.fingerAnimation.stop();
                }
                compactTipView = null;
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        if (animatedTipView != null) {
            try {
                animatedTipView.cancelled = true;
                if (animatedTipView.fingerAnimation != null) {
                    animatedTipView.fingerAnimation.stop();
                }
                animatedTipView = null;
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
    }
}
