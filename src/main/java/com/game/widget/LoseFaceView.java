/*
 * Draws a tear and a mouth drawable over the image, trims the result to a rounded shape, and holds
 * the fields that a bounce animation changes. onLayout sizes and places both drawables from the
 * view's size and must run before onDraw, which dereferences them. FaceBounceUpdater moves the
 * tear down and back and squashes the mouth around its middle, then redraws; FaceBounceEndListener
 * clears animating. The view itself never creates or starts animator; cancelAnimation, which also
 * runs on detach, stops it and drops it.
 */
package com.game.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.ResourceUtils;

import java.util.Arrays;

public class LoseFaceView extends AppCompatImageView {
 private Paint paint;
 private Shape clipShape;
 private int tearX;
 int tearY;
 int tearBaseY;
 public Drawable tearDrawable;
 private int tearWidth;
 private int tearHeight;
 private int mouthX;
 int mouthY;
 int mouthBaseY;
 public Drawable mouthDrawable;
 int mouthHeight;
 int mouthDrawHeight;
 private int mouthWidth;
 /**
  * Mouth height multiplier: 1 at rest, falling to minScale at the bounce's midpoint.
  */
 float scaleFactor;
 public ValueAnimator animator;
 public boolean animating;
 public long animDuration;
 int bounceDistance;
 float minScale;

 @Override
 protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
  super.onLayout(changed, left, top, right, bottom);
  if (changed) {
   if (this.clipShape == null) {
    float[] radii = new float[8];
    Arrays.fill(radii, 1000.0f);
    this.clipShape = new RoundRectShape(radii, null, null);
   }
   this.clipShape.resize((float) getWidth(), (float) getHeight());
   // E.g. a 177 x 177 view: the tear is 155 x 136 at x 11 with base y 44; the mouth is 18 x 32 at
   // x 79 with base y 103.
   this.tearWidth = (int) ((float) getWidth() * 0.8813f);
   this.tearHeight = (int) ((float) getHeight() * 0.7711f);
   this.tearX = (getWidth() - this.tearWidth) / 2;
   this.tearBaseY = (int) ((float) getHeight() * 0.2486f);
   this.tearY = this.tearBaseY;
   // The drawables are fetched again on each changed layout, and the resting positions and scale
   // are reset as well, so a layout mid-bounce returns the face to rest.
   this.tearDrawable = getResources().getDrawable(AppResources3.DrawableIds.gamelib_tear);
   this.mouthWidth = (int) ((float) getWidth() * 0.1017f);
   this.mouthHeight = (int) ((float) getHeight() * 0.1808f);
   this.mouthX = (getWidth() - this.mouthWidth) / 2;
   this.mouthBaseY = (int) ((float) getHeight() * 0.5847f);
   this.mouthY = this.mouthBaseY;
   this.mouthDrawable = getResources().getDrawable(AppResources3.DrawableIds.gamelib_mouth);
   this.mouthDrawHeight = this.mouthHeight;
   this.scaleFactor = 1.0f;
  }
 }

 public LoseFaceView(Context context, AttributeSet attrs) {
  super(context, attrs);
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
   setLayerType(LAYER_TYPE_HARDWARE, null);
  }
  this.animDuration = 1200;
  // Tear drop in pixels at the bounce's midpoint, scaled by the app's screen ratio.
  this.bounceDistance = (int) (ResourceUtils.getScaleRatio(getContext()) * 7.0f);
  this.minScale = 0.8f;
  this.paint = new Paint();
  this.paint.setAntiAlias(true);
  this.paint.setFilterBitmap(true);
  this.paint.setColor(-16711936);
  this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
 }

 public final void cancelAnimation() {
  if (this.animator != null) {
   // cancel comes before the listeners are removed, so an attached FaceBounceEndListener still
   // runs its end step.
   this.animator.cancel();
   this.animator.removeAllUpdateListeners();
   this.animator.removeAllListeners();
   this.animator = null;
  }
  this.animating = false;
 }

 protected void onDraw(Canvas canvas) {
  super.onDraw(canvas);
  int checkPoint = canvas.getSaveCount();
  canvas.save();
  this.tearDrawable.setBounds(this.tearX, this.tearY, this.tearX + this.tearWidth, this.tearY + this.tearHeight);
  this.tearDrawable.draw(canvas);
  this.mouthDrawable.setBounds(this.mouthX, this.mouthY, this.mouthX + this.mouthWidth, this.mouthY + this.mouthDrawHeight);
  this.mouthDrawable.draw(canvas);
  if (this.clipShape != null) {
   // DST_IN keeps what was drawn only inside the rounded shape; the hardware layer set in the
   // constructor confines the clearing to this view.
   this.clipShape.draw(canvas, this.paint);
  }
  canvas.save();
  canvas.restoreToCount(checkPoint);
 }

 protected void onDetachedFromWindow() {
  super.onDetachedFromWindow();
  cancelAnimation();
 }

 public static final class FaceBounceUpdater implements ValueAnimator.AnimatorUpdateListener {
  final LoseFaceView faceView;

  public FaceBounceUpdater(LoseFaceView faceView) {
   this.faceView = faceView;
  }

  public final void onAnimationUpdate(ValueAnimator animation) {
   float fraction = animation.getAnimatedFraction();
   if (fraction < 0.5f) {
    // The first half of a triangle wave: with bounceDistance 14 and minScale 0.8, fraction 0.25
    // gives tearY base + 7 and scale 0.9, fraction 0.5 gives base + 14 and 0.8, and fraction 1
    // returns to base and 1.
    this.faceView.tearY = (int) (((float) this.faceView.tearBaseY) + (((float) this.faceView.bounceDistance) * fraction * 2.0f));
    this.faceView.scaleFactor = 1.0f + (2.0f * (this.faceView.minScale - 1.0f)) * fraction;
   } else {
    this.faceView.tearY = (int) (((float) this.faceView.tearBaseY) + ((((float) this.faceView.bounceDistance) * (1.0f - fraction)) * 2.0f));
    this.faceView.scaleFactor = 1.0f + (2.0f * (this.faceView.minScale - 1.0f)) * (1.0f - fraction);
   }
   // Shifting mouthY down by half the lost height keeps the mouth centred on its band: mouthHeight
   // 32 at scale 0.9 gives mouthY base + 1 (1.6 truncated) and a height of 28.
   this.faceView.mouthY = (int) (((float) this.faceView.mouthBaseY) + (((float) this.faceView.mouthHeight) * (1.0f - this.faceView.scaleFactor) / 2.0f));
   this.faceView.mouthDrawHeight = (int) (((float) this.faceView.mouthHeight) * this.faceView.scaleFactor);
   this.faceView.invalidate();
  }
 }

 public static final class FaceBounceEndListener extends AnimatorListenerAdapter {
  final LoseFaceView faceView;

  public FaceBounceEndListener(LoseFaceView faceView) {
   this.faceView = faceView;
  }

  public final void onAnimationEnd(Animator animation) {
   // Only the flag and a redraw; the fields keep the values of the last frame, which at fraction 1
   // are the rest values.
   this.faceView.animating = false;
   this.faceView.invalidate();
  }
 }
}
