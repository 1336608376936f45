/*
 * Shows one category's games as a two-column grid, taking the game list and the category name from
 * the launching intent's bundle. onCreate reads that data, closes the screen at once when no games
 * arrived, and sets the toolbar title. setupList then builds the RecyclerView with one full-width
 * header row followed by one card row per game.
 */
package com.priledor.style.picscollage;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.game.Game;

import java.util.ArrayList;
import java.util.List;

public class GameCategoryActivity extends SessionTrackingActivity {
    private RecyclerView recyclerView;
    private GameListAdapter listAdapter;
    private RelativeLayout rootView;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources3.LayoutRes.activity_game_list_category);
        String categoryName = "";
        List<Game> games = null;
        // Both values come from the nested bundle stored under bundle_key; without that bundle the
        // name stays empty and the list stays null.
        Bundle reqBundle = getIntent().getBundleExtra("bundle_key");
        if (reqBundle != null) {
            games = reqBundle.getParcelableArrayList("bundle_key_game_data");
            categoryName = reqBundle.getString("bundle_key_category_name");
        }
        // A null or empty game list closes the screen before any view is set up.
        if (games == null || games.size() == 0) {
            finish();
            return;
        }
        ToolbarStyler.applyToolbarTitle(this, categoryName + " " + getString(AppResources3.StringRes.games), FontCache.getTypeface(FontCache.FontType.ROBOTO_MEDIUM));
        setupList(games);
    }

    private void setupList(List<Game> games) {
        recyclerView = (RecyclerView) this.findViewById(AppResources3.ViewIds.recycler_view);
        rootView = (RelativeLayout) this.findViewById(AppResources3.ViewIds.root_view);
        // From KitKat on, the root view gets top padding equal to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootView.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        }
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new GameListDecoration(false));
        listAdapter = new GameListAdapter();
        recyclerView.setAdapter(listAdapter);
        // Row 0 is type 7 (EmptyItemView, full width in the adapter), and each game then becomes a
        // type 4 MsgItemView card. For example, three games give four rows: the header plus three
        // cards spread over two columns.
        List<ListItem> items = new ArrayList<ListItem>();
        items.add(new ListItem(7, ""));
        for (Game game : games) {
            items.add(new ListItem(4, game));
        }
        listAdapter.setItems(items);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
