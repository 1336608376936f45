/*
 * Hosts the paged mini-games and the win/lose result panel that appears after a coin change.
 * GameManager reports each change through onCoinChanged, which fades the panel in via
 * showResultWithAnimation. When that fade ends, the handler starts either the win light spin or
 * the lose face bounce, plus a repeating pulse on the play-again button. Play again, no thanks and
 * back all go through dismissResult, which fades the panel out, stops the animations and tells the
 * pager whether to replay. Resume and pause add up total foreground time in a named settings
 * store, and onDestroy tears down the animations before dropping the handler.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.widget.FlashButton;
import com.game.widget.GameViewPager;
import com.game.widget.LoseFaceView;

public class GameCreditActivity extends ActivityContext implements View.OnClickListener, CoinListener, AdStateListener {
    /**
     * Used both as the settings store name and as the key of the accumulated play time in
     * milliseconds, which onCreate resets to 0.
     */
    private static final String PREF_KEY_PLAY_GAME_TIME = "game_credit";
    /**
     * Key of the timestamp written in onResume and read back in onPause to measure one foreground
     * span.
     */
    private static final String PREF_KEY_PLAY_GAME_START_TIME = "PREF_KEY_PLAY_GAME_START_TIME";
    private static final String TAG = "GameCreditActivity";
    private TextView coinCountView;
    private TextView winCoinCountView;
    private TextView winResultView;
    private ImageView winLightView;
    private LoseFaceView loseFaceView;
    private View resultGroup;
    private View winGroup;
    private View loseGroup;
    private FlashButton playAgainButton;

    /**
     * Rebuilt on every startPulse call; cancelPulse cancels it.
     */
    private AnimatorSet pulseAnimatorSet;
    /**
     * Spin of the win light; cancelRotation cancels it and sets it to null so that a fresh
     * animator can be built.
     */
    private ObjectAnimator rotateAnimator;

    /**
     * Handler message codes: one restarts the button pulse, the other starts the post-fade-in
     * animations, with msg.obj holding whether the result was a win.
     */
    private static final int MSG_START_PULSE = 0;
    private static final int MSG_START_PLAY_AGAIN = 1;
    /**
     * Package-visible so that GameLibFragment.isCurrentPage can ask which fragment is current; set
     * to null in onDestroy.
     */
    GameViewPager gameViewPager;

    @Override public void onCreate(Bundle savedInstanceState) {
        // Passes null instead of the saved state, so the framework restores nothing from a
        // previous instance here.
        super.onCreate(null);
        setContentView(AppResources3.LayoutRes.gamelib_activity_game);

        // The margins below are fixed design values multiplied by this ratio; for example, a ratio
        // of 1.5 gives the flag a top margin of 24 px and a left margin of 40 px.
        float factor = ResourceUtils.getScaleRatio(this);
        AdUnitIds.configure(1, "H5Games_EnterOrLeave", 2);
        AdUnitIds.configure(1, "H5Games_RewardedVideo", 3);

        coinCountView = (TextView) findViewById(AppResources3.ViewIds.coin_count);

        View flagView = findViewById(AppResources3.ViewIds.flag);
        ((RelativeLayout.LayoutParams) flagView.getLayoutParams()).topMargin = (int) (16 * factor);
        ((RelativeLayout.LayoutParams) flagView.getLayoutParams()).leftMargin = (int) (27 * factor);
        ((RelativeLayout.LayoutParams) coinCountView.getLayoutParams()).topMargin = (int) (22.0f * factor);
        ((RelativeLayout.LayoutParams) coinCountView.getLayoutParams()).rightMargin = (int) (27 * factor);

        // Registers this activity as the coin listener on the GameManager singleton; onDestroy
        // clears it so no callback reaches a destroyed activity.
        GameManager.getInstance().coinListener = this;

        gameViewPager = (GameViewPager) this.findViewById(AppResources3.ViewIds.vp_game_libs);
        gameViewPager.setupPager(this.getFragmentManagerCompat());
        setCoinCount(GameManager.getInstance().getCoin());

        resultGroup = findViewById(AppResources3.ViewIds.result_group);

        // Resets the accumulated play time to 0 for each new activity instance.
        SettingsStore.createWithName(this, PREF_KEY_PLAY_GAME_TIME).putLong(PREF_KEY_PLAY_GAME_TIME, 0);

        // The start position defaults to 2 when the extra is absent; only 1 and 3 jump to fixed
        // pager items, and every other value takes the default-page path below.
        int startPosition = getIntent().getIntExtra("INTENT_KEY_START_GAME_POSITION", 2);
        if (startPosition == 1) {
            gameViewPager.setCurrentItem(3001);
        } else if (startPosition == 3) {
            gameViewPager.setCurrentItem(3003);
        } else {
            // 只演示一次拖动
            if (!GameManager.getInstance().coinChanged && !AppPrefs.getDefault().getBoolean("gamelib_fake_draged", false)) {
                // The scripted scroll runs only once for the install, because the flag is stored
                // right away; it is also skipped while a coin result is pending.
                gameViewPager.handler.postDelayed(new GameViewPager.ScriptedScrollRunner(gameViewPager), 1000L);
                AppPrefs.getDefault().putBoolean("gamelib_fake_draged", true);
            }
            // A coin change that happened before this activity was created is shown now, but only
            // if the result panel is not already visible.
            if (GameManager.getInstance().coinChanged && resultGroup != null && resultGroup.getVisibility() == View.GONE) {
                showResultWithAnimation(GameManager.getInstance().lastCoinDelta);
            }
        }
    }

    @Override public void onBackPressed() {
        // While a result is pending, back only closes the panel without replaying; otherwise the
        // game session is finished before leaving.
        if (GameManager.getInstance().coinChanged) {
            dismissResult(false);
            GameManager.getInstance().coinChanged = false;
        } else {
            GameManager.getInstance().finishGame();
            super.onBackPressed();
        }
    }

    /**
     * Looks up the result panel views lazily and only once. playAgainButton doubles as the
     * already-initialised flag, so both showResultWithAnimation and dismissResult call this first.
     */
    private void initViews() {
        if (playAgainButton == null) {
            winGroup = findViewById(AppResources3.ViewIds.win_group);
            loseGroup = findViewById(AppResources3.ViewIds.lose_group);
            winCoinCountView = (TextView) findViewById(AppResources3.ViewIds.win_coin_count);
            winResultView = (TextView) findViewById(AppResources3.ViewIds.win_result);
            winLightView = (ImageView) findViewById(AppResources3.ViewIds.win_light);
            loseFaceView = (LoseFaceView) findViewById(AppResources3.ViewIds.lose_face);
            playAgainButton = (FlashButton) findViewById(AppResources3.ViewIds.play_again);
            playAgainButton.setOnClickListener(this);
            playAgainButton.setFlashButtonAnimListener(this);
            // Matches the 1080 ms duration that startPulse gives each pulse.
            playAgainButton.setAnimDuration(1080L);
            findViewById(AppResources3.ViewIds.no_thanks).setOnClickListener(this);
        }
    }

    @Override public void onClick(View v) {
        // When the network check returns false, the click is dropped and the panel stays open.
        if (!NetworkUtils.checkNetworkIfEnabled(this)) {
            return;
        }
        if (v.getId() == AppResources3.ViewIds.play_again) {
            dismissResult(true);
        } else if (v.getId() == AppResources3.ViewIds.no_thanks) {
            dismissResult(false);
        }
    }

    /**
     * Start index of the highlighted part of the win message; the highlight ends 7 characters
     * before the end of the text.
     */
    private static final int GAME_WIN_COLOR_TEXT_POSITION = 8;

    /**
     * Fills the win or lose text for a coin delta. A positive delta uses lib_win_result on the
     * dice fragment and lib_got_result on other pages. Zero uses lib_not_get_result, and a
     * negative delta uses lib_lose_result with the absolute value, so -5 shows 5.
     */
    private void showResult(final int coin) {
        if (coin > 0) {
            winCoinCountView.setText(String.valueOf(coin));
            boolean isDiceFragment = gameViewPager.getCurrentFragment() != null && gameViewPager.getCurrentFragment() instanceof DiceGameFragment;
            String winTipsText = getString(isDiceFragment ? AppResources3.StringRes.lib_win_result : AppResources3.StringRes.lib_got_result, coin);
            final SpannableString msgSpan = new SpannableString(winTipsText);
            ForegroundColorSpan foreground = new ForegroundColorSpan(Color.parseColor("#fbce19"));// 字体颜色
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);// 字体大小
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD); // 设置粗体样式
            // All three spans cover the same range, from index 8 to length - 7, so a 20-character
            // message highlights indices 8 to 12. The message needs at least 15 characters;
            // otherwise the end falls before the start and setSpan throws.
            msgSpan.setSpan(foreground, GAME_WIN_COLOR_TEXT_POSITION, msgSpan.length() - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgSpan.setSpan(sizeSpan, GAME_WIN_COLOR_TEXT_POSITION, msgSpan.length() - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgSpan.setSpan(styleSpan, GAME_WIN_COLOR_TEXT_POSITION, msgSpan.length() - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            winResultView.setText(msgSpan);
        } else {
            TextView loseResultView = (TextView) findViewById(AppResources3.ViewIds.lose_result);
            if (coin == 0) {
                loseResultView.setText(getString(AppResources3.StringRes.lib_not_get_result));
            } else {
                loseResultView.setText(getString(AppResources3.StringRes.lib_lose_result, Math.abs(coin)));
            }
        }
    }

    /**
     * Sets the texts first, so the panel is already filled when it becomes visible at the start of
     * the 400 ms fade-in.
     */
    private void showResultWithAnimation(final int coin) {
        initViews();
        showResult(coin);

        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(resultGroup, "alpha", 0.0f, 1.0f);
        alphaIn.setDuration(400);
        alphaIn.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                resultGroup.setVisibility(View.VISIBLE);
                if (coin > 0) {
                    winGroup.setVisibility(View.VISIBLE);
                } else {
                    loseGroup.setVisibility(View.VISIBLE);
                }
            }

            // End and cancel both force the final visible state and hand over to the handler,
            // which starts the idle animations; the null check covers a fade that finishes after
            // onDestroy.
            @Override public void onAnimationEnd(Animator animation) {
                resultGroup.setVisibility(View.VISIBLE);
                if (coin > 0) {
                    winGroup.setVisibility(View.VISIBLE);
                } else {
                    loseGroup.setVisibility(View.VISIBLE);
                }
                resultGroup.setAlpha(1.0f);
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(MSG_START_PLAY_AGAIN, coin > 0));
                }
            }

            @Override public void onAnimationCancel(Animator animation) {
                resultGroup.setVisibility(View.VISIBLE);
                if (coin > 0) {
                    winGroup.setVisibility(View.VISIBLE);
                } else {
                    loseGroup.setVisibility(View.VISIBLE);
                }
                resultGroup.setAlpha(1.0f);
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(MSG_START_PLAY_AGAIN, coin > 0));
                }
            }

            @Override public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaIn.start();
    }

    /**
     * Clears the pending-result flag immediately, so a back press during the fade-out already
     * takes the leave path.
     */
    private void dismissResult(final boolean playAgain) {
        initViews();
        GameManager.getInstance().coinChanged = false;
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(resultGroup, "alpha", 1.0f, 0.0f);
        alphaOut.setDuration(400);
        alphaOut.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                // Stops the pulse, the rotation and the face bounce as the fade begins.
                resetAnimations();
            }

            @Override public void onAnimationEnd(Animator animation) {
                // The pager learns whether to replay only after the panel is fully hidden.
                resultGroup.setVisibility(View.GONE);
                winGroup.setVisibility(View.GONE);
                loseGroup.setVisibility(View.GONE);
                if (gameViewPager != null) {// 如果已调用onDestroy方法
                    gameViewPager.notifyFragment(playAgain);
                }
            }

            @Override public void onAnimationCancel(Animator animation) {
                resultGroup.setVisibility(View.GONE);
                winGroup.setVisibility(View.GONE);
                loseGroup.setVisibility(View.GONE);
                if (gameViewPager != null) {// 如果已调用onDestroy方法
                    gameViewPager.notifyFragment(playAgain);
                }
            }

            @Override public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaOut.start();
    }

    @Override public void finish() {
        super.finish();
        // Applies the game library fade transition on every finish, including the back-press path.
        this.overridePendingTransition(AppResources3.AnimRes.gamelib_alpha_in, AppResources3.AnimRes.gamelib_alpha_out);
    }

    /**
     * Main-thread handler that sequences the idle animations. It is set to null in onDestroy,
     * which is why the animator callbacks check it before posting.
     */
    private Handler handler = new Handler() {
        @Override public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_PULSE:
                    startPulse();
                    break;
                case MSG_START_PLAY_AGAIN:
                    // play again 按钮能用的时候开始动画
                    boolean isWin = (Boolean) msg.obj;
                    if (isWin) {
                        // Cancels any previous spin first, so a second win does not leave two
                        // animators running on the same view.
                        cancelRotation();
                        rotateAnimator = ObjectAnimator.ofFloat(winLightView, "rotation", 0.0f, 360f);
                        // One full turn takes 15000 ms at constant speed and repeats until
                        // cancelRotation.
                        rotateAnimator.setDuration(1500 * 10);
                        rotateAnimator.setInterpolator(new LinearInterpolator());
                        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                        rotateAnimator.setRepeatCount(Integer.MAX_VALUE - 1);
                        rotateAnimator.start();
                    } else {
                        // The animating flag stops a second message from restarting a bounce that
                        // is already running.
                        if (!loseFaceView.animating) {
                            loseFaceView.animating = true;
                            if (loseFaceView.animator != null) {
                                loseFaceView.animator.cancel();
                            }
                            loseFaceView.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                            // The listeners are cleared before being added, so the new animator
                            // has exactly one updater and one end listener.
                            loseFaceView.animator.removeAllUpdateListeners();
                            loseFaceView.animator.addUpdateListener(new LoseFaceView.FaceBounceUpdater(loseFaceView));
                            loseFaceView.animator.removeAllListeners();
                            loseFaceView.animator.addListener(new LoseFaceView.FaceBounceEndListener(loseFaceView));
                            loseFaceView.animator.setDuration(loseFaceView.animDuration);
                            loseFaceView.animator.setRepeatCount(Integer.MAX_VALUE - 1);
                            loseFaceView.animator.setRepeatMode(ValueAnimator.RESTART);
                            loseFaceView.animator.start();
                        }
                    }
                    // Both outcomes also start the play-again pulse.
                    startPulse();
                    break;
            }
        }
    };

    /**
     * Animations are reset while handler is still set, because cancelPulse uses it. The handler is
     * cleared and set to null afterwards, so any late animator callbacks skip posting.
     */
    @Override public void onDestroy() {
        resetAnimations();
        if (loseFaceView != null) {
            loseFaceView.cancelAnimation();

            // Drops the face view's references to its tear and mouth drawables.
            if (loseFaceView.tearDrawable != null) {
                loseFaceView.tearDrawable = null;
            }
            if (loseFaceView.mouthDrawable != null) {
                loseFaceView.mouthDrawable = null;
            }
        }
        if (playAgainButton != null) {
            playAgainButton.releaseResources();
            playAgainButton = null;
        }
        GameManager.getInstance().coinListener = null;

        gameViewPager.releasePager();
        gameViewPager = null;

        handler.removeCallbacksAndMessages(null);
        handler = null;
        coinCountView = null;

        super.onDestroy();
    }

    private void setCoinCount(int count) {
        coinCountView.setText(String.valueOf(count));
    }

    /**
     * Shows the result for GameManager's lastCoinDelta rather than for the new total; the total
     * only updates the counter.
     */
    @Override public final void onCoinChanged(final int coinCount) {
        showResultWithAnimation(GameManager.getInstance().lastCoinDelta);
        setCoinCount(coinCount);
    }

    @Override public void onResume() {
        super.onResume();
        Logger4.info(TAG, "onResume");
        // Marks the start of this foreground span.
        SettingsStore.createWithName(this, PREF_KEY_PLAY_GAME_TIME).putLong(PREF_KEY_PLAY_GAME_START_TIME, System.currentTimeMillis());
    }

    @Override public void onPause() {
        super.onPause();
        Logger4.info(TAG, "onPause");
        // Adds now minus the resume timestamp to the stored total; for example, resuming at 10000,
        // pausing at 16000 with a stored total of 2000 saves 8000. A missing timestamp defaults to
        // now, which adds 0.
        long playGameStartTime = SettingsStore.createWithName(this, PREF_KEY_PLAY_GAME_TIME).getLong(PREF_KEY_PLAY_GAME_START_TIME, System.currentTimeMillis());
        long playGameTime = SettingsStore.createWithName(this, PREF_KEY_PLAY_GAME_TIME).getLong(PREF_KEY_PLAY_GAME_TIME, 0);
        SettingsStore.createWithName(this, PREF_KEY_PLAY_GAME_TIME).putLong(PREF_KEY_PLAY_GAME_TIME, playGameTime + System.currentTimeMillis() - playGameStartTime);
    }

    /**
     * Stops all three result animations; called at the start of the fade-out and in onDestroy.
     */
    private void resetAnimations() {
        cancelPulse();
        cancelRotation();
        if (loseFaceView != null) {
            loseFaceView.cancelAnimation();
        }
    }

    private void cancelRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * Cancelling the set runs its cancel listener, which resets the scale, and then its end
     * listener, which posts the next pulse. Removing any pending MSG_START_PULSE afterwards drops
     * that message, so this order must stay.
     */
    private void cancelPulse() {
        if (pulseAnimatorSet != null) {
            pulseAnimatorSet.cancel();
        }
        if (handler.hasMessages(MSG_START_PULSE)) {
            handler.removeMessages(MSG_START_PULSE);
        }
    }

    /**
     * One pulse scales the button 1.0, 1.05, 0.97, 1.0 over 1080 ms and starts the button flash.
     * Its end queues the next pulse 3240 ms later, giving one pulse every 4320 ms until
     * cancelPulse.
     */
    private void startPulse() {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(playAgainButton, "scaleX", 1.0f, 1.05f, 0.97f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(playAgainButton, "scaleY", 1.0f, 1.05f, 0.97f, 1.0f);
        pulseAnimatorSet = new AnimatorSet();
        pulseAnimatorSet.setDuration(1080L);
        pulseAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        pulseAnimatorSet.removeAllListeners();
        pulseAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                // 开始脉冲动画
                if (playAgainButton != null) {
                    playAgainButton.startFlash(true, 0);
                }
            }

            @Override public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(MSG_START_PULSE, 3240L);
                }
            }

            // Snaps the scale back to 1.0 at once, so a cancelled pulse does not leave the button
            // at an in-between size.
            @Override public void onAnimationCancel(Animator animation) {
                if (playAgainButton != null) {
                    ObjectAnimator resetScaleX = ObjectAnimator.ofFloat(playAgainButton, "scaleX", 1.0f);
                    ObjectAnimator resetScaleY = ObjectAnimator.ofFloat(playAgainButton, "scaleY", 1.0f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(0);
                    animatorSet.playTogether(resetScaleX, resetScaleY);
                    animatorSet.start();
                }
            }

            @Override public void onAnimationRepeat(Animator animation) {

            }
        });
        pulseAnimatorSet.start();
    }

    /**
     * Stops the pulse loop, including any pulse already queued.
     */
    @Override public final void onPressed() {
        cancelPulse();
    }
}
