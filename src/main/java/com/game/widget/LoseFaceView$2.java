package com.game.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class LoseFaceView$2 extends AnimatorListenerAdapter {
 final LoseFaceView faceView;

 public LoseFaceView$2(LoseFaceView faceView) {
  this.faceView = faceView;
 }

 public final void onAnimationEnd(Animator animation) {
  // Clears the running flag and redraws with the last frame's positions.
  this.faceView.animating = false;
  this.faceView.invalidate();
 }
}
