/*
 * Shows one game in one of two layouts, chosen by whether the game has a banner picture URL. One
 * is a banner layout with the picture, a blurred copy of it, the icon and the name; the other is a
 * plain layout with the icon and the name. bindItem takes the Game from the inherited item and
 * picks new-player or old-player texts from GameRanking.hasPlayTime, fills them through
 * updateTexts, then starts the image loads. The blurred background is computed on a background
 * thread and handed back to the main thread. A posted layout pass then moves the blur strip below
 * the title, description and message block once their heights are known.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.game.Game;
import com.game.view.TypefacedTextView;

/**
 * An {@link GameItemView} subclass used to display banner item in Game.
 */
public final class BannerItemView extends GameItemView {

    private RelativeLayout noBannerLayout;
    private TypefacedTextView msgText, nameText, desText, playBtn;
    private ImageView gameImage;
    /**
     * Set by bindItem and read by the click handlers and updateTexts, which do nothing while it is
     * null.
     */
    public Game game;
    /**
     * When true, updateTexts shows the game's old-player title, button and message instead of the
     * new-player ones; bindItem sets it from GameRanking.hasPlayTime before filling texts.
     */
    public boolean useAltText;

    private RelativeLayout bannerLayout;
    private ImageView blurImageView;
    RelativeLayout blurLayout;
    private ImageView bannerImageView;
    TypefacedTextView bannerTitleText, bannerDesText;
    private ImageView gameImageView;
    /**
     * Computed once per bound banner and then reused by later image loads for that banner, so the
     * blur runs at most once per bind.
     */
    private Bitmap blurBitmap;
    private TypefacedTextView bannerPlayBtn, bannerGameNameText;
    RelativeLayout gameMsgLayout;

