/*
 * Draws a round menu: a dark outer circle, a white inner circle with one icon per entry around it,
 * and one CircularMenuView sub-menu per entry, of which only the current one normally shows.
 * setMenuData adds the sub-menus first and the icons after, and onMeasure, onLayout and
 * dispatchDraw rely on that order, so it must run before the first measure. Icon taps and drags
 * around the centre set rotateAngle, and updateRotation turns the current sub-menu and the
 * incoming neighbour by that angle. animateTo then snaps to 0 or ±180 and, after a full turn,
 * steps currentPosition and reports it.
 */
package com.tormerio.feature.assistivekey.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.priledor.style.picscollage.MenuModel;
import com.priledor.style.picscollage.CircularMenuView;
import com.priledor.style.picscollage.DrawableTintUtils;

import java.util.ArrayList;
import java.util.List;

public class AssistiveKeyMenuView extends ViewGroup implements View.OnClickListener {
    /**
     * One sub-menu per entry of menuItems, at the same index; these are also the first
     * menuItems.size() children.
     */
    public List<CircularMenuView> subMenuViews;
    public List<MenuModel> menuItems;
    /**
     * Index of the entry whose sub-menu is shown and whose icon is selected; animateTo's finishing
     * step changes it only after a non-zero turn.
     */
    public int currentPosition = 0;
    /** The icon a tap turns to, until its turn ends; -1 otherwise. */
    private int clickedPosition = -1;

    public int activeIndex = -1, pressedIndex = -1;

    private int centerX;
    private int centerY;
    private Paint innerCirclePaint;
    private Paint outerCirclePaint;
    private int innerRadius;
    private int outerRadius;

    private List<View> iconViews;
    private int itemSize;

    private OnMenuItemStatusListener itemStatusListener;

    /**
     * dragDistance sums the signed degrees turned since the last down; past 5 it makes the gesture
     * a drag rather than a tap.
     */
    private float downX, downY;
    private float lastX, lastY;
    private float dragDistance;

    private Paint dotPaint;
    private int dotSize;
    private RectF dotBounds = new RectF();
    /**
     * True when docked at the left edge: the centre sits at width - outerRadius and icons fill the
     * right half; false puts the centre at outerRadius and icons on the left half.
     */
    public boolean attachWindowLeft = false;

    /**
     * Inward shift of the icons from the inner circle's edge, recomputed in onMeasure.
     */
    private float itemOffset;
    private ValueAnimator rotateAnimator;

    /**
     * startAngle is where onLayout begins placing icons, in degrees clockwise from the top (0 top,
     * 180 bottom); rotateAngle is the live turn of the sub-menus, positive clockwise, reset to 0
     * on each down and at the end of each turn.
     */
    private double startAngle = 180, rotateAngle = 0;

    /**
     * Started by EntryAnimationStarter and cancelled on detach; this class never assigns it.
     */
    public ValueAnimator entryAnimator;

    /**
     * While true, dispatchTouchEvent swallows every event; ItemAnimationListener clears it when
     * its animation ends or is cancelled.
     */
    public boolean touchLocked = false;

