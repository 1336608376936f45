/*
 * A full-screen, transparent dialog that shows a message, a close control and buttons that open
 * the Instagram and Facebook pages. Close sets result to 1 and dismisses. The social buttons leave
 * the dialog open, store the tap time in clickTime and log an analytics event tagged with source.
 * Links open through the activity when one was given, otherwise through the fragment, so at least
 * one of the two must be non-null.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class FollowUsDialog extends Dialog implements View.OnClickListener {
    private ImageView closeView;
    private Button instagramButton;
    private Button facebookButton;
    /**
     * Stays 0 unless the close control was tapped, which sets it to 1.
     */
    public int result;

    private String message;
    private Activity activity;
    private Fragment fragment;
    private String source;
    /**
     * Milliseconds since the epoch of the last social button tap, or 0 if there was none.
     */
    public long clickTime;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ig);
        // Taps outside the content do not dismiss the dialog.
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // A transparent window background and MATCH_PARENT size let the layout fill the screen and
        // draw its own frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setAttributes(layoutParams);
        closeView = findViewById(R.id.a47);
        instagramButton = findViewById(R.id.a4a);
        facebookButton = findViewById(R.id.a48);
        closeView.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        TextView textView = findViewById(R.id.a4e);
        // message is set in the constructor, so it is already available when onCreate runs.
        textView.setText(message);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.a47:
                result = 1;
                dismiss();
                break;
            case R.id.a4a:
                // activity wins when both are set, and the request code 2 result goes back to
                // whichever one started the link.
                if (activity != null) {
                    SocialLinks.openInstagram(activity);
                } else {
                    SocialLinks.openInstagram(fragment);
                }
                clickTime = System.currentTimeMillis();
                Analytics.logEvent("followUsAlert_instgram_clicked", "from", source);
                break;
            case R.id.a48:
                if (activity != null) {
                    SocialLinks.openFacebook(activity);
                } else {
                    SocialLinks.openFacebook(fragment);
                }
                clickTime = System.currentTimeMillis();
                Analytics.logEvent("followUsAlert_facebook_clicked", "from", source);
                break;
            default:
                break;
        }
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    protected FollowUsDialog(Context context, String message, Activity activity, Fragment fragment, String source) {
        super(context);
        this.message = message;
        this.activity = activity;
        this.fragment = fragment;
        this.source = source;
    }
}
