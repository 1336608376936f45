/*
 * Item decoration for the staggered game grid. onDraw can paint the surrounding GameListLayout's
 * background bitmap behind the card rows, and getItemOffsets gives MsgItemView cards horizontal
 * insets by column. The boolean constructor turns the background on or off, and the no-argument
 * form turns it on.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.game.GameListLayout;

public final class GameListDecoration extends RecyclerView.ItemDecoration {
    private boolean drawBackground;

    public GameListDecoration() {
        this(true);
    }

    public GameListDecoration(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    @Override public void onDraw(Canvas c, RecyclerView parent) {
        if (!drawBackground) {
            return;
        }
        // Requires the RecyclerView's parent to be a GameListLayout; a null bitmap skips drawing.
        GameListLayout gameListLayout = (GameListLayout) parent.getParent();
        Bitmap gameBg = gameListLayout.getGameBg();
        if (gameBg == null) {
            return;
        }

        int childCount = parent.getChildCount();
        int i = 0;
        int resultCount = childCount;
        for (; i < childCount; i++) {
            View nextView = parent.getChildAt(i);
            // Stops at the first visible MsgItemView. The bitmap is stretched from that card's top
            // to the last child's bottom, across the full screen width, and a null source rect
            // draws the whole bitmap.
            if (nextView instanceof MsgItemView) {// 第一个卡片Item
                // 背景
                final Rect src = null;
                // The pre-decrement turns the child count into the last child's index; for
                // example, 6 children give index 5.
                RectF rect = new RectF(0, nextView.getTop(), ScreenUtils.getScreenWidth(parent.getContext()), parent.getChildAt(--resultCount).getBottom());

                Paint p = new Paint();
                c.drawBitmap(gameBg, src, rect, p);

                break;
            }
        }
    }

    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
        int spanCount = layoutManager.getSpanCount();
        int itemIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();

        int padding = ScreenUtils.dpToPx(16);
        int margin = ScreenUtils.dpToPx(8);
        int leftMargin = 0;
        int rightMargin = 0;
        // Only cards get insets, and none of them vertical. Cards in the first and last columns
        // get 16 dp of outside padding, and cards in middle columns get 8 dp on both sides. In a
        // two-column grid, the left card gets 16 dp on its left and the right card 16 dp on its
        // right.
        if (view instanceof MsgItemView) {
            if (itemIndex == 0) {
                leftMargin = padding;
                rightMargin = 0;
            } else if (itemIndex == spanCount - 1) {
                leftMargin = 0;
                rightMargin = padding;
            } else {
                leftMargin = margin;
                rightMargin = margin;
            }
        }
        outRect.left = leftMargin;
        outRect.top = 0;
        outRect.right = rightMargin;
        outRect.bottom = 0;
    }
}
