/*
 * Shows a no-network screen whose root view retries on each tap. If the gated network check
 * passes, it starts the game activity at the position carried in its intent and closes itself;
 * taps while still offline do nothing.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class NoNetworkActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GameRes.LayoutRes.gamelib_activity_no_network);
        findViewById(GameRes.ViewIds.no_network_root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (NetworkUtils.isNetworkConnectedIfEnabled(NoNetworkActivity.this)) {
                    // 2 is used only when the intent lacks the extra; GameManager's launchers
                    // always set 1 or 3.
                    int startPosition = NoNetworkActivity.this.getIntent().getIntExtra("INTENT_KEY_START_GAME_POSITION", 2);
                    GameManager.getInstance().launchGameActivity(NoNetworkActivity.this, startPosition);
                    NoNetworkActivity.this.finish();
                }
            }
        });
    }
}
