/*
 * Runs a dice betting page: the player picks a stake in the coin picker and taps the bigger or
 * smaller button, and a random draw against the stake's win rate decides which half of the six
 * faces is shown. A tap goes from onClick to startRoll, then decideRoll, then rollDice, whose end
 * listener adds or takes away the stake. The handler built in onCreate carries the delayed steps:
 * pulsing the two buttons in turn, rerunning a roll with the last side, and re-enabling the
 * controls. onPrimaryChanged feeds into those steps after an optional ad, and the page and scroll
 * callbacks start or stop the pulse and enable or disable the controls.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.game.widget.FlashButton;
import com.game.widget.PickerView;

import java.util.List;
import java.util.Random;

@SuppressLint("ValidFragment")
public final class DiceGameFragment extends GameLibFragment implements View.OnClickListener, AdStateListener {

  /**
   * Message codes read by the handler built in onCreate; resetAnimations removes codes 0 and 1 by
   * their literal values, so those two must keep these numbers.
   */
  private static final int MSG_RESUME_BUTTON_ANIM = 0;
  private static final int MSG_STOP_BUTTON_ANIM = 1;
  private static final int MSG_SHOW_FLOATING_SELECTION = 2;
  private static final int MSG_RESET_BUTTON_TEXT = 3;
  /**
   * Drawables for the six faces; decideRoll produces indexes 0 to 5 into this array, with 0 to 2
   * taken as small and 3 to 5 as big.
   */
  private static final int[] diceFaces = {
      AppResources.DrawableIds.gamelib_dice1,
      AppResources.DrawableIds.gamelib_dice2,
      AppResources.DrawableIds.gamelib_dice3,
      AppResources.DrawableIds.gamelib_dice4,
      AppResources.DrawableIds.gamelib_dice5,
      AppResources.DrawableIds.gamelib_dice6
  };

  private PickerView coinPicker;
  private FlashButton biggerButton;
  private FlashButton smallerButton;
  private ImageView rotateImage;
  private ImageView diceImage;

  private List<PickerOption> pickerOptions;
  /**
   * Created in onCreate and set to null in onDestroy; the pulse end listener and postScrollResult
   * check for null because they can run after destruction.
   */
  Handler handler;
  /**
   * Set true when a pulse starts and false by resetAnimations.
   */
  boolean isIdle = true;
  /**
   * The pulse currently running, kept so resetAnimations can cancel it.
   */
  AnimatorSet scaleAnimator;
  private AdBase adLoader;
  private View rootView;
  /**
   * Side and stake of the current roll, saved by startRoll. pendingBet is read again only when the
   * dice animation ends, so it is not captured at tap time.
   */
  private boolean pendingBigger;
  private int pendingBet;

  @Override
  public void onChillOver() {
    // Same steps as onPageSelected: count this page as started, drop any pulse in progress, start
    // a new pulse on the bigger button and enable the controls.
    if (isCurrentPage() && GameManager.getInstance().isGameRunning()) {
      GameManager.getInstance().markStart(1);
      resetAnimations();
      pulseButton(true);
      biggerButton.setEnabled(true);
      smallerButton.setEnabled(true);
      coinPicker.setEnabled(true);
    }
  }

  @Override
  public void onScrollStart() {
    // Views are checked for null here because this can run before onCreateView has built them.
    if (isCurrentPage() && GameManager.getInstance().isGameRunning()) {
      GameManager.getInstance().markStop(1);
      resetAnimations();
      if (biggerButton != null) {
        biggerButton.setEnabled(false);
      }
      if (smallerButton != null) {
        smallerButton.setEnabled(false);
      }
      if (coinPicker != null) {
        coinPicker.setEnabled(false);
      }
    }
  }

  @Override
  public void onPageSelected() {
    if (isCurrentPage() && GameManager.getInstance().isGameRunning()) {
      GameManager.getInstance().markStart(1);
      resetAnimations();
      pulseButton(true);
      biggerButton.setEnabled(true);
      smallerButton.setEnabled(true);
      coinPicker.setEnabled(true);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pickerOptions = GameManager.getInstance().getJackpotItems();

    // The Handler is created on the thread that runs onCreate and uses that thread's looper, so
    // every message below runs there.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case MSG_RESUME_BUTTON_ANIM:
            pulseButton(true);
            break;
          case MSG_STOP_BUTTON_ANIM:
            pulseButton(false);
            break;
          case MSG_SHOW_FLOATING_SELECTION:
            // Reruns a roll on the side last chosen, with the stake read fresh from the picker;
            // posted by postScrollResult(true).
            startRoll(pendingBigger);
            break;
          case MSG_RESET_BUTTON_TEXT:
            // The controls are re-enabled only if this page is still the current one when the
            // delayed message arrives.
            if (isCurrentPage()) {
              biggerButton.setEnabled(true);
              smallerButton.setEnabled(true);
              coinPicker.setEnabled(true);
              EventBus.post("game_libs_start_scroll");
            }
            break;
        }
      }
    };
  }

  @Override
  public void onDestroy() {
    biggerButton.releaseResources();
    smallerButton.releaseResources();
    // A null token removes every pending message, so no delayed pulse or roll fires after
    // destruction.
    handler.removeCallbacksAndMessages(null);
    handler = null;
    if (adLoader != null) {
      adLoader.release();
      adLoader = null;
    }
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view tree is built once and reused, so a second call keeps the same picker, buttons and
    // images.
    if (rootView == null) {
      rootView = inflater.inflate(AppResources.LayoutRes.gamelib_fragment_dice, container, false);
      coinPicker = (PickerView) rootView.findViewById(AppResources.ViewIds.coin_picker);
      coinPicker.setDisplayedValues(pickerOptions);
      int defaultIndex = 0;
      // Finds the first option flagged as default; if none is flagged, the loop stops at an index
      // equal to the list size.
      for (; defaultIndex < pickerOptions.size() && !pickerOptions.get(defaultIndex).isDefault; defaultIndex++) {
        ;
      }
      coinPicker.setValue(defaultIndex);
      coinPicker.setTextColor(Color.WHITE);
      // Base size of 14.5 scaled by the screen ratio; at a ratio of 2.0 this gives (int) 29.0 =
      // 29.
      coinPicker.setTextSize((int) (14.5 * ResourceUtils.getScaleRatio(getContext())));

      biggerButton = (FlashButton) rootView.findViewById(AppResources.ViewIds.bigger);
      biggerButton.setFlashButtonAnimListener(this);
      biggerButton.setAnimDuration(480);
      smallerButton = (FlashButton) rootView.findViewById(AppResources.ViewIds.smaller);
      smallerButton.setAnimDuration(480);
      smallerButton.setFlashButtonAnimListener(this);
      biggerButton.setOnClickListener(this);
      smallerButton.setOnClickListener(this);
      rotateImage = (ImageView) rootView.findViewById(AppResources.ViewIds.rotate_dice);
      diceImage = (ImageView) rootView.findViewById(AppResources.ViewIds.dice);
    }
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onClick(View v) {
    // A tap does nothing unless the network check returns true.
    if (NetworkUtils.checkNetworkIfEnabled(getContext())) {
      if (v.getId() == AppResources.ViewIds.bigger) {
        startRoll(true);
      } else if (v.getId() == AppResources.ViewIds.smaller) {
        startRoll(false);
      }
    }
  }

  /**
   * @param bigger true if the bigger button was tapped, false for the smaller one
   */
  private void startRoll(boolean bigger) {
    // Returns without doing anything while the picker's scroll state is not 0, when there is no
    // live activity, or when there are no stake options.
    if (coinPicker.getScrollState() != 0 || getActivity() == null || getActivity().isFinishing() || pickerOptions.isEmpty()) {
      return;
    }

    pendingBigger = bigger;
    pendingBet = pickerOptions.get(coinPicker.getValue()).value;
    // With too few coins the controls stay usable and scrolling is allowed again; only an
    // affordable stake locks the controls and starts the roll.
    if (pendingBet > GameManager.getInstance().getCoin()) {
      Toast.makeText(getContext(), AppResources.StringRes.gamelib_not_enough_coins, Toast.LENGTH_SHORT).show();
      biggerButton.setEnabled(true);
      smallerButton.setEnabled(true);
      coinPicker.setEnabled(true);
      EventBus.post("game_libs_start_scroll");
    } else {
      biggerButton.setEnabled(false);
      smallerButton.setEnabled(false);
      coinPicker.setEnabled(false);
      EventBus.post("game_libs_stop_scroll");
      // The pulse is stopped before the dice roll so the buttons sit at normal scale during it.
      resetAnimations();
      decideRoll(bigger);
    }
    // Ads are preloaded whether or not the roll went ahead.
    AdHelper.preloadAdsWith(1, "H5Games_EnterOrLeave", 2);
  }

  /**
   * Cancel comes before the message removal: cancelling a running AnimatorSet also fires
   * onAnimationEnd, which for the bigger button queues message 1, and the removal that follows
   * drops it.
   */
  private void resetAnimations() {
    isIdle = false;
    if (scaleAnimator != null) {
      scaleAnimator.cancel();
      scaleAnimator = null;
    }
    if (handler.hasMessages(0)) {
      handler.removeMessages(0);
    }
    if (handler.hasMessages(1)) {
      handler.removeMessages(1);
    }
  }

  private void pulseButton(final boolean bigger) {
    // isScrolling belongs to the superclass; no pulse starts while it is true.
    if (isScrolling) {
      return;
    }
    final FlashButton target = bigger ? biggerButton : smallerButton;
    isIdle = true;

    // Three steps on both axes, 1.0 to 1.1 in 480 ms, 1.1 to 0.95 in 280 ms, then 0.95 back to 1.0
    // in 160 ms, for 920 ms in total.
    ObjectAnimator target1 = ObjectAnimator.ofFloat(target, "scaleX", new float[]{1.0f, 1.1f});
    ObjectAnimator target2 = ObjectAnimator.ofFloat(target, "scaleY", new float[]{1.0f, 1.1f});
    AnimatorSet setNow = new AnimatorSet();
    setNow.setDuration(480);
    setNow.playTogether(target1, target2);

    ObjectAnimator target3 = ObjectAnimator.ofFloat(target, "scaleX", new float[]{1.1f, 0.95f});
    ObjectAnimator target4 = ObjectAnimator.ofFloat(target, "scaleY", new float[]{1.1f, 0.95f});
    AnimatorSet setNext = new AnimatorSet();
    setNext.setDuration(280);
    setNext.playTogether(target3, target4);

    ObjectAnimator target5 = ObjectAnimator.ofFloat(target, "scaleX", new float[]{0.95f, 1.0f});
    ObjectAnimator target6 = ObjectAnimator.ofFloat(target, "scaleY", new float[]{0.95f, 1.0f});
    AnimatorSet setPrev = new AnimatorSet();
    setPrev.setDuration(160);
    setPrev.playTogether(target5, target6);

    scaleAnimator = new AnimatorSet();
    scaleAnimator.playSequentially(setNow, setNext, setPrev);
    scaleAnimator.removeAllListeners();
    scaleAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        target.startFlash(true, 0);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Only the bigger button's pulse chains on: 360 ms after it ends, message 1 pulses the
        // smaller button, and that pulse ends the chain.
        if (bigger) {
          if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_STOP_BUTTON_ANIM, 360);
          }
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        // A cancel leaves the button at a partial scale, so a zero-length animation snaps both
        // axes back to 1.0.
        ObjectAnimator animXReset = ObjectAnimator.ofFloat(target, "scaleX", new float[]{1.0f});
        ObjectAnimator animYReset = ObjectAnimator.ofFloat(target, "scaleY", new float[]{1.0f});
        AnimatorSet animSetReset = new AnimatorSet();
        animSetReset.setDuration(0);
        animSetReset.playTogether(animXReset, animYReset);
        animSetReset.start();
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    scaleAnimator.start();
  }

  /**
   * Plays one roll of 1360 ms: 200 ms cross-fade to the spinning image, 1080 ms spin, then 80 ms
   * cross-fade back. index must be 0 to 5, since it indexes diceFaces.
   */
  private void rollDice(final int index, final Animator.AnimatorListener listener) {
    ObjectAnimator animFadeIn = ObjectAnimator.ofFloat(rotateImage, "alpha", new float[]{0.0f, 1.0f});
    ObjectAnimator animFadeOut = ObjectAnimator.ofFloat(diceImage, "alpha", new float[]{1.0f, 0.0f});
    AnimatorSet animSetFadeInOut = new AnimatorSet();
    animSetFadeInOut.playTogether(animFadeIn, animFadeOut);
    animSetFadeInOut.setDuration(200);
    animSetFadeInOut.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // The result face is set while diceImage is fully transparent, so the change stays hidden
        // until the final fade.
        diceImage.setImageResource(diceFaces[index]);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });

    // Three full turns over 1080 ms with an ease-in-out curve; the scale up (520 ms) and down (560
    // ms) also add up to 1080 ms, so both end together.
    ObjectAnimator animRotate = ObjectAnimator.ofFloat(rotateImage, "rotation", new float[]{0.0f, 1080.0f});
    animRotate.setInterpolator(PathInterpolatorCompat.create(0.42f, 0.0f, 0.58f, 1.0f));
    animRotate.setDuration(1080);

    ObjectAnimator animXUp = ObjectAnimator.ofFloat(rotateImage, "scaleX", new float[]{1.0f, 1.1875f});
    ObjectAnimator animYUp = ObjectAnimator.ofFloat(rotateImage, "scaleY", new float[]{1.0f, 1.1875f});
    AnimatorSet animSetUp = new AnimatorSet();
    animSetUp.setDuration(520);
    animSetUp.playTogether(animXUp, animYUp);
    ObjectAnimator animXDown = ObjectAnimator.ofFloat(rotateImage, "scaleX", new float[]{1.1875f, 1.0f});
    ObjectAnimator animYDown = ObjectAnimator.ofFloat(rotateImage, "scaleY", new float[]{1.1875f, 1.0f});
    AnimatorSet animSetDown = new AnimatorSet();
    animSetDown.setDuration(560);
    animSetDown.playTogether(animXDown, animYDown);
    AnimatorSet animSetUpDown = new AnimatorSet();
    animSetUpDown.playSequentially(animSetUp, animSetDown);

    AnimatorSet animSetRotate = new AnimatorSet();
    animSetRotate.playTogether(animRotate, animSetUpDown);

    ObjectAnimator animFadeIn2 = ObjectAnimator.ofFloat(rotateImage, "alpha", new float[]{1.0f, 0.0f});
    ObjectAnimator animFadeOut2 = ObjectAnimator.ofFloat(diceImage, "alpha", new float[]{0.0f, 1.0f});
    AnimatorSet animSetFadeInOut2 = new AnimatorSet();
    animSetFadeInOut2.playTogether(animFadeIn2, animFadeOut2);
    // Cross-fade from the spinning dice back to the dice showing the result face.
    animSetFadeInOut2.setDuration(80);
    animSetFadeInOut2.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Only the end of the last fade reaches the caller's listener, so the result is applied
        // after the face is visible.
        if (listener != null) {
          listener.onAnimationEnd(animation);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });

    AnimatorSet animSetAll = new AnimatorSet();
    animSetAll.playSequentially(animSetFadeInOut, animSetRotate, animSetFadeInOut2);
    animSetAll.start();
  }

  /**
   * @param bigger true -> bigger button was clicked, otherwise false.
   */
  private void decideRoll(boolean bigger) {
    // nextInt(100) returns 0 to 99, so a win rate of 30 wins on draws 0 to 29, which is 30 in 100;
    // a rate of 100 or more always wins and 0 or less never does.
    int probability = pickerOptions.get(coinPicker.getValue()).winRate;
    Random random = new Random();
    boolean win = probability > random.nextInt(100);
    int rand = random.nextInt(3);
    // Face indexes 0-2 are the small faces, 3-5 the big ones.
    int index = ((win && bigger) || (!win && !bigger)) ? (rand + 3) : rand;
    rollDice(index, new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // A win adds the stake and a loss subtracts it; with a stake of 50 and a loss, -50 is
        // passed to both calls.
        int coins = win ? pendingBet : -pendingBet;
        GameManager.getInstance().addPlayCount(1, coins);
        refreshGameCoins(coins);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
  }

  /**
   * true reruns the last side after 400 ms; false re-enables the controls after 300 ms.
   */
  public void postScrollResult(boolean result) {
    if (handler == null) {
      return;
    }
    if (result) {
      handler.sendEmptyMessageDelayed(MSG_SHOW_FLOATING_SELECTION, 400);
    } else {
      handler.sendEmptyMessageDelayed(MSG_RESET_BUTTON_TEXT, 300);
    }
  }

  @Override
  public void onPrimaryChanged(final boolean result) {
    List<AdBase> adLoaders = AdHelper.pollAdsWith("H5Games_EnterOrLeave", 2);
    if (GameManager.getInstance().playTimeListener != null) {
      GameManager.getInstance();
    }
    AdEventLogger.logChance("H5Games_EnterOrLeave");
    // With no ad ready, the result is posted at once; otherwise it waits until the ad is closed.
    if (adLoaders == null || adLoaders.isEmpty()) {
      postScrollResult(result);
    } else {
      // Any ad kept from an earlier call is released before being replaced.
      if (adLoader != null) {
        adLoader.release();
      }
      adLoader = adLoaders.get(0);
      adLoader.listener = new AdBase.AdEventListener() {
        @Override
        public void onShow() {
          AdEventLogger.logShow("H5Games_EnterOrLeave");
        }

        @Override
        public void onShowFailed(AdError2 reason) {

        }

        @Override
        public void onClick() {
          AdEventLogger.logClick("H5Games_EnterOrLeave");
        }

        @Override
        public void onClose() {
          postScrollResult(result);
          if (adLoader != null) {
            adLoader.release();
            adLoader = null;
          }
        }
      };
      adLoader.doShow();
      if (GameManager.getInstance().playTimeListener != null) {
        GameManager.getInstance();
      }
    }
    AdHelper.preloadAdsWith(1, "H5Games_EnterOrLeave", 2);
  }

  @Override
  public void onSelectedChanged(boolean selected) {
    if (biggerButton != null) {
      biggerButton.setEnabled(selected);
    }
    if (smallerButton != null) {
      smallerButton.setEnabled(selected);
    }
    if (coinPicker != null) {
      coinPicker.setEnabled(selected);
    }
  }

  @Override
  public void onPressed() {
    // Stops the pulse and clears its queued messages.
    resetAnimations();
  }

}
