/*
 * View contract for a promotional card: set its labels and entrance listener, expose its views,
 * show, hide, animate and release.
 */
package com.priledor.style.picscollage;

import android.view.View;

public interface PromoteCardView {

    void setEntranceListener(EntranceListener listener);

    void setLabelTitle(final CharSequence text);

    void setLabelSubtitle(final CharSequence text);

    View getEntranceView();

    View getLabelTitleView();

    View getLabelSubtitleView();

    void show();

    void hide();

    void startEntranceAnimation();

    void release();
}
