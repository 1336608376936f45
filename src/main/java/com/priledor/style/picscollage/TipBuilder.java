package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A guide tip: the content view in a coloured bubble whose arrow points at an anchor point. Built
 * with the setters, then shown on its own (show) or over a full-screen mask with a highlighted
 * view (build, then showHighlight). Arrow direction 0 puts the bubble above the anchor with the
 * arrow pointing down; 1 puts it below with the arrow pointing up.
 */
public class TipBuilder {
    private final Context context;
    private View contentView;
    private View anchorView;
    private int backgroundColor = 0xff333333;
    private int maskColor;
    private int arrowDirection = 1;
    private boolean showArrow = true;
    private int arrowWidth;
    private int arrowHeight;
    private int offset;
    private int sideMargin;
    private float alphaFrom = 1f;
    private float alphaTo = 1f;
    private boolean dismissOnTouchOutside = true;
    private boolean focusable = true;
    private boolean outsideTouchable = true;
    private PopupWindow popupWindow;

    /** Where the arrow points, in screen coordinates. */
    public int[] anchorLocation;
    /** When set, the arrow points at the anchor view's edge instead of anchorLocation. */
    public boolean attachedToAnchor;
    /**
     * The full-screen layer the tip is laid on when it shows over the screen: its background is
     * the mask (the mask colour, or a drawable the caller sets).
     */
    public final FrameLayout rootView;

    public TipBuilder(Context context) {
        this.context = context;
        rootView = new FrameLayout(context);
        arrowWidth = DisplayUtils2.dp(16);
        arrowHeight = DisplayUtils2.dp(8);
    }

    public TipBuilder setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public TipBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public TipBuilder setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public TipBuilder setArrowDirection(int direction) {
        this.arrowDirection = direction;
        return this;
    }

    public TipBuilder setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        return this;
    }

    public TipBuilder setArrowSize(int width, int height) {
        this.arrowWidth = width;
        this.arrowHeight = height;
        return this;
    }

    /** The gap between the anchor point and the arrow's tip. */
    public TipBuilder setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    /** The least gap between the bubble and the screen's sides, and the offset from the anchor. */
    public TipBuilder setMargins(int side, int offset) {
        this.sideMargin = side;
        this.offset = offset;
        return this;
    }

    public TipBuilder setAnimationAlpha(float from, float to) {
        this.alphaFrom = from;
        this.alphaTo = to;
        return this;
    }

    public TipBuilder setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        return this;
    }

    public TipBuilder setDismissOnTouchOutside(boolean dismiss) {
        this.dismissOnTouchOutside = dismiss;
        this.outsideTouchable = dismiss;
        return this;
    }

    public TipBuilder setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public TipBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        this.dismissOnTouchOutside = outsideTouchable;
        return this;
    }

    /** Ends the building; the tip shows on show or showHighlight. */
    public TipBuilder build() {
        return this;
    }

    /**
     * Shows the bubble pointing at the anchor: over the screen's mask when there is one (a mask
     * colour, or a background set on rootView), else alone.
     */
    public TipBuilder show() {
        if (maskColor != 0 || rootView.getBackground() != null) {
            return showOverScreen();
        }
        View bubble = createBubble();
        int[] position = bubblePosition(bubble);
        popupWindow = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(focusable);
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
        bubble.setAlpha(alphaFrom);
        popupWindow.showAtLocation(parentView(), Gravity.NO_GRAVITY, position[0], position[1]);
        bubble.animate().alpha(alphaTo).setDuration(300L).start();
        return this;
    }

    /**
     * Shows the mask over the whole screen with the given view laid on it at (x, y) and size
     * width x height, and the bubble pointing at the anchor.
     */
    public TipBuilder showHighlight(View highlightView, int x, int y, int width, int height) {
        FrameLayout.LayoutParams highlightParams = new FrameLayout.LayoutParams(width, height);
        highlightParams.leftMargin = x;
        highlightParams.topMargin = y;
        rootView.addView(highlightView, highlightParams);
        return showOverScreen();
    }

    private TipBuilder showOverScreen() {
        FrameLayout root = rootView;
        if (root.getBackground() == null) {
            root.setBackgroundColor(maskColor);
        }
        View bubble = createBubble();
        int[] position = bubblePosition(bubble);
        FrameLayout.LayoutParams bubbleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleParams.leftMargin = position[0];
        bubbleParams.topMargin = position[1];
        root.addView(bubble, bubbleParams);
        if (dismissOnTouchOutside) {
            root.setOnClickListener(v -> dismiss());
        }

        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(focusable);
        root.setAlpha(alphaFrom);
        popupWindow.showAtLocation(parentView(), Gravity.NO_GRAVITY, 0, 0);
        root.animate().alpha(alphaTo).setDuration(300L).start();
        return this;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    private View parentView() {
        if (anchorView != null) {
            return anchorView.getRootView();
        }
        return ((Activity) context).getWindow().getDecorView();
    }

    private int[] anchorPoint() {
        if (attachedToAnchor && anchorView != null) {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            location[0] += anchorView.getWidth() / 2;
            if (arrowDirection == 1) {
                location[1] += anchorView.getHeight();
            }
            return location;
        }
        return anchorLocation != null ? anchorLocation : new int[2];
    }

    private View createBubble() {
        LinearLayout bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(DisplayUtils2.dp(4));
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        contentView.setBackground(background);
        ArrowView arrow = new ArrowView(context);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowWidth, arrowHeight);
        arrowParams.gravity = Gravity.CENTER_HORIZONTAL;
        if (showArrow && arrowDirection == 1) {
            bubble.addView(arrow, arrowParams);
        }
        bubble.addView(contentView);
        if (showArrow && arrowDirection == 0) {
            bubble.addView(arrow, arrowParams);
        }
        return bubble;
    }

    /**
     * The bubble's top-left corner: centred on the anchor's x and kept on screen, above or below
     * the anchor by the arrow direction. The arrow moves along the bubble to stay on the anchor.
     */
    private int[] bubblePosition(View bubble) {
        int screenWidth = DisplayUtils2.getScreenWidth();
        bubble.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = bubble.getMeasuredWidth();
        int height = bubble.getMeasuredHeight();
        int[] anchor = anchorPoint();
        int left = Math.max(sideMargin, Math.min(anchor[0] - width / 2, screenWidth - width - sideMargin));
        int top = arrowDirection == 0 ? anchor[1] - offset - height : anchor[1] + offset;
        if (showArrow) {
            View arrow = ((ViewGroup) bubble).getChildAt(arrowDirection == 0 ? 1 : 0);
            arrow.setTranslationX(anchor[0] - (left + width / 2f));
        }
        return new int[]{left, top};
    }

    private final class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            path.reset();
            if (arrowDirection == 0) {
                path.moveTo(0, 0);
                path.lineTo(w, 0);
                path.lineTo(w / 2f, h);
            } else {
                path.moveTo(0, h);
                path.lineTo(w, h);
                path.lineTo(w / 2f, 0);
            }
            path.close();
            paint.setColor(backgroundColor);
            canvas.drawPath(path, paint);
        }
    }
}