    public BannerItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.banner_item_layout, this);

        noBannerLayout = (RelativeLayout) findViewById(R.id.no_banner_layout);
        msgText = (TypefacedTextView) findViewById(R.id.msg_text);
        nameText = (TypefacedTextView) findViewById(R.id.name_text);
        desText = (TypefacedTextView) findViewById(R.id.des_text);
        gameImage = (ImageView) findViewById(R.id.image_view);
        playBtn = (TypefacedTextView) findViewById(R.id.play_btn);

        bannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);
        blurImageView = (ImageView) findViewById(R.id.blur_image_view);
        blurLayout = (RelativeLayout) findViewById(R.id.blur_layout);
        bannerImageView = (ImageView) findViewById(R.id.banner_image_view);
        bannerTitleText = (TypefacedTextView) findViewById(R.id.banner_title_text);
        bannerDesText = (TypefacedTextView) findViewById(R.id.banner_des_text);
        gameImageView = (ImageView) findViewById(R.id.game_image_view);
        bannerPlayBtn = (TypefacedTextView) findViewById(R.id.banner_play_btn);
        bannerGameNameText = (TypefacedTextView) findViewById(R.id.banner_game_name_text);
        gameMsgLayout = (RelativeLayout) findViewById(R.id.game_msg_layout);

        // The five click handlers here behave alike: if a game is bound they log game_play_clicked
        // with its title and start it through GameCenterManager with the source gameList; a click
        // before the first bind does nothing.
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != game) {
                    Analytics.logEvent("game_play_clicked",
                        "gameName", game.title);
                    GameCenterManager.getInstance().startGame(game, "gameList");
                }
            }
        });
        bannerImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != game) {
                    Analytics.logEvent("game_play_clicked",
                        "gameName", game.title);
                    GameCenterManager.getInstance().startGame(game, "gameList");
                }
            }
        });
        bannerPlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != game) {
                    Analytics.logEvent("game_play_clicked",
                        "gameName", game.title);
                    GameCenterManager.getInstance().startGame(game, "gameList");
                }
            }
        });
        gameImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != game) {
                    Analytics.logEvent("game_play_clicked",
                        "gameName", game.title);
                    GameCenterManager.getInstance().startGame(game, "gameList");
                }
            }
        });
        gameImageView.setOnClickListener(new OnClickListener() {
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
        // Without an item or data the view keeps whatever it showed before, including the
        // previously bound game for clicks.
        if (null == item || null == item.data) {
            return;
        }

        // item.data must hold a Game here, or the cast throws ClassCastException.
        game = (Game) item.data;
        // Resolved before updateTexts because that method reads useAltText to pick the text set.
        useAltText = GameRanking.hasPlayTime(game);
        updateTexts();
        final String url = game.picUrl;
        // A non-empty picUrl selects the banner layout; null or empty selects the plain layout,
        // the same test updateTexts uses to decide which text views to fill.
        if (!TextUtils.isEmpty(url)) {
            noBannerLayout.setVisibility(GONE);
            bannerLayout.setVisibility(VISIBLE);
            // Cleared so a rebound view blurs the new picture instead of reusing the previous
            // game's blur.
            blurBitmap = null;

            // The banner picture loads with default_item_big_icon as placeholder into a target
            // that also drives the blur.
            ImageLoader3.with(this).asBitmap().apply(buildOptions(R.drawable.default_item_big_icon)).load(url)
                    .into(new ImageBitmapTarget(bannerImageView) {
                        @Override
                        public void onResourceLoaded(Object resource) {
                            // Routed through setBitmap so the blur step runs for the loaded
                            // picture too.
                            setBitmap((Bitmap) resource);
                        }

                        @Override
                        public void setBitmap(Bitmap bitmap) {
                            // The sharp picture is shown first; the blurred copy follows
                            // asynchronously.
                            super.setBitmap(bitmap);
                            // A blur already computed for this binding is shown directly, so
                            // repeated setBitmap calls do not blur again.
                            if (null != blurBitmap) {
                                blurImageView.setImageBitmap(blurBitmap);
                                return;
                            }
                            final Bitmap map = bitmap;
                            // Blur off the main thread, then show the result on it
                            MainThreadUtils.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    // A null bitmap is skipped and blurImageView keeps its current
                                    // image.
                                    if (null != map) {
                                        // Checked again because another background task started
                                        // for the same binding may already have stored a blur.
                                        if (null == blurBitmap) {
                                            blurBitmap = BitmapUtils.blur(map);
                                        }

                                        // The ImageView is updated from the main thread, so the
                                        // finished blur is posted there.
                                        MainThreadUtils.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                blurImageView.setImageBitmap(blurBitmap);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });


            ImageLoader3.with(this).asBitmap().apply(getOptions()).load(game.iconUrl).into(gameImageView);
            bannerGameNameText.setText(game.title);

            // Posted so it runs after layout, when getHeight on the text views and the message
            // block returns measured sizes rather than 0.
            post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams)bannerTitleText.getLayoutParams();
                    RelativeLayout.LayoutParams desLayoutParams = (RelativeLayout.LayoutParams)bannerDesText.getLayoutParams();
                    RelativeLayout.LayoutParams gameMsgLayoutParams = (RelativeLayout.LayoutParams)gameMsgLayout.getLayoutParams();
                    RelativeLayout.LayoutParams blurLayoutParams = (RelativeLayout.LayoutParams)blurLayout.getLayoutParams();
                    // Example: a title 40 px high with margins 10 and 0, a description 60 px with
                    // margins 8 and 0, a message block 50 px with no margins, plus 9 dp taken as
                    // 27 px, give a top margin of 195 px, which puts the blur strip just below the
                    // message block.
                    blurLayoutParams.topMargin = bannerTitleText.getHeight() + titleLayoutParams.topMargin + titleLayoutParams.bottomMargin
                            + bannerDesText.getHeight() + desLayoutParams.topMargin + desLayoutParams.bottomMargin
                            + gameMsgLayout.getHeight() + gameMsgLayoutParams.topMargin + gameMsgLayoutParams.bottomMargin
                            + ScreenUtils.dpToPx(9.0F);
                    blurLayout.setLayoutParams(blurLayoutParams);
                }
            });
        } else {
            noBannerLayout.setVisibility(VISIBLE);
            bannerLayout.setVisibility(GONE);

            ImageLoader3.with(this).asBitmap().apply(getOptions()).load(game.iconUrl).into(gameImage);
            nameText.setText(game.title);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Reads only game and useAltText and loads no images, so it can run again after either changes
     * without repeating the image loads; it does nothing before a game is bound.
     */
    public void updateTexts() {
        if (game == null) {
            return;
        }

        String title, button, message;
        if (useAltText) {
            title = game.oldPlayerTitle;
            button = game.oldPlayerButton;
            message = game.oldPlayerMessage;
        } else {
            title = game.newPlayerTitle;
            button = game.newPlayerButton;
            message = game.newPlayerMessage;
        }

        // Same picUrl test as bindItem, so only the visible layout's text views are filled and the
        // hidden layout's texts keep their old values.
        if (TextUtils.isEmpty(game.picUrl)) {
            desText.setText(message);
            msgText.setText(title);
            playBtn.setText(button);
        } else {
            bannerTitleText.setText(title);
            bannerDesText.setText(message);
            bannerPlayBtn.setText(button);
        }

    }

}
