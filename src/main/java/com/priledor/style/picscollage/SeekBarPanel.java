/*
 * Base for panels driven by one seek bar placed in the menu area. onEnter inflates the bar and
 * turns each change and each release into a ratio of progress over maximum. These ratios go to
 * onSeekProgress and onSeekFinished, which do nothing unless a subclass overrides them.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lantavel.colorcam.widget.CustomSeekBar;

public abstract class SeekBarPanel extends BaseFeatureEditor {

    CustomSeekBar seekBar;

    SeekBarPanel(Activity activity, Bundle extraParams) {
        super(activity, extraParams);
    }

    @Override
    public void onEnter(int mode) {
        super.onEnter(mode);

        // seek bar
        View seekbar_container = View.inflate(context, R.layout.lv, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        menuContainer.addView(seekbar_container, lp);
        seekBar = seekbar_container.findViewById(R.id.b0s);

        seekBar.setOnProgressChangedListener(new CustomSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float offset) {
                // The ratio is read from the bar itself rather than the listener's arguments. The
                // float cast avoids integer division, so progress 30 of 100 gives 0.3 rather than
                // 0.
                onSeekProgress((float) seekBar.getProgress() / seekBar.getMax());
            }

            @Override
            public void onStopTrackingTouch(int progress, float offset) {
                onSeekFinished((float) seekBar.getProgress() / seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(int progress, float offset) {

            }
        });

    }

    protected void onSeekProgress(float progressRatio) {
    }

    protected void onSeekFinished(float progressRatio) {
    }


    /**
     * Final, so every subclass uses the same filter-disabled toggle on the zoom view.
     */
    @Override
    public final void disableFilter() {
        zoomImageView.setFilterDisabled(true);
    }

    @Override
    public final void enableFilter() {
        zoomImageView.setFilterDisabled(false);
    }

}
