/*
 * Callback that receives the total play time in whole minutes from GameManager.finishGame.
 */
package com.priledor.style.picscollage;

public interface PlayTimeListener {
    void onPlayTimeReported(long minutes);
}
