/*
 * Face-aware panel whose strength drives the face filter's eye-enlarge setting.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Bundle;

public final class StrokeWidthController extends FaceAwarePanel {
  public StrokeWidthController(Activity activity, Bundle extras) {
    super(activity, extras);
  }

  @Override protected int getTitleRes() {
    return R.string.ai0;
  }

  @Override
  protected void applyStrength(float value) {
    // The value is scaled by 20 and truncated toward zero, so 0.26 gives 5.
    faceFilter.setEyeEnlarge((int) (value * 20));
  }
}
