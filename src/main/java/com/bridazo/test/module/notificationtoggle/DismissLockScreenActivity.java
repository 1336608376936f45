/*
 * Shows a fullscreen window with no title that asks the system to dismiss the keyguard, then
 * finishes itself half a second after every resume. Its theme comes from getThemeResId.
 */
package com.bridazo.test.module.notificationtoggle;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.ThemedActivity;

public class DismissLockScreenActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before any content is set, so this call must stay
        // at the top of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Close shortly after coming to the front, once the keyguard has been dismissed
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    @Override
    public final int getThemeResId() {
        return AppResources3.StyleRes.dismiss_keygurad_style;
    }
}
