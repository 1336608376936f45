/*
 * Shows an intruder alert as a fixed-width, non-cancelable dialog over a translucent activity. The
 * alert names the app tied to the first photo in IntruderPhotoManager's list, and that name is
 * highlighted bold and red inside the description. The action button opens the intruder-selfie
 * function in the main process. Only the close icon clears the new-intruder-photo flag. Both
 * buttons end the activity without a transition animation.
 */
package com.priledor.style.picscollage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormerio.feature.applock.intruderselfie.IntruderPhotoManager;

import java.util.List;

public class IntruderAlertActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor2(this, Color.TRANSPARENT, 0);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.layout_intruder_mugshot_alert, null);
        Dialog dialog = new Dialog(this, R.style.IntruderAlertDialog);
        dialog.setContentView(dialogLayout);
        dialog.setCancelable(false);
        showDialog(dialog);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is the display width minus the side margin taken twice, e.g. 1080 px with a 48 px
        // margin gives 984 px; height wraps the content.
        params.width = display.getWidth() - getResources().getDimensionPixelOffset(R.dimen.intruder_alert_margin_left_right) * 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);

        List<IntruderPhotoManager.IntruderPhoto> photoList = IntruderPhotoManager.getInstance().getPhotos();
        String appName = "";
        // With no photos the name stays "" and the description is formatted with an empty name.
        if (photoList.size() > 0) {
            // the photo file name starts with the package name, followed by '_'
            String[] paths = photoList.get(0).path.split("/");
            // Example: ".../com.example.app_1.jpg" keeps the last path segment, then the text
            // before the first '_', giving "com.example.app" for the lookup; an unknown result
            // becomes "".
            String photoName = paths[paths.length - 1].split("_")[0];
            appName = AppInfoManager.AppInfoProvider.getInstance().getAppName(photoName);
            if (appName == null) {
                appName = "";
            }
        }

        String description = getString(R.string.intruder_alert_description, appName);
        CharacterStyle styleBold = new StyleSpan(Typeface.BOLD);
        CharacterStyle styleRed = new ForegroundColorSpan(getResources().getColor(R.color.primary_red));
        SpannableString highlightDescription = SpanUtils.highlightSpans(description, appName, new CharacterStyle[]{styleBold, styleRed});

        TextView descriptionTextView = dialogLayout.findViewById(R.id.intruder_alert_description);
        descriptionTextView.setText(highlightDescription);
        dialogLayout.findViewById(R.id.intruder_alert_button).setOnClickListener(v -> {
            Analytics.logEvent("xy_intruder_alert_click");
            // The action string is the main process name, and the extra selects the
            // intruder-selfie function; NEW_TASK is combined with CLEAR_TOP when starting it.
            Intent intent = new Intent(MainProcessConfig.mainProcessName).putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_INTRUDER_SELFIE")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            finish();

        });
        dialogLayout.findViewById(R.id.intruder_alert_close_icon).setOnClickListener(v -> {
            AppLockProvider.setNewIntruderPhoto(false);
            dialog.dismiss();
            finish();
        });
        Analytics.logEvent("xy_intruder_alert_view");
    }

    @Override
    public final int getThemeResId() {
        return R.style.TranslucentTheme;
    }

    @Override
    public void onBackPressed() {
        // back is ignored; the alert is closed through its own buttons
    }

    @Override
    public void finish() {
        super.finish();
        // Setting both animations to 0 after super.finish removes the exit animation on every path
        // that finishes this activity.
        overridePendingTransition(0, 0);
    }
}
