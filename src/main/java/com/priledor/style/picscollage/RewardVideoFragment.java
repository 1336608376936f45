/*
 * Runs the rewarded-video page: two buttons load a rewarded ad and show the first one returned,
 * with a GameRewardListener attached. The bottom button pulses in a loop: each scale animation's
 * end posts uiHandler message 0, which starts the next one, until stopAnimations cancels the set
 * and drops the pending message. Page callbacks from GameLibFragment turn that loop and the
 * buttons on or off and mark game slot 2 started or stopped in GameManager. onPrimaryChanged posts
 * a delayed message 1 (load a video) or message 2 (re-enable buttons and post
 * game_libs_start_scroll).
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.game.widget.FlashButton;

import java.util.List;

@SuppressLint("ValidFragment")
public final class RewardVideoFragment extends GameLibFragment implements View.OnClickListener, AdStateListener {
    private View rootView;
    private FlashButton cinemaPlayButton;
    private FlashButton bottomPlayButton;
    private String placementId;
    /**
     * Ad currently shown. A later successful load releases it before replacing it, and
     * onDestroyView releases and clears it.
     */
    private RewardAdBase rewardedAd;

    /**
     * Most recent pulse set. stopAnimations cancels and nulls it, and startScaleAnimation replaces
     * it with a new set.
     */
    AnimatorSet scaleAnimatorSet;

    /**
     * Message codes: 0 restarts the pulse, 1 loads a video, 2 re-enables the buttons and posts the
     * start-scroll event.
     */
    Handler uiHandler;


    /**
     * Stopping before starting keeps an earlier pulse loop from running alongside the new one.
     */
    @Override public void onChillOver() {
        if(isCurrentPage()) {
            GameManager.getInstance().markStart(2);
            stopAnimations();
            startScaleAnimation();
            cinemaPlayButton.setEnabled(true);
            bottomPlayButton.setEnabled(true);
        }
    }

    /**
     * Counterpart of onChillOver: slot 2 is marked stopped, and the buttons stay disabled until
     * scrolling settles again.
     */
    @Override public void onScrollStart() {
        if(isCurrentPage()) {
            GameManager.getInstance().markStop(2);
            stopAnimations();
            cinemaPlayButton.setEnabled(false);
            bottomPlayButton.setEnabled(false);
        }
    }

    @Override public void onPageSelected() {
        if(isCurrentPage()) {
            GameManager.getInstance().markStart(2);
            // placementId is assigned in onCreateView, so it is still null if this runs before the
            // view exists.
            AdUnitIds.preloadAds(1, placementId, 3);
            stopAnimations();
            startScaleAnimation();
            cinemaPlayButton.setEnabled(true);
            bottomPlayButton.setEnabled(true);
        }
    }


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A Handler built without a Looper binds to the looper of the thread running onCreate, the
        // main thread for a fragment.
        uiHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    startScaleAnimation();
                    break;
                case 1:
                    loadRewardVideo();
                    break;
                case 2:
                    // Message 2 arrives 300 ms after it is posted, so the page may no longer be
                    // current by then.
                    if(isCurrentPage()) {
                        cinemaPlayButton.setEnabled(true);
                        bottomPlayButton.setEnabled(true);
                        EventBus.post("game_libs_start_scroll");
                    }
                    break;
                }
            }
        };
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and returned again on later calls, so buttons and
        // listeners are set up only once.
        if(rootView == null) {
            rootView = inflater.inflate(AppResources3.LayoutRes.gamelib_fragment_rewardvideo, container, false);
            cinemaPlayButton = (FlashButton) rootView.findViewById(AppResources3.ViewIds.cinema_play);
            bottomPlayButton = (FlashButton) rootView.findViewById(AppResources3.ViewIds.bottom_play);
            cinemaPlayButton.setFlashButtonAnimListener(this);
            bottomPlayButton.setFlashButtonAnimListener(this);
            cinemaPlayButton.setOnClickListener(this);
            bottomPlayButton.setOnClickListener(this);
            // The flash length matches the 1080 ms pulse duration in startScaleAnimation.
            bottomPlayButton.setAnimDuration(1080L);
            bottomPlayButton.setText(getString(AppResources3.StringRes.gamelib_reward_tips, GameManager.getInstance().pendingCoinReward));

            placementId = "H5Games_RewardedVideo";
        }
        return rootView;
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override public void onDestroyView() {
        bottomPlayButton.releaseResources();

        // The pulse is stopped and pending messages are dropped. The handler is kept for a
        // recreated view, since onCreate does not run again.
        stopAnimations();
        // Pending messages 1 and 2 are dropped too, so no load starts and no button is touched
        // after the view is gone.
        uiHandler.removeCallbacksAndMessages(null);
        if(rewardedAd != null) {
            rewardedAd.release();
            rewardedAd = null;
        }
        super.onDestroyView();
    }

    private void stopAnimations() {
        if(scaleAnimatorSet != null) {
            scaleAnimatorSet.cancel();
            scaleAnimatorSet = null;
        }

        // cancel() fires onAnimationCancel and then onAnimationEnd, and onAnimationEnd posts
        // message 0. That message is removed only after cancel, otherwise the pulse would restart.
        if(uiHandler != null && uiHandler.hasMessages(0)) {
            uiHandler.removeMessages(0);
        }
    }

    private void startScaleAnimation() {
        // No pulse starts while the inherited isScrolling flag is set.
        if(isScrolling)
            return;

        // The pulse grows to 105%, dips to 97% and settles at 100% over 1080 ms.
        ObjectAnimator a1 = ObjectAnimator.ofFloat(bottomPlayButton, "scaleX", 1.0f, 1.05f, 0.97f, 1f);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(bottomPlayButton, "scaleY", 1.0f, 1.05f, 0.97f, 1f);
        scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.setDuration(1080L);
        scaleAnimatorSet.playTogether(a1, a2);
        scaleAnimatorSet.removeAllListeners();
        scaleAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                bottomPlayButton.startFlash(true, 0);
            }

            @Override public void onAnimationEnd(Animator animation) {
                if(uiHandler != null) {
                    // Each end posts the next start, which makes the pulse loop until
                    // stopAnimations breaks it.
                    uiHandler.sendEmptyMessage(0);
                }
            }

            @Override public void onAnimationCancel(Animator animation) {
                // A zero-duration set snaps the scale back to 1, so a pulse cancelled midway does
                // not leave the button enlarged or shrunk.
                ObjectAnimator a1 = ObjectAnimator.ofFloat(bottomPlayButton, "scaleX", 1.0f);
                ObjectAnimator a2 = ObjectAnimator.ofFloat(bottomPlayButton, "scaleY", 1.0f);
                AnimatorSet restoreSet = new AnimatorSet();
                restoreSet.setDuration(0l);
                restoreSet.playTogether(a1, a2);
                restoreSet.start();
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });
        scaleAnimatorSet.start();
    }

    @Override public void onClick(View v) {
        // Offline, the helper's toast is the only feedback and nothing loads.
        if(!NetworkUtils.checkNetworkWithToast(getActivity())) {
            return;
        }

        if(v.getId() == AppResources3.ViewIds.cinema_play) {
            loadRewardVideo();
        }

        if(v.getId() == AppResources3.ViewIds.bottom_play) {
            loadRewardVideo();
        }
    }

    public void loadRewardVideo() {
        // A new loader is created on every call, so each tap starts its own load.
        NativeAdLoader loader = RewardAdManager.createLoader(AdUnitIds.getAdPlacement(placementId));
        // This toast appears as soon as the load starts, before any result arrives.
        Toast.makeText(getActivity(), AppResources3.StringRes.gamelib_loading_video, Toast.LENGTH_SHORT).show();

        loader.startLoad(new NativeAdLoader.Listener() {
            @Override
            public void onLoaded(List<RewardAdBase> list) {
                Logger.debug("RewardVideoFragment", "onAdReceived size:" + list.size());
                if(list.isEmpty()) {
                    Toast.makeText(getActivity(), AppResources3.StringRes.gamelib_loading_video, Toast.LENGTH_SHORT).show();
                } else {
                    // The pulse stops before the ad is shown.
                    stopAnimations();
                    // Only the first ad is used. The reward listener is attached before
                    // doShow, so it is in place when the ad plays.
                    if(rewardedAd != null) {
                        rewardedAd.release();
                    }
                    rewardedAd = list.get(0);
                    GameManager gameManager = GameManager.getInstance();
                    rewardedAd.mRewardListener = new GameRewardListener(gameManager, rewardedAd);
                    rewardedAd.doShow();
                    AdEventLogger.logShow(placementId);
                    if(GameManager.getInstance().playTimeListener != null) {
                        GameManager.getInstance();
                    }
                }
            }

            @Override public void onError(AdError2 result) {
                // A failed load is only logged, and the buttons keep their state.
                Logger.debug("RewardVideoFragment", "onAdFinished error:" + (result != null ? result.toString() : ""));
            }
        });
    }

    /**
     * The null check covers calls that arrive before onCreate has built the handler.
     */
    @Override public void onPrimaryChanged(boolean foreground) {
        if(uiHandler == null) {
            return;
        }

        if(foreground) {
            // Going to the foreground loads a video after 400 ms. Leaving it re-enables the
            // buttons after 300 ms through message 2.
            uiHandler.sendEmptyMessageDelayed(1, 400L);
        } else {
            uiHandler.sendEmptyMessageDelayed(2, 300L);
        }
    }

    @Override public void onSelectedChanged(boolean selected) {
        // The buttons are null until onCreateView has run, so each is checked first.
        if(cinemaPlayButton != null) {
            cinemaPlayButton.setEnabled(selected);
        }

        if(bottomPlayButton != null) {
            bottomPlayButton.setEnabled(selected);
        }
    }

    @Override public void onPressed() {
        stopAnimations();
    }
}
