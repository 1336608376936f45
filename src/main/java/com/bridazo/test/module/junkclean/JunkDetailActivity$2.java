package com.bridazo.test.module.junkclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.priledor.style.picscollage.FileSize;
import com.priledor.style.picscollage.JunkCleanPrefs;
import com.priledor.style.picscollage.JunkCleanUtils2;
import com.priledor.style.picscollage.PromoteHelper;
import com.priledor.style.picscollage.R;

/**
 * After the animation ends, opens the promote page showing the last cleaned size, then closes the
 * activity.
 */
public final class JunkDetailActivity$2 extends AnimatorListenerAdapter {
    final JunkDetailActivity activity;

    public JunkDetailActivity$2(JunkDetailActivity junkDetailActivity) {
        this.activity = junkDetailActivity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The size is read before markJunkCleaned runs, so the subtitle uses the value as it stood
        // when the animation ended.
        FileSize fileSize = new FileSize(JunkCleanPrefs.getLastCleanJunkSize());
        JunkCleanUtils2.markJunkCleaned();
        PromoteHelper.startPromotePage(this.activity, "JunkClean", this.activity.getString(R.string.clean), this.activity.getString(R.string.optimized), this.activity.getString(R.string.junk_done_sub_desc, new Object[]{fileSize.display}));
        this.activity.finish();
    }
}
