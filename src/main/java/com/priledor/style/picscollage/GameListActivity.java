/*
 * Shows the game list layout and asks GameCenterManager to preload the enter-or-leave ad on
 * creation.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;

public class GameListActivity extends SessionTrackingActivity {
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(AppResources3.LayoutRes.activity_game_list);
		GameCenterManager.getInstance().preloadEnterOrLeaveAd();
	}
}
