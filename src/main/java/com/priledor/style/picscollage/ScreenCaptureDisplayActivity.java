/*
 * Shows a captured screenshot, passed as a uri extra, in a window that can appear over the lock
 * screen, with close, exit, share, edit and "more edit" actions. A native ad is loaded into a
 * container and added when it arrives. Share opens a chooser with request code 0, and when that
 * returns an interstitial preloaded at click time is shown. Edit closes this screen and opens the
 * photo editor on the same uri. The "more edit" dialog can turn off screen-capture editing
 * altogether.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public final class ScreenCaptureDisplayActivity extends BaseActivity3 {
    private Uri imageUri;
    private AdContainerView nativeAd;
    private static final String TAG = "doh";
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // The window shows over the lock screen in every case, but it dismisses the keyguard only
        // when the keyguard is not secure.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (!LockerUtils.isKeyguardSecure(this)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        setContentView(R.layout.dh);
        // A touch outside the window also closes it.
        setFinishOnTouchOutside(true);
        findViewById(R.id.az1).setOnClickListener(this::onCloseClick);

        EventTracker.logEvent("screenshot_page_show");

        imageUri = getIntent().getParcelableExtra("intent_extra_image_uri");

        if (imageUri == null) {
            // An empty or absent source is logged as "unknown", so the log line always names some
            // origin.
            String fromWhere = getIntent().getStringExtra("intent_extra_from_where");
            if (TextUtils.isEmpty(fromWhere)) {
                fromWhere = "unknown";
            }
            DebugLog.logMessage("ScreenCaptureDisplayActivity imageUri is null! from: " + fromWhere);
            finish();
        }

        findViewById(R.id.ayt).setOnClickListener(this::onExitClick);

        findViewById(R.id.ayz).setOnClickListener(this::onMoreEditClick);

        ((ImageView) findViewById(R.id.ayx)).setImageURI(imageUri);

        ViewGroup adContainer = (ViewGroup) findViewById(R.id.ayr);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The ad layout takes the container's layout params but is not attached. The view is added
        // to the container only through the loaded listener below.
        View adLayout = inflater.inflate(R.layout.qf, adContainer, false);
        nativeAd = new AdContainerView(this);
        nativeAd.setAdLayoutView(adLayout);
        nativeAd.loadAd("native_screenshot_alert_show");
        nativeAd.setOnAdLoadedListener(v -> {
            // The loaded ad view fills the whole container.
            addAdView(adContainer, v);
        });

        TextView shareView = (TextView) findViewById(R.id.az0);
        TextView editView = (TextView) findViewById(R.id.ayw);

        TextViewUtils.setupTextViewDrawableColor(this, shareView, R.drawable.ic_vector_share_black);
        TextViewUtils.setupTextViewDrawableColor(this, editView, R.drawable.ic_vector_edit_black);

        findViewById(R.id.ayv).setOnClickListener(this::onShareClick);
        findViewById(R.id.ayu).setOnClickListener(this::onEditClick);
        AdEventLogger.logChance("native_screenshot_alert_show");
    }



    private void onCloseClick(View v) {
        finish();
    }

    private void onExitClick(View v) {
        EventTracker.logEvent("screenshot_page_button_click", "type", "exit");
        finish();
    }
    private static void addAdView(ViewGroup adContainer, AdContainerView adContainerView) {
        adContainer.addView(adContainerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used when starting the share chooser.
        if (requestCode == 0) {
            AdEventLogger.logChance("interstitial_screenshot_share");
            AdAlertManager.show("interstitial_screenshot_share", "",
                    "", null);
        }
    }
    @Override
    public final void onDestroy() {
        // The ad is released before super.onDestroy().
        if (nativeAd != null) {
            nativeAd.release();
        }
        super.onDestroy();
    }

    private static void dismissDialog(Dialog dialog, View v) {
        DialogUtils.dismiss(dialog);
    }

    private void onEditDisabledClick(Dialog dialog, View v) {
        EventTracker.logEvent("screenshot_editing_disabled");
        // Turns off screen-capture editing in settings before it closes the dialog and this
        // screen.
        ScreenCaptureSettings.setScreenCaptureEnabled(false);
        DialogUtils.dismiss(dialog);
        finish();
    }

    private void onEditClick(View v) {
        EventTracker.logEvent("screenshot_page_button_click", "type", "edit");
        Logger.debug(TAG, "startEdit imageUri: " + imageUri.toString());

        // This screen finishes before the editor starts, so going back from the editor does not
        // return to it.
        finish();

        Intent i = new Intent(this, PhotoEditActivity.class);
        i.putExtra("controller_name", "MENU_SCREEN_CAPTURE");
        i.setData(imageUri);
        // These extras tell the editor not to show an ad on exit and not to go to the save page
        // when saving. The entry type marks the launch as coming from a screen capture.
        i.putExtra("EXTRA_SHOULD_SHOW_AD_AFTER_EXIT", false);
        i.putExtra("EXTRA_SHOULD_ENTER_SAVE_PAGE_FOR_SAVE", false);
        i.putExtra("intent_extra_entry_type", PhotoEditActivity.EntryType.ScreenCapture);
        ContextCompat.startActivity(this, i, null);
    }

    private void onShareClick(View v) {
        // The interstitial is preloaded here so it is ready when onActivityResult sees request
        // code 0.
        AdAlertManager.preload("interstitial_screenshot_share");
        EventTracker.logEvent("screenshot_page_button_click", "type", "share");
        Logger.debug(TAG, "startShare imageUri: " + imageUri.toString());
        FileUriHelper.shareUri(this, imageUri, new FileUriHelper.Callback() {
            @Override
            public void onAppChosen(Intent shareIntent) {
                // Code 0 is the value that onActivityResult checks.
                startActivityForResult(shareIntent, 0);
            }
        }, false);
    }
    private void onMoreEditClick(View view) {
        EventTracker.logEvent("screenshot_more_edit_clicked");
        final Dialog dialog = new Dialog(this, R.style.rb);
        dialog.setContentView(R.layout.g6);

        ((TextView) dialog.findViewById(R.id.s4)).setText(R.string.aql);
        ((TextView) dialog.findViewById(R.id.s3)).setText(R.string.aqk);

        View cancelBtn = dialog.findViewById(R.id.bu);
        View okBtn = dialog.findViewById(R.id.bw);
        cancelBtn.setOnClickListener(v -> dismissDialog(dialog, v));
        okBtn.setOnClickListener(v -> onEditDisabledClick(dialog, v));

        // An 8 dp radius is converted to pixels, and the two buttons receive it in opposite
        // argument positions of the selector drawable.
        int r = DisplayUtils.dpToPx(8);
        cancelBtn.setBackground(DrawableUtils.createSelectorDrawable(0, r));
        okBtn.setBackground(DrawableUtils.createSelectorDrawable(r, 0));

        DialogUtils.show(dialog);
    }
}
