/*
 * Base activity that applies a theme, recreates itself on the next resume after either of two
 * watched language settings changes, and, when a config flag is on, finishes itself shortly after
 * the home key. It tracks whether the user left with the back key: onStart clears the flag, back
 * key release or onBackPressed sets it, and onStop reports it to SessionUtils. showDialog keeps at
 * most one dialog on screen, dismissing the previous one first, and onDestroy dismisses the last.
 * Origin extras on the current intent are moved onto the next started or delivered intent, so each
 * is carried forward once.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;

@SuppressLint("Registered")
public class BaseActivity2 extends BaseActivity3 {
    /**
     * The single dialog shown through showDialog; each new call replaces it, and onDestroy
     * dismisses it.
     */
    private Dialog currentDialog;

    /**
     * True when the latest back key release or onBackPressed came after the last onStart; onStop
     * reports it.
     */
    private boolean backPressed;

    /**
     * Set by the language observer and cleared in onResume just before recreate, so one settings
     * change causes one recreation.
     */
    boolean recreateOnResume;
    private ContentObserver languageObserver;

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme comes from the overridable getThemeResId, so subclasses change it there rather
        // than here.
        setTheme(getThemeResId());

        // Recreate on the next resume once the language setting changes
        languageObserver = new ContentObserver(new Handler()) {
            @Override
            public final void onChange(boolean selfChange) {
                recreateOnResume = true;
            }
        };
        // The observer is unregistered in onDestroy.
        SettingsStore.registerObserver(languageObserver, "optimizer_setting_language",
                "PREF_KEY_LANGUAGE_COUNTRY");

        // Opt-in through a config boolean that defaults to false; when it is off, homeKeyReceiver
        // stays null, and onDestroy checks for that before unregistering.
        if (ConfigManager.getBoolean(false, "Application", "IfMainToHomeKill")) {
            // Finish the activity shortly after the home key is pressed
            registerReceiver(homeKeyReceiver =
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            String action = intent.getAction();

                            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                                String reason = intent.getStringExtra("reason");
                                // Only the "homekey" reason acts; a missing reason or any other
                                // value is ignored.
                                if (reason != null && reason.equals("homekey")) {
                                    // Finishes after 500 ms unless the activity is already
                                    // finishing; overridePendingTransition(0, 0) removes the exit
                                    // animation.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isFinishing()) {
                                                return;
                                            }
                                            finish();
                                            overridePendingTransition(0, 0);
                                        }
                                    }, 500);
                                }
                            }
                        }
                    }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy so that a dialog still attached to this window is dismissed
        // before the activity goes away.
        dismissDialog();

        if (languageObserver != null) {
            ContentResolverHelper.unregisterObserver(AppContext.getContext(), languageObserver);
        }

        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start begins with the flag false, so a stop caused by anything other than back is
        // reported as false.
        backPressed = false;

        SessionUtils.onActivityStart2(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recreateOnResume) {
            recreateOnResume = false;
            recreate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("HSAppCompatActivity", "onStop(), isBackPressed = " + backPressed);
        SessionUtils.onActivityStop2(this, backPressed);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A fresh back key down clears the flag, and only the matching key up sets it, so the
        // press counts once the key is released.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backPressed = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        try {
            // An IllegalStateException from the default back handling is logged and swallowed, and
            // the flag is still set afterwards.
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        backPressed = true;
    }

    /**
     * Returns false without showing anything when the activity is finishing or any step throws.
     * Example: showDialog(a) followed by showDialog(b) clears a's dismiss listener, dismisses a,
     * then shows b and stores it as the current dialog.
     */
    public final boolean showDialog(Dialog dialog) {
        try {
            if (isFinishing()) {
                return false;
            }

            if (this.currentDialog != null) {
                this.currentDialog.setOnDismissListener(null);
            }
            dismissDialog();

            this.currentDialog  = dialog;

            this.currentDialog.show();
            this.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {

                }
            });

            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * No-op when no dialog is stored; otherwise dismisses it and forgets it.
     */
    private void dismissDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Same steps and return values as the Dialog overload.
     */
    public final boolean showDialog(AlertDialog dialog) {
        try {
            if (isFinishing()) {
                return false;
            }

            if (this.currentDialog != null) {
                this.currentDialog.setOnDismissListener(null);
            }
            dismissDialog();

            this.currentDialog  = dialog;

            this.currentDialog.show();
            this.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {

                }
            });

            return true;

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Each layout set by resource id also syncs the status bar color with the toolbar.
        applyToolbarColor();
    }

    /**
     * Acts only when the layout has the toolbar view and its background is a plain ColorDrawable;
     * otherwise the status bar color is left unchanged.
     */
    protected void applyToolbarColor() {
        Toolbar toolbar = findViewById(AppResources.ViewIds.toolbar);
        if (toolbar != null) {
            if (toolbar.getBackground() instanceof ColorDrawable) {
                StatusBarHelper.setStatusBarColor(
                        this, ((ColorDrawable)toolbar.getBackground()).getColor());
            }
        }
    }

    public int getThemeResId() {
        return AppResources.StyleRes.AppTheme_NoActionBar_LibMax;
    }

    @Override
    protected void attachBaseContext(Context base) {
        Resources resources = base.getResources();
        Configuration configuration = resources.getConfiguration();
        // On N and later, the locale is set explicitly to the first entry of the configuration's
        // locale list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(configuration.getLocales().get(0));
        }

        // createConfigurationContext exists only from JELLY_BEAN_MR1, so older versions update the
        // base resources in place and attach the base context unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            super.attachBaseContext(base);
        } else {
            super.attachBaseContext(base.createConfigurationContext(configuration));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Origin extras move from the old intent onto the new one before the new one replaces
        // getIntent().
        if (intent != null) {
            copyOriginExtras(getIntent(), intent);
            setIntent(intent);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Origin extras are removed from the current intent as they are copied, so only the first
        // activity started after they arrive receives them.
        copyOriginExtras(getIntent(), intent);
        super.startActivity(intent);
    }

    // Moves the origin extras from the current intent to the given one
    private static void copyOriginExtras(Intent fromIntent, final Intent intent) {
        try {
            // A missing or empty extra is skipped; a present one is copied to the target and then
            // removed from the source.
            String originName = fromIntent.getStringExtra("EXTRA_ORIGIN_NAME");
            if (!TextUtils.isEmpty(originName)) {
                intent.putExtra("EXTRA_ORIGIN_NAME", originName);
                fromIntent.removeExtra("EXTRA_ORIGIN_NAME");
            }

            String originExternalPushName =
                    fromIntent.getStringExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME");
            if (!TextUtils.isEmpty(originExternalPushName)) {
                intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", originExternalPushName);
                fromIntent.removeExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME");
            }
        } catch (Exception e) {
            // Failures are rethrown only in debuggable builds and are otherwise ignored.
            if (Logger.isDebuggable()) {
                throw e;
            }
        }
    }

    /**
     * Registered in onCreate only when the home-key flag is on; null otherwise.
     */
    private BroadcastReceiver homeKeyReceiver;

}
