package com.bridazo.test.module.junkclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A file that is deleted on screen: the dialogs open it (openFraction), then it shrinks away and
 * the listener is told that the deleting has finished. reset puts it back whole.
 */
public class FileDeletingIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /** How far the file's corner is folded open, set by the dialogs' icon animator. */
    public float openFraction;
    /** 1 while whole, falling to 0 as the file is deleted. */
    public float remainingFraction = 1.0f;
    ValueAnimator deletingAnimator;
    DeletingFinishListener listener;

    public FileDeletingIconView(Context context) {
        this(context, null);
    }

    public FileDeletingIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileDeletingIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setListener(DeletingFinishListener listener) {
        this.listener = listener;
    }

    /** Shrinks the file away, then tells the listener. */
    void startDeleting() {
        deletingAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        deletingAnimator.setDuration(400);
        deletingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                remainingFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        deletingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onDeletingFinished();
                }
            }
        });
        deletingAnimator.start();
    }

    public void reset() {
        if (deletingAnimator != null) {
            deletingAnimator.removeAllListeners();
            deletingAnimator.cancel();
            deletingAnimator = null;
        }
        openFraction = 0.0f;
        remainingFraction = 1.0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() * 0.6f * remainingFraction;
        float height = getHeight() * 0.75f * remainingFraction;
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        rect.set(left, top, left + width, top + height);
        canvas.drawRect(rect, paint);
        // The folded corner grows with openFraction.
        float fold = width * 0.5f * openFraction;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(rect.right - fold, rect.top, rect.right, rect.top + fold, paint);
        paint.setColor(Color.WHITE);
    }

    /** Told once the file has been deleted on screen. */
    public interface DeletingFinishListener {
        void onDeletingFinished();
    }
}
