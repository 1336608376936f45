/*
 * Shows a titled group of games as a vertical list of NormalItemView rows, rebuilt on each bind
 * from the GameGroup in the item's data. The group's type field serves as the icon's drawable
 * resource and its count field as the title's string resource.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.game.Game;
import com.game.view.TypefacedTextView;

import java.util.List;

/**
 * An {@link GameItemView} subclass used to display recommend view in Game.
 */
public final class RecommendItemView extends GameItemView {

    private LinearLayout contentLayout;
    private ImageView iconImage;
    private TypefacedTextView titleText;

    private GameGroup group;

    public RecommendItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.recommend_item_view, this);

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        iconImage = (ImageView) findViewById(R.id.icon_image);
        titleText = (TypefacedTextView) findViewById(R.id.title_name_text);
    }

    @Override
    public void bindItem() {
        if (null == item || null == item.data) {
            return;
        }

        group = (GameGroup) item.data;
        iconImage.setImageResource(group.type);
        titleText.setText(getResources().getString(group.count));

        // Old rows are removed first so a rebind does not append to the previous list.
        contentLayout.removeAllViews();
        List<Game> games = group.games;
        for (int i = 0; i < games.size(); i++) {
            Game game = games.get(i);
            NormalItemView itemView = new NormalItemView(getContext());
            // Each row gets a source label derived from the group's title resource.
            itemView.setSource(getSource());
            itemView.setData(game);
            // The last row hides its divider line; INVISIBLE keeps the line's space, so that row
            // stays as tall as the others.
            if (i == games.size() - 1 && itemView.lineView != null) {
                itemView.lineView.setVisibility(View.INVISIBLE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(itemView, params);
        }

    }

    private String getSource() {
        String source;
        // Groups titled with the editors_choice string are labelled Editor Choice; any other title
        // resource gives Recommend For You.
        if (group.count == R.string.editors_choice) {
            source = "Editor Choice";
        } else {
            source = "Recommend For You";
        }

        return source;
    }

}
