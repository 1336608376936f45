/*
 * Runs a timed grab game screen: it preloads prize, award and effect images, wires the game view
 * to a GameState that drives frames, and turns each press of the go button into a catch attempt.
 * For a non-bomb catch it posts the remaining chance count to a roll endpoint. The result popup or
 * bomb is only shown once both the catch animation and that reply have finished. The fields
 * rollReady, pendingAction, gift, viewState and grabAttempts carry that hand-off between the click
 * handler, the network callbacks and the animator listener. Closing the popup resumes play and
 * then offers an interstitial that grants five chances or a one-time prize guide. Running out of
 * chances opens a reward video panel worth twenty chances.
 */
package com.bravoria.lucky.lucky;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravoria.lucky.lucky.view.BombView;
import com.bravoria.lucky.lucky.view.GameScene;
import com.bravoria.lucky.lucky.view.GoButton;
import com.airbnb.lottie.LottieAnimationView;
import com.tormerio.keyboardutils.view.HSGifImageView;
import com.priledor.style.picscollage.AdEventLogger;
import com.priledor.style.picscollage.AdError2;
import com.priledor.style.picscollage.AdUtils;
import com.priledor.style.picscollage.Analytics;
import com.priledor.style.picscollage.AwardConfig;
import com.priledor.style.picscollage.BaseActivity;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.DisplayUtils;
import com.priledor.style.picscollage.DisplayUtils2;
import com.priledor.style.picscollage.ScreenUtils;
import com.priledor.style.picscollage.GameItem;
import com.priledor.style.picscollage.GameState;
import com.priledor.style.picscollage.GiftBean;
import com.priledor.style.picscollage.ConnectionResults;
import com.priledor.style.picscollage.CodedException;
import com.priledor.style.picscollage.HttpRequest;
import com.priledor.style.picscollage.ImageLoader3;
import com.priledor.style.picscollage.InterstitialAds;
import com.priledor.style.picscollage.InterstitialAdManager;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.LuckyManager;
import com.priledor.style.picscollage.LuckyEffect;
import com.priledor.style.picscollage.Broadcast;
import com.priledor.style.picscollage.EventBus;
import com.priledor.style.picscollage.CachedPreferences;
import com.priledor.style.picscollage.Prize;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.ManifestMetaReader;
import com.priledor.style.picscollage.NativeAdLoader;
import com.priledor.style.picscollage.RewardAdBase;
import com.priledor.style.picscollage.RewardAdManager;
import com.priledor.style.picscollage.RewardPopupView;
import com.priledor.style.picscollage.SecureHttpConnection;
import com.priledor.style.picscollage.SimpleAnimatorListener;
import com.priledor.style.picscollage.MainThreadUtils;
import com.priledor.style.picscollage.ToastUtil;
import com.priledor.style.picscollage.EventTracker;
import com.priledor.style.picscollage.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, as the GameState frame and chance callback, and as the close
 * listener of the reward popup, so all game events land on this one instance on the main thread.
 */
