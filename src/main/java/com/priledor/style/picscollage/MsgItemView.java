/*
 * Shows one game as a round icon with its name and a play button. bindItem takes the Game from the
 * item's data and loads its icon through ImageLoader3. The play button and the message area both
 * log game_play_clicked and start the bound game through GameCenterManager with the source
 * gameList.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.game.Game;
import com.game.view.RoundImageView;
import com.game.view.TypefacedTextView;

/**
 * An {@link GameItemView} subclass used to display msg item in Game.
 */
public final class MsgItemView extends GameItemView {

    private RoundImageView imageView;
    private TypefacedTextView nameText;
    private Game game;

    public MsgItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.msg_item_view, this);

        imageView = (RoundImageView) findViewById(R.id.image_view);
        nameText = (TypefacedTextView) findViewById(R.id.name_text);

        findViewById(R.id.play_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any game is bound does nothing.
                if (null != game) {
                    Analytics.logEvent("game_play_clicked",
                        "gameName", game.title);
                    GameCenterManager.getInstance().startGame(game, "gameList");
                }
            }
        });

        findViewById(R.id.msg_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != game) {
                    Analytics.logEvent("game_play_clicked",
                        "gameName", game.title);
                    GameCenterManager.getInstance().startGame(game, "gameList");
                }
            }
        });
    }

    @Override
    public void bindItem() {
        // Without an item or data the previous game stays bound, so clicks still start that game.
        if (null == item || null == item.data) {
            return;
        }

        game = (Game) item.data;
        ImageLoader3.with(getContext()).load(game.iconUrl).into(imageView);
        nameText.setText(game.title);
    }

}
