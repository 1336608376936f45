/*
 * Shows an HTML ad in a WebView and follows one of two paths, chosen by the isMraid param. For
 * MRAID ads, prepareAd builds the WebView, its frame and the close-button controller, exposes this
 * object to the page's script through MraidJsBridge, and reports readiness on the first page load.
 * loadAd then shows the ad, sends state and ready events and schedules the auto-close. For plain
 * ads, prepareAd reports ready at once and loadAd builds and loads everything itself. The
 * MraidHost getters answer the page with JSON strings in dp, measured from the controller's views.
 * On the MRAID path, prepareAd must run before loadAd.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Wraps mraid view state and the state of the ad lifecycle controller.
 */

public abstract class MraidAdBase extends BaseAd implements MraidJsBridge.MraidHost {
    /**
     * Whether the layout is MRAID.
     */
    public boolean isMraid;
    /**
     * The mraid web view.
     */
    public MraidWebView webView;
    /**
     * Set to false by prepareAd and read or written through isFallbackMode and setFallbackMode;
     * while it is false, the first page load that is not a reload reports readiness.
     */
    protected boolean ready;
    /**
     * The controller for behavior of the close button.
     */
    public CloseButtonController layoutHolder;
    /**
     * MRAID state string, sent to the page on every setState; it starts as "loading" in prepareAd
     * and becomes "default" when loadAd shows the ad.
     */
    private String state;
    /**
     * True from loadAd's forced reload until the next page load, so that the reload's load does
     * not report readiness a second time.
     */
    protected boolean reloading;
    /**
     * Set when loadAd sends the ready event and cleared by prepareClose; isViewable2 returns it as
     * its answer.
     */
    protected boolean readyEventSent;
    /**
     * Cleared by prepareAd, set by onNavigationStarted and returned by isLoaded.
     */
    protected boolean closeRequested;
    /**
     * Orientation settings last applied by the page; prepareAd seeds them with
     * allowOrientationChange true and forceOrientation none, and the field stays null until
     * prepareAd runs on the MRAID path.
     */
    private JSONObject orientationProperties;
    /**
     * The task that closes the ad automatically.
     */
    public CloseTimerTask closeTask;

    /**
     * Instantiates a new MRAID ad.
     *
     * @param adId     id of the ad
     * @param adParams json of ad params
     */

    public MraidAdBase(final String adId, final JSONObject adParams, final JSONObject mValues) {
        super(adId, adParams, mValues);
    }

