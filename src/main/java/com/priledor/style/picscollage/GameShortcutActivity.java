package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class GameShortcutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logEvent("game_entry_clicked", new String[]{"GameEntryFrom", "Shortcut"});
        Analytics.logEvent("h5game_shortcut_clicked");
        // FEATURE_NO_TITLE must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getIntent() != null) {
            String gameId = getIntent().getStringExtra("gameId");
            // Finishes after a launch attempt, whether it succeeds or throws. With no gameId,
            // the activity stays open.
            if (gameId != null) {
                try {
                    GameCenterManager.getInstance().launchGameById(gameId, "shortcut");
                    finish();
                } catch (Exception e) {
                    Log.e("GameShortcutActivity", "Failed to launch game from shortcut", e);
                    finish();
                }
            }
        }
    }
}
