/*
 * Brush tool for lip colour. Each configured lipstick entry becomes a colour item whose blend
 * effect is chosen from its "overlie" value, and names in the lipstick reward video list are
 * marked premium. Unlike the hair dye tool, every entry is used and each one keeps its own effect.
 * The first item's colour and effect are preloaded into paintView, and applying logs an event
 * first.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

public final class LipstickFeature extends BrushEditor {
  public LipstickFeature(Activity activity, Bundle arguments) {
    super(activity, arguments);
  }

  @Override
  protected final int getTitleRes() {
    return R.string.ai7;
  }

  @Override
  protected final void onSetup() {
    super.onSetup();
    List configList = ConfigManager.getList("Application", "Edit", "Lipstick");
    List rewardConfig = ConfigManager.getList("Application", "RewardVideo", "rewardVideoConfig", "lipstick");
    int blendMode;
    for (int i = 0; i < configList.size(); i++) {
      ColorItem colorItem = new ColorItem();
      // An unrecognised overlie value falls back to ALPHA_OVER. For example, "Hair" reuses the
      // hair dye GRAY_TINT, and "Luminosity" maps to SCREEN.
      switch ((String) ((Map) configList.get(i)).get("overlie")) {
        case "Hair":
          blendMode = EffectType.GRAY_TINT;
          break;
        case "Darken":
          blendMode = EffectType.DARKEN;
          break;
        case "Hue":
          blendMode = EffectType.HUE;
          break;
        case "Lighten":
          blendMode = EffectType.LIGHTEN;
          break;
        case "Luminosity":
          blendMode = EffectType.SCREEN;
          break;
        case "SoftLight":
          blendMode = EffectType.SOFT_BLEND;
          break;
        case "ColorBurn":
          blendMode = EffectType.COLOR_BURN;
          break;
        case "Multiply":
          blendMode = EffectType.MULTIPLY;
          break;
        case "Color":
          blendMode = EffectType.TINT;
          break;
        case "Overlay":
          blendMode = EffectType.OVERLAY;
          break;
        default:
          blendMode = EffectType.ALPHA_OVER;
      }
      // The blend mode is stored in intensity, and loadSourceBitmap receives it as the effect type.
      colorItem.intensity = blendMode;
      colorItem.colorHex = (String) ((Map) configList.get(i)).get("color");
      colorItem.colorName = (String) ((Map) configList.get(i)).get("name");
      // A name earns premium status only by an exact match in the lipstick reward list.
      if (rewardConfig.contains(colorItem.colorName)) {
        colorItem.premium = true;
      } else {
        colorItem.premium = false;
      }
      colorItem.type = ColorItem.ColorType.LipSTicker;
      this.brushItems.add(colorItem);
    }
    if (this.brushItems.size() > 0) {
      // Color.parseColor throws IllegalArgumentException for a malformed hex string, so the first
      // configured colour must parse.
      this.paintView.loadSourceBitmap(this.getEditState().getCurrentBitmap(), Color.parseColor(this.brushItems.get(0).colorHex), this.brushItems.get(0).intensity);
    }
  }

  @Override
  protected final void applyEdit() {
    this.logColorEvent("lips_color_saved");
    super.applyEdit();
  }
}
