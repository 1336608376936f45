/*
 * Brush tool for hair colour. Setup reads the configured hair dye list, keeps only entries of type
 * "tone" as colour items, and marks as premium the names listed in the hair dye reward video
 * config. The first item's colour is preloaded into paintView with the GRAY_TINT effect, and
 * applying logs an event before the base brush apply runs.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class HairDyeFeature extends BrushEditor {
  public HairDyeFeature(Activity activity, Bundle arguments) {
    super(activity, arguments);
  }

  @Override
  protected final int getTitleRes() {
    return R.string.ai6;
  }

  @Override
  protected final void onSetup() {
    super.onSetup();
    List hairDyes = ConfigManager.getList("Application", "Edit", "HairDye");
    List<?> rewardConfig = ConfigManager.getList("Application", "RewardVideo", "rewardVideoConfig", "hairdye");
    Iterator iterator = hairDyes.iterator();
    while (iterator.hasNext()) {
      Map hairDye = (Map) iterator.next();
      if ("tone".equals(hairDye.get("type"))) {
        ColorItem colorItem = new ColorItem();
        colorItem.colorHex = (String) hairDye.get("color");
        colorItem.colorName = (String) hairDye.get("name");
        // Premium status depends on an exact name match against the reward list.
        if (rewardConfig.contains(colorItem.colorName)) {
          colorItem.premium = true;
        } else {
          colorItem.premium = false;
        }
        colorItem.type = ColorItem.ColorType.HairDye;
        colorItem.intensity = EffectType.GRAY_TINT;
        this.brushItems.add(colorItem);
      }
    }
    // With no tone entries, nothing is preloaded into paintView.
    if (this.brushItems.size() > 0) {
      this.paintView.loadSourceBitmap(this.getEditState().getCurrentBitmap(), Color.parseColor(this.brushItems.get(0).colorHex), EffectType.GRAY_TINT);
    }
  }

  @Override
  protected final void applyEdit() {
    this.logColorEvent("hair_color_saved");
    super.applyEdit();
  }
}
