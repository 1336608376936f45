/*
 * Lays out up to four category tiles in a two-by-two grid inside a RelativeLayout, rebuilt on each
 * bind from the GameCategory list in the item's data. Each tile is a new CategoryItemView, sized
 * to half the usable screen width and placed by explicit left and top margins.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link GameItemView} subclass used to display best categories item in Game.
 */
public final class BestCategoriesItemView extends GameItemView {

    private RelativeLayout contentLayout;
    private List<GameCategory> categories;
    private final int maxShown = 4;

    public BestCategoriesItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.best_categories_item_view, this);

        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindItem() {
        if (null == item || null == item.data) {
            return;
        }

        // Old tiles are removed first so a rebind does not stack new tiles over the previous ones.
        contentLayout.removeAllViews();
        categories = (ArrayList<GameCategory>) item.data;
        // Categories past the fourth are dropped; a list of two fills only the top row.
        int size = categories.size() <= maxShown? categories.size() : maxShown;
        // Example: on a 1080 px wide screen where 60 dp is 180 px, each tile is (1080 - 180) / 2 =
        // 450 px wide.
        int itemWidth = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dpToPx(60.0F)) / 2;
        int leftMargin, topMargin;

        for (int i = 0; i < size; i++) {
            GameCategory category = categories.get(i);
            CategoryItemView itemView = new CategoryItemView(getContext());
            itemView.setData(category);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            leftMargin = 0;
            topMargin = 0;
            switch (i) {
                case 1:
                    // Right column: the tile's right edge sits 48 dp from the screen's right edge;
                    // with the numbers above that is 1080 - 144 - 450 = 486 px.
                    leftMargin = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dpToPx(48.0F) - itemWidth;
                    break;
                case 2:
                    // The bottom row starts 176 dp down; index 0 keeps both margins at 0 and sits
                    // top left.
                    topMargin = ScreenUtils.dpToPx(176.0F);
                    break;
                case 3:
                    leftMargin = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dpToPx(48.0F) - itemWidth;
                    topMargin = ScreenUtils.dpToPx(176.0F);
                    break;
            }
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            contentLayout.addView(itemView, params);
        }

    }

}