    /**
     * Shows the ad. On the MRAID path it acts only while active is true and reuses the WebView
     * from prepareAd. On the plain path it creates a WebView, loads the markup itself and reports
     * through onAdLoaded. Both paths end by setting the initial zoom.
     */
    public final void loadAd() {
        isMraid = adParams.optBoolean("isMraid", false);

        // Only the plain path creates a WebView here; the MRAID path relies on the one prepareAd
        // built, so the settings calls below need prepareAd to have run first.
        if (!isMraid) {
            webView = new MraidWebView(contextRef.get().getApplicationContext());
        }

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Each external link click fires click tracking and hands the URL to onUrlClicked; for
        // MRAID ads, a URL that matches the web-URL pattern also removes the pending closeTask, so
        // the auto-close no longer runs.
        webView.setExternalUrlClickListener(
                new MraidWebView.ExternalUrlListener() {
                    @Override
                    public void onExternalUrlClicked(String url) {
                        if (isMraid && Patterns.WEB_URL.matcher(url).matches()) {
                            webView.removeCallbacks(closeTask);
                        }

                        fireClickTracking();
                        onUrlClicked(url);
                    }
                }
        );
        if (isMraid) {
            if (active) {
                // A new controller always needs the frame attached; an existing one needs it only
                // when it has no adView yet.
                if (layoutHolder == null) {
                    layoutHolder = new CloseButtonController(contextRef.get());
                    attachWebViewToLayout();
                } else if (layoutHolder.adView == null) {
                    attachWebViewToLayout();
                }
                configureLayout();

                webView.setBackgroundColor(Color.BLACK);

                layoutHolder.buildLayout();

                // Turning JavaScript on requires reloading the markup. reloading is set first, so
                // the listener from prepareAd skips notifyReady for that load and then clears the
                // flag.
                if (!webView.getSettings().getJavaScriptEnabled()) {
                    webView.getSettings().setJavaScriptEnabled(true);
                    reloading = true;
                    // this reloads the markup
                    webView.reload();
                }

                // The order is: mark the ad viewable, move the page to the default state (which
                // sends stateChange), then fire the MRAID ready event.
                readyEventSent = true;

                setState("default");

                triggerEvent("ready", new JSONArray());

                // All three params are in seconds: the close button delay defaults to 0, its
                // countdown to 5, and the auto-close to 0, which disables it.
                int closePeriod = adParams.optInt("xButtonAfter", 0);
                int closeTime = adParams.optInt("xButtonCountdown", 5);
                int autoClose = adParams.optInt("autoClose", 0);

                // closePeriod is the time in ms until the close button is usable; for example,
                // xButtonAfter 3 and xButtonCountdown 5 give 8000 ms.
                closePeriod = closePeriod * 1000;
                closePeriod += closeTime * 1000;

                autoClose = autoClose * 1000;
                // Example: an autoClose of 6 s is 6000 ms, which is not above 8000, so it becomes
                // 9000 ms; an autoClose of 10 s stays at 10000 ms.
                if (autoClose > 0) {
                    // never close before the close button has appeared
                    if (autoClose <= closePeriod) {
                        autoClose = closePeriod + 1000;
                    }

                    // closeTask, created in prepareAd, runs unload2 through the WebView's message
                    // queue after the delay.
                    webView.postDelayed(closeTask, autoClose);
                }
            }
        } else {
            // The plain path always builds a fresh controller with the application context and
            // applies jsEnabled from the params, which defaults to true.
            layoutHolder = new CloseButtonController(contextRef.get().getApplicationContext());

            boolean jsEnabled = adParams.optBoolean("jsEnabled", true);
            webView.getSettings().setJavaScriptEnabled(jsEnabled);

            // The listener is added before the markup loads, so the first load is caught: it
            // starts the OM session over the WebView and the close button layout, then reports the
            // ad as loaded.
            webView.addPageLoadListener(
                    new MraidWebView.PageLoadListener() {
                        @Override
                        public void onPageLoaded() {
                            OmSdkManager om = OmSdkManager.getInstance();
                            om.startSession(webView, layoutHolder.closeButtonLayout);
                            onAdLoaded();
                        }
                    }
            );

            // Missing markup falls back to an empty html document; resolveResource turns the
            // markup into the body that is loaded, and the adLoad beacon fires right after the
            // load starts.
            String markup = adParams.optString("markup", "<html/>");

            String body = OmSdkManager.getInstance().resolveResource(markup);

            webView.loadDataWithBaseURL("https://adr.display.io/", body, "text/html", "utf-8", null);
            fireMetricBeacon("adLoad");

            webView.setPadding(0, 0, 0, 0);

            // The WebView fills a FrameLayout sized to the ad's pixel width and height, and that
            // frame becomes the controller's adView before configureLayout and buildLayout run.
            FrameLayout frameLayout = new FrameLayout(contextRef.get().getApplicationContext());

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            webView.setLayoutParams(lp);

            frameLayout.addView(webView);

            FrameLayout.LayoutParams lpContainer = new FrameLayout.LayoutParams(getWidthPx(), getHeightPx());
            frameLayout.setLayoutParams(lpContainer);
            layoutHolder.adView = frameLayout;

            configureLayout();
            layoutHolder.buildLayout();

        }

        // The initial scale is the screen height as a percentage of the ad height; for example, a
        // 1920 px screen over a 480 px ad gives 400. A zero ad height gives infinity, which rounds
        // to Long.MAX_VALUE and casts to -1, so the scale is not set.
        int screenHeight = AdManager2.getInstance().deviceInfo.getScreenHeight();
        double ratio = new Double(screenHeight) / new Double(getHeightPx()) * 100;
        int scale = (int) Math.round(ratio);
        if (scale >= 0) {
            webView.setInitialScale(scale);
        }
    }

