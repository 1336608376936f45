package com.tormerio.feature.notificationorganizer.item;

import android.animation.ValueAnimator;

public final class WaterRippleAnimatedButton$1
    implements ValueAnimator.AnimatorUpdateListener
{
  final WaterRippleAnimatedButton button;

  public WaterRippleAnimatedButton$1(WaterRippleAnimatedButton button)
  {
    this.button = button;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation)
  {
    // Grow the ripple during the first 40% of the animation
    if (animation.getAnimatedFraction() < 0.4F)
    {
      // The factor 2.5 makes the radius reach maxRadius at fraction 0.4. It then holds until 0.9,
      // when it drops to zero.
      this.button.rippleRadius = (this.button.maxRadius * animation.getAnimatedFraction() * 2.5F);
    }
    if ((this.button.rippleRadius > 0.0F) && (animation.getAnimatedFraction() >= 0.9F))
    {
      this.button.rippleRadius = 0.0F;
    }
    this.button.invalidate();
  }
}
