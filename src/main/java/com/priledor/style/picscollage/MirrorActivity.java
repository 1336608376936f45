/*
 * Mirror screen that shows a camera preview with every beauty level set to zero, plus a slider
 * that drives cameraModule.applyBeauty. A light ring of bulb images along all four screen edges
 * fades in and out over 300 ms, while the window brightness moves between the system brightness
 * read at creation and full. The ring turns on by itself in low ambient light. The light button
 * and panel hide 3 s after the last interaction, and vertical drags on the preview move the
 * slider. An interstitial is attempted at creation and, if that did not show, again at
 * destruction. Several private methods reuse names from ImmersiveActivity; they do not override it
 * and each class calls its own.
 */
package com.priledor.style.picscollage;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavel.colorcam.engine.camera.CameraPreview;
import com.lantavel.colorcam.engine.camera.CameraPreviewHolder;

public class MirrorActivity extends ImmersiveActivity implements CameraPreviewHolder.EventListener, CameraFeature.ReadyListener {
    /**
     * Set true when a fade-in starts and false when a fade-out starts; it also stops onResume from
     * turning the light on a second time.
     */
    private boolean lightOn = false;

	private CameraPreview cameraPreview;
    CameraController2 cameraModule;

    ImageButton lightButton;
    private SeekBar brightnessSeekBar;
    private LinearLayout controlPanel;

    /**
     * Slider progress captured at ACTION_DOWN; drag offsets are applied relative to it.
     */
    private int touchStartProgress = 50;
    /**
     * System screen brightness read once in onCreate, or 0 if the setting is missing; the bulb
     * fades blend between this and 255.
     */
    private int originalBrightness;

    /**
     * The four rows are filled on the first turnOnLight only; a non-null topBulbs means all four
     * have been built.
     */
    private LinearLayout topBulbs;
    private LinearLayout bottomBulbs;
    private LinearLayout leftBulbs;
    private LinearLayout rightBulbs;

