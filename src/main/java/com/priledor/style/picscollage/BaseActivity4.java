package com.priledor.style.picscollage;

import android.os.Bundle;

/**
 * Base of the charging and locker screens: a screen that names its layout and title gets them
 * set here, with an up button in the action bar.
 */
public class BaseActivity4 extends BaseActivity3 {

    /** The title shown in the action bar, or 0 for none. */
    public int getTitleResId() {
        return 0;
    }

    /** The screen's layout, or 0 when the screen sets its own. */
    public int getLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
        if (getTitleResId() != 0) {
            setTitle(getTitleResId());
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
