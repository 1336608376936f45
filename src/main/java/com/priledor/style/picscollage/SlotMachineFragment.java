/*
 * Runs a three-reel slot machine page. A tap, or message 5 after an interstitial, calls
 * onStopRequested. 200 ms later, message 0 draws a prize from the weighted prizeList and sends
 * each reel a target index, staggered by 100 ms. slotAnimListener is attached to the third reel's
 * startSpin and, when that spin ends, credits the won coins (zero on a loss) through GameManager.
 * uiHandler also drives the light-channel flash (message 1), the violet edge sweep (message 2) and
 * re-enabling after an ad (message 6). onDestroyView nulls uiHandler, and onCreateView restores it
 * from spinHandler.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.game.view.FlashLightImageView;
import com.game.view.SlotMachineView;
import com.game.view.VioletEdgeView;
import com.game.widget.FlashButton;
import com.game.widget.PickerView;
import com.game.widget.SlotMachineStartButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressLint("ValidFragment")
public final class SlotMachineFragment extends GameLibFragment implements View.OnClickListener {
    /**
     * 老虎机视图.
     */
    SlotMachineView firstSlot;
    /**
     * 老虎机视图.
     */
    SlotMachineView secondSlot;
    /**
     * 老虎机视图.
     */
    SlotMachineView thirdSlot;

    /**
     * 奖品包含的内容有(字符串) 和 概率.
     */
    List<SlotItem> prizeList;
    /**
     * 中奖的下标.
     */
    int winIndex = -1;

    /**
     * Edge glow run by message 2. Its animating flag keeps a running sweep from being restarted.
     */
    VioletEdgeView violetEdgeView;

    /**
     * 背景光点视图.
     */
    FlashLightImageView flashLightView;

    /**
     * 开始滚动按钮.
     */
    FlashButton startButton;

    /**
     * 开始滚动 + 光点动画容器.
     */
    SlotMachineStartButton startGroupButton;

    View rootView;

    /**
     * Same handler as spinHandler. It is null between onDestroyView and the next onCreateView, and
     * scheduleSpinEnd then does nothing.
     */
    Handler uiHandler;

    /**
     * Holds the handler across view recreation, because onCreate does not run again when only the
     * view is rebuilt.
     */
    private Handler spinHandler;

    /**
     * Interstitial shown from onPrimaryChanged. It is released on close, on replacement and in
     * onDestroyView.
     */
    private AdBase interstitialAd;

    /************************************** SpinListener **********************************/
    SpinListener slotCallback = new SpinListener() {
        @Override
        public void onSpinUpdate(boolean running, int target) {
            // Registered as startButton's wait listener. Each update becomes message 1 after 40
            // ms, with the target in arg1 and the running flag boxed in obj.
            if(uiHandler != null) {
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(1, target, 0, running), 40);
            }
        }
    };
    SpinListener flashCallback = new SpinListener() {
        @Override
        public void onSpinUpdate(boolean bFlashing, int vTarget) {
            // Handed to the channel flash end listener in message 1. It forwards the flag and
            // target back to startButton.startFlash.
            startButton.startFlash(bFlashing, vTarget);
        }
    };

    /**
     * 老虎机停止转动的回调.
     */
    AnimatorListenerAdapter slotAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // A play is recorded in both branches. A loss credits 0 coins and a win credits the
            // prize's value.
            int coin = 0;
            if(winIndex != -1) {
                coin = prizeList.get(winIndex).value;
                GameManager.getInstance().addPlayCount(0, coin);
                refreshGameCoins(coin);
            } else {
                GameManager.getInstance().addPlayCount(0, coin);
                refreshGameCoins(coin);
            }
        }
    };

    /************************************** 生命周期 **********************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each configured entry supplies a coin value and a win weight.
        List<Map<String, Object>> data = ConfigManager.getList("gamelibJackpot", "slotsdatas", "coins");

        List<SlotItem> itemList = new ArrayList<>();
        // loseweight joins the weight total, so part of the 0 to 99 draw range maps to no prize.
        int loseweight = FeatureFlags.getFeatureInt(5, "gamelibJackpot", "slotsdatas", "loseweight");
        if(data == null || data.isEmpty()) {
            //默认设置
            itemList.add(new SlotItem("coin", 5, 40));
            itemList.add(new SlotItem("coin", 10, 30));
            itemList.add(new SlotItem("coin", 30, 10));
            itemList.add(new SlotItem("coin", 50, 10));
            itemList.add(new SlotItem("coin", 100, 5));
        } else {
            if(data != null) {
                List<Integer> coins = new ArrayList<>();
                List<Integer> weights = new ArrayList<>();
                int sumweight = 0;
                int weight;
                for(Map<String, Object> item : data) {
                    coins.add(MapReader.getInt(item, 0, "value"));
                    weight = MapReader.getInt(item, 10, "winweight");
                    // A negative weight is treated as 10.
                    weight = weight < 0 ? 10 : weight;
                    sumweight += weight;
                    weights.add(weight);
                }

                sumweight += loseweight;
                for(int i = 0; i < coins.size(); i++) {
                    int precent;
                    // With a zero weight total outside debug builds, each prize gets an equal
                    // share. For 4 prizes that is 100/5 = 20 each, which leaves 20 for losing.
                    if(sumweight == 0 && !Logger4.isDebuggable()) {
                        precent = 100 / (coins.size() + 1);
                    } else {
                        // Integer percent: weights 10, 20, 10 with loseweight 60 give a total of
                        // 100 and percents 10, 20, 10. Draws of 40 to 99 then lose. Truncation
                        // also leaves gaps: three weights of 1 give 33 each, so a draw of 99
                        // loses.
                        precent = 100 *  weights.get(i) / sumweight;
                    }
                    itemList.add(new SlotItem("coin", coins.get(i), precent));
                }
            }

            // Sorting happens after the percents are set, so each item keeps its own percent. The
            // draw in message 0 walks this sorted order.
            Collections.sort(itemList, new SlotItem.ValueComparator());
        }
        prizeList = itemList;

        uiHandler = spinHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    Message m;
                    switch(msg.what) {
                    case 0:
                        winIndex = -1;
                        final int count = prizeList.size();
                        Random rand = new Random();

                        // rand100 falls in 0 to 99 and is compared against running sums of
                        // percents.
                        int rand100 = rand.nextInt(100);
                        int base = 15;
                        // base is 15 mod count: 0 for 5 prizes and 3 for 4. prizeList is never
                        // empty here, because both branches of onCreate add at least one item.
                        base %= count;
                        int start = 0;
                        ArrayList<Integer> order = new ArrayList<>();
                        for(int i = 0; i < count; i++) {
                            int precent = prizeList.get(i).percent;
                            // With the defaults 40, 30, 10, 10, 5, a draw of 72 misses 0 to 39 and
                            // 40 to 69 and lands in 70 to 79, so winIndex is 2.
                            if(rand100 >= start && rand100 < start + precent) {
                                winIndex = i;
                                break;
                            }
                            start += precent;
                        }

                        if(winIndex != -1) {
                            // All three reels get the same target. For 5 prizes, base 0 and
                            // winIndex 2, the target is 5 - 0 + 15 - 2 = 18.
                            int idx = count - base + 15 - winIndex;
                            order.add(idx);
                            order.add(idx);
                            order.add(idx);
                        } else {
                            // 未中奖：第三个滚轴的目标与前两个不同。
                            int ran = count - rand.nextInt(count) + 15;
                            order.add(ran);
                            order.add(ran);
                            ran = count - rand.nextInt(count) + 15;
                            // Adding 1 when the third target equals the first keeps the three
                            // reels from lining up on a loss.
                            order.add((ran == order.get(0)) ? ran + 1 : ran);
                        }

                        // The first reel spins now, the second after 100 ms (message 3) and the
                        // third after 200 ms (message 4).
                        firstSlot.spinBy(order.get(0));

                        m = uiHandler.obtainMessage();
                        m.what = 3;
                        m.arg1 = order.get(1);
                        uiHandler.sendMessageDelayed(m, 100);

                        m = uiHandler.obtainMessage();
                        m.what = 4;
                        m.arg1 = order.get(2);
                        uiHandler.sendMessageDelayed(m, 200);
                        break;
                    case 1:
                        FlashLightImageView ftarget = flashLightView;
                        // obj holds the Boolean that slotCallback boxed.
                        boolean bRunning = (boolean) msg.obj;
                        int target = msg.arg1;
                        ftarget.stopFlash();
                        // The alphas are cleared and animator1 is replaced before a fresh 1400 ms
                        // channel flash starts.
                        ftarget.alpha1 = ftarget.alpha2 = ftarget.alpha3 = 0;
                        ftarget.animator1 = ValueAnimator.ofFloat(0f, 1f);
                        ftarget.animator1.removeAllUpdateListeners();
                        ftarget.animator1.addUpdateListener(new FlashLightImageView.ChannelFlashUpdater(ftarget, target));
                        ftarget.animator1.removeAllListeners();
                        ftarget.animator1.addListener(new FlashLightImageView.ChannelFlashEndListener(ftarget, flashCallback, bRunning, target));
                        ftarget.animator1.setDuration(1400);
                        ftarget.animator1.start();
                        break;
                    case 3:
                        secondSlot.spinBy(msg.arg1);
                        break;
                    case 4:
                        thirdSlot.spinBy(msg.arg1);
                        break;
                    case 2:
                        VioletEdgeView eTarget = violetEdgeView;
                        // While the animating flag is set, sweep requests are ignored.
                        if(!eTarget.animating) {
                            eTarget.animating = true;
                            if(eTarget.scrollAnimator != null) {
                                eTarget.scrollAnimator.cancel();
                            }
                            eTarget.scrollAnimator = ValueAnimator.ofFloat(0f, 1f);
                            eTarget.scrollAnimator.removeAllUpdateListeners();
                            eTarget.scrollAnimator.addUpdateListener(new VioletEdgeView.GlowSweepUpdater(eTarget));
                            eTarget.scrollAnimator.removeAllListeners();
                            eTarget.scrollAnimator.addListener(new VioletEdgeView.GlowSweepEndListener(eTarget));
                            eTarget.scrollAnimator.setDuration(520);
                            eTarget.scrollAnimator.start();
                        }
                        break;
                    case 5:
                        // Message 5 comes from scheduleSpinEnd(true). It starts a round without
                        // the network check that onClick makes.
                        onStopRequested();
                        break;
                    case 6:
                        // The page may have changed during the 300 ms delay, so nothing happens
                        // unless it is still current.
                        if(isCurrentPage()) {
                            startGroupButton.setEnabled(true);
                            startStartButtonAnim();
                            EventBus.post("game_libs_start_scroll");
                        }
                        break;
                    }
                } catch(Exception e) {
                    // Any exception inside a message is logged and swallowed, so the handler keeps
                    // running.
                    Logger4.error("SlotMachineFragment", Log.getStackTraceString(e));
                }
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is reused, so reels, the scroll listener and prize data are set up only on the first
        // inflation.
        if(rootView == null) {
            rootView = inflater.inflate(AppResources3.LayoutRes.gamelib_fragment_slotmachine, container, false);
            firstSlot = (SlotMachineView) rootView.findViewById(AppResources3.ViewIds.slot_1);
            secondSlot = (SlotMachineView) rootView.findViewById(AppResources3.ViewIds.slot_2);
            thirdSlot = (SlotMachineView) rootView.findViewById(AppResources3.ViewIds.slot_3);
            violetEdgeView = (VioletEdgeView) rootView.findViewById(AppResources3.ViewIds.violet_edge);
            flashLightView = (FlashLightImageView) rootView.findViewById(AppResources3.ViewIds.flashlight);
            startGroupButton = (SlotMachineStartButton) rootView.findViewById(AppResources3.ViewIds.startgroup);
            startGroupButton.setOnClickListener(this);
            startButton = (FlashButton) rootView.findViewById(AppResources3.ViewIds.start);
            startButton.setHandleTouch(false); //禁用自身触摸事件。

            firstSlot.setEnabled(false);
            secondSlot.setEnabled(false);
            thirdSlot.setEnabled(false);
            // All three reels share prizeList, the same list the draw in message 0 indexes.
            firstSlot.setPickedDatas(prizeList);
            secondSlot.setPickedDatas(prizeList);
            thirdSlot.setPickedDatas(prizeList);

            thirdSlot.setOnScrollListener(new PickerView.OnScrollListener() {
                @Override
                public void onScrollChanged(int vScrollEvent) {
                    // Only the third reel gets slotAnimListener, so the payout runs once per
                    // round.
                    if(vScrollEvent == 0) {
                        firstSlot.startSpin(null);
                        secondSlot.startSpin(null);
                        thirdSlot.startSpin(slotAnimListener);

                        // The edge sweep follows 520 ms after the reels start.
                        uiHandler.sendEmptyMessageDelayed(2, 520);

                        FlashLightImageView target = flashLightView;
                        target.stopFlash();
                        target.alpha1 = target.alpha2 = target.alpha3 = 0;
                        target.animator2 = ValueAnimator.ofFloat(0f, 1f);
                        target.animator2.removeAllUpdateListeners();
                        target.animator2.addUpdateListener(new FlashLightImageView.AllFlashUpdater(target));
                        target.animator2.removeAllListeners();
                        target.animator2.addListener(new FlashLightImageView.AllFlashEndListener(target));
                        target.animator2.setRepeatMode(ValueAnimator.RESTART);
                        // Three restarts give four runs of 320 ms, about 1280 ms of flashing in
                        // total.
                        target.animator2.setRepeatCount(3);
                        target.animator2.setDuration(320);
                        target.animator2.start();
                    }
                }
            });
        }

        // uiHandler is restored here because onDestroyView nulled it and onCreate is not repeated
        // for a recreated view.
        uiHandler = spinHandler;
        // The click listener is set again on every call because onDestroyView clears it.
        startGroupButton.setOnClickListener(this);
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
    public void onChillOver() {
        // The page acts only while the game is running, and then marks slot 0 started.
        if(isCurrentPage() && GameManager.getInstance().isGameRunning()) {
            GameManager.getInstance().markStart(0);
            startGroupButton.setEnabled(true);
            startStartButtonAnim();
        }
    }

    @Override
    public void onScrollStart() {
        if(isCurrentPage() && GameManager.getInstance().isGameRunning()) {
            GameManager.getInstance().markStop(0);
            cancelSpinAnims();
            startGroupButton.setEnabled(false);
        }
    }

    @Override
    public void onPageSelected() {
        if(isCurrentPage() && GameManager.getInstance().isGameRunning()) {
            GameManager.getInstance().markStart(0);
            startGroupButton.setEnabled(true);
            startStartButtonAnim();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == AppResources3.ViewIds.startgroup) {
            // A failed network check cancels the tap before a round starts.
            if(!NetworkUtils.checkNetworkIfEnabled(getActivity())) {
                return;
            }

            onStopRequested();
        }
    }

    /**
     * Starts a round: an interstitial is preloaded for later, scrolling is blocked, the button is
     * disabled, its flashes stop and the lights flash. Message 0 then draws and spins after 200
     * ms.
     */
    private void onStopRequested() {
        AdUnitIds.preloadAds(1, "H5Games_EnterOrLeave", 2);
        EventBus.post("game_libs_stop_scroll");

        startGroupButton.setEnabled(false);
        cancelSpinAnims();
        flashLightView.startFlash();
        uiHandler.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * 开始滚动按钮闪烁动画
     */
    private void startStartButtonAnim() {
        if(startButton != null) {
            startButton.setWaitGameAnimListener(slotCallback);
            startButton.startFlash(true, 0);
        }
    }

    private void cancelSpinAnims() {
        if(flashLightView != null) {
            flashLightView.stopFlash();
        }

        // A pending message 1 is removed so the channel flash does not restart after being
        // stopped.
        if(uiHandler.hasMessages(1)) {
            uiHandler.removeMessages(1);
        }

        if(startButton != null) {
            startButton.resetFlash();
        }
    }

    @Override
    public void onDestroyView() {
        // Animations are stopped before each bitmap is recycled and nulled. flashLightView.initialized
        // is cleared with them.
        firstSlot.releaseDrawables();
        secondSlot.releaseDrawables();
        thirdSlot.releaseDrawables();
        FlashLightImageView flashTarget = flashLightView;
        flashTarget.stopFlash();
        if(flashTarget.flashBitmap1 != null) {
            flashTarget.flashBitmap1.recycle();
            flashTarget.flashBitmap1 = null;
        }
        if(flashTarget.flashBitmap2 != null) {
            flashTarget.flashBitmap2.recycle();
            flashTarget.flashBitmap2 = null;
        }
        if(flashTarget.flashBitmap3 != null) {
            flashTarget.flashBitmap3.recycle();
            flashTarget.flashBitmap3 = null;
        }
        flashTarget.initialized = false;
        startButton.releaseResources();
        VioletEdgeView edgeTarget = violetEdgeView;
        edgeTarget.cancelAnimation();
        if(edgeTarget.violetBitmap != null) {
            edgeTarget.violetBitmap.recycle();
            edgeTarget.violetBitmap = null;
        }
        if(edgeTarget.violetMoveBitmap != null) {
            edgeTarget.violetMoveBitmap.recycle();
            edgeTarget.violetMoveBitmap = null;
        }

        // The click listener is removed here and restored in onCreateView.
        startGroupButton.setOnClickListener(null);
        uiHandler.removeCallbacksAndMessages(null);
        // With uiHandler null, scheduleSpinEnd ignores ad callbacks that arrive after the view is
        // gone.
        uiHandler = null;
        if(interstitialAd != null) {
            interstitialAd.release();
            interstitialAd = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPrimaryChanged(final boolean foreground) {
        // With no ads available, scheduleSpinEnd runs at once. Otherwise it runs when the shown ad
        // closes or fails to show. foreground is final so the listener can use it.
        List<AdBase> ads = AdUnitIds.getAds("H5Games_EnterOrLeave", 2);

        if(GameManager.getInstance().playTimeListener != null) {
            GameManager.getInstance();
        }
        AdEventLogger.logChance("H5Games_EnterOrLeave");
        if(ads != null && !ads.isEmpty()) {
            // A previous interstitial is released before being replaced.
            if(interstitialAd != null) {
                interstitialAd.release();
            }
            interstitialAd = ads.get(0);
            interstitialAd.listener = new AdBase.AdEventListener() {
                @Override public void onShow() {
                    AdEventLogger.logShow("H5Games_EnterOrLeave");
                }

                @Override public void onShowFailed(AdError2 error) {
                    scheduleSpinEnd(foreground);
                }

                @Override public void onClick() {
                    AdEventLogger.logClick("H5Games_EnterOrLeave");
                }

                @Override public void onClose() {
                    scheduleSpinEnd(foreground);
                    if(interstitialAd != null) {
                        interstitialAd.release();
                        interstitialAd = null;
                    }
                }
            };
            interstitialAd.doShow();

            if(GameManager.getInstance().playTimeListener != null) {
                GameManager.getInstance();
            }
        } else {
            scheduleSpinEnd(foreground);
        }
        // Another interstitial is preloaded for the next time.
        AdUnitIds.preloadAds(1, "H5Games_EnterOrLeave", 2);
    }

    public void scheduleSpinEnd(boolean foreground) {
        if(uiHandler == null) {
            return;
        }

        if(foreground) {
            // Foreground starts a new round after 400 ms (message 5). Otherwise the button is
            // re-enabled after 300 ms (message 6).
            uiHandler.sendEmptyMessageDelayed(5, 400);
        } else {
            uiHandler.sendEmptyMessageDelayed(6, 300);
        }
    }

    @Override
    public void onSelectedChanged(boolean selected) {
        // startGroupButton is null until onCreateView runs.
        if(startGroupButton != null) {
            startGroupButton.setEnabled(selected);
        }
    }
}
