package com.priledor.style.picscollage;

/***
 * The type of button the action button shows
 */
public enum ButtonType {
  /**
   * Ordinals follow declaration order: POSITIVE 0, NEUTRAL 1, NEGATIVE 2.
   */
  POSITIVE,
  NEUTRAL,
  NEGATIVE;
}
