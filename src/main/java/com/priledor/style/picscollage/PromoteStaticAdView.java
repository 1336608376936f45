/*
 * Entrance card that runs the PromoteCardView event sequence without animation. hide() stores a
 * pending step and reports onEntranceClicked at once. A later show() runs that step, which reports
 * onEntranceShown. release() sets a flag that makes hide() and the pending step return early, so a
 * released view reports no further events. The label container is the view itself.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PromoteStaticAdView extends LinearLayout implements PromoteCardView {

    private TextView titleView;
    private TextView subtitleView;
    private Runnable pendingTask;
    private EntranceListener entranceListener;

    private boolean cancelled;

    public PromoteStaticAdView(Context context) {
        super(context);

        inflate(context, AppResources.LayoutRes.promote_ad_pre_view_static, this);

        titleView = (TextView) findViewById(AppResources.ViewIds.promote_ad_label_title);
        subtitleView = (TextView) findViewById(AppResources.ViewIds.promote_ad_label_sub_tile);
    }

    @Override
    public View getEntranceView() {
        return this;
    }

    @Override
    public View getLabelTitleView() {
        return titleView;
    }

    @Override
    public View getLabelSubtitleView() {
        return subtitleView;
    }

    public View getLabelContainerView() {
        return this;
    }

    @Override
    public void setLabelTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setLabelSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
    }

    @Override
    public void setEntranceListener(EntranceListener listener) {
        this.entranceListener = listener;
    }

    @Override
    public void show() {
        // Runs the step stored by hide() at most once. Before any hide() call, this does nothing.
        if (pendingTask != null) {
            pendingTask.run();
            pendingTask = null;
        }
    }

    @Override
    public void hide() {
        if (cancelled) {
            return;
        }

        // Stored, not run: the shown event waits for show().
        pendingTask = new Runnable() {
            @Override
            public void run() {
                startEntranceAnimation();
            }
        };

        if (entranceListener != null) {
            entranceListener.onEntranceClicked();
        }
    }

    @Override
    public void startEntranceAnimation() {
        if (cancelled) {
            return;
        }

        // Clearing the step here also covers direct calls, so a later show() does not report
        // onEntranceShown a second time.
        pendingTask = null;

        if (entranceListener != null) {
            entranceListener.onEntranceShown();
        }
    }

    @Override
    public void release() {
        cancelled = true;
    }

}