    /**
     * Points layoutHolder.adView at a frame that holds the WebView. A detached WebView gets a new
     * FrameLayout sized to the ad; an attached one reuses its parent, which must then be a
     * FrameLayout or the cast throws.
     */
    private void attachWebViewToLayout() {
        if (webView.getParent() == null) {
            FrameLayout frameLayout = new FrameLayout(contextRef.get().getApplicationContext());
            frameLayout.addView(webView);

            FrameLayout.LayoutParams lpContainer = new FrameLayout.LayoutParams(getWidthPx(), getHeightPx());
            frameLayout.setLayoutParams(lpContainer);
            layoutHolder.adView = frameLayout;
        } else {
            layoutHolder.adView = (FrameLayout) webView.getParent();
        }
    }

    /**
     * optString returns an empty string when clickTracking is absent, so the tracking URL goes
     * through notifyShown only when the key holds a value.
     */
    protected final void fireClickTracking() {
        String clickTracking = adParams.optString("clickTracking");
        if (!clickTracking.isEmpty()) {
            notifyShown(clickTracking);
        }
    }

    /**
     * Appends the metric as a query parameter; for example, an imp ending in ?a=1 with the metric
     * adLoad gives ?a=1&metric=adLoad. Nothing is sent when imp is absent.
     */
    protected final void fireMetricBeacon(String metric) {
        String imp = adParams.optString("imp");
        if (!imp.isEmpty()) {
            String url = imp + "&metric=" + metric;
            Log.d("io.display.sdk.ads", "calling " + metric + " metric beacon on " + url);
            notifyShown(url);
        }
    }

