/*
 * Base activity that applies the app theme and locale, passes origin extras along the intent
 * chain, logs start and stop analytics, and holds at most one dialog. A language settings observer
 * registered in onCreate only sets recreateFlag; onResume then recreates the activity, so a
 * language change takes effect the next time it resumes.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

@SuppressLint({"Registered"})
public class ThemedActivity
  extends BaseActivity3
{
  boolean recreateFlag;
  private ContentObserver languageObserver;
  private Dialog dialog;
  // Finishes this activity whenever it receives a broadcast.
  private BroadcastReceiver finishReceiver = new BroadcastReceiver()
  {
    public final void onReceive(Context context, Intent intent)
    {
      ThemedActivity.this.finish();
    }
  };

  protected void attachBaseContext(Context context)
  {
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();
    // On API 24 and up the locale is pinned to the first entry of the locale list.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    {
      configuration.setLocale(configuration.getLocales().get(0));
    }
    // Below API 17 createConfigurationContext is unavailable, so the existing resources are
    // updated in place instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
    {
      resources.updateConfiguration(configuration, resources.getDisplayMetrics());
      super.attachBaseContext(context);
      return;
    }
    super.attachBaseContext(context.createConfigurationContext(configuration));
  }

  public void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    if (intent != null)
    {
      // Copies origin extras from the old intent before replacing it, so they are not lost with
      // the new intent.
      copyOriginExtras(getIntent(), intent);
      setIntent(intent);
    }
  }

  public int getThemeResId()
  {
    return AppResources.StyleRes.AppTheme;
  }

  public void startActivity(Intent intent)
  {
    copyOriginExtras(getIntent(), intent);
    super.startActivity(intent);
  }

  // Moves the origin extras from the current intent to the next one
  private static void copyOriginExtras(Intent from, Intent to)
  {
    try
    {
      String str = from.getStringExtra("EXTRA_ORIGIN_NAME");
      if (!TextUtils.isEmpty(str))
      {
        to.putExtra("EXTRA_ORIGIN_NAME", str);
        from.removeExtra("EXTRA_ORIGIN_NAME");
      }
      str = from.getStringExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME");
      if (!TextUtils.isEmpty(str))
      {
        to.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", str);
        from.removeExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME");
      }
      return;
    }
    catch (Exception e) {}
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The theme is set after super.onCreate, using getThemeResId so subclasses can supply another
    // style.
    setTheme(getThemeResId());
    this.languageObserver = new ContentObserver(new Handler())
    {
      public final void onChange(boolean selfChange)
      {
        ThemedActivity.this.recreateFlag = true;
      }
    };
    SettingsStore.registerObserver(this.languageObserver, "optimizer_setting_language", "PREF_KEY_LANGUAGE_COUNTRY");
  }

  public void onDestroy()
  {
    super.onDestroy();
    dismissDialog();
    if (this.languageObserver != null) {
      ContentResolverHelper.unregisterObserver(AppContext.getContext(), this.languageObserver);
    }
  }

  public void onStart()
  {
    super.onStart();
    Analytics3.logStartFlurry();
    EventTracker.logExtendedActive();
    Analytics2.logEvent("App_Started");
    AnalyticsReporter.reportTrackIfDue(this);
  }

  public void onStop()
  {
    super.onStop();
    // The Flurry session is stopped only when the framework reports no session start.
    if (!FrameworkSessionHelper.isSessionStart()) {
      Analytics3.logStopFlurry();
    }
  }

  public void onPause()
  {
    super.onPause();
  }

  public void onResume()
  {
    super.onResume();
    if (this.recreateFlag)
    {
      this.recreateFlag = false;
      recreate();
    }
  }

  public final void dismissDialog()
  {
    if (this.dialog != null)
    {
      this.dialog.dismiss();
      this.dialog = null;
    }
  }

  // Returns false when the activity is finishing or show() throws; otherwise the earlier dialog is
  // dismissed and replaced.
  public final boolean showDialog(Dialog alertDialog)
  {
    try
    {
      if (isFinishing()) {
        return false;
      }
      dismissDialog();
      this.dialog = alertDialog;
      this.dialog.show();
      return true;
    }
    catch (Exception e) {}
    return false;
  }
}
