/*
 * Drives the live-sticker panel. A tab strip and a ViewPager of group pages share one group list
 * from LiveStickerManager, and a seek bar reports a level to the host. The selected sticker is
 * kept in the fragment arguments under live_sticker_selected; page changes, onResume and clears
 * read or write it there, and applyStickerAt hands it to the page fragment. A container view fades
 * in when a sticker is clicked, drops to half alpha 3 seconds after touches or seek-bar drags end,
 * and fades out when the selection is cleared. Host callbacks come from the parent fragment.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.livesticker.LiveStickerGroup;
import com.lantavel.colorcam.widget.CustomSeekBar;
import android.support.v4.view.ViewPager;

import java.util.List;

public class StickerPanelFragment extends AnimatedFragment implements CustomSeekBar.OnProgressChangedListener, LiveStickerListener, RefreshListener, LiveStickerTabAdapter.TabClickListener {
  protected List<LiveStickerGroup> groups;
  private LiveStickerTabAdapter tabAdapter;
  protected ViewPager viewPager;
  protected StickerGroupPagerAdapter pagerAdapter;
  private LiveStickerListener stickerListener;
  private RefreshListener groupListener;

  /**
   * Creates the LiveStickerFragment subclass so the clear button is wired, storing the starting
   * sticker, possibly null, in the arguments where the rest of the panel reads it.
   */
  public static StickerPanelFragment newInstance(LiveSticker sticker) {
    StickerPanelFragment panel = new LiveStickerFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("live_sticker_selected", sticker);
    panel.setArguments(bundle);
    return panel;
  }

  public interface StickerPanelListener {
    void onBeautyLevelChanged(int level);
  }

  protected Handler handler = new Handler();
  protected ViewGroup container;
  /**
   * Sticker clicks since the panel was last shown; logged and reset by onHiddenChanged.
   */
  private int applyCount = 0;
  /**
   * Dims the container to half alpha; posted with a 3000 ms delay and cancelled whenever the
   * container is touched, shown or adjusted.
   */
  private Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      container.setAlpha(0.5f);
    }
  };
  protected StickerPanelListener beautyListener;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The tabs and the pages both receive this list, so tab i and page i refer to the same group.
    groups = LiveStickerManager.getInstance().getGroups();
    // Each listener is set only when the host implements it, and is null-checked before use.
    if (getParentFragment() instanceof LiveStickerListener) {
      stickerListener = (LiveStickerListener) getParentFragment();
    }
    if (getParentFragment() instanceof RefreshListener) {
      groupListener = (RefreshListener) getParentFragment();
    }
    if (getParentFragment() instanceof StickerPanelListener) {
      beautyListener = (StickerPanelListener) getParentFragment();
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.iq, container, false);
    // The root consumes every touch so taps on the panel don't reach views beneath it.
    view.setOnTouchListener(StickerPanelFragment::consumeTouch);

    this.container = view.findViewById(R.id.agn);
    this.container.setOnTouchListener(this::onContainerTouch);

    CustomSeekBar seekBar = view.findViewById(R.id.ah0);
    seekBar.setProgress(CameraPreferences.getLiveStickerLevel());
    seekBar.setOnProgressChangedListener(this);

    RecyclerView titleRv = view.findViewById(R.id.agq);
    titleRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    // Starts on the last group named hot, or on the first group if there is none; with the
    // manager's order that is index 0.
    int tabIndex = 0;

    for(int i=0; i<groups.size(); ++i){
      if("hot".equals(groups.get(i).name)){
        tabIndex = i;
      }
      if("new".equals(groups.get(i).name)){
      }
    }

    tabAdapter = new LiveStickerGroupAdapter(tabIndex, groups, this);
    titleRv.setAdapter(tabAdapter);

    pagerAdapter = new StickerGroupPagerAdapter(getChildFragmentManager(), groups);
    viewPager = view.findViewById(R.id.ah3);
    viewPager.setAdapter(pagerAdapter);
    // ViewPager starts at item 0, so an explicit move is needed only for another index.
    if (tabIndex != 0) {
      viewPager.setCurrentItem(tabIndex);
    }
    viewPager.addOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        logPageScrolled(position, positionOffset, positionOffsetPixels);
      }

      @Override
      public void onPageSelected(final int position) {
        // Keeps the tab strip in step with swipes and reapplies the stored sticker to the newly
        // shown page.
        titleRv.getLayoutManager().scrollToPosition(position);
        tabAdapter.setSelectedTab(position);
        LiveSticker sticker = getArguments().getParcelable("live_sticker_selected");
        applyStickerAt(sticker, position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {}
    });


    return view;
  }

  protected static void logPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    Logger.debug("onViewPageScrolled position: " + position + " positionOffset: " + positionOffset + " positionOffsetPixels: " + positionOffsetPixels);
  }

  /**
   * Down restores full alpha and cancels a pending dim; up schedules the dim again after 3
   * seconds. Returning true consumes the gesture.
   */
  private boolean onContainerTouch(View aView, MotionEvent aEvent) {
    // 触摸屏幕显示区域
    if (aEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
      handler.removeCallbacks(hideRunnable);
      container.setAlpha(1f);
    } else if (aEvent.getActionMasked() == MotionEvent.ACTION_UP) {
      handler.postDelayed(hideRunnable, 3000);
    }
    return true;
  }

  private static boolean consumeTouch(View view, MotionEvent motionEvent) {
    return true;
  }

  @Override
  public final void onLiveStickerClick(LiveSticker sticker) {
    getArguments().putParcelable("live_sticker_selected", sticker);
    if ("my".equals(sticker.groupName)) {
      Analytics.logEvent("temp_my_tab_livesticker_click", "name", sticker.name);
    }
    if (stickerListener != null) {
      stickerListener.onLiveStickerClick(sticker);
    }
    ++applyCount;
    showContainer();
  }

  /**
   * Clears the selection, which also passes onRefreshed up to the host listener.
   */
  @Override
  public final void onRefreshed() {
    clearSelection();
  }

  /**
   * When hidden, logs how many stickers were applied while visible; when shown again, resets the
   * count.
   */
  @Override
  public final void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (hidden) {
      Analytics.logEvent("liveStickerApplyCount", "count", String.valueOf(applyCount));
    } else {
      applyCount = 0;
    }
  }

  /**
   * Clears the stored sticker, tells the host and fades the container out; the pages' own
   * selection is not changed here.
   */
  protected final void clearSelection() {
    getArguments().putParcelable("live_sticker_selected", null);
    if (groupListener != null) {
      groupListener.onRefreshed();
    }
    hideContainer();
  }

  @Override
  public final void onResume() {
    super.onResume();
    LiveSticker stickerSelected = getArguments().getParcelable("live_sticker_selected");
    // Restores only when a sticker was stored, even though restoreSelection would handle null by
    // clearing every page.
    if (stickerSelected != null) {
      restoreSelection();
    }
  }

  @Override
  public final void onDestroyView() {
    // Drops pending dim callbacks so they don't run against the destroyed container view.
    handler.removeCallbacksAndMessages(null);
    super.onDestroyView();
  }

  /**
   * Fades the container in over 300 ms unless it is already visible. At the start it cancels any
   * pending dim and forces full alpha; at the end it schedules the dim after 3 seconds.
   */
  protected void showContainer() {
    // Runs before the visibility check so a running fade stops even when the early return is
    // taken.
    container.clearAnimation();
    if (container.getVisibility() == View.VISIBLE) {
      return;
    }
    Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
    alphaAnimation.setDuration(300);
    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        handler.removeCallbacks(hideRunnable);
        container.setVisibility(View.VISIBLE);
        container.setAlpha(1f);
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        handler.postDelayed(hideRunnable, 3000);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    container.startAnimation(alphaAnimation);
  }

  @Override
  public final void onStartTrackingTouch(int max, float percent) {

  }

  /**
   * Passes the first argument, max, on as the level and keeps the container fully opaque while
   * dragging.
   */
  @Override
  public final void onProgressChanged(int max, float percent) {
    handler.removeCallbacks(hideRunnable);
    container.setAlpha(1f);
    if (beautyListener != null) {
      beautyListener.onBeautyLevelChanged(max);
    }
  }

  /**
   * Logs the final level and restarts the 3-second dim timer once the drag ends.
   */
  @Override
  public final void onStopTrackingTouch(int max, float percent) {
    Analytics.logEvent("livesticker_beauty_adjust", "level", String.valueOf(max));
    handler.postDelayed(hideRunnable, 3000);
  }

  /**
   * Fades from the current alpha, which may be 0.5 after a dim, to 0 over 300 ms, then sets GONE;
   * does nothing if the container is not visible.
   */
  private void hideContainer() {
    container.clearAnimation();
    if (container.getVisibility() != View.VISIBLE) {
      return;
    }
    Animation alphaAnimation = new AlphaAnimation(container.getAlpha(), 0.0f);
    alphaAnimation.setDuration(300);
    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        handler.removeCallbacks(hideRunnable);
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        container.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    container.startAnimation(alphaAnimation);
  }

  /**
   * Jumps without smooth scrolling; when the page changes, onPageSelected updates the tab and
   * reapplies the sticker.
   */
  @Override
  public final void onTabClick(int index) {
    viewPager.setCurrentItem(index, false);
  }

  /**
   * With no stored sticker, every page gets null. Otherwise the container is shown on a later pass
   * of the message queue, and the first group whose name equals the sticker's groupName gets its
   * tab, page and sticker; if no group matches, nothing is selected.
   */
  public final void restoreSelection() {
    LiveSticker selectedSticker = getArguments().getParcelable("live_sticker_selected");
    if (selectedSticker == null) {
      for (int i = 0; i < pagerAdapter.getCount(); i++) {
        applyStickerAt(null, i);
      }
      return;
    }
    container.post(this::showContainer);
    for (int i = 0; i < groups.size(); ++i) {
      LiveStickerGroup group = groups.get(i);
      if (TextUtils.equals(selectedSticker.groupName, group.name)) {
        tabAdapter.setSelectedTab(i);
        viewPager.setCurrentItem(i);
        applyStickerAt(selectedSticker, i);
        return;
      }
    }
  }

  /**
   * instantiateItem returns the pager adapter's page fragment for that position, which the cast
   * requires to be a StickerGroupFragment2; the clear paths pass null as the sticker.
   */
  protected final void applyStickerAt(LiveSticker liveSticker, int position) {
    StickerGroupFragment2 groupFragment = (StickerGroupFragment2) pagerAdapter.instantiateItem(viewPager, position);
    groupFragment.setSelectedSticker(liveSticker);
  }
}
