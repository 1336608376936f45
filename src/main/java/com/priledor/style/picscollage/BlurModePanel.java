/*
 * Lets the user pick no blur or one of two tilt-shift blurs and previews the choice on the image.
 * onEnter builds a three-option menu and lays a full-size BlurCoverView over the image, with this
 * panel as its listener. Tapping an option recolors the menu and switches the cover's mode. While
 * the cover shows, the preview filter is cleared; when it is dismissed, a new filter is built from
 * the cover's parameters for the current mode.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantavel.colorcam.widget.BlurCoverView;

/**
 * 模糊面板：无模糊及两种模糊模式
 */
public final class BlurModePanel extends BaseFeatureEditor implements BlurCoverView.BlurCoverListener {

    private BlurCoverView blurCover;
    private LinearLayout noneLayout;
    private TextView noneLabel;
    private ImageView noneIcon;
    private LinearLayout firstLayout;
    private TextView firstLabel;
    private ImageView firstIcon;
    private LinearLayout secondLayout;
    private TextView secondLabel;
    private ImageView secondIcon;

    /**
     * Resolved in onEnter before the first highlightMode call, which reads it.
     */
    private int accentColor;

    /**
     * Initial instances only; onCoverDismiss replaces the matching one with a fresh instance each
     * time, so earlier parameters are not carried over.
     */
    private TiltShiftGroupFilter firstFilter = new TiltShiftGroupFilter();
    private RotatableTiltShiftGroup secondFilter = new RotatableTiltShiftGroup();

    public BlurModePanel(Activity activity, Bundle extraParams) {
        super(activity, extraParams);
    }

    @Override
    public void onEnter(int mode) {
        super.onEnter(mode);

        zoomImageView.setZoomEnable(false);

        accentColor = ContextCompat.getColor(context, R.color.fo);

        View v = View.inflate(context, R.layout.lo, null);
        // One listener serves all three options; onApplyClick tells them apart by comparing the
        // clicked view with the stored layouts.
        View.OnClickListener filterClicker = this::onApplyClick;
        noneLayout = v.findViewById(R.id.in);
        noneLayout.setOnClickListener(filterClicker);
        noneLabel = v.findViewById(R.id.ie);
        noneIcon = v.findViewById(R.id.ii);
        firstLayout = v.findViewById(R.id.io);
        firstLayout.setOnClickListener(filterClicker);
        firstLabel = v.findViewById(R.id.if_rr1);
        firstIcon = v.findViewById(R.id.ij);
        secondLayout = v.findViewById(R.id.im);
        secondLayout.setOnClickListener(filterClicker);
        secondLabel = v.findViewById(R.id.id);
        secondIcon = v.findViewById(R.id.ih);

        // Starts with the no-blur option highlighted.
        highlightMode(0);
        menuContainer.addView(v);

        // MATCH_PARENT in both directions makes the cover span the whole overlay, and registering
        // this panel routes onCoverShow and onCoverDismiss back here.
        blurCover = new BlurCoverView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        blurCover.setApplyBlurEffectListener(this);
        overlayContainer.addView(blurCover, lp);
    }

    @Override
    protected void applyEdit() {
        // Stores the zoom view's rendered result in the edit state before the base class completes
        // the edit.
        getEditState().updateBitmap(zoomImageView.getResultBitmap(), false);
        super.applyEdit();
    }

    @Override
    public void onCoverDismiss() {
        // Mode 0 clears the filter, mode 2 builds a RotatableTiltShiftGroup from the linear cover
        // parameters, and mode 1 builds a TiltShiftGroupFilter from the radial ones; any other
        // mode leaves the current filter in place.
        if (blurCover.getCurrentMode() == 0) {
            zoomImageView.setFilter(null);
        } else if (blurCover.getCurrentMode() == 2) {
            // getImageBounds writes the image's on-screen bounds into canvasRect, and the cover
            // expresses its shape relative to them.
            RectF canvasRect = new RectF();
            zoomImageView.getImageBounds(canvasRect);
            secondFilter = new RotatableTiltShiftGroup();
            secondFilter.setParams(blurCover.getLinearCoverParams(canvasRect));
            zoomImageView.setFilter(secondFilter);
        } else if (blurCover.getCurrentMode() == 1) {
            RectF canvasRect = new RectF();
            zoomImageView.getImageBounds(canvasRect);

            firstFilter = new TiltShiftGroupFilter();
            firstFilter.setParams(blurCover.getRadialCoverParams(canvasRect));
            zoomImageView.setFilter(firstFilter);
        }
    }

    @Override
    public void onCoverShow() {
        // The image shows unfiltered under the cover; onCoverDismiss installs the new filter
        // afterwards.
        zoomImageView.setFilter(null);
    }

    private void onApplyClick(View view) {
        // The same numbers drive the highlight and the cover mode (0 none, 1 radial, 2 linear),
        // matching the branches in onCoverDismiss; any other view changes nothing.
        if (view == noneLayout) {
            highlightMode(0);
            blurCover.setCurrentMode(0);

        } else if (view == firstLayout) {
            highlightMode(1);
            blurCover.setCurrentMode(1);

        } else if (view == secondLayout) {
            highlightMode(2);
            blurCover.setCurrentMode(2);

        }
    }

    private void highlightMode(int mode) {
        // One option gets accentColor on its label and icon tint, and the other two go black; for
        // example, mode 1 colors only the first option. Values outside 0..2 leave every color
        // unchanged.
        switch (mode) {
            case 0:
                noneLabel.setTextColor(accentColor);
                DrawableCompat.setTint(noneIcon.getDrawable(), accentColor);
                firstLabel.setTextColor(Color.BLACK);
                DrawableCompat.setTint(firstIcon.getDrawable(), Color.BLACK);
                secondLabel.setTextColor(Color.BLACK);
                DrawableCompat.setTint(secondIcon.getDrawable(), Color.BLACK);
                break;
            case 1:
                noneLabel.setTextColor(Color.BLACK);
                DrawableCompat.setTint(noneIcon.getDrawable(), Color.BLACK);
                firstLabel.setTextColor(accentColor);
                DrawableCompat.setTint(firstIcon.getDrawable(), accentColor);
                secondLabel.setTextColor(Color.BLACK);
                DrawableCompat.setTint(secondIcon.getDrawable(), Color.BLACK);
                break;
            case 2:
                noneLabel.setTextColor(Color.BLACK);
                DrawableCompat.setTint(noneIcon.getDrawable(), Color.BLACK);
                firstLabel.setTextColor(Color.BLACK);
                DrawableCompat.setTint(firstIcon.getDrawable(), Color.BLACK);
                secondLabel.setTextColor(accentColor);
                DrawableCompat.setTint(secondIcon.getDrawable(), accentColor);
                break;
        }
    }

    @Override
    public void disableFilter() {
        zoomImageView.setFilterDisabled(true);
    }

    @Override
    public void enableFilter() {
        zoomImageView.setFilterDisabled(false);
    }

    @Override
    protected int getTitleRes() {
        return R.string.ahl;
    }
}
