/*
 * Replaces the activity's toolbar title with a custom single-line white TextView, installs the
 * toolbar as the support action bar and enables the up button. The title is inset 16dp from the
 * start edge, on the other side for right-to-left layouts.
 */
package com.priledor.style.picscollage;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class ToolbarStyler {
    public static void applyToolbarTitle(BaseActivity3 activity, String title, Typeface typeface) {
        View toolbarMain = activity.findViewById(GameRes.ViewIds.action_bar);
        assert toolbarMain != null;
        // Returns without changes when the view is missing or not a Toolbar, since instanceof is
        // false for null.
        if (!(toolbarMain instanceof Toolbar)) {
            return;
        }
        Toolbar mainToolbar = (Toolbar) toolbarMain;
        assert mainToolbar != null;
        // The built-in title is blanked so that only the added TextView shows text.
        mainToolbar.setTitle("");
        TextView mainTitle = new TextView(activity);
        // The setTextAppearance(int) overload exists from API 23; older versions need the Context
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mainTitle.setTextAppearance(GameRes.StyleRes.ToolbarTextStyle);
        } else {
            mainTitle.setTextAppearance(AppContext.getContext(), GameRes.StyleRes.ToolbarTextStyle);
        }
        mainTitle.setTextColor(Color.WHITE);
        mainTitle.setTextSize(20.0f);
        // The semibold custom font is the default; a non-null typeface from the caller replaces it
        // below.
        mainTitle.setTypeface(FontCache.getTypeface(FontCache.FontType.CUSTOM_FONT_SEMIBOLD));
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams((byte) 0);
        boolean isRTL = ScreenUtils.isRtl();
        int dp16 = ScreenUtils.dpToPx(16.0f);
        // Left-to-right puts the 16dp margin on the left and right-to-left puts it on the right;
        // at a density of 3, dp16 is 48 px.
        layoutParams.setMargins(isRTL ? 0 : dp16, 0, isRTL ? dp16 : 0, 0);
        mainTitle.setLayoutParams(layoutParams);
        mainTitle.setTextColor(Color.WHITE);
        mainTitle.setText(title);
        mainTitle.setMaxLines(1);
        if (typeface != null) {
            mainTitle.setTypeface(typeface);
        }
        mainToolbar.addView(mainTitle);
        mainToolbar.setBackgroundColor(Color.TRANSPARENT);
        activity.setSupportActionBar(mainToolbar);
        // setElevation exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarMain.setElevation((float) activity.getResources().getDimensionPixelSize(GameRes.DimenRes.tool_bar_elevation));
        }
        // These calls work on the action bar that setSupportActionBar has just installed, which is
        // the toolbar itself.
        activity.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
    }
}
