package com.bravoria.lucky.lucky.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.priledor.style.picscollage.GameItem;
import com.priledor.style.picscollage.GameState;

/**
 * Draws the lucky game: the belt below the task banner, its boxes and bombs, and the claw's
 * target in the middle. The state is set by the game screen and cleared when it closes.
 */
public class GameScene extends View {
    public GameState state;
    public ItemDrawer drawer = new ItemDrawer();
    public OnClickListener listener;
    private int bannerHeight;
    private final RectF guidePosition = new RectF();

    public GameScene(Context context) {
        this(context, null);
    }

    public GameScene(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(GameState state) {
        this.state = state;
        invalidate();
    }

    /** The belt starts this far from the top, under the task banner. */
    public void setBannerHeight(int height) {
        bannerHeight = Math.max(0, height);
        invalidate();
    }

    private float itemSize() {
        return getWidth() / 6f;
    }

    private float beltY() {
        return bannerHeight + (getHeight() - bannerHeight) * 0.6f;
    }

    /** Where the claw drops, in screen coordinates: the guide points the player at it. */
    public RectF getGuidePosition() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        float size = itemSize();
        float left = location[0] + getWidth() / 2f - size / 2f;
        float top = location[1] + beltY() - size;
        guidePosition.set(left, top, left + size, top + size);
        return guidePosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == null || drawer == null) {
            return;
        }
        float size = itemSize();
        float belt = beltY();
        canvas.drawRect(0, belt, getWidth(), belt + size / 6f, drawer.beltPaint);
        for (GameItem item : state.items) {
            drawer.draw(canvas, item, item.x * getWidth(), belt, size);
        }
        canvas.drawRect(getWidth() / 2f - 2, bannerHeight, getWidth() / 2f + 2, belt - size, drawer.clawPaint);
    }

    /** Paints the items: a bomb dark and round, a box red or green, a large box golden and bigger. */
    public static final class ItemDrawer {
        final Paint beltPaint = paint(Color.DKGRAY);
        final Paint clawPaint = paint(Color.LTGRAY);
        private final Paint bombPaint = paint(Color.BLACK);
        private final Paint redPaint = paint(Color.RED);
        private final Paint greenPaint = paint(Color.GREEN);
        private final Paint goldenPaint = paint(0xFFFFC107);

        private static Paint paint(int color) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            return paint;
        }

        void draw(Canvas canvas, GameItem item, float centerX, float belt, float size) {
            if (item.hasFlag(GameItem.FLAG_CAUGHT)) {
                return;
            }
            if (item.type == GameItem.Type.BOMB) {
                canvas.drawCircle(centerX, belt - size / 2f, size / 2f, bombPaint);
                return;
            }
            float side = item.type == GameItem.Type.LARGE_BOX ? size : size * 0.75f;
            Paint paint = item.type == GameItem.Type.LARGE_BOX ? goldenPaint
                    : item.hasFlag(GameItem.FLAG_RED) ? redPaint : greenPaint;
            canvas.drawRect(centerX - side / 2f, belt - side, centerX + side / 2f, belt, paint);
        }
    }
}
