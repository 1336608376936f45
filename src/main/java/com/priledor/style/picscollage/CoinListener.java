/*
 * Callback that receives the coin balance after each change made by GameManager.addCoins.
 */
package com.priledor.style.picscollage;

public interface CoinListener {
    void onCoinChanged(int coin);
}
