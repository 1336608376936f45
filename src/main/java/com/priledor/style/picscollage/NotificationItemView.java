/*
 * Builds a notification-like row by inflating a layout, keeping references to its title,
 * description, container and icon views, and giving the container a white rounded background. The
 * constructors differ only in the icon: the one taking an id uses it, while the inflation
 * constructors pass 0, which selects the first entry of AnimatedNotificationGroup.APP_ICONS.
 * Subclasses can call randomizeTextWidths after construction to shrink the title and description
 * bars by random fractions.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tormerio.feature.notificationorganizer.views.AnimatedNotificationGroup;

public abstract class NotificationItemView extends RelativeLayout {    protected View rootView;    protected View itemContainer;
    protected View titleView;
    protected View descriptionView;
    protected LinearLayout titleAndDescriptionLayout;
    protected AppCompatImageView appIconView;

    public NotificationItemView(Context context, int appIconResId) {
        super(context);
        initViews(context, appIconResId);
    }

    public NotificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, 0);
    }

    public NotificationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, 0);
    }

    private void initViews(Context context, int appIconResId) {

        // Inflated without a parent so that addView at the end attaches it to this layout.
        rootView = View.inflate(context, AppResources3.LayoutRes.item_animation_notification, null);
        titleView = rootView.findViewById(AppResources3.ViewIds.title_notification_view);
        descriptionView = rootView.findViewById(AppResources3.ViewIds.description_notification_view);
        itemContainer = rootView.findViewById(AppResources3.ViewIds.notification_item_container);
		titleAndDescriptionLayout = (LinearLayout) rootView.findViewById(AppResources3.ViewIds.title_and_description_layout);
        appIconView = (AppCompatImageView) rootView.findViewById(AppResources3.ViewIds.app_icon_imageview);
        appIconView.setImageResource(appIconResId == 0 ? AnimatedNotificationGroup.APP_ICONS[0] : appIconResId);
		// mutate gives this view its own copy of the background drawable, so the color and radius
		// set here do not spread to other views sharing the same drawable resource.
		GradientDrawable round = (GradientDrawable) itemContainer.getBackground().mutate();
        round.setColor(Color.argb(255, 255, 255, 255));
        round.setCornerRadius(getResources().getDimension(AppResources3.DimenRes.animated_notification_init_item_radius));
        addView(rootView);
    }

    protected final void randomizeTextWidths() {
        // Randomize the width of title and description views
        float minTitleWidthPercentage = 0.5f;
        float minDescriptionWidthPercentage = 0.3f;
        float maxWidthPercentageIncrement = 0.4f;

        // Math.random returns values in [0, 1), so the title fraction falls in [0.5, 0.9) and the
        // description fraction in [0.3, 0.7); for example a random 0.5 gives a title fraction of
        // 0.7.
        float titleWidthPercentage = (float) (minTitleWidthPercentage + Math.random() * maxWidthPercentageIncrement);
        float descriptionWidthPercentage = (float) (minDescriptionWidthPercentage + Math.random() * maxWidthPercentageIncrement);

        ViewGroup.LayoutParams params = titleView.getLayoutParams();
        // Scales the inflated width in place with int truncation, so a 200 px title at 0.7 becomes
        // 140 px, and a second call would shrink it again.
        params.width *= titleWidthPercentage;

        params = descriptionView.getLayoutParams();
        params.width *= descriptionWidthPercentage;

        // Makes the changed layout params take effect on the next layout pass.
        requestLayout();
    }
}
