package com.priledor.style.picscollage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

public class TranslucentProxyActivity extends ThemedActivity {
    @Override
    public final int getThemeResId() {
        return AppResources3.StyleRes.TranslucentTheme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchActionIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchActionIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void launchActionIntent(Intent intent) {
        overridePendingTransition(0, 0);
        if ("ACTION_FINISH_ACTIVITY".equals(intent.getAction())) {
            finish();
        } else if (AccessibilityChecker.isEnabled(this)) {
            finish();
        } else {
            try {
                Intent realIntent = (Intent) intent.getParcelableExtra("EXTRA_ACTION_INTENT");
                if (realIntent != null) {
                    try {
                        startActivity(realIntent);
                    } catch (ActivityNotFoundException | SecurityException | NullPointerException ignored) {
                    }
                }
            } finally {
                finish();
            }
        }
    }
}
