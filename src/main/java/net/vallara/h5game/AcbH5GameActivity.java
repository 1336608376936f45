package net.vallara.h5game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Plays an H5 game: its page, full screen, in a web view. */
public class AcbH5GameActivity extends Activity {
    public static final String EXTRA_URL = "h5game_url";
    public static final String EXTRA_LANDSCAPE = "h5game_landscape";

    WebView webView;
    private long startTime;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getIntent().getBooleanExtra(EXTRA_LANDSCAPE, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        AcbH5GamePlay.PlayListener listener = AcbH5GamePlay.currentListener;
        AcbH5GameInfo game = AcbH5GamePlay.currentGame;
        AcbH5GamePlay.currentListener = null;
        AcbH5GamePlay.currentGame = null;
        if (listener != null) {
            listener.onGameExited(game, SystemClock.elapsedRealtime() - startTime);
        }
        webView.destroy();
        super.onDestroy();
    }
}
