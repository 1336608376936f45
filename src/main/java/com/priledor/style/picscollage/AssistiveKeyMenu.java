/*
 * Builds and drives a semicircular floating menu shown through the WindowManager. Categories
 * (MenuModel) hold MenuItem2 entries built by buildGameItems and buildAppItems. Game and app icons
 * handle their own taps; every other item carries itself as its view tag, and one onClick
 * dispatches it by its position code. All closing goes through hideMenu, which tears down the
 * overlay, the home-key watcher, the progress listener and the ad drawer, and saves the selected
 * category. collapseMenu and dismissAll wrap it. The constructor subscribes to the hide-editor
 * event and to tip changes, so closing the quick-app editor rebuilds the apps category and tip
 * changes refresh badges.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.module.memoryboost.normalboost.NormalBoostActivity;
import com.game.Game;
import com.tormerio.feature.assistivekey.view.AssistiveKeyMenuView;
import com.tormerio.feature.common.RoundCornerImageView;
import com.welrovan.locker.slidingdrawer.BallAnimationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class AssistiveKeyMenu implements View.OnClickListener {

    public interface DismissCallback {
        void onDismissed();
    }

    /**
     * hideMenu acts only while this is true and clears it first, so a second hide does nothing.
     */
    public boolean menuShowing = false;

    public View rootView;

    public TextView progressText;
    public BallAnimationView progressBall;
    public ExpressAdView2 drawer;
    public QuickAppEditView editAppView;
    public AssistiveKeyMenuView menuView;

    public AssistiveKeyManager.GuideListener actionListener;

    public WindowManager windowManager;
    public View overlayView;

    public HomeKeyWatcher panelController;
    private AssistiveKeyActions actions;

    /**
     * Indices here are assumed to match menuView.subMenuViews and menuView.menuItems. Each model's
     * position is a category code: 0 for toggles, 1 for games and 2 for apps, as
     * onCategorySelected logs them.
     */
    public List<MenuModel> categories;

    /**
     * Runs when the quick-app editor asks to be hidden. It removes the editor, then rebuilds only
     * the apps category so newly chosen apps appear without rebuilding the whole menu.
     */
    Receiver hideEventReceiver = new Receiver() {
        @Override
        public void onReceive(String activityName, Broadcast broadcast) {
            if ("EVENT_HIDE_QUICK_APP_EDIT".equals(activityName)) {
                dismissEditor();

                if (menuView != null) {
                    for (int i = 0; i < categories.size(); i++) {
                        MenuModel model = categories.get(i);
                        if (model.position == 2) {
                            model.items = buildAppItems();

                            // The sub-menu is refreshed from menuView.menuItems at the same index,
                            // not from model.items directly, so this relies on both lists sharing
                            // that entry.
                            CircularMenuView subMenuView = menuView.subMenuViews.get(i);
                            subMenuView.setMenuModelList(menuView.menuItems.get(i).items);
                            subMenuView.requestLayout();
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Both overloads do the same thing and ignore the animated flag. The null checks let progress
     * arrive before the ball and text views exist.
     */
    public ProgressMonitor.ProgressListener progressListener = new ProgressMonitor.ProgressListener() {
        @Override
        public void onProgressChanged(int progress) {
            if (progressBall != null) {
                progressBall.setProgress(progress);
            }
            if (progressText != null) {
                progressText.setText(String.valueOf(progress));
            }
        }

        @Override
        public void onProgressChanged(int progress, boolean animated) {
            if (progressBall != null) {
                progressBall.setProgress(progress);
            }
            if (progressText != null) {
                progressText.setText(String.valueOf(progress));
            }
        }
    };

    /**
     * Field initializers, including tipsListener declared further down, run before this body, so
     * the listener handed to the tips singleton is never null. The tips singleton holds only one
     * changeListener, so the most recently built menu replaces any earlier one.
     */
    public AssistiveKeyMenu(WindowManager wm) {
        windowManager = wm;

        // Called only to make sure the QuickAppManager singleton exists before app items are
        // built.
        QuickAppManager.getInstance();
        actions = new AssistiveKeyActions(AppContext.getContext());

        AssistiveKeyTips.getInstance().changeListener = tipsListener;

        EventBus.addObserver("EVENT_HIDE_QUICK_APP_EDIT", hideEventReceiver);
    }

    public AssistiveKeyMenuView.OnMenuItemStatusListener itemClickListener
            = new AssistiveKeyMenuView.OnMenuItemStatusListener() {
        // When the games category is selected while its badge is on, the game tip pref is cleared
        // and badges are recomputed before the selection is logged.
        @Override
        public void onItemSelected(int position) {
            MenuModel model = categories.get(position);
            if (model.position == 1 && model.expanded) {
                model.expanded = false;
                AssistiveKeyTips tips = AssistiveKeyTips.getInstance();
                tips.setBoostNewTip("pref_game_new_tip", false);
                refreshNewTips();
            }
            onCategorySelected(model);
        }
    };

    private AssistiveKeyTips.OnTipsChangedListener tipsListener
            = new AssistiveKeyTips.OnTipsChangedListener() {
        @Override
        public void onTipsChanged() {
            refreshNewTips();
        }
    };

    /**
     * When the ad drawer reports it is shown, the menu and editor close and the floating ball
     * returns.
     */
    public ExpressAdView2.ExpressAdViewListener adListener = new ExpressAdView2.ExpressAdViewListener() {
        @Override
        public void onAdShown2(ExpressAdView2 adView) {
            dismissAll();
            AssistiveKeyManager.getInstance().showBallView(true);
        }

        @Override
        public void onAdDisplayed(ExpressAdView2 adView) {
        }
    };

    /**
     * Aims for four games: a featured game, one that is both top-played and recommended, and
     * random recommended games filling the remaining slots. Each pick is removed from the
     * candidate list so it cannot be chosen twice. With no cached list it only starts loading and
     * returns an empty list.
     */
    public final List<MenuItem2> buildGameItems() {
        List<Game> views = new ArrayList<>();

        GameCenterManager.getInstance();
        if (GameCenterManager.hasCachedGames()) {
            // start counts the special slots already filled and drops by one for each special game
            // not found. With a featured game but no common game, start is 1, so the loop adds up
            // to three random games, giving four in total.
            int start = 2;
            List<Game> games = GameCenterManager.getRecommendedGames();

            // find special games
            Game featuredGame = AssistiveKeyActions.findFeaturedGame(games);
            if (featuredGame != null) {
                views.add(featuredGame);
                games.remove(featuredGame);
            } else {
                start--;
            }
            List<Game> topGamesInUsageData = GameRanking.getTopPlayedGames();
            if (!topGamesInUsageData.isEmpty()) {
                Game gameInBoth = AssistiveKeyActions.findCommonGame(topGamesInUsageData, games);
                if (gameInBoth != null) {
                    views.add(gameInBoth);
                    games.remove(gameInBoth);
                } else {
                    start--;
                }
            } else {
                start--;
            }

            // fill remaining slots with random games
            for (int i = start; i < 4 && i < games.size(); i++) {
                // Picks uniformly from the candidates not yet used at index i or later. For
                // example, with 10 games left and i = 1 it chooses an index from 1 to 9.
                int random = i + new Random().nextInt(games.size() - i);
                Game randomAtIndex = games.get(random);
                if (!TextUtils.isEmpty(randomAtIndex.title)) {
                    views.add(randomAtIndex);
                    games.remove(randomAtIndex);
                } else {
                    // An untitled game is not shown; decrementing i retries the same slot with
                    // another random pick.
                    i--;
                }
            }
        } else {
            GameCenterManager.getInstance().loadGameList();
        }

        // No games means no "more" button either, so the category is left empty.
        if (views.size() == 0) {
            return Collections.emptyList();
        }

        List<MenuItem2> items = new ArrayList<>();
        // Game icons are added only when at least four games were collected; with fewer, only the
        // "more" item is returned.
        if (views.size() >= 4) {
            for (int i = 0; i < 4; i++) {
                Game game = (Game) views.get(i);
                MenuItem2 item = new MenuItem2();

                RoundCornerImageView icon = new RoundCornerImageView(AppContext.getContext());
                icon.setOval(true);
                ImageLoader3.with(AppContext.getContext()).load(game.iconUrl).into(icon);

                item.view = icon;
                item.view.setOnClickListener(view -> onGameClicked(game, view));
                item.label = game.title;
                items.add(item);
            }
        }

        // The "more" item uses position 5 and carries itself as its tag, so onClick opens the full
        // game list.
        MenuItem2 item = new MenuItem2();
        View v = new AppCompatImageView(AppContext.getContext());
        ((AppCompatImageView) v).setImageDrawable(
                DrawableTintUtils.getTintedDrawable(AppResources3.DrawableRes.ic_menu_more, Color.WHITE));
        item.position = 5;
        item.view = v;
        item.view.setTag(item);
        item.view.setOnClickListener(AssistiveKeyMenu.this);
        items.add(item);

        return items;
    }

    private void onGameClicked(Game game, View view) {
        EventTracker.logEvent("assistivekey_semicircle_games_game_clicked", "name", game.title);

        collapseMenu();

        GameCenterManager.getInstance().launchGame(game, "assistive_key");
    }

    /**
     * Lists the first known recent app, then the user's quick apps, then pads the list with
     * placeholders up to four, and ends with an add button. Example: one recent app and one quick
     * app give 2 icons, 2 placeholders (position 7) and the add item (position 6), five items in
     * all.
     */
    public final List<MenuItem2> buildAppItems() {
        List<MenuItem2> views = new ArrayList<>();

        List<AppInfo> customApps = QuickAppManager.getInstance().getQuickApps();

        List<AppInfo> apps = new ArrayList<>();
        List<String> last = RecentAppsTracker.getInstance().getRecentPackages();
        // With no recent packages the app's own package is added to the list returned by the
        // tracker, so at least one candidate is looked up.
        if (last.isEmpty()) {
            last.add(AppContext.getContext().getPackageName());
        }
        AppInfo firstRecentApp = AssistiveKeyActions.findFirstApp(last);
        if (firstRecentApp != null) {
            // isEnabled marks the recent app here. Such apps get a corner badge and a separate
            // click event name.
            firstRecentApp.isEnabled = true;
            apps.add(firstRecentApp);
        }
        apps.addAll(customApps);
        for (AppInfo app : apps) {
            MenuItem2 item = new MenuItem2();
            View v;
            if (app.isEnabled) {
                AppCompatImageView icon = new AppCompatImageView(AppContext.getContext());
                icon.setImageDrawable(app.getIcon());
                FrameLayout.LayoutParams layoutIcon =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                icon.setLayoutParams(layoutIcon);

                AppCompatImageView recentTag = new AppCompatImageView(AppContext.getContext());
                recentTag.setImageResource(AppResources3.DrawableRes.ic_app_recent);
                FrameLayout.LayoutParams layoutTag = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutTag.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                recentTag.setLayoutParams(layoutTag);

                FrameLayout iconContainer = new FrameLayout(AppContext.getContext());
                iconContainer.addView(icon);
                iconContainer.addView(recentTag);
                v = iconContainer;
            } else {
                v = new AppCompatImageView(AppContext.getContext());
                ((ImageView) v).setImageDrawable(app.getIcon());
            }
            item.view = v;
            item.view.setOnClickListener(view -> onAppClicked(app, view));
            views.add(item);
        }

        // add placeholder views
        int nApps = views.size();
        // Placeholders, like the add item, open the quick-app editor through onClick.
        if (nApps < 4) {
            for (int i = 0; i < 4 - nApps; i++) {
                MenuItem2 item = new MenuItem2();
                ImageView p = new AppCompatImageView(AppContext.getContext());
                p.setImageDrawable(
                        DrawableTintUtils.getTintedDrawable(AppResources3.DrawableRes.ic_menu_placement, Color.WHITE));
                item.position = 7;
                item.view = p;
                item.view.setTag(item);
                item.view.setOnClickListener(this);
                views.add(item);
            }
        }

        MenuItem2 item = new MenuItem2();
        View v = new AppCompatImageView(AppContext.getContext());
        ((AppCompatImageView) v).setImageDrawable(
                DrawableTintUtils.getTintedDrawable(AppResources3.DrawableRes.ic_menu_add, Color.WHITE));
        item.position = 6;
        item.view = v;
        item.view.setTag(item);
        item.view.setOnClickListener(this);
        views.add(item);

        return views;
    }

    /**
     * The launch uses the application context, so NEW_TASK is always added.
     */
    private void onAppClicked(AppInfo app, View view) {
        EventTracker.logEvent(app.isEnabled
                ? "assistivekey_semicircle_apps_recentapp_clicked"
                : "assistivekey_semicircle_apps_favoriteapp_clicked");

        collapseMenu();

        Intent intent = app.getLaunchIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    /**
     * Returns false for an empty list; otherwise true as soon as one item is highlighted.
     */
    public static boolean hasNewTip(List<MenuItem2> items) {
        for (MenuItem2 item : items) {
            if (item.highlighted) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes the badge state from the stored prefs. The games category follows hasNewGameTip.
     * In the toggles category, the boost item (position 2) and the category share the boost tip
     * pref.
     */
    private void refreshNewTips() {
        for (MenuModel model : categories) {
            if (model.position == 1) {
                model.expanded = AssistiveKeyTips.getInstance().hasNewGameTip();
            } else if (model.position == 0) {
                for (MenuItem2 item : model.items) {
                    if (item.position == 2) {
                        AssistiveKeyTips tips = AssistiveKeyTips.getInstance();
                        model.expanded = item.highlighted =
                                tips.isPrefEnabled("pref_boost_new_tip");
                    }
                }
            }
        }
    }

    /**
     * A tap on the root layout outside the items closes the menu. Every other view is dispatched
     * by its MenuItem2 tag.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources3.ViewIds.menu_layout_root_view) {
            collapseMenu();
            return;
        }

        Object tag = view.getTag();
        // Game and app icons set no tag, so they fall through here; their own lambdas handle the
        // tap.
        if (tag == null || !(tag instanceof MenuItem2)) {
            return;
        }

        MenuItem2 item = (MenuItem2) tag;
        switch (item.position) {
            case 5:
                EventTracker.logEvent("assistivekey_semicircle_games_moregame_clicked");

                collapseMenu();

                Intent gameCenterIntent = new Intent(actions.context, GameListActivity.class);
                if (!(actions.context instanceof Activity)) {
                    gameCenterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                actions.context.startActivity(gameCenterIntent);
                break;
            case 7:
            // Both the add button and the placeholders open the quick-app editor as a separate
            // overlay. dismissEditor or the hide-editor event removes it.
            case 6:
                EventTracker.logEvent("assistivekey_semicircle_apps_editapp_clicked");
                editAppView = new QuickAppEditView(AppContext.getContext());
                WindowManagerUtil.addViewSafely(windowManager, editAppView,
                        WindowParamsFactory.createWindowParams(AppContext.getContext(), -1, -1, false));
                break;
            case 1:
                EventTracker.logEvent("assistivekey_semicircle_toggle_screenshots_clicked");

                // Unlike the other toggles, this uses hideMenu rather than collapseMenu, so the
                // ball is not shown again here. If an action listener is set it takes over;
                // otherwise the screenshot panel opens.
                hideMenu();
                if (actionListener != null) {
                    actionListener.onGuideShown();
                } else {
                    actions.launchPanel();
                }
                break;
            case 9:
                EventTracker.logEvent("assistivekey_semicircle_toggle_mirror_clicked");

                collapseMenu();
                if (actionListener != null) {
                    actionListener.onGuideDismissed();
                }
                break;
            case 8:
                EventTracker.logEvent("assistivekey_semicircle_toggle_gallery_clicked");

                collapseMenu();
                if (actionListener != null) {
                    actionListener.onGuideHidden();
                }
                break;
            case 3:
                EventTracker.logEvent("assistivekey_semicircle_toggle_camera_clicked");

                collapseMenu();
                NotificationToggleLauncher.launchOpenCamera();
                break;
            case 2:
                EventTracker.logEvent("assistivekey_semicircle_toggle_boost_clicked");

                collapseMenu();

                AssistiveKeyManager.getInstance();
                // The after-boost interstitial is preloaded only when enabled. The same check
                // decides whether its placement name or an empty string is passed to the boost
                // screen.
                if (AssistiveKeyManager.isAfterBoostAdEnabled()) {
                    InterstitialAds.preload("AssistiveKey_AfterBoostDone");
                }
                Intent boostIntent = new Intent(actions.context, NormalBoostActivity.class);
                AssistiveKeyManager.getInstance();
                boostIntent.putExtra("intent_key_ad_chance_interstitial",
                        AssistiveKeyManager.isAfterBoostAdEnabled() ? "AssistiveKey_AfterBoostDone" : "");
                boostIntent.putExtra("intent_key_ad_chance_express", "AssistiveKey_BoostDone");
                if (!(actions.context instanceof Activity)) {
                    boostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                actions.context.startActivity(boostIntent);

                // Using boost once clears its badge and persists that, then refreshes the category
                // highlight.
                if (item.highlighted) {
                    item.highlighted = false;
                    AssistiveKeyTips tips = AssistiveKeyTips.getInstance();
                    tips.setBoostNewTip("pref_boost_new_tip", false);
                    refreshNewTips();
                }
                break;
            case 4:
                EventTracker.logEvent("assistivekey_semicircle_toggle_settings_clicked");

                collapseMenu();

                Intent settingsIntent = new Intent("android.settings.SETTINGS");
                if (!(actions.context instanceof Activity)) {
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                actions.context.startActivity(settingsIntent);
                break;
        }
    }

    /**
     * The close-confirmation dialog, shared by the close-dialog listeners. Null means it is not
     * built yet, and the trigger listeners build it on demand.
     */
    Dialog closeDialog;

    final void dismissEditor() {
        if (editAppView != null) {
            WindowManagerUtil.removeViewSafely(windowManager, editAppView);
            editAppView = null;
        }
    }

    /**
     * Each teardown step runs once per showing because of the menuShowing guard. panelController
     * must already be set when the menu is showing, since it is stopped without a null check.
     */
    final void hideMenu() {
        if (!menuShowing) {
            return;
        }

        menuShowing = false;
        EventTracker.logEvent("assistivekey_semicircle_closed");

        if (overlayView != null) {
            WindowManagerUtil.removeViewSafely(windowManager, overlayView);
        }

        panelController.stop();
        ProgressMonitor.getInstance().removeListener(progressListener);

        // The current category is saved here while menuView is still set, so
        // findSavedCategoryIndex can restore it next time.
        saveCurrentCategory();

        if (drawer != null) {
            drawer.destroy();
            drawer = null;
        }
    }

    /**
     * Closes the menu and brings back the floating ball. Most item actions end this way.
     */
    public final void collapseMenu() {
        hideMenu();
        AssistiveKeyManager.getInstance().showBallView(true);
    }

    /**
     * Closes the editor and the menu but does not show the ball; callers such as the home-key
     * listener do that themselves.
     */
    public final void dismissAll() {
        dismissEditor();
        hideMenu();
    }

    /**
     * Maps the stored category code back to a list index. For example, a saved code 2 with
     * categories ordered [0, 1, 2] returns index 2. An unknown code or missing pref gives 0.
     */
    public final int findSavedCategoryIndex() {
        int savedCategory = SettingsStore.getInstance().getInt("assistiveKeyMenuCategoryId", 0);
        for (MenuModel model : categories) {
            if (model.position == savedCategory) {
                return categories.indexOf(model);
            }
        }
        return 0;
    }

    /**
     * Stores the category's position code, not its index, so the choice survives a change in
     * category order.
     */
    private void saveCurrentCategory() {
        if (menuView != null) {
            int cposition = menuView.getCurrentPosition();
            SettingsStore.getInstance().putInt("assistiveKeyMenuCategoryId",
                    categories.get(cposition).position);
        }
    }

    public static void onCategorySelected(MenuModel category) {
        switch (category.position) {
            case 0:
                EventTracker.logEvent("assistivekey_semicircle_toggle_selected");
                break;
            case 2:
                EventTracker.logEvent("assistivekey_semicircle_apps_selected");
                break;
            case 1:
                EventTracker.logEvent("assistivekey_semicircle_games_selected");
                break;
        }
    }

    /**
     * Rounds up to the next multiple, leaving exact multiples unchanged: 73 with 50 gives 100, 100
     * stays 100, and 0 stays 0. A multiple of 0 makes the division throw.
     */
    public static long roundUpToMultiple(long number, long multiple) {
        return number % multiple == 0 ? number : multiple * (number / multiple + 1);
    }
}
