/*
 * A RecyclerView that can ignore touches and scale horizontal flings. When touchable is false,
 * both touch methods return true without calling super, so the list swallows gestures and its
 * children never receive them.
 */
package com.bridazo.test.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchableRecycleView extends RecyclerView {
    private boolean touchable = true;
    private float flingScale = 1.0f;

    public TouchableRecycleView(Context context) {
        super(context);
    }

    public TouchableRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setFlingScale(float flingScale) {
        this.flingScale = flingScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // When not touchable, the event is reported as handled but nothing scrolls.
        return !touchable || super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return !touchable || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Only the horizontal velocity is scaled, and the cast truncates: a scale of 0.5 turns
        // 4001 into 2000.
        return super.fling((int) (velocityX * flingScale), velocityY);
    }
}
