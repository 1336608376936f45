/*
 * Holds a small window with a content text, a slide bar and an OK button, all wired up once the
 * layout has been inflated. show fills the content text from a string resource with the given
 * value and marks the view visible, while hide only clears that mark. Neither call changes the
 * view's Android visibility, so callers read the visible flag to learn the state.
 */
package com.tormerio.feature.applock.disguise;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.IntentUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class DisguiseAppView extends RelativeLayout {
    public TextView contentTextView;
    public String content;
    private SlideBarView slideBar;
    public TextView okTextView;
    /**
     * Updated by show and hide. Being atomic, it gives a reader on another thread the latest
     * value.
     */
    public AtomicBoolean visible = new AtomicBoolean();

    public DisguiseAppView(Context context) {
        super(context);
    }

    public DisguiseAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisguiseAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain all three ids. show and setSlideSuccessfullyListener
        // use these fields and fail if called before inflation finishes.
        this.contentTextView = (TextView) findViewById(AppResources3.ViewIds.disguise_float_window_content_text_view);
        this.slideBar = (SlideBarView) findViewById(AppResources3.ViewIds.disguise_float_window_slide_bar);
        this.okTextView = (TextView) findViewById(AppResources3.ViewIds.disguise_float_window_ok_text_view);
        this.okTextView.setText(getResources().getString(AppResources3.StringRes.ok));
        this.okTextView.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                // OK sends the user to the home screen. FLAG_ACTIVITY_NEW_TASK is needed because
                // the start comes from the application context.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no activity resolves the intent, the start is skipped. Any exception from the
                // start is printed and ignored.
                if (IntentUtils.canResolve(intent)) {
                    try {
                        AppContext.getInstance().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setSlideSuccessfullyListener(SlideBarView.SlideBarListener listener) {
        this.slideBar.setSlideSuccessfullyListener(listener);
    }

    public final void show(String content) {
        this.visible.set(true);
        this.content = content;
        // The content string is passed as the format argument of the resource text.
        this.contentTextView.setText(getResources().getString(AppResources3.StringRes.disguise_float_window_content, new Object[]{content}));
    }

    public final void hide() {
        this.visible.set(false);
    }
}
