/*
 * Hosts the game list: a two-column staggered RecyclerView fed by GameListAdapter, plus an error
 * page inflated from a ViewStub when the device is offline. onFinishInflate wires the list and
 * either calls loadGames or shows the error page, whose reload button retries loadGames once a
 * connection is back. loadGames turns GameRanking's score-ordered games into typed ListItems:
 * banner, recently played, groups, categories, single games and end markers. When the view becomes
 * visible again after being hidden, it refreshes the banner text and the recently-played row,
 * inserting that row at position 1 if it is missing.
 */
package com.game;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppResources3.ColorRes;
import com.priledor.style.picscollage.AppResources3.DrawableRes;
import com.priledor.style.picscollage.AppResources3.StringRes;
import com.priledor.style.picscollage.AppResources3.ViewIds;
import com.priledor.style.picscollage.BannerItemView;
import com.priledor.style.picscollage.GameCenterManager;
import com.priledor.style.picscollage.GameGroup;
import com.priledor.style.picscollage.GameListAdapter;
import com.priledor.style.picscollage.GameListDecoration;
import com.priledor.style.picscollage.GameRanking;
import com.priledor.style.picscollage.GameRecentlyItemView;
import com.priledor.style.picscollage.ListItem;
import com.priledor.style.picscollage.NetworkStatus;
import com.priledor.style.picscollage.PressStateDrawable;
import com.priledor.style.picscollage.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class GameListLayout extends RelativeLayout {
    private RecyclerView recyclerView;
    private ViewStub errorStub;
    View errorView;
    private GameListAdapter adapter;
    /**
     * Score-ordered games from the last loadGames call; getGamesInRange slices this list.
     */
    private List<Game> games;
    /**
     * Decoded once per inflation and handed out through getGameBg.
     */
    private Bitmap gameBg;
    private boolean firstShown = true; // Skips the refresh in onVisibilityChanged until the view has been hidden once.
    private View reloadButton;

    public GameListLayout(Context context) {
        this(context, null);
    }

    public GameListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);
        errorStub = (ViewStub)findViewById(ViewIds.error_page_stub);

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new GameListDecoration());

        adapter = new GameListAdapter();
        recyclerView.setAdapter(adapter);

        gameBg = BitmapFactory.decodeResource(getResources(), DrawableRes.game_rectangle_bg);

        // An offline start shows the error page instead of the list; games are not loaded until a
        // reload click finds the device online.
        if (NetworkStatus.isOnline()) {
            loadGames();
        } else {
            // A ViewStub can inflate only once, so the inflated page is kept and later calls just
            // make it visible again.
            if (errorView == null) {
                errorView = errorStub.inflate();
                reloadButton = errorView.findViewById(ViewIds.reload_button);

                // Rounded grey background with a ripple (or a pressed-state fallback before Lollipop).
                float radius = ScreenUtils.dpToPx(2.0F);
                int rippleColor = AppContext.getContext().getResources().getColor(ColorRes.ripples_ripple_color);
                GradientDrawable reloadButtonBg = new GradientDrawable();
                reloadButtonBg.setColor(0xFFDADADA);
                if (radius != 0) {
                    reloadButtonBg.setCornerRadius(radius);
                }
                reloadButtonBg.setShape(GradientDrawable.RECTANGLE);
                reloadButton.setBackgroundDrawable(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? new RippleDrawable(ColorStateList.valueOf(rippleColor), reloadButtonBg, null)
                        : new PressStateDrawable(reloadButtonBg));

                reloadButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks made while still offline do nothing and leave the error page up.
                        if (NetworkStatus.isOnline()) {
                            errorView.setVisibility(GONE);
                            loadGames();
                        }
                    }
                });
            }
            errorView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GameCenterManager manager = GameCenterManager.getInstance();
        // Starts a server list load only when nothing is cached, so reattaching the view does not
        // refetch.
        if (!GameCenterManager.hasCachedGames()) {
            manager.loadGameList();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // The first VISIBLE after construction is skipped; any non-visible change sets
            // firstShown to false, so every later show refreshes.
            if (!firstShown) {

                // Refresh recently games.
                if (getBannerItemView() != null) {
                    BannerItemView bannerItemView = getBannerItemView();
                    // Switches the banner to its alternate text once, the first time its game has
                    // recorded play time; after useAltText is true this block is skipped.
                    if (bannerItemView.game != null && !bannerItemView.useAltText) {
                        if (GameRanking.hasPlayTime(bannerItemView.game)) {
                            bannerItemView.useAltText = GameRanking.hasPlayTime(bannerItemView.game);
                            bannerItemView.updateTexts();
                        }
                    }
                }

                if (getRecentlyGameItemView() != null) {
                    getRecentlyGameItemView().refreshGames();
                } else {
                    // Recently games item doesn't exist.

                    if (adapter != null && adapter.getItemCount() >= 2) {
                        // View type 8 is the recently-played row, kept at position 1 when present;
                        // it is inserted there only when GameRanking now has played games, and
                        // notifyItemInserted updates just that position instead of reloading the
                        // list.
                        if (adapter.items.get(1).viewType != 8) {
                            // Add recently item.
                            List<Game> playedGames = GameRanking.getTopPlayedGames();

                            if (playedGames.size() > 0) {
                                ListItem item = new ListItem(8, playedGames);
                                adapter.items.add(1, item);
                                adapter.notifyItemInserted(1);
                            }
                        }
                    }


                }
            }
        } else {
            firstShown = false;
        }
    }

    public Bitmap getGameBg() {
        return gameBg;
    }

    /**
     * Builds the whole item list in one pass and replaces the adapter contents; with no games it
     * returns without touching the adapter, so any earlier items remain.
     */
    final void loadGames() {
        games = GameRanking.getGamesSortedByScore();
        if (games.isEmpty()) {
            return;
        }

        List<ListItem> items = new ArrayList<>();

        // Create banner item.
        items.add(new ListItem(1, games.get(0)));

        // Add recently games.
        List<Game> playedGames = GameRanking.getTopPlayedGames();
        if (!playedGames.isEmpty()) {
            ListItem item = new ListItem(8, playedGames);
            items.add(item);
        }

        // Create editor's choice list group item.
        List<Game> temp = getGamesInRange(1, 5);
        if (temp.size() > 0) {
            GameGroup choiceGroup = new GameGroup();
            choiceGroup.games = temp;
            choiceGroup.type = DrawableRes.orange_crown_icon;
            choiceGroup.count = StringRes.editors_choice;
            items.add(new ListItem(2, choiceGroup));
        }

        // Create best category item.
        items.add(new ListItem(3, GameCenterManager.getBestCategories()));

        // Create recommended for you list group item.
        temp = getGamesInRange(5, 9);
        if (temp.size() > 0) {
            GameGroup recommendGroup = new GameGroup();
            recommendGroup.games = temp;
            recommendGroup.type = DrawableRes.purple_crown_icon;
            recommendGroup.count = StringRes.recommend_for_you;
            items.add(new ListItem(2, recommendGroup));
        }

        // Type 5 goes before the single-game items and type 6 after them, both carrying an empty
        // string.
        items.add(new ListItem(5, ""));

        // Games
        temp = getGamesInRange(9, games.size());
        if (!temp.isEmpty()) {
            for (Game game : temp) {
                items.add(new ListItem(4, game));
            }
        }
        items.add(new ListItem(6, ""));

        adapter.setItems(items);
    }

    /**
     * Returns games[start, end) as a new list, or an empty list when end passes the list size or
     * the range is empty; it never clamps, so a range that runs past the end yields nothing.
     */
    private List<Game> getGamesInRange(int start, int end) {
        List<Game> temp = new ArrayList<>();
        if (end > games.size() || start >= end) {
            return temp;
        }
        for (int i = start; i < end; i++) {
            temp.add(games.get(i));
        }
        return temp;
    }

    /**
     * Reads attached child views rather than adapter positions, so it returns the banner only
     * while it is laid out as the first child, and null otherwise.
     */
    public BannerItemView getBannerItemView() {
        if (recyclerView.getChildCount() > 0 && recyclerView.getChildAt(0) instanceof BannerItemView) {
            return (BannerItemView) recyclerView.getChildAt(0);
        } else {
            return null;
        }
    }

    /**
     * Same rule as the banner lookup, applied to the second attached child.
     */
    public GameRecentlyItemView getRecentlyGameItemView() {
        if (recyclerView.getChildCount() > 1 && recyclerView.getChildAt(1) instanceof GameRecentlyItemView) {
            return (GameRecentlyItemView) recyclerView.getChildAt(1);
        } else {
            return null;
        }
    }
}
