/*
 * Gives the fragment's root view key focus and turns each release of the back key into
 * onBackKeyPressed. Every other key event's code goes to onOtherKey, and its result decides
 * whether the event is consumed.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public abstract class BackKeyFragment extends VisibilityFragment implements View.OnKeyListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // A back press also sends an ACTION_DOWN, and that event goes to onOtherKey with
        // KEYCODE_BACK.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKeyPressed();
            return true;
        }
        return onOtherKey(keyCode);
    }

    public abstract boolean onOtherKey(int keyCode);

    public abstract void onBackKeyPressed();
}