public class LuckyActivity extends BaseActivity
        implements View.OnClickListener, GameState.Callback, GameState.StateListener, RewardPopupView.OnCloseListener {

    static final String TAG = LuckyActivity.class.getSimpleName();
    private final CachedPreferences prefs = CachedPreferences.getInstance("lucky_prefs");
    String source = "";
    /**
     * Starts true and flips to false in onResume; isGameActive reports its negation to GameState,
     * so frames only count as active between resume and the next pause or popup.
     */
    boolean paused = true;
    /**
     * Work that shows the catch outcome, set once per catch; whichever of the animation end or the
     * roll reply arrives second runs it, and it is nulled right after so it cannot run twice.
     */
    Runnable pendingAction;
    List<String> rewardEffects;
    public GameState gameState;
    GoButton goButton;
    BombView bombView;
    GameScene gameScene;
    MusicPlayer musicPlayer;
    ViewState viewState;
    @SuppressLint("HandlerLeak")
    Handler blinkHandler;
    /**
     * Cleared on every go click and set true when the roll request finishes or fails; non-bomb
     * outcomes wait for it, bombs do not.
     */
    boolean rollReady;
    LuckyEffect effectsBean;
    /**
     * Counts catch attempts that reached catchItem; the effect-unlock path resets it to 0 when it
     * hits 5 or when the server grants an effect.
     */
    int grabAttempts;
    /**
     * Reset to an "empty" gift with index -1 on every go click, then replaced by the server reply,
     * or by a forced gift on first play or effect unlock.
     */
    GiftBean gift;
    RewardPopupView rewardPopup;
    /**
     * Set by the reward ad callback and consumed in onResume, which adds the twenty chances once
     * and clears it.
     */
    private boolean rewardGranted;
    private RelativeLayout rewardVideoContainer, guideContainer;
    private ImageView muteButton;
    private View topBannerBg, topBannerBgLight;
    private TextView taskTitle;
    private MusicHandler musicHandler;
    private int pendingCount = 0;
    private Task task;
    private ImageView prizeGuideView, handView = null;
    private ValueAnimator handAnimator = null;
    private HSGifImageView guideGifView = null;
    private Handler uiHandler = new Handler();
    private String lastResult = "error";

    public LuckyActivity() {
        this.grabAttempts = 0;
        this.rewardEffects = new ArrayList<>();
        this.handView = null;
        this.handAnimator = null;
        this.guideGifView = null;
        this.uiHandler = new Handler();
        this.viewState = ViewState.GAME;
        // Alternates the banner background and its lit variant every 460 ms; the loop only stops
        // when onPause or showRewardPopup removes its messages.
        this.blinkHandler = new Handler() {
            private final int[] bgVisibility = {View.VISIBLE, View.INVISIBLE};
            private final int[] lightVisibility = {View.INVISIBLE, View.VISIBLE};
            private int tick;

            @Override // android.os.Handler
            public final void handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        super.handleMessage(message);
                        // The tick parity picks the pair: tick 0 gives bg VISIBLE and light
                        // INVISIBLE, tick 1 swaps them, so the two views are never both visible.
                        int i = tick++ % 2;
                        topBannerBg.setVisibility(bgVisibility[i]);
                        topBannerBgLight.setVisibility(lightVisibility[i]);
                        // Re-posts itself, which is what keeps the blinking going after the first
                        // message sent from onResume or onClose.
                        sendEmptyMessageDelayed(0, 460L);
                        return;
                    default:
                        return;
                }
            }
        };
        this.rewardGranted = false;
    }

    /**
     * Returns true when the activity service is unavailable or when this package's process entry
     * has any importance other than foreground; if no entry matches the package name, the method
     * reports the app as not in the background.
     */
    private static boolean isAppBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
            while (it.hasNext()) {
                ActivityManager.RunningAppProcessInfo next = it.next();
                if (next.processName.equals(context.getPackageName())) {
                    if (next.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean isGameActive() {
        return !paused;
    }

    @Override
    public final void onFrameUpdate() {
        gameScene.invalidate();
    }

    /**
     * Shows the count zero-padded to three digits, so 7 becomes "007" and 120 stays "120"; the go
     * button is told it has chances left whatever the count is.
     */
    @Override
    public final void onChanceCountChanged(int i) {
        taskTitle.setText(getString(R.string.lucky_game_chance_counter, String.format(Locale.US, "%03d", i)));
        if (goButton != null) {
            goButton.setHasChanceLeft(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // PRELOAD!
        LuckyManager.load();
        LuckyManager config = LuckyManager.getInstance();

        // Every prize image and each of its piece images is requested, so the popup and collection
        // screens can show them without a visible fetch.
        for (Prize entry : LuckyManager.prizes.values()) {
            ImageLoader3.with(AppContext.getContext()).load(entry.imageUrl).preload();
            for (Prize.Piece fragment : entry.pieces) {
                ImageLoader3.with(AppContext.getContext()).load(fragment.imageUrl).preload();
            }
        }

        for (AwardConfig awardType : LuckyManager.awards.values()) {
            ImageLoader3.with(AppContext.getContext()).load(awardType.backgroundUrl).preload();
            ImageLoader3.with(AppContext.getContext()).load(awardType.closedImageUrl).preload();
            ImageLoader3.with(AppContext.getContext()).load(awardType.openImageUrl).preload();
            ImageLoader3.with(AppContext.getContext()).load(awardType.iconUrl).preload();
            ImageLoader3.with(AppContext.getContext()).load(awardType.imageUrl).preload();
        }

        // The effects list is optional in the config and is skipped when absent.
        if (config.effects != null) {
            for (LuckyEffect bean : config.effects.getAll()) {
                ImageLoader3.with(AppContext.getContext()).load(bean.iconUrl).preload();
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky);

        InterstitialAdManager module = InterstitialAdManager.getInstance();
        // The interstitial placement and the reward video placement are activated here so they can
        // begin loading before the user finishes a round.
        module.activatePlacements(AdUtils.getPlacementName("interstitial_lucky_grab"));
        AdUtils.activateRewardAds("reward_video_lucky_grabs", 3);

        // getStringExtra returns null when "from" is missing; later checks use TextUtils.equals,
        // which accepts null without throwing.
        if (getIntent() != null) {
            source = getIntent().getStringExtra("from");
            effectsBean = (LuckyEffect) getIntent().getSerializableExtra("effects_bean");
        }

        final boolean muted;
        // The mute flag is read from the backing preferences when present, otherwise from the
        // fallback store, defaulting to unmuted.
        if (this.prefs.preferences == null) {
            muted = this.prefs.fallbackStorage.getBoolean("lucky_mute_sound_effects", false);
        } else {
            muted = this.prefs.preferences.getBoolean("lucky_mute_sound_effects", false);
        }
        musicPlayer = new MusicPlayer(muted);
        musicHandler = new MusicHandler();

        final ViewGroup group;              // Init system ui flags & listeners
        {
            group = findViewById(R.id.container_view);
            // Lets content lay out behind the status bar, which is why the notch and status bar
            // height matter later when overlays are placed.
            group.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            View goButton = findViewById(R.id.lucky_game_catch_action_btn);
            muteButton = findViewById(R.id.lucky_game_mute_btn);
            goButton.setOnClickListener(this);
            muteButton.setOnClickListener(this);
            updateMuteIcon(muted);

            gameScene = findViewById(R.id.lucky_game_moving_belt);
            this.goButton = findViewById(R.id.lucky_game_catch_action_btn);

            // Waits for a layout pass in which the scene has width, the banner has height and the
            // scene is taller than the banner; only then does the listener unregister itself and
            // pass the banner height minus 50 dp (for example 450 px minus 150 px at density 3,
            // giving 300 px).
            gameScene.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    if (gameScene == null) return;
                    final int height = findViewById(R.id.lucky_game_top_banner_task_bg).getHeight();
                    if ((gameScene.getWidth() <= 0 || height <= 0 || gameScene.getHeight() - height <= 0)) return;
                    gameScene.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    gameScene.setBannerHeight(height - DisplayUtils.dpToPx(50));
                }
            });

            topBannerBg = findViewById(R.id.lucky_game_top_banner_task_bg);
            topBannerBgLight = findViewById(R.id.lucky_game_top_banner_task_bg_light);
            taskTitle = findViewById(R.id.lucky_task_title);

            View guideView = findViewById(R.id.iv_guide);
            guideView.setBackground(UiUtils.createSelector(R.drawable.lucky_main_guide_normal, R.drawable.lucky_main_guide_select));
            // Each tap inflates a fresh guide overlay into the root container; its own close
            // button removes exactly that instance.
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    final View guideView = View.inflate(getBaseContext(), R.layout.lucky_reward_guide, null);
                    View guideCloseView = guideView.findViewById(R.id.iv_guide_close);
                    TextView descTextView = (TextView) guideView.findViewById(R.id.tv_desc);
                    descTextView.setMovementMethod(new ScrollingMovementMethod());
                    guideCloseView.setBackground(UiUtils.createSelector(R.drawable.lucky_reward_close_normal, R.drawable.lucky_reward_close_select));
                    guideCloseView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            group.removeView(guideView);
                        }
                    });
                    group.addView(guideView);
                }
            });

            ImageView closeView = findViewById(R.id.iv_main_back);
            closeView.setBackground(UiUtils.createSelector(R.drawable.lucky_main_close_normal, R.drawable.lucky_main_close_pressed));
            closeView.setOnClickListener(LuckyActivity.this::onBackClicked);
            findViewById(R.id.lucky_game_collection_btn).setOnClickListener(LuckyActivity.this::onCollectionClicked);

        }
        {
            // GameState needs the preferences to persist its counters; the scene is given the same
            // instance so drawing and game logic share one state.
            gameState = new GameState(this, this.prefs);
            gameState.callback = this;
            gameScene.setState(gameState);

            GameItem.register(gameState.items);
        }

        // First-launch guide: the overlay swallows clicks meant for the game, and both its action
        // button and close button lead to the hand and gif guide over the go button.
        if (!LuckyManager.isGuideShown()) {
            guideContainer = findViewById(R.id.lucky_guide_container);
            // Consume clicks so they don't reach the game below
            guideContainer.setOnClickListener((v) -> {
            });

            View.OnClickListener clickListener = LuckyActivity.this::showGuideHand;

            FrameLayout btnContainer = guideContainer.findViewById(R.id.btn_container);
            btnContainer.setBackground(UiUtils.createSelector(R.drawable.lucky_action_button_normal, R.drawable.lucky_action_button_select));
            btnContainer.setOnClickListener(clickListener);

            ImageView closeView = guideContainer.findViewById(R.id.iv_close);
            closeView.setBackground(UiUtils.createSelector(R.drawable.lucky_reward_close_normal, R.drawable.lucky_reward_close_select));
            closeView.setOnClickListener(clickListener);

            guideContainer.setVisibility(View.VISIBLE);

            // firstPlay guarantees a fixed gift on the first successful catch and keeps onPause
            // from pausing the game before the first grab.
            gameState.firstPlay = true;
            // Marked as shown immediately, so the guide appears only once even if the user leaves
            // without playing.
            LuckyManager.setGuideShown();
        }

        gameState.setup();

        // Load the sound effects that are not cached yet
        final MusicPlayer player = musicPlayer;
        // Only the click and award-open sounds are prepared here; the ids already in the player
        // map are skipped.
        int[] soundIds = {R.raw.lucky_sound_button_click, R.raw.lucky_sound_award_open};
        final List<Integer> missingSounds = new ArrayList<>(2);
        for (int soundId : soundIds) {
            // The map is read and written under its own lock because the background task fills it
            // while the main thread may be playing sounds.
            synchronized (player.players) {
                if (player.players.get(soundId) == null) {
                    missingSounds.add(soundId);
                }
            }
        }
        if (!missingSounds.isEmpty()) {
            MainThreadUtils.runInBackground(() -> {
                for (int soundId : missingSounds) {
                    // MediaPlayer.create returns null when the resource cannot be prepared, and
                    // such sounds are left out of the map.
                    MediaPlayer mediaPlayer = MediaPlayer.create(LuckyActivity.this, soundId);
                    if (mediaPlayer == null) {
                        continue;
                    }
                    synchronized (player.players) {
                        player.players.put(soundId, mediaPlayer);
                    }
                }
            });
        }

        final GameState state = gameState;
        // When the state is not paused the frame loop starts now: the start time is taken, the
        // last frame time is reset to -1 and a frame callback is posted on the choreographer.
        if (state.isPaused()) {
            Logger.debug(GameState.TAG, "GameState pause wait resume");
        } else {
            state.startTime = SystemClock.uptimeMillis();
            state.lastFrameTime = -1L;
            state.resetFrame();
            state.choreographer.postFrameCallback(state.frameCallback);
        }

        task = TaskManager.getInstance().currentTask;

        Analytics.logEvent("lucky_page_show");
        EventTracker.logTopicEvent("topic-75rc7pldg", "lucky_page_show");
    }

    private void onBackClicked(View v) {
        Analytics.logEvent("lucky_grab_page_cancel_click");
        finish();
    }

    /**
     * Logs how many of each known prize the user holds, writing "0" for any prize id missing from
     * the map, plus the unlocked effect count, before opening the prizes screen.
     */
    private void onCollectionClicked(View v) {
        removePrizeGuide();

        HashMap<String, String> eventMap = new HashMap<>();
        Prize lipstick = (Prize) LuckyManager.getPrizes().get("lipstick");
        if (lipstick == null) eventMap.put("lipstick", "0");
        else eventMap.put("lipstick", String.valueOf(lipstick.count));

        Prize tenDollars = (Prize) LuckyManager.getPrizes().get("25egift");
        if (tenDollars == null) eventMap.put("25egift", "0");
        else eventMap.put("25egift", String.valueOf(tenDollars.count));

        Prize fiftyDollars = (Prize) LuckyManager.getPrizes().get("50egift");
        if (fiftyDollars == null) eventMap.put("50egift", "0");
        else eventMap.put("50egift", String.valueOf(fiftyDollars.count));

        Prize hundredDollars = (Prize) LuckyManager.getPrizes().get("100egift");
        if (hundredDollars == null) eventMap.put("100egift", "0");
        else eventMap.put("100egift", String.valueOf(hundredDollars.count));

        Prize skincare = (Prize) LuckyManager.getPrizes().get("skincare");
        if (skincare == null) eventMap.put("skincare", "0");
        else eventMap.put("skincare", String.valueOf(skincare.count));

        // Assumes the effects list exists here, unlike onCreate, which checks it for null.
        eventMap.put("effects", String.valueOf(LuckyManager.getInstance().effects.getUnlocked().size()));

        Analytics.logEventMap("lucky_grab_page_prize_entry_click", eventMap);
        startActivity(new Intent(this, LuckyMyPrizesActivity.class));

        EventTracker.logTopicEvent("topic-75rc7pldg", "grab_page_prize_click");

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unpausing first lets isGameActive report true before gameState.resume restarts the frame
        // loop.
        paused = false;

        blinkHandler.sendEmptyMessageDelayed(0, 460L);

        // Background music starts 500 ms after resume; onPause removes this message if the user
        // leaves within that window.
        final Message message = Message.obtain();
        message.what = MusicHandler.MSG_START_BACKGROUND_MUSIC;
        message.arg1 = 322;
        musicHandler.sendMessageDelayed(message, 500L);

        viewState = ViewState.GAME;
        gameState.resume();

        // The ad reward callback only sets a flag; the chances and the toast are applied here,
        // once the activity is visible again.
        if (rewardGranted) {
            showGrabToast("+20");
            gameState.addChances(20);
            rewardGranted = false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        UiUtils.setupWindow(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Releases every sound player, not just the background one, and empties the map so stale
     * players are not reused after resume.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (musicHandler.hasMessages(MusicHandler.MSG_START_BACKGROUND_MUSIC)) {
            musicHandler.removeMessages(MusicHandler.MSG_START_BACKGROUND_MUSIC);
        }
        musicPlayer.pauseBackground();
        blinkHandler.removeCallbacksAndMessages(null);

        final MusicPlayer player = musicPlayer;
        synchronized (player.players) {
            // A playing MediaPlayer is stopped before release, and the lock keeps the background
            // loader from inserting while the map is being cleared.
            for (MediaPlayer mediaPlayer : player.players.values()) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
            player.players.clear();
        }
        player.backgroundPlayer = null;

        // During the first-play guide, before any grab, the game is left running and its items
        // kept, so the guide overlays do not reset the board.
        if (grabAttempts == 0 && gameState.firstPlay)
            return;

        paused = true;

        Logger.debug(TAG, "onPause reset");
        // Pauses with true and clears the registered items, so the board is rebuilt rather than
        // continued after the user returns.
        gameState.pause(true);
        GameItem.clear();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching the callback stops GameState from calling into this destroyed activity.
        gameState.callback = null;

        musicPlayer = null;
        muteButton = null;
        goButton = null;
        blinkHandler = null;
        pendingAction = null;

        // The scene's state, drawer and listener are dropped so the view no longer holds the game
        // objects.
        final GameScene scene = gameScene;
        if (scene.state != null) {
            scene.state = null;
        }
        if (scene.drawer != null) {
            scene.drawer = null;
        }
        if (scene.listener != null) {
            scene.listener = null;
        }
        gameScene = null;

        // Publishes the names of the effects won during this session so other screens can react to
        // the unlocks.
        Broadcast args = new Broadcast();
        args.putObject("bundle_key_reward_effects_list", rewardEffects);
        EventBus.post("luckyUnlockSuccessNotification", args);

    }

    // android.view.View.OnClickListener
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.lucky_game_catch_action_btn) {
            // Any prize guide, hand pointer and gif guide overlay are taken down on the first
            // press, and the guide icon that showGuideHand hid is shown again.
            removePrizeGuide();
            if (handView != null) {
                if (handAnimator != null) {
                    handAnimator.cancel();
                    handAnimator = null;
                }
                try {
                    getWindow().getWindowManager().removeViewImmediate(handView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handView = null;
            }
            if (guideGifView != null) {

                HSGifImageView gifView = guideGifView;
                // The gif drawable is recycled and detached from its image view before the window
                // is removed, releasing its frame buffers.
                GifDrawable gifDrawable = gifView.getGifDrawable();
                if (gifDrawable != null) {
                    gifDrawable.recycle();
                }
                gifView.imageView.setImageDrawable(null);

                try {
                    getWindow().getWindowManager().removeViewImmediate(guideGifView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            findViewById(R.id.iv_guide).setVisibility(View.VISIBLE);

            // The button stays disabled until the catch animation ends, or until one of the early
            // returns below re-enables it.
            rollReady = false;
            goButton.setEnabled(false);

            gift = new GiftBean("empty", -1, "");

            Analytics.logEvent("lucky_grab_page_go_click");
            EventTracker.logTopicEvent("topic-75rc7pldg", "lucky_grab_page_go_click");

            // Presses are ignored while a popup, bomb or transition is active, and while a catch
            // animation is still running.
            if (viewState != ViewState.GAME) {
                Logger.debug(TAG, "mViewState != ViewState.GAME");
                goButton.setEnabled(true);
                return;
            }
            if (gameState.catchInFlight != null) {
                Logger.debug(TAG, "catchInFlight != null");
                goButton.setEnabled(true);
                return;
            }
            // Out of chances: the reward video panel is opened instead of catching, and no attempt
            // is counted.
            if (gameState.chanceCount <= 0) {
                Analytics.logEvent("lucky_reward_alert_show");
                EventTracker.logTopicEvent("topic-75rc7pldg", "lucky_reward_alert_show");

                rewardVideoContainer = findViewById(R.id.lucky_reward_video_container);

                final ImageView closeView = rewardVideoContainer.findViewById(R.id.iv_close);
                final FrameLayout container = rewardVideoContainer.findViewById(R.id.btn_container);
                final LinearLayout progressBar = rewardVideoContainer.findViewById(R.id.progress_bar);
                final TextView innerText = rewardVideoContainer.findViewById(R.id.inner_text);
                final LottieAnimationView lottieView = rewardVideoContainer.findViewById(R.id.lottieview);

                final ImageView iv_grabs_bg = rewardVideoContainer.findViewById(R.id.iv_grabs_bg);
                final ImageView iv_star1 = rewardVideoContainer.findViewById(R.id.iv_star1);
                final ImageView iv_star2 = rewardVideoContainer.findViewById(R.id.iv_star2);

                // One full turn every 5 seconds around the view's centre, repeated forever at
                // constant speed.
                final RotateAnimation rotateAnim = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, (float) 0.5,
                        Animation.RELATIVE_TO_SELF, (float) 0.5);
                rotateAnim.setInterpolator(new LinearInterpolator());
                rotateAnim.setDuration(5 * 1000);
                rotateAnim.setRepeatCount(Animation.INFINITE);

                if (iv_grabs_bg != null) {
                    iv_grabs_bg.startAnimation(rotateAnim);
                }

                final Animation scaleStarAnim1 = AnimationUtils.loadAnimation(this, R.anim.scale_star_animation);
                // Each star loops by restarting its own animation when it ends, instead of using a
                // repeat count.
                scaleStarAnim1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        iv_star1.startAnimation(scaleStarAnim1);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                iv_star1.startAnimation(scaleStarAnim1);

                final Animation scaleStarAnim2 = AnimationUtils.loadAnimation(this, R.anim.scale_star_animation);
                scaleStarAnim2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        iv_star2.startAnimation(scaleStarAnim2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The second star starts 1200 ms late so the two pulse out of step.
                iv_star2.postDelayed(() -> animateView(iv_star2, scaleStarAnim2), 1200);

                container.setBackground(UiUtils.createSelector(R.drawable.lucky_action_button_normal, R.drawable.lucky_action_button_select));
                closeView.setBackground(UiUtils.createSelector(R.drawable.lucky_reward_close_normal, R.drawable.lucky_reward_close_select));

                closeView.setOnClickListener((view) -> hideRewardVideo(view));
                container.setOnClickListener((view) -> showRewardVideo(progressBar, innerText, lottieView, view));

                rewardVideoContainer.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.INVISIBLE);
                innerText.setVisibility(View.VISIBLE);

                goButton.setEnabled(true);
                return;
            }

            // May return null when nothing is caught; the click sound plays and the attempt is
            // counted either way.
            final GameItem catchResult = gameState.catchItem();
            musicPlayer.play(this, R.raw.lucky_sound_button_click, false);

            ++grabAttempts;

            if (catchResult != null) {

                // Bombs skip the roll request, so their outcome never waits on the network.
                if (catchResult.type != GameItem.Type.BOMB) {
                    final JSONObject requestBodyJson = new JSONObject();
                    try {
                        requestBodyJson.put("remain_count", gameState.chanceCount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The endpoint comes from the manifest meta path given, falling back to the
                    // literal URL, and the body carries the chance count left after this catch.
                    SecureHttpConnection request = new SecureHttpConnection(ManifestMetaReader.getString("https://api.lucky.example/lucky/roll", new String[]{"Application", "Game", "LuckyGame", "RemoteUrl"}), HttpRequest.Method.POST, requestBodyJson);
                    String decryptDeskey = SecureHttpConnection.decryptKey("YOY05&=cWkt!#7w5W*LmC7j$*SYra+5r");
                    request.desKey = decryptDeskey;
                    request.desKeyId = "YOUR_KEY_ID";
                    request.startAsync();
                    request.setListener(new ConnectionResults.ResponseCallback() {
                        @Override
                        public final void onConnectionFinished(ConnectionResults connection) {
                            //start to check dataJson
                            try {
                                // Reads data.item, plus frag_index and frag when present; an
                                // "error" item is treated as "empty", and any parsing failure
                                // leaves the default empty gift in place.
                                JSONObject serverJson = connection.getBodyJson();
                                JSONObject dataJson = serverJson.getJSONObject("data");
                                String item = (String) (dataJson.get("item"));

                                int index = dataJson.has("frag_index") ? (Integer) (dataJson.get("frag_index")) : -1;
                                String frag = dataJson.has("frag") ? (String) (dataJson.get("frag")) : "";
                                Logger.info("luckydata", dataJson.toString());

                                if (TextUtils.equals(item, "error")) {
                                    item = "empty";
                                }

                                gift = new GiftBean(item, index, frag);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Flag 2 is set by the catch animation's end; if it is already set,
                            // the animation finished first, so this reply is the last piece and
                            // runs the pending outcome.
                            rollReady = true;
                            if (catchResult.hasFlag(2) && pendingAction != null) {
                                pendingAction.run();
                                pendingAction = null;
                            }
                        }

                        @Override
                        public final void onConnectionFailed(CodedException error) {
                            if (error != null) {
                                Log.d(TAG, error.errorMessage); //error message
                            }
                            // On failure the gift stays the default "empty" one, but the outcome
                            // still runs so the user is not stuck.
                            rollReady = true;
                            if (catchResult.hasFlag(2) && pendingAction != null) {
                                pendingAction.run();
                                pendingAction = null;
                            }
                        }
                    });
                }

                // TRANSITION makes further go presses return early until an outcome or dismissal
                // sets GAME again.
                viewState = ViewState.TRANSITION;

                gameState.pause(false);
                // Read after pause(false), when the catch animation for this item is expected to
                // be in place; null means there is nothing to wait for.
                final GameState.CatchAnimator catchInFlight = gameState.catchInFlight;

                // Decides what the user sees; only run once rollReady is true or the item is a
                // bomb, so gift already holds the server result here.
                pendingAction = new Runnable() {
                    @Override
                    public final void run() {
                        rollReady = true;

                        GameItem.GiftColor giftColor = GameItem.GiftColor.UNSPECIFIED;
                        // A bomb does not consume a chance here; dismissBomb takes two chances
                        // when the bomb view is dismissed.
                        if (catchResult.type == GameItem.Type.BOMB) {

                            viewState = ViewState.AWARD_BOMB;
                            if (bombView == null) {
                                // The bomb view is only created when none exists, so a second bomb
                                // while one is showing does nothing.
                                bombView = (BombView) LayoutInflater.from(LuckyActivity.this).inflate(R.layout.lucky_award_bomb, null);
                                ((ViewGroup) findViewById(R.id.container_view)).addView(bombView);

                                // The sequence runs a 100 ms fade, then a 167 ms hold that reveals
                                // the bomb view when it ends, then the bomb's own animation.
                                ObjectAnimator animLighting = ObjectAnimator.ofFloat(LuckyActivity.this, "alpha", 0f, 1f).setDuration(100);
                                ObjectAnimator showBomb = ObjectAnimator.ofFloat(LuckyActivity.this, "alpha", 1f, 1.0f).setDuration(167);
                                showBomb.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public final void onAnimationEnd(Animator animation) {
                                        if (bombView != null) {
                                            bombView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });

                                AnimatorSet bombSet = new AnimatorSet();
                                bombSet.playSequentially(animLighting, showBomb, bombView.getBombAnimation());
                                bombSet.start();

                                // The bomb is dismissed automatically 2 seconds after it appears;
                                // back presses are ignored meanwhile.
                                bombView.postDelayed(() -> onBombTimeout(), 2000);
                            }
                            return;
                        }
                        gameState.consumeChance();

                        // Flag 4 selects a red box and otherwise a green one; any type other than
                        // a small box is treated as large and turns golden.
                        if (catchResult.hasFlag(4)) {
                            giftColor = GameItem.GiftColor.RED;
                        } else {
                            giftColor = GameItem.GiftColor.GREEN;
                        }

                        if (catchResult.type == GameItem.Type.SMALL_BOX) {
                            viewState = ViewState.AWARD_SMALL;
                        } else {
                            viewState = ViewState.AWARD_LARGE;
                            giftColor = GameItem.GiftColor.GOLDEN;
                        }

                        // Effect-unlock entry: the first unlock ever is guaranteed on the first
                        // catch, and later the fifth attempt is guaranteed, e.g. attempts 1 to 4
                        // show the server gift and attempt 5 forces the effect and resets the
                        // count.
                        if (TextUtils.equals(source, "effectunlock") && effectsBean != null) {

                            if (!LuckyManager.isFirstUnlockDone()) {
                                gift = new GiftBean("effects", 0, effectsBean.name);
                                showRewardPopup(gift, giftColor, effectsBean);
                                LuckyManager.setFirstUnlockDone();
                                effectsBean = null;

                                Analytics.logEvent("lucky_effect_unlock_succeed", "grab_count", "1");
                                return;
                            }

                            if (grabAttempts == 5) {
                                grabAttempts = 0;
                                gift = new GiftBean("effects", 0, effectsBean.name);
                                showRewardPopup(gift, giftColor, effectsBean);
                                effectsBean = null;

                                Analytics.logEvent("lucky_effect_unlock_succeed", "grab_count", "5");
                                return;
                            }

                            // A server-granted effect before the fifth attempt also hands over the
                            // requested effect and resets the count; otherwise the popup shows the
                            // server gift without an effect.
                            if (TextUtils.equals(gift.item, "effects")) {
                                Analytics.logEvent("lucky_effect_unlock_succeed", "grab_count", String.valueOf(grabAttempts));
                                grabAttempts = 0;
                                showRewardPopup(gift, giftColor, effectsBean);
                                effectsBean = null;
                            } else {
                                showRewardPopup(gift, giftColor, null);
                            }
                            return;
                        }

                        // The first catch of a first play always yields the fixed 25egift piece,
                        // whatever the server returned.
                        if (gameState.firstPlay) {
                            gift = new GiftBean("25egift", 0, "25egift01");
                            gameState.firstPlay = false;
                        }
                        showRewardPopup(gift, giftColor, null);
                    }
                };
                // When a catch animation exists, the outcome waits for it to end; flag 1 is
                // cleared and flag 2 set so the network callbacks can tell the animation has
                // finished.
                if (catchInFlight != null) {
                    catchInFlight.addListener(new SimpleAnimatorListener() {
                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            catchResult.setFlag(1, false);
                            catchResult.setFlag(2, true);

                            // Runs the outcome only if the reply is in or the item is a bomb;
                            // otherwise the network callback runs it later.
                            if (pendingAction != null && (rollReady || catchResult.type == GameItem.Type.BOMB)) {
                                pendingAction.run();
                                pendingAction = null;
                            }
                            goButton.setEnabled(true);
                        }
                    });
                } else {
                    // With no animation the same hand-off happens at once, so a fast reply or a
                    // bomb shows immediately.
                    catchResult.setFlag(1, false);
                    catchResult.setFlag(2, true);

                    if (pendingAction != null && (rollReady || catchResult.type == GameItem.Type.BOMB)) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                    goButton.setEnabled(true);
                }
            } else {
                // A miss still costs a chance but shows no popup and leaves viewState as GAME.
                gameState.consumeChance();
                goButton.setEnabled(true);
            }
        } else if (id == R.id.lucky_game_mute_btn) {
            // The toggled state is shown on the icon and persisted under a per-key lock; apply
            // writes in the background.
            final boolean muted = musicPlayer.toggleMute();
            updateMuteIcon(muted);
            synchronized (CachedPreferences.getLock("lucky_mute_sound_effects")) {
                if (this.prefs.preferences == null) {
                    this.prefs.fallbackStorage.putBoolean("lucky_mute_sound_effects", muted);
                } else {
                    this.prefs.preferences.edit().putBoolean("lucky_mute_sound_effects", muted).apply();
                }
            }
        }
    }

    /**
     * Only hides the panel; an ad already loading still checks this visibility before it shows.
     */
    private void hideRewardVideo(View v) {
        rewardVideoContainer.setVisibility(View.GONE);
    }

    /**
     * Swaps the button text for a spinner and loads a reward ad with a 10 second delayMs; the
     * panel stays open until the ad is shown or an error is handled.
     */
    private void showRewardVideo(final LinearLayout progressBar, final TextView innerText, final LottieAnimationView lottieView, View v) {
        Analytics.logEvent("lucky_reward_alert_click");
        EventTracker.logTopicEvent("topic-75rc7pldg", "lucky_reward_alert_click");

        progressBar.setVisibility(View.VISIBLE);
        innerText.setVisibility(View.INVISIBLE);
        lottieView.setAnimation("lottie/daily_recommend/rotate_anim.json");
        lottieView.setRepeatCount(ValueAnimator.INFINITE);
        lottieView.setRepeatMode(ValueAnimator.RESTART);
        lottieView.playAnimation();

        final NativeAdLoader.Listener listener = new NativeAdLoader.Listener() {
            @Override
            public final void onLoaded(List<RewardAdBase> loadedAds) {
                // Only the first loaded ad is used.
                if (!loadedAds.isEmpty()) {
                    final RewardAdBase ad = loadedAds.get(0);
                    if (ad != null) {

                        ad.mRewardListener = new RewardAdBase.RewardListener() {
                            @Override
                            public final void onReward(int i) {
                                AdEventLogger.logReward("reward_video_lucky_grabs");
                                // The chances are granted later, in onResume, once the user
                                // returns from the ad.
                                rewardGranted = true;
                            }

                            @Override
                            public final void onClose() {
                                ad.release();
                            }

                            @Override
                            public final void onError(AdError2 error) {
                            }

                            @Override
                            public final void onShown() {
                                // The panel is hidden only once the ad is actually on screen.
                                rewardVideoContainer.setVisibility(View.GONE);

                                AdEventLogger.logShow("reward_video_lucky_grabs");
                                Analytics.logEvent("lucky_rewardvideo_show");
                                EventTracker.logTopicEvent("topic-75rc7pldg", "lucky_rewardvideo_show");
                            }

                            @Override
                            public final void onClick() {
                            }
                        };

                        // An ad that arrives after the app left the foreground or after the user
                        // closed the panel is released without being shown.
                        if (isAppBackground(AppContext.getContext()) || rewardVideoContainer.getVisibility() != View.VISIBLE) {
                            ad.release();
                        } else {
                            RewardAdManager.getInstance().recordShow(ad, "");
                            ad.doShow();
                        }
                    }
                }
            }

            @Override
            public final void onError(AdError2 error) {
                // A null error is ignored and leaves the spinner running.
                if (error != null) {
                    Context context = AppContext.getContext();

                    boolean isNetAlive = false;
                    if (context != null) {
                        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
                        if (activeNetInfo != null) {
                            boolean isAvailable = activeNetInfo.isAvailable();
                            if (isAvailable) {
                                isNetAlive = true;
                            }
                        }
                    }

                    // With a network connection the grant is given even without a video; without
                    // one, the button text returns and a failure toast explains why.
                    if (isNetAlive) {
                        // Grant the grabs even though no video could be loaded
                        rewardVideoContainer.setVisibility(View.GONE);

                        showGrabToast("+20");
                        gameState.addChances(20);

                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        innerText.setVisibility(View.VISIBLE);

                        ToastUtil.showToast(R.string.reward_failed);
                    }
                }
            }
        };

        NativeAdLoader loader = RewardAdManager.createLoader(AdUtils.getPlacementName("reward_video_lucky_grabs"));
        loader.delayMs = 10000;
        AdEventLogger.logChance("reward_video_lucky_grabs");
        loader.startLoad(listener);
    }

    private static void animateView(ImageView view, Animation animation) {
        view.startAnimation(animation);
    }

    /**
     * Called when the reward popup closes: the interstitial is offered 500 ms later, while play
     * resumes now with blinking and, unless muted, background music.
     */
    @Override
    public final void onClose(final String result) {
        uiHandler.postDelayed(() -> showInterstitial(result), 500);

        paused = false;
        blinkHandler.sendEmptyMessageDelayed(0, 460L);
        final MusicPlayer player = musicPlayer;
        if (player.backgroundPlayer != null && !player.muted) {
            player.backgroundPlayer.start();
        }
        viewState = ViewState.GAME;
        gameState.resume();
    }

    /**
     * Both branches give the same result whether or not the interstitial appears: "grab" adds five
     * chances, and a real prize (not "empty" or "error") shows the prize guide the first time
     * only.
     */
    private void showInterstitial(final String result) {
        AdEventLogger.logChance("interstitial_lucky_grab");
        EventTracker.logTopicEvent("topic-75rc7pldg", "interstitial_lucky_chance");
        boolean validToShow = InterstitialAds.show(this, "interstitial_lucky_grab", "", "", new InterstitialAds.OnClosedListener() {
            @Override
            public final void onClosed() {
                if (TextUtils.equals(result, "grab")) {
                    showGrabToast("+5");
                    gameState.addChances(5);
                } else {
                    if (!LuckyManager.isPrizeGuideShown() && !TextUtils.equals(result, "empty") && !TextUtils.equals(result, "error")) {
                        showPrizeGuide();
                        LuckyManager.setPrizeGuideShown();
                    }
                }
            }
        }, null);
        // When the ad is not shown, the result is applied right away instead of waiting for a
        // close callback.
        if (validToShow) {
            EventTracker.logTopicEvent("topic-75rc7pldg", "interstitial_lucky_show");
        } else {
            if (TextUtils.equals(result, "grab")) {
                showGrabToast("+5");
                gameState.addChances(5);
            } else {
                if (!LuckyManager.isPrizeGuideShown() && !TextUtils.equals(result, "empty") && !TextUtils.equals(result, "error")) {
                    showPrizeGuide();
                    LuckyManager.setPrizeGuideShown();
                }
            }
        }
        // The popup is detached and dropped, so the next outcome builds a fresh one.
        if (rewardPopup != null) {
            ((ViewGroup) findViewById(R.id.container_view)).removeView(rewardPopup);
            rewardPopup = null;
        }
    }

    /**
     * Places a floating hint above the prize button in its own window, sized to 64.4% of the
     * screen width at a 4.9375:1 ratio; for a 1080 px screen that is 695 by 140 px at x = 1080 -
     * 695 - 8 dp.
     */
    private void showPrizeGuide() {
        int[] prizeBtnPosition = new int[2];

        ImageView prizeBtn = findViewById(R.id.lucky_game_collection_btn);
        prizeBtn.getLocationOnScreen(prizeBtnPosition);

        int x = ScreenUtils.getScreenWidth(this) - (int) (ScreenUtils.getScreenWidth(this) * 0.644) - DisplayUtils.dpToPx(8);
        int y = prizeBtnPosition[1] - prizeBtn.getHeight() - DisplayUtils.dpToPx(10);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = (int) (ScreenUtils.getScreenWidth(this) * 0.644);
        params.height = (int) (params.width / 4.9375);
        // The window neither takes focus nor blocks touches outside it, so the game stays usable
        // under the hint.
        params.flags |= (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = x;
        params.y = y;
        params.format = PixelFormat.TRANSLUCENT;
        prizeGuideView = new ImageView(this);
        prizeGuideView.setBackground(this.getResources().getDrawable(R.drawable.lucky_my_prizes_guide));

        final WindowManager windowManager = getWindowManager();
        windowManager.addView(prizeGuideView, params);

        // Bobs between y - 20 and y + 20 px; with a repeat count of 6 in reverse mode it makes 7
        // passes of 450 ms, about 3.15 s, and then removes the view.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(-1f, 1f);
        scaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleAnimator.setRepeatCount(6);
        scaleAnimator.setDuration(450);
        scaleAnimator.addUpdateListener((valueAnimator) -> updateGuidePosition(params, y, windowManager, valueAnimator));
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationRepeat(Animator animation) {

            }

            @Override
            public final void onAnimationCancel(Animator animation) {

            }

            @Override
            public final void onAnimationEnd(Animator animator) {
                try {
                    windowManager.removeViewImmediate(prizeGuideView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onAnimationStart(Animator animator) {

            }
        });
        scaleAnimator.start();
    }

    /**
     * Maps the animated value from -1 to 1 onto ±20 px around y; for example, 0.5 gives y + 10.
     */
    private void updateGuidePosition(WindowManager.LayoutParams params, int y, WindowManager windowManager, ValueAnimator animation) {

        float translateY = y + (Float) animation.getAnimatedValue() * 20;

        params.y = (int) translateY;

        try {
            windowManager.updateViewLayout(prizeGuideView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The field is cleared only when removal succeeds; a failed removal is printed and leaves it
     * set.
     */
    private void removePrizeGuide() {
        if (prizeGuideView != null) {
            try {
                getWindowManager().removeViewImmediate(prizeGuideView);
                prizeGuideView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the guide panel and the guide icon, then adds two floating windows: a bobbing hand
     * above the go button and a gif framing the scene's guide area.
     */
    private void showGuideHand(View v) {
        guideContainer.setVisibility(View.GONE);
        findViewById(R.id.iv_guide).setVisibility(View.GONE);

        int[] prizeBtnPosition = new int[2];

        View goButton = this.goButton;
        goButton.getLocationOnScreen(prizeBtnPosition);

        // The hand sits near the go button's horizontal centre, 3 dp left of it, one button height
        // plus 10 dp above the button's top.
        int x = prizeBtnPosition[0] + goButton.getWidth() / 2 - DisplayUtils.dpToPx(3);
        int y = prizeBtnPosition[1] - goButton.getHeight() - DisplayUtils.dpToPx(10);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags |= (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = x;
        params.y = y;
        params.format = PixelFormat.TRANSLUCENT;
        handView = new ImageView(this);
        handView.setBackground(this.getResources().getDrawable(R.drawable.lucky_ic_hand));

        final WindowManager windowManager = getWindowManager();
        windowManager.addView(handView, params);

        // Unlike the prize guide this bobbing never ends on its own; the go button cancels it and
        // removes the hand.
        handAnimator = ValueAnimator.ofFloat(-1f, 1f);
        handAnimator.setRepeatMode(ValueAnimator.REVERSE);
        handAnimator.setRepeatCount(ValueAnimator.INFINITE);
        handAnimator.setDuration(420);
        handAnimator.addUpdateListener((valueAnimator) -> updateHandPosition(params, y, windowManager, valueAnimator));
        handAnimator.start();

        guideGifView = new HSGifImageView(this);
        guideGifView.setImageResource(R.drawable.lucky_guide_gif);

        final WindowManager.LayoutParams guideParams = new WindowManager.LayoutParams();
        // The gif window is the guide rectangle padded by 8 dp on every side, giving 16 dp extra
        // in each dimension, and is offset 8 dp up and left to match.
        guideParams.width = (int) (gameScene.getGuidePosition().right - gameScene.getGuidePosition().left) + DisplayUtils.dpToPx(16);

        boolean hasNotch = false;
        // From API 28 a display cutout in the root insets marks a notch; older versions rely on
        // vendor-specific checks for four manufacturers, and any other maker counts as no notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutoutInfo = null;
            WindowInsets insets = null;
            insets = getWindow().getDecorView().getRootWindowInsets();

            if (insets != null) {
                cutoutInfo = insets.getDisplayCutout();
            }
            if (cutoutInfo != null) {
                hasNotch = true;
            }
        } else {
            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer)) {
                if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                    hasNotch = UiUtils.hasHuaweiNotch(this);
                } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                    hasNotch = UiUtils.hasXiaomiNotch();
                } else if (manufacturer.equalsIgnoreCase("oppo")) {
                    hasNotch = getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                } else if (manufacturer.equalsIgnoreCase("vivo")) {
                    hasNotch = UiUtils.hasVivoNotch();
                }
            }
        }

        // A notch adds the status bar height to the gif height.
        guideParams.height = (int) (gameScene.getGuidePosition().bottom - gameScene.getGuidePosition().top) + DisplayUtils.dpToPx(16) + (hasNotch ? DisplayUtils2.getStatusBarHeight() : 0);
        guideParams.flags |= (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        guideParams.gravity = Gravity.START | Gravity.TOP;
        guideParams.x = (int) gameScene.getGuidePosition().left - DisplayUtils.dpToPx(8);
        guideParams.y = (int) gameScene.getGuidePosition().top - DisplayUtils.dpToPx(8);
        guideParams.format = PixelFormat.TRANSLUCENT;
        windowManager.addView(guideGifView, guideParams);
    }

    /**
     * Same ±20 px mapping as the prize guide, applied to the hand window.
     */
    private void updateHandPosition(WindowManager.LayoutParams params, int y, WindowManager windowManager, ValueAnimator animation) {

        float translateY = y + (Float) animation.getAnimatedValue() * 20;

        params.y = (int) translateY;

        try {
            windowManager.updateViewLayout(handView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onBombTimeout() {
        dismissBomb();
    }

    /**
     * Shows the muted or unmuted icon to match the flag passed in.
     */
    private void updateMuteIcon(boolean muted) {
        final int resId = muted ? R.drawable.lucky_mute_btn_muted : R.drawable.lucky_mute_btn_not_muted;
        muteButton.setImageResource(resId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes the topmost layer first: the popup (ignored while it animates), then the reward
     * panel, then nothing while a bomb is shown, then the first-launch guide; only with none of
     * these open does the activity finish.
     */
    @Override
    public void onBackPressed() {
        if (rewardPopup != null) {
            if (rewardPopup.animating) return;
            rewardPopup.close();
        } else if (rewardVideoContainer != null && rewardVideoContainer.getVisibility() == View.VISIBLE) {
            rewardVideoContainer.setVisibility(View.GONE);
        } else if (bombView != null) {
            // Ignore back while the bomb is showing
        } else if (guideContainer != null && guideContainer.getVisibility() == View.VISIBLE) {
            guideContainer.setVisibility(View.GONE);
        } else super.onBackPressed();
    }

    /**
     * Costs two chances and shows "-2" only if a bomb view was present; the game is resumed and
     * set to GAME in either case.
     */
    public final void dismissBomb() {
        if (bombView != null) {
            ViewGroup parent = (ViewGroup) bombView.getParent();
            parent.removeView(bombView);
            bombView = null;
            showGrabToast("-2");
            gameState.consumeChance();
            gameState.consumeChance();
        }

        lastResult = "error";

        gameState.resume();

        viewState = ViewState.GAME;
    }

    /**
     * Fades in over 200 ms, holds for 1000 ms and fades out over 200 ms, 1.4 s in all; the view
     * stays VISIBLE at alpha 0 afterwards.
     */
    private void showGrabToast(String text) {
        View grabToast = findViewById(R.id.id_grab_toast);
        TextView grabToastTextView = findViewById(R.id.tv_grab_toast);

        grabToastTextView.setText("Grabs " + text);
        grabToast.setVisibility(View.VISIBLE);

        ObjectAnimator showAnim = ObjectAnimator.ofFloat(grabToast, "alpha", 0f, 1f).setDuration(200);
        ObjectAnimator stayAnim = ObjectAnimator.ofFloat(grabToast, "alpha", 1f, 1.0f).setDuration(1000);
        ObjectAnimator disappearAnim = ObjectAnimator.ofFloat(grabToast, "alpha", 1f, 0.0f).setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(showAnim, stayAnim, disappearAnim);
        set.start();
    }

    /**
     * Records won effects for the onDestroy broadcast, reuses or creates the popup, moves it under
     * the root container and pauses the game while it is shown.
     */
    private void showRewardPopup(GiftBean gift, GameItem.GiftColor giftColor, LuckyEffect effect) {

        if (TextUtils.equals(gift.item, "effects")) {
            rewardEffects.add(gift.frag);
        }

        if (rewardPopup == null) {
            rewardPopup = new RewardPopupView(this);
            rewardPopup.setOnCloseListener(this);

        }
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.container_view);
        // The popup is detached from any earlier parent first, since adding a view that already
        // has a parent throws.
        if (rewardPopup.getParent() != null)
            ((ViewGroup) rewardPopup.getParent()).removeView(rewardPopup);
        viewGroup.addView(rewardPopup);

        rewardPopup.setGiftBean(gift);
        rewardPopup.setGiftColor(giftColor);
        rewardPopup.setLuckyEffectsBean(effect);

        ImageView prizeBtn = findViewById(R.id.lucky_game_collection_btn);
        int[] prizeBtnPosition = new int[2];
        prizeBtn.getLocationOnScreen(prizeBtnPosition);

        // The popup's target is the top centre of the prize button.
        int x = prizeBtnPosition[0] + prizeBtn.getWidth() / 2;
        int y = prizeBtnPosition[1];

        rewardPopup.targetX = x;
        rewardPopup.targetY = y;

        // Stops frames, background music and banner blinking; onClose restores all three.
        paused = true;
        gameState.pause(true);
        if (musicPlayer != null)
            musicPlayer.pauseBackground();
        blinkHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Tracks what the screen is showing; the go button only acts in GAME, and NETWORK_ERROR is
     * never assigned in this class.
     */
    public enum ViewState {
        GAME("Game"),
        TRANSITION("Transition"),
        NETWORK_ERROR("NoNet"),
        AWARD_BOMB("Bomb"),
        AWARD_SMALL("Small"),
        AWARD_LARGE("Large");

        private String label;

        ViewState(String label) {
            this.label = label;
        }
    }

    /**
     * Bound to the main looper so music starts on the UI thread even though the handler is created
     * during onCreate.
     */
    @SuppressLint("HandlerLeak")
    final class MusicHandler extends Handler {

        static final int MSG_START_BACKGROUND_MUSIC = 1003;

        MusicHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_BACKGROUND_MUSIC:
                    final int resid = msg.arg1;

                    if (musicPlayer != null) {

                        final MusicPlayer musicPlayer = LuckyActivity.this.musicPlayer;
                        int musicId = R.raw.lucky_background_music;
                        // Raises the player's volume property from 0 to 1 over 4 seconds through
                        // an ObjectAnimator, so the background track fades in as it starts
                        // looping.
                        ObjectAnimator animation = ObjectAnimator.ofFloat(musicPlayer, "volume", 0f, 1f);
                        animation.setDuration(4000);
                        animation.start();

                        // Plays the fixed background track with looping on, whatever arg1 the
                        // message carries.
                        musicPlayer.play(LuckyActivity.this, musicId, true);
                    }

                    break;

                default:
                    break;
            }
        }
    }
}
