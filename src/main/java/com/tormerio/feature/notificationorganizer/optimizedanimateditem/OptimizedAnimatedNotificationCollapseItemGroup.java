/*
 * Linear layout of collapse items that adds one OrganizerCollapseItem per entry of iconIds in
 * every constructor. The header item also uses iconIds: it reads the array length for its
 * intercepted count and indexes it for each icon it shows. Adding or removing an entry therefore
 * changes both views.
 */
package com.tormerio.feature.notificationorganizer.optimizedanimateditem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.OrganizerCollapseItem;

public class OptimizedAnimatedNotificationCollapseItemGroup extends LinearLayout
{
    public static final int[] iconIds = new int[] { AppResources3.DrawableRes.ic_small_image, AppResources3.DrawableRes.ic_small_game, AppResources3.DrawableRes.ic_small_setting };

    public OptimizedAnimatedNotificationCollapseItemGroup(Context context)
    {
        super(context);

        addIcons();
    }

    public OptimizedAnimatedNotificationCollapseItemGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        addIcons();
    }

    public OptimizedAnimatedNotificationCollapseItemGroup(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        addIcons();
    }

    private void addIcons()
    {
        int padding = getResources().getDimensionPixelSize(AppResources3.DimenRes.animated_notification_optimizer_animated_item_left_and_right);
        int paddingBottom = getResources().getDimensionPixelSize(AppResources3.DimenRes.animated_notification_animated_item_margin_bottom);

        // One LayoutParams instance, full width with side and bottom margins, is passed to every
        // child.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, 0, padding, paddingBottom);

        for (int i = 0; i < iconIds.length; i++)
        {
            OrganizerCollapseItem item = new OrganizerCollapseItem(getContext(), iconIds[i]);
            // Inserting at index i keeps the children in the same order as iconIds.
            addView(item, i, params);
        }
    }
}
