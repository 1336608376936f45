/*
 * Draws a light drawable sliding across a button, trims the result to a pill shape, and dims the
 * button while it is pressed. onLayout sizes the shape and the sweep, startFlash runs a
 * ValueAnimator that moves shineX and redraws, and onDraw paints the light only while animating is
 * set. When a sweep ends, the SpinListener gets the reversed direction and the same position.
 * resetFlash, a touch down and detaching all cancel the sweep and drop that listener.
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
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.priledor.style.picscollage.AdStateListener;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.SpinListener;

import java.util.Arrays;

public class FlashButton extends AppCompatButton {
 private Paint fillPaint;
 private Shape clipShape;
 private Drawable lightDrawable;
 private float shineX;
 private float viewWidth;
 /**
  * Width of the light and the full distance one sweep covers, both set in onLayout; shineTravel is
  * shineWidth plus the width stored by onSizeChanged.
  */
 private int shineWidth;
 private float shineTravel;
 private ValueAnimator flashAnimator;
 private boolean animating;
 private long animDuration;
 private AdStateListener animListener;
 private SpinListener waitGameListener;
 private boolean handleTouch;
 private Paint shinePaint;

 public void setFlashButtonAnimListener(AdStateListener listener) {
  this.animListener = listener;
 }

 @Override
 public void onLayout(boolean changed, int left, int top, int right, int bottom) {
  super.onLayout(changed, left, top, right, bottom);
  if (changed) {
   if (this.clipShape == null) {
    float[] radii = new float[8];
    // Radii of half the height on every corner round both ends fully; the shape is built once and
    // only resized on later changed layouts.
    Arrays.fill(radii, (float) (getHeight() / 2));
    this.clipShape = new RoundRectShape(radii, null, null);
   }
   this.clipShape.resize((float) getWidth(), (float) getHeight());
  }
  if (this.lightDrawable == null) {
   this.lightDrawable = getResources().getDrawable(AppResources3.DrawableIds.gamelib_start_button_light);
  }
  // E.g. height 100 and width 500: shineWidth is 207, shineX starts at -207 (just off the left
  // edge) and shineTravel is 707, so a left sweep ends at 500, just past the right edge.
  this.shineWidth = (int) ((float) getHeight() * 2.07f);
  this.shineX = (float) (-this.shineWidth);
  this.shineTravel = (float) this.shineWidth + this.viewWidth;
 }

 public FlashButton(Context ctx, AttributeSet attrs) {
  super(ctx, attrs);
  this.handleTouch = true;
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
   // The hardware layer gives the view its own buffer, so the DST_IN pass in onDraw clears pixels
   // of this view only, not what lies behind it.
   setLayerType(LAYER_TYPE_HARDWARE, null);
  }
  this.animDuration = 800;
  this.fillPaint = new Paint(1);
  this.fillPaint.setStyle(Paint.Style.FILL);
  this.shinePaint = new Paint();
  this.shinePaint.setAntiAlias(true);
  this.shinePaint.setFilterBitmap(true);
  this.shinePaint.setColor(-16711936);
  // With DST_IN, drawing the clip shape keeps the pixels already drawn only where the shape covers
  // them and clears the rest.
  this.shinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
 }

 public void setWaitGameAnimListener(SpinListener l) {
  this.waitGameListener = l;
 }

 // Sweeps the light drawable across the button, from the left or from the right
 public final void startFlash(boolean fromLeft, int position) {
  // A call while a sweep is running is ignored; animating turns false again only in the end
  // listener or in resetFlash.
  if (!this.animating) {
   this.animating = true;
   if (this.flashAnimator != null) {
    this.flashAnimator.cancel();
   }
   this.flashAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
   this.flashAnimator.removeAllUpdateListeners();
   this.flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
    public final void onAnimationUpdate(ValueAnimator animation) {
     // With the sizes above at fraction 0.5, a left sweep puts shineX at -207 + 353.5 = 146.5 and
     // a right sweep at 500 - 353.5 = 146.5, so both cross the middle at the same moment.
     if (fromLeft) {
      FlashButton.this.shineX = (float) (-FlashButton.this.shineWidth) + FlashButton.this.shineTravel * animation.getAnimatedFraction();
     } else {
      FlashButton.this.shineX = FlashButton.this.viewWidth - FlashButton.this.shineTravel * animation.getAnimatedFraction();
     }
     FlashButton.this.invalidate();
    }
   });
   this.flashAnimator.removeAllListeners();
   this.flashAnimator.addListener(new AnimatorListenerAdapter() {
    public final void onAnimationEnd(Animator animation) {
     FlashButton.this.animating = false;
     if (FlashButton.this.waitGameListener != null) {
      FlashButton.this.waitGameListener.onSpinUpdate(!fromLeft, position);
     }
     FlashButton.this.invalidate();
    }
   });
   this.flashAnimator.setDuration(this.animDuration);
   this.flashAnimator.start();
  }
 }

 public void setAnimDuration(long duration) {
  this.animDuration = duration;
 }

 public final void resetFlash() {
  // The listener is cleared before cancel because cancelling a running ValueAnimator still calls
  // onAnimationEnd, which would otherwise report a finished sweep.
  this.waitGameListener = null;
  if (this.flashAnimator != null) {
   this.flashAnimator.cancel();
   this.flashAnimator.removeAllUpdateListeners();
   this.flashAnimator.removeAllListeners();
   this.flashAnimator = null;
  }
  this.animating = false;
 }

 protected void onSizeChanged(int w, int h, int oldw, int oldh) {
  // The width is kept only when both measured sizes are positive, so a zero-size pass leaves the
  // previous value.
  if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
   this.viewWidth = (float) getMeasuredWidth();
  }
 }

 protected void onDraw(Canvas canvas) {
  super.onDraw(canvas);
  if (this.animating) {
   int checkPoint = canvas.getSaveCount();
   canvas.save();
   this.lightDrawable.setBounds((int) this.shineX, 0, (int) (this.shineX + ((float) getHeight() * 2.07f)), getHeight());
   this.lightDrawable.draw(canvas);
   if (this.clipShape != null) {
    // Drawn over both the button and the light, this pass trims them to the pill; it happens only
    // while a sweep runs.
    this.clipShape.draw(canvas, this.shinePaint);
   }
   canvas.save();
   canvas.restoreToCount(checkPoint);
  }
 }

 public final void releaseResources() {
  resetFlash();
  if (this.lightDrawable != null) {
   this.lightDrawable = null;
  }
 }

 protected void onDetachedFromWindow() {
  super.onDetachedFromWindow();
  resetFlash();
 }

 public void setHandleTouch(boolean handle) {
  this.handleTouch = handle;
 }

 public boolean onTouchEvent(MotionEvent event) {
  if (this.handleTouch) {
   switch (event.getActionMasked()) {
    // 0 is ACTION_DOWN: a press stops any sweep and its chain, notifies the press listener and
    // dims the button; ACTION_UP (1), ACTION_CANCEL (3) and code 12 restore full opacity.
    case 0:
     resetFlash();
     if (this.animListener != null) {
      this.animListener.onPressed();
     }
     setAlpha(0.6f);
     break;
    case 1:
     setAlpha(1.0f);
     break;
    case 3:
     setAlpha(1.0f);
     break;
    case 12:
     setAlpha(1.0f);
     break;
    default:
     break;
   }
   return super.onTouchEvent(event);
  }
  // With touch handling off, no event is consumed, so the button neither dims nor clicks.
  return false;
 }
}
