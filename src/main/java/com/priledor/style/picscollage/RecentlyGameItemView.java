/*
 * Shows one recently played game as a round icon with its name, and the whole view is clickable.
 * bindItem takes the Game from the item's data, and a click logs game_play_clicked and starts that
 * game through GameCenterManager.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.game.Game;
import com.game.view.RoundImageView;
import com.game.view.TypefacedTextView;

/**
 * An {@link GameItemView} subclass used to display recently played game in Game.
 */
public final class RecentlyGameItemView extends GameItemView {

    private RoundImageView imageView;
    private TypefacedTextView nameText;
    private Game game;

    public RecentlyGameItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.recently_game_item_view, this);

        imageView = (RoundImageView) findViewById(R.id.image_view);
        nameText = (TypefacedTextView) findViewById(R.id.name_text);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any bind does nothing.
                if (null == game) {
                    return;
                }

                Analytics.logEvent("game_play_clicked",
                        "gameName", game.title);
                GameCenterManager.getInstance().startGame(game, "gameList");
            }
        });
    }

    @Override
    public void bindItem() {
        // Without an item or data the earlier game stays bound, so clicks still start that game.
        if (null == item || null == item.data) {
            return;
        }

        game = (Game) item.data;
        ImageLoader3.with(getContext()).load(game.iconUrl).into(imageView);
        nameText.setText(game.title);
    }

}
