/*
 * Shows three game fragments in an endless, scaled carousel and gates touch through shared state
 * and bus events. setupPager must run once, after the view has RelativeLayout parameters, to size
 * the pager, install the adapter and transformer, start at page 3000 and register for the stop-
 * and start-scroll events. releasePager undoes the handler tasks, the animator and that
 * registration. touchEnabled is read by both touch paths and is set by the receiver,
 * setCurrentItem, a delayed task and the scripted scroll. PageScroller turns an animator's
 * progress into fake drags, and ScriptedScrollRunner chains three such scrolls before it turns
 * touch back on.
 */
package com.game.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priledor.style.picscollage.AppPrefs;
import com.priledor.style.picscollage.Broadcast;
import com.priledor.style.picscollage.DiceGameFragment;
import com.priledor.style.picscollage.EventBus;
import com.priledor.style.picscollage.FeatureFlags;
import com.priledor.style.picscollage.GameLibFragment;
import com.priledor.style.picscollage.Receiver;
import com.priledor.style.picscollage.ResourceUtils;
import com.priledor.style.picscollage.RewardVideoFragment;
import com.priledor.style.picscollage.SlotMachineFragment;
import com.priledor.style.picscollage.ViewPagerFragmentAdapter;

import java.util.ArrayList;

public class GameViewPager extends ViewPager {
 private static final String logTag;
 /**
  * Set by setupPager; until then getCurrentFragment returns null.
  */
 private boolean initialized;
 /**
  * When false, the pager neither intercepts nor handles touches, so swiping is off.
  */
 protected boolean touchEnabled;
 private Receiver scrollStateReceiver;
 public Handler handler;
 PageScroller pageScroller;

 static {
  logTag = GameViewPager.class.getSimpleName();
 }

 public GameViewPager(Context context, AttributeSet attrs) {
  super(context, attrs);
  this.initialized = false;
  this.touchEnabled = false;
  this.scrollStateReceiver = new Receiver() {
   public final void onReceive(String id, Broadcast broadcast) {
    // Only the stop-scroll id disables touch; any other id, start-scroll included, enables it.
    if ("game_libs_stop_scroll".equals(id)) {
     GameViewPager.this.setTouchAble(false);
    } else {
     GameViewPager.this.setTouchAble(true);
    }
   }
  };
  this.handler = new Handler();
 }

 public GameViewPager(Context context) {
  this(context, null);
 }

