/*
 * Shows recently played games in a horizontal RecyclerView backed by GameListAdapter2. bindItem
 * takes the Game list from the item's data and turns it into list items through getData. When the
 * view is attached again after a detach, refreshGames compares that list with GameRanking's top
 * played games and rebuilds it if they differ.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.game.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link GameItemView} subclass used to display recently played games.
 */
public final class GameRecentlyItemView extends GameItemView {

    private RecyclerView recyclerView;
    private GameListAdapter2 adapter;
    private List<Game> games;
    /**
     * True until the first detach, so the first attach does not refresh and every later attach
     * does.
     */
    private boolean isFirstAttach = true;

    public GameRecentlyItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.game_recently_item_layout, this);
        recyclerView = (RecyclerView) findViewById(R.id.recently_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecentlyItemDecoration());

        adapter = new GameListAdapter2();
        recyclerView.setAdapter(adapter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindItem() {
        if (null == item || null == item.data) {
            return;
        }

        games = (ArrayList<Game>) item.data;
        adapter.setItems(getData());
    }

    /**
     * Each game becomes a type 1 item, and one type 2 item holding an empty string is appended
     * after them; a null or empty list yields no items, not even the trailing one. Example: three
     * games give four items.
     */
    private List<ListItem> getData() {
        List<ListItem> items = new ArrayList<>();
        if (games == null || games.isEmpty()) {
            return items;
        } else {
            for (Game game : games) {
                items.add(new ListItem(1, game));
            }
            items.add(new ListItem(2, ""));

            return items;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isFirstAttach = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isFirstAttach) {
            return;
        }

        refreshGames();
    }

    public void refreshGames() {
        if (games == null || games.isEmpty()) {
            return;
        }

        List<Game> list = GameRanking.getTopPlayedGames();
        if (list.isEmpty()) {
            return;
        }

        // The list is rebuilt only when the ranking holds more games or a different first game,
        // compared by packageId; same count and same first game with other changes further down
        // keeps the old list.
        if ((games.size() < list.size()) || !games.get(0).packageId.equals(list.get(0).packageId)) {
            // The ranking list replaces the bound one, so later comparisons run against it.
            games = list;
            adapter.setItems(getData());
        }
    }

    static final class RecentlyItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Game tiles get a 20 dp gap on their left; every other view, such as the trailing
            // item, gets none.
            if (view instanceof RecentlyGameItemView) {
                outRect.left = ScreenUtils.dpToPx(20.0F);
            } else {
                outRect.left = 0;
            }

            outRect.top = 0;
            outRect.right = 0;
            outRect.bottom = 0;
        }
    }

}