    /**
     * Holds cameraModule's brightness, whiten and smooth levels, in that order, from onResume so
     * onPause can restore them.
     */
    private int[] savedLightLevels;
    /**
     * Becomes 1 once a second pointer is seen and blocks drag-to-adjust until ACTION_UP resets it
     * to 0.
     */
    private int multiTouch = 0;
    /**
     * Used only for the 3 s auto-hide, so clearing it never cancels the base class's immersive
     * re-hide callbacks.
     */
    private Handler hideHandler = new Handler(Looper.getMainLooper());
    private ImageView closeButton;
    /**
     * True when the interstitial showed at creation; onDestroy then skips its second attempt, so
     * at most one of the two attempts can show.
     */
    private boolean interstitialShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs);

        // Preloads the same placement that is shown later in this method and in onDestroy.
        AdAlertManager.preload("interstitial_mirror_exit");
        Toast toast = Toast.makeText(this, R.string.aas, Toast.LENGTH_LONG);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();

	    // Calls this class's int-returning reader, not the base class method of the same name.
	    originalBrightness = showBottomBar();
        cameraPreview = (CameraPreview) findViewById(R.id.aki);
        ((CameraPreviewHolder)findViewById(R.id.akj)).setEventListener(this);
        controlPanel = findViewById(R.id.akl);

        brightnessSeekBar = findViewById(R.id.akn);
		brightnessSeekBar.setMax(100);
		// Progress is set before the listener is attached, so this initial 50 calls no applyBeauty
		// while cameraModule is still null.
		brightnessSeekBar.setProgress(50);
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for setProgress calls from onTouchZoom alike, and each
                // change also restarts the auto-hide countdown.
                cameraModule.applyBeauty(progress, true);
                showControls();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

        lightButton = findViewById(R.id.akg);
        lightButton.setOnClickListener(this::onLightButtonClick);

        // The tip appears until the stored flag becomes false, which happens when the tip or the
        // light button is tapped.
        if (SettingsStore.getInstance().getBoolean("spkey_show_bulb_tip", true)) {
            // Posting defers building the tip until the anchor button is attached and laid out, so
            // it can be positioned against it.
            lightButton.post(new Runnable() {
                @Override
                public void run() {
                    TextView textView = new TextView(MirrorActivity.this);
                    // Integer halving gives the vertical padding; for example, at density 2 this
                    // is 30 px across and 15 px up and down.
                    final int padding = ScreenUtils4.dpToPx(15f);
                    textView.setPadding(padding, padding / 2, padding, padding / 2);
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(16f);
                    textView.setText(R.string.aar);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bulbTip != null) {
                                bulbTip.dismiss();
                            }

                            SettingsStore.getInstance().putBoolean("spkey_show_bulb_tip", false);
                        }
                    });

                    TipBuilder tipBuilder = new TipBuilder(MirrorActivity.this)
                            .setContentView(textView)
                            .setBackgroundColor(getResources().getColor(R.color.dv))
                            .setAnchorView(lightButton)
                            .setDismissOnTouchOutside(false);
                    tipBuilder.attachedToAnchor = true;
                    bulbTip = tipBuilder
                            .setFocusable(false)
                            .setArrowDirection(1)
                            .setMaskColor(getResources().getColor(android.R.color.transparent))
                            .show();
                }
            });
        }

        closeButton = findViewById(R.id.akf);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing behaves like back: when the intent asks for it, ToolsActivity is started
                // before this activity finishes.
                if (getIntent().getBooleanExtra("back_to_tools_activity", false)) {
                    launchToolsActivity();
                }
                finish();
            }
        });

        CameraController cameraController = new CameraController();
        cameraModule = new CameraController2(cameraController, cameraPreview);
        // Registering this activity as the module's ready listener leads to onSettingsApplied,
        // which hands the module to the preview.
        cameraModule.readyListener = this;

        // Starts the first 3 s countdown, so the controls hide if the user never touches the
        // screen.
        showControls();

        // If camera access is denied the screen closes; on grant nothing more is needed here
        // because onResume starts the camera.
        if(!PermissionHelper.hasPermission(Manifest.permission.CAMERA)){
            PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onDenied() {
                    finish();
                }

                @Override
                public void onGranted() {
                }
            }, 1, "mirror");
        }

        // The opportunity is logged whether or not the ad shows; the remote report is sent only
        // when show returns true.
        AdEventLogger.logChance("interstitial_mirror_exit");
        interstitialShown = AdAlertManager.show("interstitial_mirror_exit", getString(R.string.w_), getString(R.string.xq), null);
        if (interstitialShown) {
            RemoteConfig.reportValue("Toggle", "mirror_interstitial_ad_show");
        }
    }

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later reads of back_to_tools_activity see the newest
		// launch.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

        cameraModule.start();
        // The current beauty levels are saved before being zeroed, and the filter is cleared, so
        // the mirror shows an unprocessed image while resumed.
        savedLightLevels  = new int[3];
        savedLightLevels[0] = cameraModule.brightnessLevel;
        savedLightLevels[1] = cameraModule.whitenLevel;
        savedLightLevels[2] = cameraModule.smoothLevel;

        cameraModule.setBrightnessLevel(0);
        cameraModule.setWhitenLevel(0);
        cameraModule.setSmoothLevel(0);
        cameraModule.setFilter(null);

        // Turns the ring on automatically for readings above -1 and below 40 lux. For example, 25
        // lux turns it on and 40 lux does not; an already lit ring is left alone.
        if(LightSensor.getInstance().getLux()> -1f && LightSensor.getInstance().getLux() < 40f && !lightOn) {
            turnOnLight();
            lightButton.setImageResource(R.drawable.a6f);
            controlPanel.setBackground(getResources().getDrawable(R.drawable.a6h));
        }
	}

	@Override
	public void onPause() {
		super.onPause();

        // Restores the levels saved in onResume before stopping the camera; onResume always runs
        // first, so savedLightLevels is set.
        cameraModule.setBrightnessLevel(savedLightLevels[0]);
        cameraModule.setWhitenLevel(savedLightLevels[1]);
        cameraModule.setSmoothLevel(savedLightLevels[2]);

        cameraModule.stop();
	}

	/**
	 * Toggles the ring. A fade-out is only possible once the rows exist, and any lit state implies
	 * that they do. Every click also restarts the hide countdown and permanently dismisses the
	 * tip.
	 */
	private void onLightButtonClick(View v) {
	    showControls();
		if(!lightOn){
			turnOnLight();
			lightButton.setImageResource(R.drawable.a6f);
			controlPanel.setBackground(getResources().getDrawable(R.drawable.a6h));
		} else {

            if (topBulbs != null) {
                lightOn = false;
                ValueAnimator fadeOut = ValueAnimator.ofFloat(1f, 0f);
                fadeOut.setDuration(300L);
                fadeOut.setStartDelay(0L);
                fadeOut.setRepeatCount(0);
                fadeOut.setRepeatMode(ValueAnimator.RESTART);
                fadeOut.addUpdateListener(this::onFadeOutUpdate);
                fadeOut.start();
            }

			lightButton.setImageResource(R.drawable.a6e);
			controlPanel.setBackground(getResources().getDrawable(R.drawable.a6g));
		}
		if (bulbTip != null) {
			bulbTip.dismiss();

			SettingsStore.getInstance().putBoolean("spkey_show_bulb_tip", false);
		}
	}
    private void turnOnLight() {
		//这里用lux来计算，离散成200的倍数
        Analytics.logEvent("Mirror_turnon_light", "value", String.valueOf(AssistiveKeyMenu.roundUpToMultiple((long) LightSensor.getInstance().getLux(), 200L)));
        // The rows are laid out once from the real display size, which includes the system bar
        // areas.
        if (topBulbs == null) {
            final int bulbSize = dpToPx(88.67d);
            final int gap = dpToPx(25d);
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            final int screenHeight = point.y;

            final int bulbCount = 8;
            // The gap is chosen so that 8 bulbs plus 7 gaps span the width plus one margin on each
            // side. At density 3 the bulbs are 266 px and the margin 75 px; on a 1080 px width,
            // gapX = (1080 - 2128 + 150) / 7 = -128, so the bulbs overlap and cover about -75 to
            // 1157 px.
            int widthToFitBulbs = point.x - bulbSize * bulbCount;
            int gapX = (widthToFitBulbs + 2 * gap) / (bulbCount - 1);
            buildTopBulbs(gapX, gap, bulbSize);
            buildBottomBulbs(gapX, gap, bulbSize);

            // The same formula for the sides uses 14 bulb slots over the screen height.
            final int bulbCountV = 14;
            int heightToFitBulbs = screenHeight - bulbSize * bulbCountV;
            int gapY = (heightToFitBulbs + 2 * gap) / (bulbCountV - 1);
            buildLeftBulbs(gapY, gap, bulbSize);
            buildRightBulbs(gapY, gap, bulbSize);
        }

        lightOn = true;
        // The fade-in runs once for 300 ms; every frame updates the bulb alpha and the window
        // brightness together.
        ValueAnimator fadeIn = ValueAnimator.ofFloat(0f, 1f);
        fadeIn.setDuration(300L);
        fadeIn.setStartDelay(0L);
        fadeIn.setRepeatCount(0);
        fadeIn.setRepeatMode(ValueAnimator.RESTART);
        fadeIn.addUpdateListener(this::onFadeInUpdate);
        fadeIn.start();
	}

    private void onFadeInUpdate(ValueAnimator animation) {
        // Alpha equals the animated value. The brightness moves linearly from originalBrightness
        // up to 255; for example, with an original of 100 and alpha 0.5, (int)(0.5 * 155 + 100) =
        // 177.
        float alpha = (1f - 0f) * (float)animation.getAnimatedValue() + 0f;
        topBulbs.setAlpha(alpha);
        bottomBulbs.setAlpha(alpha);
        leftBulbs.setAlpha(alpha);
        rightBulbs.setAlpha(alpha);
        int brightness = (int)(alpha * (255 - originalBrightness) +originalBrightness);
        // This calls the int overload below, which sets window brightness, not the base class
        // visibility handler.
        showToolbar(brightness);
    }

    private void onFadeOutUpdate(ValueAnimator animation) {
        float alpha = (1f - 0f) * (float)animation.getAnimatedValue() + 0f;
        topBulbs.setAlpha(alpha);
        bottomBulbs.setAlpha(alpha);
        leftBulbs.setAlpha(alpha);
        rightBulbs.setAlpha(alpha);
        // This is the same line written from the top: alpha 1 gives 255 and alpha 0 returns to
        // originalBrightness. With 100 and alpha 0.5, (int)(255 - 77.5) = 177. The window override
        // is left at that level, not released.
        int brightness = (int)(255f - (1f-alpha) * (255 - originalBrightness));
        showToolbar(brightness);
    }

	private void buildBottomBulbs(int horizontalGap, int hmargin, int bulbSize) {
        bottomBulbs = findViewById(R.id.ake);
        // The row is pushed outward by the margin, so the bulbs overhang the screen edge.
        bottomBulbs.setTranslationY(hmargin);

		for(int i=1;i<=8;i++){
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bulbSize,bulbSize);
            // Each bulb is shifted left by the margin and then by gap times its index, which evens
            // out the spacing inside the LinearLayout. For example, with margin 75 and gap -128,
            // bulb 8 is moved by -(75 + 896) = -971 px.
            iv.setTranslationX(-(hmargin - horizontalGap * (i - 1)));
			iv.setLayoutParams(params);
			iv.setImageResource(R.drawable.a6d);
            bottomBulbs.addView(iv);

		}
	}

	private void buildTopBulbs(int horizontalGap,int hmargin, int bulbSize) {
        topBulbs = findViewById(R.id.akm);
        topBulbs.setTranslationY(-hmargin);
		for(int i=1;i<=8;i++){
			ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bulbSize, bulbSize);
            iv.setTranslationX(-(hmargin - horizontalGap * (i - 1)));
			iv.setLayoutParams(params);
			iv.setImageResource(R.drawable.a6d);
            topBulbs.addView(iv);
		}
	}

    private void buildLeftBulbs(int verticalGap,int vmargin, int bulbSize) {
        leftBulbs = findViewById(R.id.akh);
        leftBulbs.setTranslationX(-vmargin);
        // The side columns get 13 bulbs each, stepped vertically in the same way as the top and
        // bottom rows.
        for (int i = 1; i < 14; i++) {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bulbSize, bulbSize);
            iv.setTranslationY(-(vmargin - verticalGap * (i - 1)));
            iv.setLayoutParams(params);
            iv.setImageResource(R.drawable.a6d);
            leftBulbs.addView(iv);
        }
    }

    private void buildRightBulbs(int verticalGap, int vmargin, int bulbSize) {
        rightBulbs = findViewById(R.id.akk);
        rightBulbs.setTranslationX(vmargin);
        for (int i = 1; i < 14; i++) {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bulbSize, bulbSize);
            iv.setTranslationY(-(vmargin - verticalGap * (i - 1)));
            iv.setLayoutParams(params);
            iv.setImageResource(R.drawable.a6d);
            rightBulbs.addView(iv);
        }
	}

	/**
	 * Hides the light button and the panel. While the tip is still showing it only restarts the
	 * countdown, so the controls stay visible under the tip.
	 */
	private void hideLoading() {
	    if (bulbTip != null && bulbTip.isShowing()) {
	        showControls();
	        return;
        }
        lightButton.setVisibility(View.INVISIBLE);
        controlPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Restarts the 3 s countdown to hiding; it does not make anything visible itself.
     */
    final void showControls() {
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.postDelayed(this::hideLoading, 3000);
    }

    @Override
    public final boolean onTouchZoom(MotionEvent event) {
        // A gesture with two or more pointers only sets the flag and returns early, without
        // restarting the countdown.
        if (event.getPointerCount() >= 2) {
            multiTouch = 1;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                touchStartProgress = brightnessSeekBar.getProgress();
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                if(multiTouch == 0){
                    int offset = (int) (event.getY() - touchStartY);
                    // Every 20 px upward raises progress by 1 and every 20 px downward lowers it.
                    // For example, starting at 50, a 200 px upward drag gives 60, and a 2000 px
                    // downward drag gives -50, which is clamped to 0.
                    int p = touchStartProgress - offset / 20;
                    if (p > 100) {
                        p = 100;
                    } else if(p<0){
                        p =0;
                    }
                    brightnessSeekBar.setProgress(p);
                }
                // Movement of at least 5 px counts as a drag and brings the controls back.
                if(Math.abs(event.getY()-touchStartY)>=5){
                    lightButton.setVisibility(View.VISIBLE);
                    controlPanel.setVisibility(View.VISIBLE);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                break;

            case MotionEvent.ACTION_UP:
                // Lifting the last finger re-enables drag-to-adjust. A lift within 5 px of the
                // start is a tap and toggles the controls' visibility.
                multiTouch = 0;
                if(lightButton.getVisibility()==View.VISIBLE) {
                    if (Math.abs(event.getY() - touchStartY) < 5) {
                        //当UP时，bottom栏是显示的，而且没有移动过，隐藏起来
                        hideLoading();
                    }
                } else{
                    if(Math.abs(event.getY()-touchStartY)<5){
                        lightButton.setVisibility(View.VISIBLE);
                        controlPanel.setVisibility(View.VISIBLE);
                    }
                }
                break;

            default:
                break;
        }
        showControls();

        // Returns false for every event, whatever branch ran.
        return false;
    }

    /**
     * Y position of the last ACTION_DOWN, used by both the drag offset and the 5 px tap test.
     */
    private float touchStartY;

    @Override
    public final boolean onInterceptTouch(MotionEvent event) {
        return true;
    }

    @Override
    public final void onSettingsApplied() {
        // The preview receives the module only here, after the module reports its settings
        // applied.
        cameraPreview.setCameraModule(cameraModule);
    }

	private int dpToPx(double dp) {
        // Rounds half up; for example, density 2.75 and 25 dp give (int)(68.75 + 0.5) = 69 px.
        return (int)(getResources().getDisplayMetrics().density * dp + 0.5d);
    }

    private int showBottomBar() {
        int brightness= 0;
        try
        {
            // The system setting holds 0 to 255; if it is missing the catch leaves the result at
            // 0.
            brightness = Settings.System.getInt(getContentResolver(), "screen_brightness");
        }
        catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }

        return brightness;
    }

    private void showToolbar(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 releases the per-window override. Other values are raised to at least 1 and divided
        // by 255, so 177 becomes about 0.694 and 0 becomes 1/255.
        if(brightness == -1)
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        else {
            if (brightness <= 0) {
                brightness = 1;
            }
            float b = (float) brightness / 255;
            lp.screenBrightness = b;
        }
        window.setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        // Back mirrors the close button: ToolsActivity is started when requested, then the default
        // handling finishes the activity.
        if (getIntent().getBooleanExtra("back_to_tools_activity", false)) {
            launchToolsActivity();
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Second interstitial attempt, made only if the one at creation did not show.
        if (!interstitialShown) {
            if (AdAlertManager.show("interstitial_mirror_exit", getString(R.string.w_), getString(R.string.xq), null)) {
                RemoteConfig.reportValue("Toggle", "mirror_interstitial_ad_show");
            }
        }
        // Cancels the pending auto-hide so it cannot run on views of a destroyed activity.
        hideHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    final void launchToolsActivity() {
        startActivity(new Intent(MirrorActivity.this, ToolsActivity.class));
    }

    /**
     * Set only when the tip is built; later dismissals and the touch-time check use it.
     */
    TipBuilder bulbTip;
}
