package com.game.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.priledor.style.picscollage.EventBus;

public final class GameViewPager$4 implements Runnable {
 final GameViewPager gameViewPager;

 public GameViewPager$4(GameViewPager gameViewPager) {
  this.gameViewPager = gameViewPager;
 }

 /**
  * Scripted scroll: +base, then after 100 ms -2×base, then after 100 ms +base, ending where it
  * started.
  */
 public final void run() {
  this.gameViewPager.pageScroller.animateScroll(1, new AnimatorListenerAdapter() {
   public final void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    GameViewPager$4.this.gameViewPager.handler.postDelayed(new Runnable() {
     public final void run() {
      GameViewPager$4.this.gameViewPager.pageScroller.animateScroll(2, new AnimatorListenerAdapter() {
       public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        GameViewPager$4.this.gameViewPager.handler.postDelayed(new Runnable() {
         public final void run() {
          GameViewPager$4.this.gameViewPager.pageScroller.animateScroll(3, new AnimatorListenerAdapter() {
           public final void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Finish the fake drag started by the scroller
            // A fake drag must still be in progress here, or this throws. After the drag ends,
            // touch is enabled and the chill-over event is posted.
            GameViewPager$4.this.gameViewPager.endFakeDrag();
            GameViewPager$4.this.gameViewPager.touchEnabled = true;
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
