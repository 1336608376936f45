package com.tormerio.feature.assistivekey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.priledor.style.picscollage.AssistiveKeyMenu;
import com.priledor.style.picscollage.AssistiveKeyManager;

/**
 * Consumes back key presses and forwards them to the assistive key guide.
 */
public class AssistiveKeyMenuLayout extends RelativeLayout {

    /**
     * Delegates with null attrs so both constructors share the same setup.
     */
    public AssistiveKeyMenuLayout(Context context) {
        this(context, null);
    }


    public AssistiveKeyMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is always consumed, even when no guide view exists, so it never reaches whatever
        // sits behind this layout.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AssistiveKeyManager assistiveKeyManager = AssistiveKeyManager.getInstance();
            if (event.getAction() == KeyEvent.ACTION_UP && assistiveKeyManager.guideView != null) {
                AssistiveKeyMenu guideView = assistiveKeyManager.guideView;
                if (guideView.editAppView != null) {
                    // An open quick-app editor takes priority; the menu is closed only when
                    // none is open.
                    guideView.editAppView.slideOut();
                } else {
                    guideView.collapseMenu();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