    public AssistiveKeyMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 0, 0, 0);
        innerCirclePaint = new Paint();
        innerCirclePaint.setColor(Color.WHITE);
        innerCirclePaint.setAntiAlias(true);
        innerCirclePaint.setStyle(Paint.Style.FILL);
        outerCirclePaint = new Paint();
        outerCirclePaint.setAntiAlias(true);
        outerCirclePaint.setColor(Color.parseColor("#e3202020"));
        outerCirclePaint.setStyle(Paint.Style.FILL);
        dotPaint = new Paint();
        dotPaint.setColor(Color.RED);
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth;
        int desiredHeight;

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Exact sizes on both axes are taken as given; otherwise fall back to the suggested
        // minimum, or to a default width and twice that height, e.g. 432 x 864 on a 1080 x 1920
        // display.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            desiredWidth = widthSize;
            desiredHeight = heightSize;
        } else {
            desiredWidth = getSuggestedMinimumWidth();
            if (desiredWidth == 0) {
                desiredWidth = getDefaultWidth();
            }
            desiredHeight = getSuggestedMinimumHeight();
            if (desiredHeight == 0) {
                desiredHeight = getDefaultWidth() * 2;
            }
        }
        // Any non-zero size from the parent still wins, so an AT_MOST spec is filled completely
        // rather than treated as a limit.
        if (widthSize > 0 && heightSize > 0) {
            desiredWidth = widthSize;
            desiredHeight = heightSize;
        }
        setMeasuredDimension(desiredWidth, desiredHeight);

        // The height is the circle's diameter. At height 864: outerRadius 432, innerRadius
        // (int)(432 * .431521) = 186, itemSize 86, dotSize 17, itemOffset about 30.6.
        this.outerRadius = getMeasuredHeight() / 2;
        this.innerRadius = (int) (outerRadius * .431521f);
        // Docked left, the centre sits width - outerRadius from the left edge, which is x = 0 when
        // the width equals the radius, so only the right half of the circle lies inside the view.
        if (attachWindowLeft) {
            this.centerX = getMeasuredWidth() - outerRadius;
            this.centerY = outerRadius;
        } else {
            this.centerX = outerRadius;
            this.centerY = outerRadius;
        }

        int totalChildren = getChildCount();
        this.itemSize = (int) (innerRadius * 0.46730462f);
        dotSize = (int) (itemSize * 0.2f);
        for (int i = 0; i < totalChildren; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childWidthSpec;
                int childHeightSpec;
                // Children before the last menuItems.size() are the sub-menus and fill the whole
                // view; the rest are icons, measured as itemSize squares. menuItems must already
                // be set by setMenuData.
                if (i < totalChildren - menuItems.size()) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
                    childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
                } else {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
                    childHeightSpec = childWidthSpec;
                }
                child.measure(childWidthSpec, childHeightSpec);
            }
        }

        // Set after measuring so that layoutItem, which runs later in onLayout, sees the value for
        // the current size; a value from setPadding(float) is replaced here.
        itemOffset = innerRadius * 0.16427432f;
    }

    /**
     * Only stores the index; the children follow it at the next setMenuData or at the end of a
     * turn.
     */
    public void setCurrentPosition(int index) {
        this.currentPosition = index;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops animators that would otherwise keep updating this view's state after it has left
        // the window.
        cancelIfRunning(entryAnimator);
        cancelIfRunning(rotateAnimator);
    }

    private static void cancelIfRunning(Animator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override
    public void onClick(final View v) {
        // Tapping the icon that is already current does nothing.
        if (iconViews.get(currentPosition) == v) {
            return;
        } else {
            // Deselect every icon and find the tapped one's index; index stays 0 if v is not among
            // iconViews.
            int index = 0;
            for (int i = 0; i < iconViews.size(); i++) {
                iconViews.get(i).setSelected(false);
                if (iconViews.get(i) == v) {
                    index = i;
                }
            }

            v.setSelected(true);
            int theta = -180;
            // Previous neighbour, wrapping from the first icon to the last, turns +180; any other
            // icon turns -180, and the turn ends on the tapped icon. The sign is mirrored when
            // docked right.
            if (currentPosition - index == 1 || (currentPosition - index) == -(iconViews.size() - 1)) {
                theta = 180;
            } else {
                theta = -180;
            }
            // Recorded so updateRotation turns this entry's sub-menu in and the end of the turn
            // jumps straight to it, even when it is not adjacent.
            clickedPosition = index;
            animateTo(!attachWindowLeft ? theta * -1 : theta);
            if (itemStatusListener != null) {
                ((Integer) v.getTag()).intValue();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Both circles are drawn before the children so the sub-menus and icons sit on top; the
        // red dots come after so they cover the icons.
        canvas.drawCircle(centerX, centerY, outerRadius, outerCirclePaint);
        canvas.drawCircle(centerX, centerY, innerRadius, innerCirclePaint);
        super.dispatchDraw(canvas);
        int size = menuItems.size();
        for (int i = 0; i < size; i++) {
            MenuModel menuModel = menuItems.get(i);
            // Entries flagged expanded get a dotSize dot in the top-right corner of their icon;
            // iconViews.get(i) relies on icons and menuItems sharing indices.
            if (menuModel.expanded) {
                View view = iconViews.get(i);
                dotBounds.set(view.getRight() - dotSize, view.getTop(), view.getRight(), view.getTop() + dotSize);
                canvas.drawOval(dotBounds, dotPaint);
            }
        }
    }

    /**
     * Called by ItemAnimationListener when its animation ends.
     */
    public interface OnAnimationEndListener {
        void onFinished();
    }

    public void setOnMenuItemStatusListener(OnMenuItemStatusListener onMenuItemStatusListener) {
        this.itemStatusListener = onMenuItemStatusListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The icons share half a turn: with 3 entries each gets 60 degrees and placement starts
        // half a step in, so docked right (startAngle 180) they sit at 210, 270 and 330, and
        // docked left at 30, 90 and 150.
        double degreePerState = 360f / (menuItems.size() * 2);
        double initialAngle = startAngle + (degreePerState / 2);

        int i;
        // The first menuItems.size() children are the sub-menus; each is laid out over the whole
        // view.
        for (i = 0; i < menuItems.size(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE) {
                view.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            }
        }

        // Docked left the icons take the angles in list order, docked right in reverse order, so
        // the sequence around the circle is mirrored with the side.
        if (attachWindowLeft) {
            for (i = menuItems.size(); i < getChildCount(); i++) {
                View child = this.getChildAt(i);
                initialAngle %= 360;
                layoutItem(initialAngle, child);
                initialAngle += degreePerState;
            }
        } else {
            for (i = getChildCount() - 1; i >= menuItems.size(); i--) {
                View child = this.getChildAt(i);
                initialAngle %= 360;
                layoutItem(initialAngle, child);
                initialAngle += degreePerState;
            }
        }
    }

    private void layoutItem(double startAngle, View view) {
        // The icon centre sits on a circle of radius innerRadius - itemSize/2 - itemOffset; sin
        // gives the x offset and -cos the y offset, so 0 degrees is straight up and angles run
        // clockwise. With the numbers from onMeasure that radius is 186 - 43 - 30.6, about 112
        // pixels.
        int childLeft = (int) (centerX - itemSize / 2f + (int) Math.round(((innerRadius - itemSize / 2) - itemOffset) * Math.sin(Math.toRadians(startAngle))));
        int childTop = (int) (centerY - itemSize / 2f - (int) Math.round(((innerRadius - itemSize / 2) - itemOffset) * Math.cos(Math.toRadians(startAngle))));
        view.layout(childLeft, childTop, childLeft + itemSize, childTop + itemSize);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once a drag has turned more than 5 degrees, further moves are taken from the children,
        // so a drag that starts on an icon is not also taken as a tap.
        if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(dragDistance) > 5F) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming every event keeps MOVE and UP coming to this view even when the down landed on
        // no child.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning without calling super keeps the event from the children as well.
        if (touchLocked) {
            return true;
        }
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = touchX;
                downX = touchX;
                lastY = touchY;
                downY = touchY;
                dragDistance = 0;
                rotateAngle = 0;
                // A down during a snap only clears the flag and is consumed, so it cannot tap an
                // icon; the running animator is not stopped and keeps setting rotateAngle.
                if (isAnimating) {
                    isAnimating = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // getAngle grows downward on both sides of the centre, so on the right half
                // (quadrants 1 and 4) a downward move is clockwise and the difference is added as
                // is, while on the left half it is negated. The quadrant comes from the current
                // point only.
                int quadrant1 = getQuadrant(touchX, touchY);
                float angle1 = getAngle(lastX, lastY);
                float angle2 = getAngle(touchX, touchY);

                if (quadrant1 == 1 || quadrant1 == 4) {
                    float distance = (angle2 - angle1);
                    rotateAngle += distance;
                    dragDistance += distance;
                } else {
                    float distance = (angle1 - angle2);
                    rotateAngle += distance;
                    dragDistance += distance;
                }
                updateRotation();
                lastX = touchX;
                lastY = touchY;
                break;
            case MotionEvent.ACTION_UP:
                // The snap is chosen from the vertical angles of the down and up points, not from
                // the summed drag: down at -10 degrees and up at 25 gives 35, more than 30, so the
                // menu turns -180 (180 when docked left), which steps back to the previous entry.
                float startAngle = getAngle(downX, downY);
                float endAngle = getAngle(touchX, touchY);
                int moveAngle = 0;
                if (endAngle - startAngle > 30) {
                    moveAngle = -180;
                    animateTo(attachWindowLeft ? moveAngle * -1 : moveAngle);
                    return true;
                } else if (endAngle - startAngle < -30) {
                    moveAngle = 180;
                    animateTo(attachWindowLeft ? moveAngle * -1 : moveAngle);
                    return true;
                } else {
                    // Under 30 degrees the menu springs back to 0; the up is then consumed only
                    // for a real drag, so a tap still reaches the icon's click listener.
                    animateTo(0);
                    if (Math.abs(dragDistance) > 5F) {
                        return true;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Applies rotateAngle to the current sub-menu and to the one coming in, which is the previous
     * or next entry depending on the sign of the turn, hides the others, and asks each sub-menu to
     * lay out again so the angle takes effect.
     */
    private void updateRotation() {
        subMenuViews.get(currentPosition).setRotateAngle(rotateAngle);
        // With two entries the other one is the incoming one whatever the direction.
        if (subMenuViews.size() == 2) {
            int afterPos = 1;
            if (currentPosition == 0) {
                afterPos = 1;
            } else {
                afterPos = 0;
            }
            CircularMenuView afterMenu = subMenuViews.get(afterPos);
            afterMenu.setRotateAngle(rotateAngle);
            afterMenu.setVisibility(View.VISIBLE);
        } else {
            // Neighbours with wrap-around: with 4 entries and currentPosition 0, after is 1 and
            // before is 4 - 1 = 3; at currentPosition 2 they are 3 and 1.
            int afterPos = currentPosition + 1 == menuItems.size() ? 0 : currentPosition + 1;
            int beforePos = (currentPosition - 1 < 0 ? menuItems.size() : currentPosition) - 1;

            // Docked right the turn directions are mirrored, so the neighbours swap roles.
            if (!attachWindowLeft) {
                int temp = afterPos;
                afterPos = beforePos;
                beforePos = temp;
            }
            // A tapped icon turns in on the side the rotation brings in.
            if (clickedPosition >= 0) {
                if (rotateAngle > 0) {
                    beforePos = clickedPosition;
                } else {
                    afterPos = clickedPosition;
                }
            }

            CircularMenuView afterMenu = subMenuViews.get(afterPos);
            CircularMenuView beforeMenu = subMenuViews.get(beforePos);
            // A clockwise turn brings in beforeMenu, a counter-clockwise one afterMenu; at exactly
            // 0 both neighbours are hidden and only the current sub-menu stays.
            if (rotateAngle > 0) {
                beforeMenu.setRotateAngle(rotateAngle);
                beforeMenu.setVisibility(View.VISIBLE);
                afterMenu.setVisibility(View.GONE);
            } else if (rotateAngle < 0) {
                afterMenu.setRotateAngle(rotateAngle);
                afterMenu.setVisibility(View.VISIBLE);
                beforeMenu.setVisibility(View.GONE);
            } else {
                afterMenu.setVisibility(View.GONE);
                beforeMenu.setVisibility(View.GONE);
            }

            // With more than three entries some sub-menus are neither current nor a neighbour, so
            // those are hidden here.
            if (subMenuViews.size() > 3) {
                for (int i = 0; i < subMenuViews.size(); i++) {
                    if (i != currentPosition && i != afterPos && i != beforePos) {
                        subMenuViews.get(i).setVisibility(View.GONE);
                    }
                }
            }
        }

        for (CircularMenuView menuView : subMenuViews) {
            menuView.requestLayout();
        }
    }

    /**
     * Returns the angle in degrees, from -90 to 90, between the horizontal through the centre and
     * the line to the point, positive below the centre; left and right are not told apart, e.g. a
     * point 10 px below the centre at distance 20 gives 30 on either side.
     */
    private float getAngle(float touchX, float touchY) {
        double tran_x = touchX - centerX;
        double tran_y = touchY - centerY;
        double hypot = Math.hypot(tran_x, tran_y);
        return (float) (Math.asin(tran_y / hypot) * 180 / Math.PI);
    }

    /**
     * Numbers the quarters counter-clockwise from the upper right as seen on screen: 1 upper
     * right, 2 upper left, 3 lower left, 4 lower right; points on an axis go to the right or lower
     * quarter.
     */
    private int getQuadrant(float touchX, float touchY) {
        int tran_x = (int) (touchX - centerX);
        int tran_y = (int) (touchY - centerY);
        int offset = 0;
        if (tran_x >= 0) {
            if (tran_y >= 0) {
                offset = 4;
            } else {
                offset = 1;
            }
        } else {
            if (tran_y >= 0) {
                offset = 3;
            } else {
                offset = 2;
            }
        }
        return offset;
    }

    /**
     * Rebuilds all children from the given list, which is kept as passed: first one sub-menu per
     * entry, with only currentPosition's shown at offset 0 and the rest parked at 180, half a turn
     * away, then one icon per entry in the same order, which onMeasure, onLayout and dispatchDraw
     * count on.
     */
    public void setMenuData(List<MenuModel> menu) {
        this.menuItems = menu;
        iconViews = new ArrayList<View>();
        subMenuViews = new ArrayList<>();
        removeAllViews();
        CircularMenuView subMenuView = null;
        for (int i = 0; i < menuItems.size(); i++) {
            subMenuView = new CircularMenuView(getContext());
            subMenuView.setMenuModelList(menuItems.get(i).items);
            subMenuView.setStartOffsetAngle(i == currentPosition ? 0 : 180);
            subMenuView.setVisibility(currentPosition == i ? View.VISIBLE : View.GONE);
            subMenuView.setAttachWindowLeft(attachWindowLeft);
            addView(subMenuView);
            subMenuViews.add(subMenuView);
        }

        for (int i = 0; i < menuItems.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            StateListDrawable drawable = new StateListDrawable();
            // Each icon shows the entry's drawable tinted blue when selected and light grey
            // otherwise; its tag holds its index.
            drawable.addState(new int[] { android.R.attr.state_selected }, DrawableTintUtils.getTintedDrawable(menuItems.get(i).selectedIndex, 0xFF489DFF));
            drawable.addState(new int[] {}, DrawableTintUtils.getTintedDrawable(menuItems.get(i).selectedIndex, 0xFFE1E1E1));
            imageView.setImageDrawable(drawable);
            imageView.setTag(i);
            imageView.setSelected(i == currentPosition);
            imageView.setOnClickListener(this);
            addView(imageView);
            iconViews.add(imageView);
        }
    }

    /**
     * Moves the icon layout's start to the top when docked left or the bottom when docked right
     * and passes the side to every sub-menu; setMenuData must have run first, since subMenuViews
     * is walked here. No new layout is requested.
     */
    public void setAttachWindowLeft(boolean center) {
        attachWindowLeft = center;
        if (attachWindowLeft) {
            startAngle = 0;
        } else {
            startAngle = 180;
        }

        for (CircularMenuView menuView : subMenuViews) {
            menuView.setAttachWindowLeft(attachWindowLeft);
        }
    }

    /**
     * onMeasure recomputes itemOffset, so a value set here holds only until the next measure.
     */
    public void setPadding(float itemPadding) {
        itemOffset = itemPadding;
    }

    /**
     * Two fifths of the display's shorter side, e.g. 432 on a 1080 x 1920 display.
     */
    private int getDefaultWidth() {
        WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return (int) (2 * Math.min(outMetrics.widthPixels, outMetrics.heightPixels) / 5f);
    }

    /**
     * True from animateTo until the animation ends or is cancelled, or until the next touch down
     * clears it.
     */
    private boolean isAnimating;

    /**
     * Animates rotateAngle from its current value to target over 200 ms, calling updateRotation
     * each frame. A target of 0 springs back without changing the entry; ±180 steps
     * currentPosition by one, or to clickedPosition if a tap started the turn.
     */
    private void animateTo(final float target) {
        isAnimating = true;
        rotateAnimator = ValueAnimator.ofFloat((float) rotateAngle, target).setDuration(200);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                rotateAngle = currentValue;
                updateRotation();
            }
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel too; this flag keeps the
            // finishing step from running twice.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
                isAnimating = false;
                rotateAngle = 0;
                // Same finishing step as a normal end, so a turn cancelled on detach still lands
                // on its target entry.
                if (target != 0) {
                    if (attachWindowLeft) {
                        // Docked left a positive target steps back and a negative one forward;
                        // docked right it is the other way round, matching the mirrored targets
                        // sent by dispatchTouchEvent and onClick.
                        currentPosition = target > 0 ? currentPosition - 1 : currentPosition + 1;
                    } else {
                        currentPosition = target > 0 ? currentPosition + 1 : currentPosition - 1;
                    }

                    // Wrap around: with 3 entries, -1 becomes 2 and 3 becomes 0.
                    if (currentPosition < 0) {
                        currentPosition = menuItems.size() - 1;
                    } else if (currentPosition > menuItems.size() - 1) {
                        currentPosition = 0;
                    }
                    // A tap jumps straight to the tapped entry, overriding the single step, then
                    // clears the marker.
                    if (clickedPosition >= 0) {
                        currentPosition = clickedPosition;
                        clickedPosition = -1;
                    }
                    // Back to the resting state: the new current sub-menu shown at offset 0, all
                    // others hidden and parked at 180, none turned.
                    for (int i = 0; i < subMenuViews.size(); i++) {
                        CircularMenuView subMenuView = subMenuViews.get(i);
                        subMenuView.setVisibility(i == currentPosition ? View.VISIBLE : View.GONE);
                        subMenuView.setStartOffsetAngle(i == currentPosition ? 0 : 180);
                        subMenuView.setRotateAngle(0);
                        subMenuView.requestLayout();
                    }
                    for (int i = 0; i < iconViews.size(); i++) {
                        iconViews.get(i).setSelected(i == currentPosition);
                    }

                    if (itemStatusListener != null) {
                        itemStatusListener.onItemSelected(currentPosition);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (cancelled) {
                    return;
                }
                isAnimating = false;
                rotateAngle = 0;
                if (target != 0) {
                    if (attachWindowLeft) {
                        currentPosition = target > 0 ? currentPosition - 1 : currentPosition + 1;
                    } else {
                        currentPosition = target > 0 ? currentPosition + 1 : currentPosition - 1;
                    }
                    if (currentPosition < 0) {
                        currentPosition = menuItems.size() - 1;
                    } else if (currentPosition > menuItems.size() - 1) {
                        currentPosition = 0;
                    }
                    if (clickedPosition >= 0) {
                        currentPosition = clickedPosition;
                        clickedPosition = -1;
                    }
                    for (int i = 0; i < subMenuViews.size(); i++) {
                        CircularMenuView subMenuView = subMenuViews.get(i);
                        subMenuView.setVisibility(i == currentPosition ? View.VISIBLE : View.GONE);
                        subMenuView.setStartOffsetAngle(i == currentPosition ? 0 : 180);
                        subMenuView.setRotateAngle(0);
                        subMenuView.requestLayout();
                    }
                    for (int i = 0; i < iconViews.size(); i++) {
                        iconViews.get(i).setSelected(i == currentPosition);
                    }
                    // The listener hears only about non-zero turns, with the final index.
                    if (itemStatusListener != null) {
                        itemStatusListener.onItemSelected(currentPosition);
                    }
                }
            }
        });
        rotateAnimator.start();
    }

    /**
     * Receives the index of the entry that became current after a turn.
     */
    public interface OnMenuItemStatusListener {
        void onItemSelected(int index);
    }
}
