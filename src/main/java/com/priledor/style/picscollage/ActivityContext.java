package com.priledor.style.picscollage;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's activity base on the support library: screens that host support fragments or ask for
 * permissions run as this.
 */
public class ActivityContext extends AppCompatActivity {

    public FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }
}