 public final void setupPager(FragmentManager host) {
  // Later calls do nothing, so the page listener and the receiver registrations are added only
  // once.
  if (!this.initialized) {
   this.touchEnabled = false;
   this.pageScroller = new PageScroller(this);
   // With a 1080 px wide screen: height (int)(915 * 1.58297) = 1448, top margin 243 and side
   // padding 81; clipToPadding off lets the neighbouring pages show in that padding.
   int screenWidth = getResources().getDisplayMetrics().widthPixels;
   ((RelativeLayout.LayoutParams) getLayoutParams()).height = (int) (((double) ((int) (0.8481f * ((float) screenWidth)))) * 1.58297d);
   ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin = (int) (0.225d * ((double) screenWidth));
   setClipToPadding(false);
   int sidePadding = (int) (0.0759d * ((double) screenWidth));
   setPadding(sidePadding, 0, sidePadding, 0);
   setAdapter(new GameFragmentAdapter(host));
   ScalePageTransformer transformer = new ScalePageTransformer();
   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    // Install the transformer, pages drawn in reverse order on hardware layers
    setPageTransformer(true, transformer, View.LAYER_TYPE_HARDWARE);
   }
   // 3000 is a multiple of three, so the first page shows fragment typeIndex mod 3, and there is
   // room to scroll left. The setCurrentItem override also sets touchEnabled to true here.
   setCurrentItem(3000);
   ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
    Fragment lastFragment;

    @Override
    public final void onPageScrollStateChanged(int state) {
     // Every non-idle state reports scrolling; the page-changed event is posted only once
     // scrolling settles.
     if (state != ViewPager.SCROLL_STATE_IDLE) {
      EventBus.post("game_libs_scrolling");
      return;
     }
     EventBus.post("game_libs_page_changed");
     GameLibFragment fragment = GameViewPager.this.getCurrentFragment();
     if (fragment != null && fragment != this.lastFragment) {
      this.lastFragment = fragment;
     }
    }
   };
   addOnPageChangeListener(pageChangeListener);
   // When this preference is set, touch is switched on and chill-over is posted 500 ms later;
   // releasePager removes the task if it has not run yet.
   if (AppPrefs.getParams().getBoolean("gamelib_fake_draged", false)) {
    this.handler.postDelayed(new Runnable() {
     public final void run() {
      GameViewPager.this.touchEnabled = true;
      EventBus.post("game_libs_chill_over");
     }
    }, 500);
   }
   // One receiver serves both ids and tells them apart by the id it is given.
   EventBus.register("game_libs_stop_scroll", this.scrollStateReceiver);
   EventBus.register("game_libs_start_scroll", this.scrollStateReceiver);
   this.initialized = true;
  }
 }

 public boolean onInterceptTouchEvent(MotionEvent event) {
  // Returning false leaves the events to the children while touch is off.
  if (!this.touchEnabled) {
   return false;
  }
  return super.onInterceptTouchEvent(event);
 }

 protected void onLayout(boolean changed, int l, int t, int r, int b) {
  super.onLayout(changed, l, t, r, b);
  // Pages the layout moved take their scale and place from where they now stand.
  onPageScrolled(getCurrentItem(), 0.0f, 0);
 }

 /**
  * Every programmatic page change switches touch on.
  */
 public void setCurrentItem(int item) {
  this.touchEnabled = true;
  super.setCurrentItem(item);
 }

 public boolean onTouchEvent(MotionEvent ev) {
  if (!this.touchEnabled) {
   return false;
  }
  return super.onTouchEvent(ev);
 }

 public final void notifyFragment(boolean primary) {
  if (getCurrentFragment() != null) {
   getCurrentFragment().onPrimaryChanged(primary);
  }
 }

 private void setTouchAble(boolean able) {
  this.touchEnabled = able;
 }

 public GameLibFragment getCurrentFragment() {
  // After setup this is still null until the adapter has been given a primary item.
  if (this.initialized) {
   return ((GameFragmentAdapter) getAdapter()).currentFragment;
  }
  return null;
 }

 public final void releasePager() {
  // Removes every task posted on this handler, such as the delayed chill-over and any pending
  // scripted-scroll steps.
  this.handler.removeCallbacksAndMessages(null);
  if (this.pageScroller != null) {
   PageScroller pageScroller = this.pageScroller;
   if (pageScroller.animator != null) {
    pageScroller.animator.cancel();
   }
  }
  EventBus.unregister(this.scrollStateReceiver);
  // Destroys every page through the adapter, clears the items and goes back to page 0
  setAdapter(null);
  removeAllViews();
 }

 /**
  * Moves a pager by a fixed pixel offset over one animation using fake drags; the caller ends the
  * drag, as ScriptedScrollRunner does after its last scroll.
  */
 static final class PageScroller {
  ValueAnimator animator;
  float lastFraction;
  int offsetX;
  ViewPager pager;

  PageScroller(ViewPager viewpager) {
   this.lastFraction = 0.0f;
   this.pager = viewpager;
  }

  final void animateScroll(final int nowAt, final AnimatorListenerAdapter adapter) {
   this.animator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
   this.lastFraction = 0.0f;
   // Example: with a scale ratio of 2, baseOffset is 300. Step 2 drags -600 px over 800 ms with a
   // symmetric ease; any other step drags +300 px over 400 ms, easing out for step 1 and easing in
   // otherwise.
   int baseOffset = (int) (ResourceUtils.getScaleRatio(this.pager.getContext()) * 150.0f);
   if (nowAt == 2) {
    this.offsetX = -2 * baseOffset;
    this.animator.setDuration(800);
    this.animator.setInterpolator(PathInterpolatorCompat.create(0.75f, 0.25f, 0.25f, 0.75f));
   } else if (nowAt == 1) {
    this.offsetX = baseOffset;
    this.animator.setDuration(400);
    this.animator.setInterpolator(PathInterpolatorCompat.create(0.0f, 0.0f, 0.25f, 0.75f));
   } else {
    this.offsetX = baseOffset;
    this.animator.setDuration(400);
    this.animator.setInterpolator(PathInterpolatorCompat.create(0.0f, 0.0f, 0.75f, 0.25f));
   }
   this.pager.beginFakeDrag();
   this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
    public final void onAnimationUpdate(ValueAnimator animation) {
     // Fake-drag the pager by the share of the offset since the previous frame
     float animatedFraction = animation.getAnimatedFraction() - PageScroller.this.lastFraction;
     int offset = (int) (((float) PageScroller.this.offsetX) * animatedFraction);
     // Fake-drag the pager by that share; it throws unless a fake drag is in progress
     PageScroller.this.pager.fakeDragBy((float) offset);
     // Storing the cumulative fraction makes the next frame drag only the new share: fractions 0.1
     // then 0.25 on -600 drag -60 then -90. Each share is truncated to whole pixels, so the drags
     // can sum a few pixels short of offsetX.
     PageScroller.this.lastFraction = animation.getAnimatedFraction();
    }
   });
   this.animator.addListener(new AnimatorListenerAdapter() {
    public final void onAnimationStart(Animator animation) {
     PageScroller.this.lastFraction = 0.0f;
    }

    public final void onAnimationCancel(Animator animation) {
     PageScroller.this.animator.removeAllUpdateListeners();
     PageScroller.this.animator.removeAllListeners();
    }

    public final void onAnimationEnd(Animator animation) {
     PageScroller.this.animator.removeAllUpdateListeners();
     PageScroller.this.animator.removeAllListeners();
     // The caller's end listener is where chaining happens; ScriptedScrollRunner uses it to post
     // the next step.
     if (adapter != null) {
      adapter.onAnimationEnd(animation);
     }
    }
   });
   this.animator.start();
  }
 }

 static final class ScalePageTransformer implements ViewPager.PageTransformer {
  final float scale;

  private ScalePageTransformer() {
   this.scale = 0.9f;
  }

  @Override
  public final void transformPage(View convertView, float position) {
   // Scale is 1.0 for the centred page and 0.9 one page away, e.g. position 0.5 gives 0.95. Three
   // fragments serve all positions, so a page stands where its fragment serves nearest the middle:
   // one laid out two pages left shows as the right neighbour.
   float turns = Math.round(position / 3.0f);
   convertView.setTranslationX(-3.0f * turns * convertView.getWidth());
   position -= 3.0f * turns;
   // After wrapping, pages more than one step away shrink below 0.9: position 1.4 keeps turns 0
   // and gets 0.9 + 0.1 * -0.4 = 0.86.
   float pageScale = 0.9f + (0.100000024f * (1.0f - Math.abs(position)));
   convertView.setPivotX((convertView.getWidth() * 0.5f) * pageScale);
   convertView.setPivotY((convertView.getHeight() * 0.5f) * pageScale);
   convertView.setScaleX(pageScale);
   convertView.setScaleY(pageScale);
  }
 }

 /**
  * Serves three fragment instances in a fixed cycle, shifted by a feature-flag index, and records
  * whichever fragment the pager makes primary.
  */
 final class GameFragmentAdapter extends ViewPagerFragmentAdapter {
  int typeIndex;
  GameLibFragment currentFragment;
  ArrayList<GameLibFragment> fragments = new ArrayList();

  GameFragmentAdapter(FragmentManager host) {
   super(host);
   GameLibFragment jackpotFragment = new SlotMachineFragment();
   GameLibFragment diceFragment = new DiceGameFragment();
   GameLibFragment rewardVideoFragment = new RewardVideoFragment();
   this.fragments.add(jackpotFragment);
   this.fragments.add(diceFragment);
   this.fragments.add(rewardVideoFragment);
   // Read from the feature flags with 0 as the default; it shifts which game each position shows.
   this.typeIndex = FeatureFlags.getFeatureInt(0, new String[]{"gamelibJackpot", "defaultgame"});
  }

  // Endless: positions run on both sides of the 3000 the pager starts at.
  @Override
  public final int getCount() {
   return Integer.MAX_VALUE;
  }

  @Override
  public final Fragment getItem(int position) {
   Log.d(GameViewPager.logTag, String.valueOf(position));
   // Java's % keeps the sign of the dividend, so a negative sum gives -1 or -2 and is lifted by 3.
   // E.g. typeIndex 1 at position 3001 gives 3002 % 3 = 2, the reward-video fragment; typeIndex -4
   // at position 0 gives -1, then 2.
   position = (this.typeIndex + position) % 3;
   if (position < 0) {
    position += 3;
   }
   return this.fragments.get(position);
  }

  @Override
  public final void setPrimaryItem(ViewGroup container, int position, Object object) {
   // The pager may call this repeatedly for the same page; each call hands the fragment the
   // current touchEnabled value.
   this.currentFragment = (GameLibFragment) object;
   this.currentFragment.onSelectedChanged(GameViewPager.this.touchEnabled);
   super.setPrimaryItem(container, position, object);
  }
 }

 /**
  * Runs three fake-drag scrolls back to back, steps 1, 2 and 3, with a 100 ms pause between them.
  * With baseOffset 300 they drag +300, -600 and +300, a net move of zero before pixel truncation.
  * pageScroller must already exist, so setupPager has to run first.
  */
 public static final class ScriptedScrollRunner implements Runnable {
  final GameViewPager gameViewPager;

  public ScriptedScrollRunner(GameViewPager gameViewPager) {
   this.gameViewPager = gameViewPager;
  }

  public final void run() {
   this.gameViewPager.pageScroller.animateScroll(1, new AnimatorListenerAdapter() {
    public final void onAnimationEnd(Animator animation) {
     super.onAnimationEnd(animation);
     ScriptedScrollRunner.this.gameViewPager.handler.postDelayed(new Runnable() {
      public final void run() {
       ScriptedScrollRunner.this.gameViewPager.pageScroller.animateScroll(2, new AnimatorListenerAdapter() {
        public final void onAnimationEnd(Animator animation) {
         super.onAnimationEnd(animation);
         ScriptedScrollRunner.this.gameViewPager.handler.postDelayed(new Runnable() {
          public final void run() {
           ScriptedScrollRunner.this.gameViewPager.pageScroller.animateScroll(3, new AnimatorListenerAdapter() {
            public final void onAnimationEnd(Animator animation) {
             super.onAnimationEnd(animation);
             // Finish the fake drag started by the scroller
             // A fake drag must still be in progress here, or this throws. After the drag ends,
             // touch is enabled and the chill-over event is posted.
             ScriptedScrollRunner.this.gameViewPager.endFakeDrag();
             ScriptedScrollRunner.this.gameViewPager.touchEnabled = true;
             EventBus.post("game_libs_chill_over");
            }
           });
          }
         }, 100);
        }
       });
      }
     }, 100);
    }
   });
  }
 }
}