    /**
     * Clears active first. Plain ads just report ready; MRAID ads build the view hierarchy, the
     * bridge and the markup load, so that readiness comes from the first page load.
     */
    @Override
    public final void prepareAd() {
        active = false;
        isMraid = adParams.optBoolean("isMraid", false);
        if (!isMraid) {
            notifyReady();
            return;
        }

        // Resetting these flags lets the first page load after a fresh prepare report readiness
        // again and clears any earlier navigation mark.
        ready = false;
        closeRequested = false;

        Context context = AdManager2.getInstance().context.getApplicationContext();

        layoutHolder = new CloseButtonController(context);
        // Any exception during setup is caught and discarded, which leaves only the fields set
        // before the failing step.
        try {
            webView = new MraidWebView(context);

            webView.setPadding(0, 0, 0, 0);

            FrameLayout frameLayout = new FrameLayout(context);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            webView.setLayoutParams(lp);
            frameLayout.addView(webView);

            FrameLayout.LayoutParams lpContainer = new FrameLayout.LayoutParams(getWidthPx(), getHeightPx());
            frameLayout.setLayoutParams(lpContainer);
            layoutHolder.adView = frameLayout;

            // The listener stays attached for the life of the WebView, so every later load runs it
            // too; readiness is reported only while ready is false and no reload is in progress.
            webView.addPageLoadListener(
                    new MraidWebView.PageLoadListener() {
                        @Override
                        public void onPageLoaded() {
                            // this is called on subsequent page loads (e.g. after reload())
                            if (!ready && !reloading) {
                                notifyReady();
                            }
                            if (reloading) {
                                reloading = false;
                            }
                        }
                    }
            );

            String markup = adParams.optString("markup", "<html/>");

            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            // The page sees "loading" until loadAd switches the state to "default".
            state = "loading";
            orientationProperties = new JSONObject();

            try {
                orientationProperties.put("allowOrientationChange", true);
                orientationProperties.put("forceOrientation", "none");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }

            // expose this host to the markup's javascript
            webView.mraidHost = this;
            // The bridge gets a Handler bound to the thread running prepareAd and is registered as
            // mraidHostBridge for the page's script; setFallbackMode(false) then clears ready
            // through the host reference.
            webView.handler = new Handler();
            webView.addJavascriptInterface(new MraidJsBridge(webView.handler, this), "mraidHostBridge");
            webView.mraidHost.setFallbackMode(false);
            // enable javascript and load the banner markup
            webView.getSettings().setJavaScriptEnabled(true);

            String body = OmSdkManager.getInstance().resolveResource(markup);

            // MRAID markup loads with the app's asset folder as its base URL, so relative
            // references resolve against bundled assets.
            webView.loadDataWithBaseURL("file:///android_asset/", body, "text/html", "utf-8", null);
            fireMetricBeacon("adLoad");

            // closeTask is created only here, after the load starts, so loadAd's auto-close relies
            // on prepareAd having reached this step.
            closeTask = new CloseTimerTask();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the ready flag, which setFallbackMode and prepareAd write.
     */
    @Override
    public final boolean isFallbackMode() {
        return ready;
    }

    @Override
    public final void setFallbackMode(boolean fallbackMode) {
        ready = fallbackMode;
    }

    @Override
    public final Context getContext() {
        return contextRef.get();
    }

    @Override
    public final WebView getWebView() {
        return webView;
    }

    /**
     * Publishes a window.MRAID_ENV object to the page with the MRAID version and SDK identifiers;
     * evaluateJavascript is used from API 19, a javascript: URL below it, and the result is
     * ignored.
     */
    @Override
    public final void onLoadFinished() {
        JSONObject env = new JSONObject();
        try {
            env.put("version", "3.0");
            env.put("sdk", "display.io SDK");
            env.put("sdkVersion", "1.6.6");
            String js = "window.MRAID_ENV = " + env.toString() + ";";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(js, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                    }
                });
            } else {
                webView.loadUrl("javascript:" + js);
            }

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns closeRequested, which onNavigationStarted sets and prepareAd clears.
     */
    @Override
    public final boolean isLoaded() {
        return closeRequested;
    }

    @Override
    public final void onNavigationStarted() {
        closeRequested = true;
    }

    /**
     * With no hosting activity the request is dropped before any event fires. Otherwise onAdClick
     * and click tracking fire, and the VIEW intent starts only when some activity can handle it.
     */
    @Override
    public final void openUri(Uri uri) {
        if (activity == null) {
            return;
        }
        AdManager2 adManager = AdManager2.getInstance();
        adManager.notifyEvent("onAdClick", placementId);
        fireClickTracking();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = this.activity.getPackageManager();
        if (packageManager != null) {
            List<?> intentActivities = packageManager.queryIntentActivities(intent, 0);
            if (intentActivities.size() > 0) {
                this.activity.startActivity(intent);
            }
        }
    }

    /**
     * Plays a video over the ad. Any earlier player tagged videoPlayer is removed, and a new one
     * is added full size to rootLayout. The ad and close button are hidden until completion, error
     * or skip shows them again.
     */
    @Override
    public final void playVideo2(Uri uri) {


        if (layoutHolder.rootLayout.findViewWithTag("videoPlayer") != null) {
            ((ViewGroup) layoutHolder.rootLayout)
                    .removeView(layoutHolder.rootLayout.findViewWithTag("videoPlayer"));
        }


        // create a new video player each time

        final AdSettings3 player = new AdSettings3();

        player.setOnStartListener(new AdSettings3.OnStartListener() {
            @Override
            public void onStart() {
                // The flag is set on start and cleared again when playback completes, errors or is
                // skipped.
                activity.videoPlaying = true;
            }
        });

        // The completion, error and skip listeners undo the same steps: they clear the activity's
        // videoPlaying flag, show the ad and close button again and hide the player view; skip
        // also stops playback.
        player.setOnCompletionListener(new AdSettings3.OnCompletionListener() {
            @Override
            public void onComplete() {
                activity.videoPlaying = false;
                layoutHolder.adView.setVisibility(View.VISIBLE);
                if (layoutHolder.closeButtonLayout != null) {
                    layoutHolder.closeButtonLayout.setVisibility(View.VISIBLE);
                }
                player.view.setVisibility(View.GONE);
            }
        });


        player.setOnErrorListener(new AdSettings3.OnErrorListener() {
            @Override
            public void onError(int tag, int extra, String msg) {
                activity.videoPlaying = false;
                layoutHolder.adView.setVisibility(View.VISIBLE);
                if (layoutHolder.closeButtonLayout != null) {
                    layoutHolder.closeButtonLayout.setVisibility(View.VISIBLE);
                }
                player.view.setVisibility(View.GONE);
            }
        });

        player.setOnSkipListener(new AdSettings3.OnSkipListener() {
            @Override
            public void onSkip() {
                activity.videoPlaying = false;
                layoutHolder.adView.setVisibility(View.VISIBLE);
                if (layoutHolder.closeButtonLayout != null) {
                    layoutHolder.closeButtonLayout.setVisibility(View.VISIBLE);
                }
                player.stop();
                player.view.setVisibility(View.GONE);
            }
        });

        player.setOption("showTimer", true);
        player.setOption("skippable", true);
        player.setOption("skipAfter", 1);
        player.setOption("soundControl", true);
        player.setOption("continuous", true);

        player.init(this.contextRef.get());

        // The tag is how the next call finds and removes this player view from rootLayout.
        player.view.setTag("videoPlayer");

        player.view.setBackgroundColor(Color.BLACK);

        ColorDrawable shutter = new ColorDrawable(Color.BLACK);
        player.setShutter(shutter);


        // If play throws VideoException, the player view is never added and the ad stays visible,
        // because the add and hide steps come after play.
        try {
            player.play(uri, 0);

            RelativeLayout.LayoutParams videoLp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) this.layoutHolder.rootLayout).addView(player.view, videoLp);

            // set invisible the ad and controls
            layoutHolder.adView.setVisibility(View.INVISIBLE);
            if (layoutHolder.closeButtonLayout != null) {
                layoutHolder.closeButtonLayout.setVisibility(View.INVISIBLE);
            }
        } catch (VideoException e) {
            e.printStackTrace();
        }

    }

    //mraid js event triggers
    public final void triggerEvent(String event, JSONArray params) {

        // Builds a call such as mraidController.triggerEvent("stateChange",["default"]); the event
        // name is inserted without escaping, so it must not contain a double quote.
        String js = "mraidController.triggerEvent(\"" + event + "\"," + params.toString() + ");";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                }
            });
        } else {
            webView.loadUrl("javascript:" + js);
        }
    }

    /**
     * Clearing readyEventSent makes isViewable2 report false from here on.
     */
    @Override
    public final void prepareClose() {
        readyEventSent = false;
    }

    @Override
    public final boolean isViewable2() {
        return readyEventSent;
    }

    /**
     * Each state change is echoed to the page as a stateChange event, with the new state as its
     * only argument.
     */
    @Override
    public final void setState(String state) {
        this.state = state;
        triggerEvent("stateChange", new JSONArray().put(this.state));
    }

    @Override
    public final String getState2() {
        return state;
    }

    /**
     * Width comes from the displayInfo map's w entry, parsed as an integer, and height from
     * getScreenHeight, both converted to dp. With no layoutHolder, an empty JSON object is
     * returned.
     */
    @Override
    public final String getScreenSize2() {
        JSONObject screenSizeParams = new JSONObject();
        if (layoutHolder != null) {
            int w = Integer.valueOf(AdManager2.getInstance().deviceInfo.displayInfo.get("w").toString());
            int width = layoutHolder.pxToDp(w);
            int height = layoutHolder.pxToDp(AdManager2.getInstance().deviceInfo.getScreenHeight());

            try {
                screenSizeParams.put("width", width);
                screenSizeParams.put("height", height);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        return screenSizeParams.toString();
    }

    /**
     * The maximum size is rootLayout's current size in dp, which is 0 by 0 before layout; the
     * result is an empty object when the controller or rootLayout is missing.
     */
    @Override
    public final String getMaxSize2() {
        JSONObject maxSizeParams = new JSONObject();
        try {

            if (this.layoutHolder != null && this.layoutHolder.rootLayout != null) {
                int width = this.layoutHolder.pxToDp(this.layoutHolder.rootLayout.getWidth());
                int height = this.layoutHolder.pxToDp(this.layoutHolder.rootLayout.getHeight());

                maxSizeParams.put("width", width);
                maxSizeParams.put("height", height);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return maxSizeParams.toString();
    }

    /**
     * Reports adView's left and top relative to its parent plus its size, all in dp, or an empty
     * object without an adView.
     */
    @Override
    public final String getCurrentPosition2() {
        JSONObject currentPositionParams = new JSONObject();
        try {
            if (this.layoutHolder != null && this.layoutHolder.adView != null) {
                int xo = this.layoutHolder.pxToDp(this.layoutHolder.adView.getLeft());
                int yo = this.layoutHolder.pxToDp(this.layoutHolder.adView.getTop());

                currentPositionParams.put("x", xo);
                currentPositionParams.put("y", yo);

                int w = this.layoutHolder.pxToDp(this.layoutHolder.adView.getWidth());
                int h = this.layoutHolder.pxToDp(this.layoutHolder.adView.getHeight());

                currentPositionParams.put("width", w);
                currentPositionParams.put("height", h);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return currentPositionParams.toString();
    }

    /**
     * Uses rootLayout's bounds instead of adView's, so it can differ from getCurrentPosition2.
     */
    @Override
    public final String getDefaultPosition2() {
        JSONObject defaultPositionParams = new JSONObject();
        try {
            if (this.layoutHolder != null && this.layoutHolder.rootLayout != null) {
                int xo = this.layoutHolder.pxToDp(this.layoutHolder.rootLayout.getLeft());
                int yo = this.layoutHolder.pxToDp(this.layoutHolder.rootLayout.getTop());

                defaultPositionParams.put("x", xo);
                defaultPositionParams.put("y", yo);

                int w = this.layoutHolder.pxToDp(this.layoutHolder.rootLayout.getWidth());
                int h = this.layoutHolder.pxToDp(this.layoutHolder.rootLayout.getHeight());
                defaultPositionParams.put("width", w);
                defaultPositionParams.put("height", h);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return defaultPositionParams.toString();
    }

    /**
     * Reports the root layout size with isModal true and useCustomClose false, so the page is told
     * it gets the standard close control.
     */
    @Override
    public final String getExpandProperties2() {
        JSONObject expandPropertiesParams = new JSONObject();

        try {
            if (this.layoutHolder != null && this.layoutHolder.rootLayout != null) {
                int w = this.layoutHolder.pxToDp(this.layoutHolder.rootLayout.getWidth());
                int h = this.layoutHolder.pxToDp(this.layoutHolder.rootLayout.getHeight());

                expandPropertiesParams.put("width", w);
                expandPropertiesParams.put("height", h);

                expandPropertiesParams.put("useCustomClose", false);
                expandPropertiesParams.put("isModal", true);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return expandPropertiesParams.toString();
    }

    /**
     * Maps the device orientation to portrait or landscape, and anything else to null; putting
     * null removes the key, so orientation is then missing. locked is true unless the requested
     * orientation is -1 or SCREEN_ORIENTATION_SENSOR.
     */
    @Override
    public final String getCurrentAppOrientation2() {
        String orientationFinal;
        JSONObject orientationParams = new JSONObject();

        int orientation = this.activity.getDeviceOrientation();
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                orientationFinal = "portrait";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientationFinal = "landscape";
                break;
            default:
                orientationFinal = null;
                break;
        }

        boolean isOrientationLocked;
        isOrientationLocked = this.activity.getRequestedOrientation() != -1
                && this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR;

        try {
            orientationParams.put("orientation", orientationFinal);
            orientationParams.put("locked", isOrientationLocked);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return orientationParams.toString();
    }

    /**
     * Applies the page's JSON in two steps, recording each value in orientationProperties.
     * allowOrientationChange false locks rotation with NOSENSOR, and true requests -1. A
     * forceOrientation value then overrides this with sensor portrait, sensor landscape, or -1 for
     * any other string. For example,
     * {"allowOrientationChange":false,"forceOrientation":"landscape"} ends in sensor landscape.
     * Malformed JSON is printed and ignored.
     */
    @Override
    public final void setOrientation(String properies) {
        try {
            JSONObject orientationParams = new JSONObject(properies);

            if (orientationParams.has("allowOrientationChange")) {
                boolean allow = orientationParams.getBoolean("allowOrientationChange");
                try {
                    this.orientationProperties.put("allowOrientationChange", allow);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

                if (!allow) {
                    this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                } else {
                    this.activity.setRequestedOrientation(-1);
                }
            }

            if (orientationParams.has("forceOrientation")) {
                String force = orientationParams.getString("forceOrientation");
                try {
                    this.orientationProperties.put("forceOrientation", force);
                    switch (force) {
                        case "portrait":
                            this.activity.setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            return;
                        case "landscape":
                            this.activity.setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            return;
                        default:
                            this.activity.setRequestedOrientation(-1);
                            return;
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final String getOrientationProperties2() {
        if (this.orientationProperties != null) {
            return this.orientationProperties.toString();
        }
        return null;
    }

    /**
     * Acts only when a hosting activity exists. It removes the pending auto-close, cancels the
     * controller's close timer and the appearance callback on rootLayout, then finishes the
     * activity; closeTask is nulled, so a second call skips that removal.
     */
    @Override
    public void unload2() {
        if (activity != null) {
            // clean up
            if (webView != null && closeTask != null) {
                webView.removeCallbacks(closeTask);
                closeTask = null;
            }

            if (layoutHolder != null) {
                if (layoutHolder.closeTimer != null) {
                    layoutHolder.closeTimer.cancel();
                    layoutHolder.closeTimer = null;
                }

                if (layoutHolder.rootLayout != null) {
                    layoutHolder.rootLayout.removeCallbacks(layoutHolder.appearanceTask);
                }
            }

            this.activity.finish();
        }
    }

    /**
     * Logs the SSL error and forwards it to AdManager2's error log, with the URL, placement id and
     * ad id as extra data.
     */
    @Override
    public final void reportSslError(String errorString, String url) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("url", url);
            extra.put("placementId", placementId);
            extra.put("adId", adId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("io.display.sdk.ads", "SslError: " + errorString);
        AdManager2.getInstance().logError("SslError: " + errorString, "", extra);
    }

    /**
     * Subclasses adapt layoutHolder to their format; loadAd calls this after adView is set and
     * before buildLayout.
     */
    public abstract void configureLayout();

    /**
     * The placement type is fixed as interstitial, and subclasses cannot override it.
     */
    @Override
    public final String getPlacementType2() {
        return "interstitial";
    }


    /**
     * Closes the ad when run.
     */
    public final class CloseTimerTask implements Runnable {
        /**
         * The private constructor limits creation to the enclosing class, which does it in
         * prepareAd.
         */
        private CloseTimerTask() {
        }

        @Override
        public final void run() {
            unload2();
        }
    }
}
