/*
 * Provides the shared two-panel toolbar for single-feature photo editors. The menu panel holds
 * cancel, apply, title and tutorial buttons. The confirm panel is revealed by subclasses through
 * showConfirmPanel and hides itself with an animation when its check button is tapped. On enter,
 * both panels are built, a tutorial video is picked for a few feature names, and it auto-plays
 * when its tip has not been shown. Cancel goes through tryExit, which asks needsExitConfirm before
 * closing. Apply goes through applyEdit, which logs analytics by feature group and then closes the
 * controller. Subclasses supply getTitleRes and, when overriding applyEdit, store their result
 * before calling up.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

public abstract class BaseFeatureEditor extends ControllerBase {
    /**
     * Both panels are created in onEnter, so they are null until it runs. After that, menuPanel
     * and confirmPanel are swapped so that only one of them is visible at a time.
     */
    RelativeLayout menuPanel;
    RelativeLayout confirmPanel;

    public BaseFeatureEditor(Activity activity, Bundle arguments) {
        super(activity, arguments);
    }

    @Override
    public void onEnter(int prevIndex) {
        super.onEnter(prevIndex);

        confirmPanel = (RelativeLayout) View.inflate(context, R.layout.sl, null);
        ((ImageView) confirmPanel.findViewById(R.id.a7q))
                .setOnClickListener(this::onConfirmClick);

        menuPanel = (RelativeLayout) View.inflate(context, R.layout.sk, null);
        ImageView cancelButton = (ImageView) menuPanel.findViewById(R.id.a4q);
        ImageView confirmButton = (ImageView) menuPanel.findViewById(R.id.b8e);
        TextView title = (TextView) menuPanel.findViewById(R.id.a0h);
        ImageView tutorialButton = (ImageView) menuPanel.findViewById(R.id.a6y);

        cancelButton.setOnClickListener(this::onCancelClick);
        confirmButton.setOnClickListener(this::onApplyClick);
        title.setText(getTitleRes());

        // Only five controller names get a tutorial, and MENU_HAIR_COLOR gets one only when
        // ShowTipUtil.supportsLollipop() is false. Any other name leaves menuItem null, which
        // hides the tutorial button below.
        MenuItemInfo menuItem = null;
        switch (controllerName) {
            case "MENU_SLIM":
                menuItem = new MenuItemInfo(R.raw.t, R.string.aia, R.string.a33);
                break;
            case "MENU_SWELL":
                menuItem = new MenuItemInfo(R.raw.u, R.string.aic, R.string.a34);
                break;
            case "MENU_LIPSTICK":
                menuItem = new MenuItemInfo(R.raw.s, R.string.ai7, R.string.a32);
                break;
            case "MENU_FRECKLE_REMOVING":
                menuItem = new MenuItemInfo(R.raw.o, R.string.ahx, R.string.a30);
                break;
            case "MENU_HAIR_COLOR":
                if (!ShowTipUtil.supportsLollipop()) {
                    menuItem = new MenuItemInfo(R.raw.q, R.string.ai6, R.string.a31);
                }
                break;
        }

        if (menuItem != null) {
            tutorialButton.setVisibility(View.VISIBLE);
            // Copied into a local because menuItem is assigned in several branches and so is not
            // effectively final, which a lambda capture requires.
            MenuItemInfo tutorialItem = menuItem;
            tutorialButton.setOnClickListener((v) -> {
                onTutorialClick(tutorialItem, v);
            });

            // Auto-play happens only when hasTipBeenShown reports no earlier showing for this
            // name. showTutorialVideo records the showing, so later entries skip it.
            boolean showTip = false;
            switch (controllerName) {
                case "MENU_LIPSTICK":
                case "MENU_SLIM":
                case "MENU_SWELL":
                case "MENU_FRECKLE_REMOVING":
                    showTip = !ShowTipUtil.hasTipBeenShown(controllerName);
                    break;
                case "MENU_HAIR_COLOR":
                    // Mirrors the guard above: where supportsLollipop() is true no hair-color item
                    // exists, so no tip is shown either.
                    showTip = !(ShowTipUtil.supportsLollipop()
                            || ShowTipUtil.hasTipBeenShown(controllerName));
                    break;
            }
            if (showTip) {
                showTutorialVideo(tutorialItem.videoRes, tutorialItem.titleRes, tutorialItem.descRes);
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            tutorialButton.setVisibility(View.INVISIBLE);
        }
        // The menu panel goes in at index 0, beneath later children. The confirm panel starts GONE
        // until a subclass calls showConfirmPanel.
        toolContainer.addView(menuPanel, 0);
        menuPanel.setVisibility(View.VISIBLE);
        toolContainer.addView(confirmPanel);
        confirmPanel.setVisibility(View.GONE);
    }

    /**
     * The swap back to the menu panel and the onConfirmPanelHidden notice happen only when the
     * hide animation ends. onConfirmStarted, in contrast, runs right after the animation is
     * started.
     */
    private void onConfirmClick(View view) {
        // Cancels any show animation still running from showConfirmPanel so the hide animation
        // replaces it.
        confirmPanel.clearAnimation();
        Animation ani = AnimationFactory.createHideAnimation();

        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                menuPanel.setVisibility(View.VISIBLE);
                confirmPanel.setVisibility(View.GONE);
                editViewHandler.onConfirmPanelHidden();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        confirmPanel.startAnimation(ani);
        onConfirmStarted();
    }

    /**
     * Clicks arriving while the controller is not entered are ignored; onApplyClick follows the
     * same rule.
     */
    private void onCancelClick(View view) {
        if (entered) {
            tryExit();
        }
    }

    private void onApplyClick(View view) {
        if (entered) {
            applyEdit();
        }
    }

    private void onTutorialClick(MenuItemInfo menuItem, View view) {
        showTutorialVideo(menuItem.videoRes, menuItem.titleRes, menuItem.descRes);
    }

    @Override
    protected final boolean isDoneEnabled() {
        return false;
    }

    /**
     * Every query of isLocked starts the exit path (confirm dialog or immediate close) and then
     * reports true.
     */
    @Override
    public final boolean isLocked() {
        tryExit();
        return true;
    }

    @Override
    protected boolean isZoomEnabled() {
        return false;
    }

    /**
     * The panels are swapped at once and editViewHandler is told before the show animation starts.
     * onConfirmClick reverses this.
     */
    protected final void showConfirmPanel() {
        confirmPanel.clearAnimation();
        menuPanel.setVisibility(View.GONE);
        confirmPanel.setVisibility(View.VISIBLE);

        editViewHandler.onConfirmPanelShown();
        confirmPanel.startAnimation(AnimationFactory.createShowAnimation());
    }

    /**
     * Maps the controller name to a feature index, then logs topic events by group: 0–4 adjust,
     * 5–15 beauty, 16–21 body, each followed by the generic feature event. For example, MENU_SLIM
     * becomes 16 and logs edit_body_applied, then edit_feature_applied. A name not in the list
     * keeps -1 and logs no topic event, though the Analytics event and the close still happen.
     */
    protected void applyEdit() {
        int feature = -1;
        Analytics.logEvent("edit_feature_applied", "feature", controllerName);

        switch (controllerName) {
            case "MENU_CROP":
                feature = 0;
                break;
            case "MENU_ROTATE":
                feature = 1;
                break;
            case "MENU_ENHANCE":
                feature = 2;
                break;
            case "MENU_BLUR":
                feature = 3;
                break;
            case "MENU_DOODLE":
                feature = 4;
                break;
            case "MENU_SMOOTH":
                feature = 5;
                break;
            case "MENU_WHITE":
                feature = 6;
                break;
            case "MENU_FACE_LIFT":
                feature = 7;
                break;
            case "MENU_ENLARGE":
                feature = 8;
                break;
            case "MENU_FRECKLE_REMOVING":
                feature = 9;
                break;
            case "MENU_HAIR_COLOR":
                feature = 10;
                break;
            case "MENU_LIPSTICK":
                feature = 11;
                break;
            case "MENU_EYE_SHADOW":
                feature = 12;
                break;
            case "MENU_EYEBROW":
                feature = 13;
                break;
            case "MENU_EYE_LASH":
                feature = 14;
                break;
            case "MENU_CONTACTS":
                feature = 15;
                break;
            case "MENU_SLIM":
                feature = 16;
                break;
            case "MENU_SWELL":
                feature = 17;
                break;
            case "MENU_TALLER":
                feature = 18;
                break;
            case "MENU_MALE_ABS":
                feature = 19;
                break;
            case "MENU_FEMALE_ABS":
                feature = 20;
                break;
            case "MENU_PECS":
                feature = 21;
                break;
        }

        String TOPIC_EDIT_ACTION = "topic-6xvdcmwe5";
        String EVENT_EDIT_FEATURE_APPLIED = "edit_feature_applied";
        String EVENT_EDIT_ADJUST_APPLIED = "edit_adjust_applied";
        String EVENT_EDIT_BEAUTY_APPLIED = "edit_beauty_applied";
        String EVENT_EDIT_BODY_APPLIED = "edit_body_applied";

        switch (feature) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                EventTracker.logTopicEvent(TOPIC_EDIT_ACTION, EVENT_EDIT_ADJUST_APPLIED);
                EventTracker.logTopicEvent(TOPIC_EDIT_ACTION, EVENT_EDIT_FEATURE_APPLIED);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                EventTracker.logTopicEvent(TOPIC_EDIT_ACTION, EVENT_EDIT_BEAUTY_APPLIED);
                EventTracker.logTopicEvent(TOPIC_EDIT_ACTION, EVENT_EDIT_FEATURE_APPLIED);
                break;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                EventTracker.logTopicEvent(TOPIC_EDIT_ACTION, EVENT_EDIT_BODY_APPLIED);
                EventTracker.logTopicEvent(TOPIC_EDIT_ACTION, EVENT_EDIT_FEATURE_APPLIED);
                break;
        }

        // Closes the controller for every name, so subclasses overriding applyEdit must store
        // their result before calling this.
        editViewHandler.closeController();
    }

    /**
     * When needsExitConfirm returns true, a yes/no dialog asks first and only yes closes. The no
     * button has no listener, so it just dismisses the dialog.
     */
    private void tryExit() {
        if (needsExitConfirm()) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.c6).setPositiveButton(android.R.string.yes, this::onExitConfirmed)
                    .setNegativeButton(android.R.string.no, null).show();
        } else {
            editViewHandler.closeController();
        }
    }

    /**
     * Hook for subclasses; the default closes without asking.
     */
    protected boolean needsExitConfirm() {
        return false;
    }

    /**
     * Hook run as the confirm panel starts hiding, before its animation ends.
     */
    protected void onConfirmStarted() {
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        editViewHandler.closeController();
    }

    /**
     * Plays a looping tutorial video in a dialog with a title, a description and a close button.
     * Any id equal to -1 aborts with a log message before the tip is marked shown.
     */
    private void showTutorialVideo(int videoRes, int titleRes, int descRes) {
        if (videoRes == -1 || titleRes == -1 || descRes == -1) {
            Logger.error("require right res id.");
            return;
        }

        // Marked before the dialog is built, so both the auto-play path and the tutorial button
        // record the tip as seen.
        ShowTipUtil.markTipShown(controllerName);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context);

        // context must be a ContextWrapper for this cast; the inflater is taken from its base
        // context.
        LayoutInflater inflater = LayoutInflater.from(((ContextWrapper) context).getBaseContext());
        View videoLayout = inflater.inflate(R.layout.eh, null);
        videoLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // An android.resource URI made of the package name and the raw resource id lets VideoView
        // play the bundled video.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName()
                + "/" + videoRes);
        String videoPath = uri.toString();

        VideoView videoView = (VideoView) videoLayout.findViewById(R.id.a7j);
        videoView.setVideoPath(videoPath);
        videoView.setZOrderOnTop(true);
        // Playback starts only once the media is prepared, then loops until the dialog goes away.
        videoView.setOnPreparedListener((mediaPlayer) -> {
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        });

        TextView title = (TextView) videoLayout.findViewById(R.id.a76);
        title.setText(titleRes);

        TextView desc = (TextView) videoLayout.findViewById(R.id.a7i);
        desc.setText(descRes);

        TextView closeBtn = (TextView) videoLayout.findViewById(R.id.a7h);
        int tipColor = context.getResources().getColor(R.color.hv);
        closeBtn.setBackground(ButtonDrawables.createColoredRippleDrawable(tipColor, ScreenUtils4.dpToPx(20.0F)));

        // Not cancelable, so back presses and outside taps do not close it; the close button is
        // the only way out.
        builder.setView(videoLayout).setCancelable(false);
        AlertDialog dialog = builder.create();

        // The dialog must exist before this listener can capture it, hence create() comes first.
        closeBtn.setOnClickListener((v) -> dismissDialog(dialog, v));

        dialog.show();
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    protected final boolean isNavigatorVisible() {
        return false;
    }

    protected abstract int getTitleRes();

    /**
     * Holds the raw video, title and description ids for one feature tutorial; showTutorialVideo
     * rejects any that is -1.
     */
    public static final class MenuItemInfo {
        int videoRes;
        int titleRes;
        int descRes;

        public MenuItemInfo(int videoRes, int titleRes, int descRes) {
            this.videoRes = videoRes;
            this.titleRes = titleRes;
            this.descRes = descRes;
        }
    }
}
