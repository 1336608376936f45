/*
 * Shows one game as a row with a thumbnail, a title, a message line and a play button. It is
 * filled either from the inherited item by bindItem or directly by setData, which
 * RecommendItemView uses, and both paths end in refreshContent. The whole row and the play button
 * each log game_play_clicked and start the bound game.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.Game;
import com.game.view.ClickEffectTypefacedTextView;

/**
 * An {@link GameItemView} subclass used to display normal item view.
 */
public final class NormalItemView extends GameItemView {

    View container;
    ImageView thumbnail;
    TextView titleText;
    TextView typeText;
    ClickEffectTypefacedTextView playButton;
    View lineView;

    private Game game;
    private ImageOptions2 options;
    String source;

    public NormalItemView(Context context) {
        super(context);
        ImageOptions2.BitmapLoadOptionsBuilder builder = new ImageOptions2.BitmapLoadOptionsBuilder();
        builder.cacheInMemory = true;
        builder.placeholder = null;
        builder.scaleType = ImageScaleType.SAMPLED;
        builder.cacheOnDisk = true;
        options = builder.build();

        LayoutInflater.from(context).inflate(R.layout.normal_item_view, this);

        container = findViewById(R.id.container_view);
        thumbnail = (ImageView) findViewById(R.id.game_thumbnail);
        titleText = (TextView) findViewById(R.id.game_title_tv);
        typeText = (TextView) findViewById(R.id.game_type_tv);
        playButton = (ClickEffectTypefacedTextView) findViewById(R.id.game_play_button);
        lineView = findViewById(R.id.line_view);

        playButton.selectColor = R.color.white;
        playButton.normalColor = R.color.game_text_color;

        container.setOnClickListener(new OnClickListener() {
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

        playButton.setOnClickListener(new OnClickListener() {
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
        if (null == item || null == item.data) {
            return;
        }

        game = (Game) item.data;
        refreshContent();
    }

    public void setData(Game data) {
        // Null leaves the current game and its display as they are.
        if (null == data) {
            return;
        }

        game = data;
        refreshContent();
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Needs game to be non-null; both callers check that before calling.
     */
    private void refreshContent() {
        ImageLoader3.with(getContext()).load(game.iconUrl).into(thumbnail);
        titleText.setText(game.title);

        String type;
        // A game without recorded play time shows its new-player message and one with play time
        // shows the old-player message, the same choice BannerItemView makes through useAltText.
        if (!GameRanking.hasPlayTime(game)) {
            type = game.newPlayerMessage;
        } else {
            type = game.oldPlayerMessage;
        }
        typeText.setText(type);
    }

}
