/*
 * Shows one GameCategory as a clickable tile with an icon and a title, and on click opens
 * GameCategoryActivity with the games in that category. setData fills the tile and stores the
 * category. The click handler builds the game list lazily from GameCenterManager's recommended
 * games and keeps it in the games field for later clicks.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.game.Game;
import com.game.view.ClickEffectLayout;
import com.game.view.TypefacedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link RelativeLayout} subclass used to display category item view.
 */
public final class CategoryItemView extends RelativeLayout {

    private ClickEffectLayout rootView;
    private TypefacedTextView categoryNameText;
    private AppCompatImageView imageView;
    private GameCategory category;
    /**
     * Filled on a click and reused afterwards; if no game matched it stays empty and the search
     * runs again on the next click.
     */
    private ArrayList<Game> games = new ArrayList<>();

    public CategoryItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.category_item_view, this);

        rootView = (ClickEffectLayout) findViewById(R.id.root_view);
        categoryNameText = (TypefacedTextView) findViewById(R.id.category_name_text);
        imageView = (AppCompatImageView) findViewById(R.id.image_view);

        rootView.setEffect(R.color.black_alpha_88, ScreenUtils.dpToPx(8.0F));
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNeedOpen = false;
                // Games found on an earlier click are passed on as they are, without searching
                // again.
                if (games.size() > 0) {
                    isNeedOpen = true;
                } else {
                    if (null != category) {
                        List<Game> list = GameCenterManager.getRecommendedGames();
                        // The activity opens whenever the recommended list is non-empty, even if
                        // no game matches and the passed list is empty.
                        if (list.size() != 0) {
                            isNeedOpen = true;

                            for (Game game : list) {
                                boolean isAnyMatch = false;
                                String categories = game.categories;
                                // A game matches when its categories string contains any of the
                                // category's strings as a substring, for example "Puzzle" inside
                                // "Puzzle,Arcade"; a null or empty categories string never
                                // matches.
                                if (!TextUtils.isEmpty(categories)) {
                                    for (String c : category.categories) {
                                        if (categories.contains(c)) {
                                            isAnyMatch = true;
                                            break;
                                        }
                                    }
                                }

                                if (isAnyMatch) {
                                    games.add(game);
                                }
                            }
                        }
                    }
                }

                // The games go in as a Parcelable array list under bundle_key_game_data and the
                // localized title under bundle_key_category_name, both wrapped in one Bundle under
                // bundle_key.
                if (isNeedOpen) {
                    Intent intent = new Intent(getContext(), GameCategoryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("bundle_key_game_data", games);
                    bundle.putString("bundle_key_category_name", getResources().getString(category.titleRes));
                    intent.putExtra("bundle_key", bundle);
                    getContext().startActivity(intent);
                }

            }
        });
    }

    /**
     * Null is ignored and the previous category stays; until a category is set, clicks do not
     * search and do not open anything.
     */
    public void setData(GameCategory category) {
        if (null == category) {
            return;
        }

        this.category = category;
        imageView.setImageResource(this.category.iconRes);
        categoryNameText.setText(getResources().getString(this.category.titleRes));
    }

}
