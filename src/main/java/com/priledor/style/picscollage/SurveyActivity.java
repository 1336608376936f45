/*
 * Shows a fullscreen survey prompt sized to part of the screen width, with start and close buttons
 * handled by onClick. Start opens the VOTE_URL extra in a viewing app and closes the prompt.
 * Close, or start with no URL, just closes it.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class SurveyActivity extends Activity implements View.OnClickListener {

    private TextView startButton;
    private TextView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so these calls come ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.surveymonkey);

        ViewGroup.LayoutParams layoutParams = findViewById(R.id.surveymonkey_root_view).getLayoutParams();
        // The width is 78% of the screen width, truncated: a 1080-pixel screen gives 842.
        layoutParams.width = (int) (com.priledor.style.picscollage.DisplayUtils2.getScreenWidth() * 0.78);

        startButton = (TextView) findViewById(R.id.surveymonkey_start);
        startButton.setOnClickListener(this);
        startButton.setBackground(DrawableUtils.createColorResDrawable(R.color.transparent));

        closeButton = (TextView) findViewById(R.id.surveymonkey_close);
        closeButton.setOnClickListener(this);
        closeButton.setBackground(DrawableUtils.createColorResDrawable(R.color.transparent));

        // On KitKat and later the navigation bar is hidden in sticky immersive mode, so a swipe
        // shows it only briefly. Lollipop and later also set its color to 0, which is fully
        // transparent.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                View v = getWindow().getDecorView();
                v.setSystemUiVisibility(View.GONE);
            } else {
                View decorView = getWindow().getDecorView();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(0);
                }
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {
            // Failures here are reported only in debug builds, and the prompt still opens.
            if (BuildConfigs.isDebug()) {
                CrashReporter.logException(e);
            }
        }
        Analytics.logEvent("temp_surveymonkey_alert_show");
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.surveymonkey_start) {
            String voteUrl = getIntent().getStringExtra("VOTE_URL");

            // A null or empty URL closes the prompt without opening anything or logging the click.
            if (voteUrl != null && !voteUrl.isEmpty()) {
                Uri uri = Uri.parse(voteUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                Analytics.logEvent("temp_surveymonkey_alert_button_click");
                finish();
            } else {
                finish();
            }
        } else if (viewId == R.id.surveymonkey_close) {
            finish();
        }
    }
}
