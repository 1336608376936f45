/*
 * A checkbox that can change its checked state without notifying its change listener. The only
 * constructor looks up CompoundButton's private mBroadcasting field by reflection once.
 * setCheckedSilently then sets that field around an ordinary setChecked call.
 */
package com.tormerio.feature.boost.plus;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import java.lang.reflect.Field;

public class LauncherCheckBox extends AppCompatCheckBox {
    private Field broadcastingField;

    public LauncherCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        Field broadcastingField = null;
        try {
            // If the field cannot be found, it stays null and setCheckedSilently falls back to an
            // ordinary setChecked, which notifies listeners.
            broadcastingField = CompoundButton.class.getDeclaredField("mBroadcasting");
            broadcastingField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        this.broadcastingField = broadcastingField;


    }

    // Marks the button as broadcasting while checking, so no change listener is notified.
    public final void setCheckedSilently(boolean checked) {
        if (broadcastingField == null) {
            super.setChecked(checked);
            return;
        }
        try {
            broadcastingField.setBoolean(this, true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // If the flag cannot be set, the checked state is left unchanged rather than changed
            // with notification.
            return;
        }

        super.setChecked(checked);

        try {
            broadcastingField.setBoolean(this, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

}
