/*
 * Callback carrying a boolean state and an int target between slot machine animations.
 */
package com.priledor.style.picscollage;

public interface SpinListener {
    void onSpinUpdate(boolean bFlashing, int vTarget);
}
