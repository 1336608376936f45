package com.game.widget;

import android.animation.ValueAnimator;

public final class LoseFaceView$1 implements ValueAnimator.AnimatorUpdateListener {
 final LoseFaceView faceView;

 public LoseFaceView$1(LoseFaceView faceView) {
  this.faceView = faceView;
 }

 /**
  * The first half moves the tear down by up to bounceDistance and squeezes the mouth towards
  * minScale; the second half reverses this. E.g. fraction 0.25 with bounce 14 gives the tear +7
  * and scale 0.9.
  */
 public final void onAnimationUpdate(ValueAnimator animation) {
  float fraction = animation.getAnimatedFraction();
  if (fraction < 0.5f) {
   this.faceView.tearY = (int) (((float) this.faceView.tearBaseY) + (((float) this.faceView.bounceDistance) * fraction * 2.0f));
   this.faceView.scaleFactor = 1.0f + (2.0f * (this.faceView.minScale - 1.0f)) * fraction;
  } else {
   this.faceView.tearY = (int) (((float) this.faceView.tearBaseY) + ((((float) this.faceView.bounceDistance) * (1.0f - fraction)) * 2.0f));
   this.faceView.scaleFactor = 1.0f + (2.0f * (this.faceView.minScale - 1.0f)) * (1.0f - fraction);
  }
  // The mouth squeezes about its centre: height 36 at scale 0.8 draws 28 high and moves down 3.
  this.faceView.mouthY = (int) (((float) this.faceView.mouthBaseY) + (((float) this.faceView.mouthHeight) * (1.0f - this.faceView.scaleFactor) / 2.0f));
  this.faceView.mouthDrawHeight = (int) (((float) this.faceView.mouthHeight) * this.faceView.scaleFactor);
  this.faceView.invalidate();
 }
}
