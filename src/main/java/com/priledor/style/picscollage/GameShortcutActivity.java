package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class GameShortcutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logEvent("game_entry_clicked", new String[]{"GameEntryFrom", "Shortcut"});
        Analytics.logEvent("h5game_shortcut_clicked");
        // 1 is FEATURE_NO_TITLE and must be requested before content is set. 1024 is
        // FLAG_FULLSCREEN.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        if (getIntent() != null) {
            String contentStr = getIntent().getStringExtra("gameId");
            // Finishes after a launch attempt, whether it succeeds or throws. With no gameId,
            // the activity stays open.
            if (contentStr != null) {
                try {
                    GameCenterManager gameCenterManager = GameCenterManager.getInstance();
                    gameCenterManager.launchGameById(contentStr, "shortcut");
                    finish();
                } catch (Exception e) {
                    Log.e("GameShortcutActivity", "Failed to launch game from shortcut", e);
                    finish();
                }
            }
        }
    }
}
