/*
 * Builds an abstract notification-style row: it inflates one layout, stores its child views in
 * fields for subclasses, sets the app icon, paints the background opaque white with rounded
 * corners and fixes the container height. Only the icon-id and AttributeSet constructors run
 * initView; the plain Context constructor leaves every view field null. Subclasses rely on this
 * setup being finished before they touch the fields.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tormerio.feature.notificationorganizer.optimizedanimateditem.OptimizedAnimatedNotificationCollapseItemGroup;

public abstract class AnimatedNotificationItemView extends RelativeLayout {
    public LinearLayout iconLayout;
    public LinearLayout titleAndIconLayout;
    protected View rootView;
    protected View itemContainer;
    protected View titleView;
    protected View descriptionView;
    protected View titleTextView;
    protected LinearLayout titleAndDescriptionLayout;
    protected AppCompatImageView appIconImageView;

    public AnimatedNotificationItemView(Context context) {
        super(context);
    }

    /**
     * An iconId of 0 means "no icon chosen", and initView then shows
     * OptimizedAnimatedNotificationCollapseItemGroup.iconIds[0].
     */
    public AnimatedNotificationItemView(Context context, int iconId) {
        super(context);
        initView(context, iconId);
    }

    public AnimatedNotificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, 0);
    }

    private void initView(Context context, int iconId) {
        // Inflated with no parent and attached later by addView. The lookups below therefore
        // search only this inflated tree.
        rootView = View.inflate(context, AppResources3.LayoutRes.optimized_item_animation_notification, null);
        titleView = rootView.findViewById(AppResources3.ViewIds.title_notification_view);
        descriptionView = rootView.findViewById(AppResources3.ViewIds.description_notification_view);
        itemContainer = rootView.findViewById(AppResources3.ViewIds.notification_item_container);
        titleAndDescriptionLayout = (LinearLayout) rootView.findViewById(AppResources3.ViewIds.title_and_description_layout);
        titleTextView = rootView.findViewById(AppResources3.ViewIds.title_notification_text_view);
        iconLayout = (LinearLayout) rootView.findViewById(AppResources3.ViewIds.icon_notification_layout);
        titleAndIconLayout = (LinearLayout) rootView.findViewById(AppResources3.ViewIds.title_and_icon_layout);
        appIconImageView = (AppCompatImageView) rootView.findViewById(AppResources3.ViewIds.app_icon_imageview);
        // For example, iconId 0 shows iconIds[0], while any other id is used as given.
        appIconImageView.setImageResource(iconId == 0 ? OptimizedAnimatedNotificationCollapseItemGroup.iconIds[0] : iconId);
        // mutate() gives this view its own drawable state, so the color and radius set here do not
        // reach other views that share the same background resource. The cast requires the layout
        // root's background to be a GradientDrawable; any other type throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) rootView.getBackground().mutate();
        drawable.setColor(Color.argb(255, 255, 255, 255));
        drawable.setCornerRadius(getResources().getDimension(AppResources3.DimenRes.animated_notification_init_item_radius));
        addView(rootView);
        // The cast requires itemContainer's parent in the inflated layout to be a RelativeLayout.
        // The height is replaced with a pixel size from resources, and the params are set again so
        // the new height is applied.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) itemContainer.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(AppResources3.DimenRes.animated_notification_optimizer_animated_item_height);
        itemContainer.setLayoutParams(layoutParams);
    }
}
