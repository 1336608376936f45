/*
 * Runs the four-tip guide that appears after the assistive menu is dismissed. onDismissed()
 * inflates the steps layout into the manager's mask, adds the mask to the window and hides the
 * menu overlay. Each click on the next button reads manager.guideStep, swaps the icon, tip and
 * description to the next tip, moves the content box by changing its percent margins, and advances
 * the step. The last click ends the guide, stores that it was shown, restores the overlay and
 * removes the mask.
 */
package com.priledor.style.picscollage;

import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class GuideStepsCallback implements AssistiveKeyMenu.DismissCallback {
    /**
     * Holds the shared guide state: guideStep, maskLayout, guideView, ballView and showGuide are
     * read and changed on this manager.
     */
    final AssistiveKeyManager manager;

    public GuideStepsCallback(AssistiveKeyManager manager) {
        this.manager = manager;
    }

    /**
     * Expects manager.maskLayout and manager.guideView to be non-null when called, since both are
     * used without checks.
     */
    @Override
    public final void onDismissed() {
        final RelativeLayout guideLayout = (RelativeLayout) View.inflate(
                new android.support.v7.view.ContextThemeWrapper(AppContext.getContext(), AppResources.StyleRes.AppCompatTheme),
                AppResources.LayoutRes.assistive_guide_steps_layout,
                null);
        manager.maskLayout.addView(guideLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManagerUtil.addViewSafely(manager.windowManager, manager.maskLayout,
                WindowParamsFactory.createFullscreenParams());
        final ImageView icon = (ImageView) guideLayout.findViewById(AppResources.IdRes.iv_guide);
        final TextView tip = (TextView) guideLayout.findViewById(AppResources.IdRes.tv_tip);
        final TextView desc = (TextView) guideLayout.findViewById(AppResources.IdRes.tv_desc);
        // With system style and close_button variation "2", each step uses the system-style
        // images; otherwise it uses the default ones.
        if (AssistiveKeyManager.systemStyle
                && TextUtils.equals(AutopilotFacade.getStringVariation("topic-1539150051383-735", "close_button", "1"), "2")) {
            icon.setBackgroundResource(AppResources.DrawableRes.assistive_guide_mirror_system_style);
        }
        final View content = guideLayout.findViewById(AppResources.IdRes.ll_content);
        // The percent layout info is fetched once; the click handler edits its fields in place,
        // and requestLayout() makes the PercentRelativeLayout apply them.
        final
        PercentLayoutHelper.PercentLayoutInfo layoutInfo =
                ((PercentRelativeLayout.LayoutParams) content.getLayoutParams()).getPercentLayoutInfo();
        final TextView next = (TextView) guideLayout.findViewById(AppResources.IdRes.tv_next);
        next.setBackgroundDrawable(DrawableUtils.createColorResDrawable(AppResources.ColorRes.blue_action_bar_bg));
        // The menu overlay stays invisible while the tips are up and is made visible again on the
        // final click.
        manager.guideView.overlayView.setVisibility(View.INVISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Each case shows the following tip: a click in step 1 shows tip 2 of 4, a click
                // in step 3 shows tip 4 and relabels the button, and a click in step 4 closes the
                // guide.
                switch (manager.guideStep) {
                    case 1:
                        if (AssistiveKeyManager.systemStyle
                                && TextUtils.equals(AutopilotFacade.getStringVariation("topic-1539150051383-735", "close_button", "1"), "2")) {
                            icon.setBackgroundResource(AppResources.DrawableRes.assistive_guide_screenshot_system_style);
                        } else {
                            icon.setBackgroundResource(AppResources.DrawableRes.assistive_guide_screenshot);
                        }
                        tip.setText("Tips 2/4");
                        String screenShot = AppContext.getContext().getResources().getString(AppResources.StringRes.assistive_guide_desc_screenshot)
                                + AppContext.getContext().getResources().getString(AppResources.StringRes.assistive_guide_desc_screenshot_warning);
                        desc.setText(screenShot);
                        manager.guideStep = 2;
                        break;
                    case 2:
                        if (AssistiveKeyManager.systemStyle
                                && TextUtils.equals(AutopilotFacade.getStringVariation("topic-1539150051383-735", "close_button", "1"), "2")) {
                            icon.setBackgroundResource(AppResources.DrawableRes.assistive_guide_disable_system_style);
                        } else {
                            icon.setBackgroundResource(AppResources.DrawableRes.assistive_guide_disable);
                        }
                        tip.setText("Tips 3/4");
                        desc.setText(AppResources.StringRes.assistive_guide_desc_disable);
                        manager.guideStep = 3;
                        // Moves the content to start at 35% of the parent width for tip 3.
                        layoutInfo.startMarginPercent = 0.35f;
                        content.requestLayout();
                        break;
                    case 3:
                        if (AssistiveKeyManager.systemStyle
                                && TextUtils.equals(AutopilotFacade.getStringVariation("topic-1539150051383-735", "close_button", "1"), "2")) {
                            icon.setBackgroundResource(AppResources.DrawableRes.assistive_guide_scroll_system_style);
                        } else {
                            icon.setBackgroundResource(AppResources.DrawableRes.assistive_guide_scroll);
                        }
                        guideLayout.findViewById(AppResources.IdRes.lottie_disable).setVisibility(View.VISIBLE);
                        tip.setText("Tips 4/4");
                        desc.setText(AppResources.StringRes.assistive_guide_desc_switch);
                        next.setText(AppResources.StringRes.start_first_cap);
                        // Tip 4 places the content 20% from the start edge and 28% from the top.
                        layoutInfo.startMarginPercent = 0.2f;
                        layoutInfo.topMarginPercent = 0.28f;
                        content.requestLayout();
                        manager.guideStep = 4;
                        break;
                    case 4:
                        // Follows the same finishing steps as removeGuideMask(): guide mode goes
                        // off and the completion flag is stored so attach() won't offer the guide
                        // again. Then the mask leaves the window and its contents are cleared.
                        manager.showGuide = false;
                        manager.ballView.setInGuideMode(false);
                        SettingsStore.getInstance().putBoolean(AssistiveKeyManager.guideShowedKey, true);
                        manager.guideView.overlayView.setVisibility(View.VISIBLE);

                        WindowManagerUtil.removeViewSafely(manager.windowManager, manager.maskLayout);
                        guideLayout.removeAllViews();
                        break;
                }
            }
        });
    }
}
