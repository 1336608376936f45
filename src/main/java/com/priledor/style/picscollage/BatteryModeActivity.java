/*
 * Shows three battery modes as rows with radio buttons, lets the user pick one through a
 * confirmation dialog, and pushes the chosen settings through BatteryModeManager. onCreate reads
 * the stored mode and the live settings to decide which radio to check. A row click opens
 * showApplyDialog, where bindSummary fills each setting line from the target map and marks the
 * lines that differ from the live values. Confirming posts applyMode, which writes the settings
 * and updates the stored mode. The stored mode is read as zero-based, since every check compares
 * it to a BatteryMode constant minus one.
 */
package com.priledor.style.picscollage;

import android.support.v7.content.res.AppCompatResources;

import android.support.v7.app.AlertDialog;

import android.support.v4.content.ContextCompat;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.HashMap;

/** UI for manually switch battery mode. */
public class BatteryModeActivity extends BaseActivity4 implements View.OnClickListener {

  private ViewGroup smartSaverRow;
  private ViewGroup maxSaverRow;
  private ViewGroup currentRow;
  private RadioButton smartSaverRadio;
  private RadioButton maxSaverRadio;
  private RadioButton currentRadio;
  /**
   * Title, description and icon of the third row switch between describing the live settings and
   * offering to restore the previous ones, depending on which mode was applied.
   */
  private TextView currentTitle;
  private TextView currentDescription;
  private AppCompatImageView currentIcon;
  /**
   * Created in onCreate and used by the dialog and by applyMode to read and write settings; its
   * observer is released in onDestroy.
   */
  private BatteryModeManager batteryModeManager;

  @Override
  public final int getTitleResId() {
    return AppResources3.StringRes.battery_mode;
  }

  @Override
  public final int getLayoutResId() {
    return AppResources3.LayoutRes.activity_battery_mode;
  }

  /** Battery mode enum value. */
  static final class BatteryMode {

    /**
     * Mode values start at 1. Code comparing them with BatteryModeManager.getCurrentMode subtracts
     * one, so smartSaver matches a stored 0, maxSaver 1 and current 2.
     */
    public static final int smartSaver = 1;

    public static final int maxSaver = 2;

    public static final int current = 3;

    private static final int[] modes = {
            smartSaver,
            maxSaver,
            current,
    };

    /**
     * Returns a copy, so callers cannot reorder or overwrite the shared array.
     */
    public static int[] values() {
      return modes.clone();
    }

    // not public
    protected BatteryMode() {
      super();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    batteryModeManager = new BatteryModeManager(this);

    smartSaverRow = findViewById(AppResources3.ViewIds.smart_saver_rl);
    maxSaverRow = findViewById(AppResources3.ViewIds.max_saver_rl);
    currentRow = findViewById(AppResources3.ViewIds.current_rl);
    smartSaverRadio = findViewById(AppResources3.ViewIds.smart_saver_rb);
    maxSaverRadio = findViewById(AppResources3.ViewIds.max_saver_rb);
    currentRadio = findViewById(AppResources3.ViewIds.current_rb);
    currentIcon = findViewById(AppResources3.ViewIds.current_iv);
    currentTitle = findViewById(AppResources3.ViewIds.current_tv);
    currentDescription = findViewById(AppResources3.ViewIds.current_description_tv);

    // While the manager reports busy, only its pending state is reset; no radio is set here and
    // the third row keeps its inflated text and icon.
    if (BatteryModeManager.isBusy()) {
      BatteryModeManager.resetPending();
    } else {
      // sync UI with actual settings
      final int usedMode = BatteryModeManager.getCurrentMode();
      // A saver radio is checked only when both the stored mode and the live settings agree with
      // it. For example, stored 0 with brightness later changed by hand falls through to the else
      // branch.
      if (usedMode == BatteryMode.smartSaver - 1
              && BatteryModeManager.settingsMatch(
              batteryModeManager.getSettings(), BatteryModeManager.smartSaverSettings)) {
        showSelectedMode(BatteryMode.smartSaver);
        currentTitle.setText(getString(AppResources3.StringRes.battery_previous));
        currentDescription.setText(getString(AppResources3.StringRes.battery_previous_content));
        currentIcon.setImageDrawable(AppCompatResources.getDrawable(this, AppResources3.DrawableRes.battery_previous_svg));
      } else if (usedMode == BatteryMode.maxSaver - 1
              && BatteryModeManager.settingsMatch(
              batteryModeManager.getSettings(), BatteryModeManager.maxSaverSettings)) {
        showSelectedMode(BatteryMode.maxSaver);
        currentTitle.setText(getString(AppResources3.StringRes.battery_previous));
        currentDescription.setText(getString(AppResources3.StringRes.battery_previous_content));
        currentIcon.setImageDrawable(AppCompatResources.getDrawable(this, AppResources3.DrawableRes.battery_previous_svg));
      } else {
        // Any mismatch records current as the mode and shows the third row with the
        // current-settings icon.
        BatteryModeManager.setCurrentMode(BatteryMode.current);
        showSelectedMode(BatteryMode.current);
        currentIcon.setImageDrawable(AppCompatResources.getDrawable(this, AppResources3.DrawableRes.battery_current_svg));
      }
    }

    // Radios are made unclickable so taps land on the row listeners and every selection goes
    // through the confirmation dialog.
    smartSaverRadio.setClickable(false);
    maxSaverRadio.setClickable(false);
    currentRadio.setClickable(false);

    smartSaverRow.setOnClickListener(this);
    maxSaverRow.setOnClickListener(this);
    currentRow.setOnClickListener(this);
  }

  @Override
  @SuppressLint("NewApi")
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    ScreenUtils3.setTransparentBars(this);
    // keep the content below the status bar
    findViewById(AppResources3.ViewIds.view_container).setPadding(0, ScreenUtils3.getStatusBarHeight(this), 0, 0);
    StatusBarHelper.setStatusBarColor(this, Color.BLACK);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // batteryModeManager is assigned in onCreate, so this relies on onCreate having run for this
    // instance.
    batteryModeManager.observer.release();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v) {
    final int id = v.getId();
    // Row and radio ids both map to a mode. The radios are unclickable, so in practice the row ids
    // arrive here.
    if (id == AppResources3.ViewIds.smart_saver_rl || id == AppResources3.ViewIds.smart_saver_rb) {
      showApplyDialog(BatteryMode.smartSaver);
    } else if (id == AppResources3.ViewIds.max_saver_rl || id == AppResources3.ViewIds.max_saver_rb) {
      showApplyDialog(BatteryMode.maxSaver);
    } else if (id == AppResources3.ViewIds.current_rl || id == AppResources3.ViewIds.current_rb) {
      showApplyDialog(BatteryMode.current);
    }
  }

  /**
   * Checks exactly one radio for a known mode and unchecks the other two; an unknown value leaves
   * all three unchanged.
   */
  private void showSelectedMode(int mode) {
    switch (mode) {
      case BatteryMode.smartSaver:
        smartSaverRadio.setChecked(true);
        maxSaverRadio.setChecked(false);
        currentRadio.setChecked(false);
        break;
      case BatteryMode.maxSaver:
        maxSaverRadio.setChecked(true);
        smartSaverRadio.setChecked(false);
        currentRadio.setChecked(false);
        break;
      case BatteryMode.current:
        currentRadio.setChecked(true);
        maxSaverRadio.setChecked(false);
        smartSaverRadio.setChecked(false);
        break;
      default:
        break;
    }
  }

  private void showApplyDialog(int mode) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this,
        AppResources3.StyleRes.AlertDialogTheme
        );
    View view = LayoutInflater.from(this).inflate(AppResources3.LayoutRes.battery_alert_content, null);
    builder.setView(view);
    builder.setTitle(getModeTitleRes(mode));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // the mobile data row is hidden on API 21 and above
      view.findViewById(AppResources3.ViewIds.mobile_data_rl).setVisibility(View.GONE);
    }
    // The apply button is hidden only when the live settings already equal the target and that
    // mode is the stored one. For example, smart saver active and untouched gives true; smart
    // saver active but with Wi-Fi turned on by hand gives false, and the button then reads
    // reapply.
    final boolean sameAsActive = bindSummary(view, mode) && (mode - 1 == BatteryModeManager.getCurrentMode());
    builder.setPositiveButton(
        getString(AppResources3.StringRes.apply_btn),
        new DialogInterface.OnClickListener() {
          // applyMode is posted to the main looper's queue instead of being called inline, so it
          // runs after this click callback has returned.
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            (new Handler(getMainLooper())).post(new Runnable() {
              @Override
              public final void run() {
                applyMode(mode);
              }
            });
          }
        });
    builder.setNegativeButton(getString(android.R.string.cancel), BatteryModeActivity::ignoreClick);
    final AlertDialog dialog = builder.create();

    // color dialog buttons
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public final void onShow(DialogInterface d) {
        // Dialog buttons exist only once the dialog is shown, so their colors, label and
        // visibility are set here rather than on the builder.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(
                dialog.getContext(), AppResources3.ColorRes.battery_dialog_cancel));
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (sameAsActive) {
          positive.setVisibility(View.GONE);
        } else {
          // The stored mode matches but the settings differ, so the same mode is offered again
          // under the reapply label.
          if (mode - 1 == BatteryModeManager.getCurrentMode()) {
            positive.setText(getString(AppResources3.StringRes.battery_reapply));
          }
          positive.setTextColor(ContextCompat.getColor(
                  BatteryModeActivity.this, AppResources3.ColorRes.battery_mode_green));
        }
      }
    });

    DialogUtils.show(dialog);
  }

  /**
   * Maps a mode to its dialog title; an unknown value falls back to the smart saver title.
   */
  private static int getModeTitleRes(int mode) {
    switch (mode) {
      case BatteryMode.smartSaver:
        return AppResources3.StringRes.battery_smart_saver;
      case BatteryMode.maxSaver:
        return AppResources3.StringRes.battery_max_saver;
      case BatteryMode.current:
        // offer the previous settings only while another mode is active
        return BatteryModeManager.getCurrentMode() == (BatteryMode.current - 1)
            ? AppResources3.StringRes.battery_current
            : AppResources3.StringRes.battery_previous;
      default:
        return AppResources3.StringRes.battery_smart_saver;
    }
  }

  /** @return whether active settings equals to expected */
  private boolean bindSummary(View view, int mode) {
    TextView briSummary =
        (TextView) view.findViewById(AppResources3.ViewIds.brightness_switch_tv);
    TextView timeoutSummary =
        (TextView) view.findViewById(AppResources3.ViewIds.screen_timeout_switch_tv);
    TextView vibrateSummary =
        (TextView) view.findViewById(AppResources3.ViewIds.vibrate_switch_tv);
    TextView wifiSummary = (TextView) view.findViewById(AppResources3.ViewIds.wifi_switch_tv);
    TextView btSummary =
        (TextView) view.findViewById(AppResources3.ViewIds.bluetooth_switch_tv);
    TextView syncSummary =
        (TextView) view.findViewById(AppResources3.ViewIds.auto_sync_switch_tv);
    TextView dataSummary =
        (TextView) view.findViewById(AppResources3.ViewIds.mobile_data_switch_tv);
    TextView hapticSummary =
        (TextView) view.findViewById(AppResources3.ViewIds.haptic_feedback_switch_tv);

    final HashMap<SystemSettings.SettingKey, Integer> actual = batteryModeManager.getSettings();
    // For the third row, the target is the live map itself while current is the stored mode, so no
    // line shows as changed. Otherwise the target is the saved settings that applying would
    // restore.
    final HashMap<SystemSettings.SettingKey, Integer> expect;
    if (mode == BatteryMode.current) {
      if (BatteryModeManager.getCurrentMode() == BatteryMode.current - 1) {
        expect = actual; // display current settings
      } else {
        // "Restore" to previous
        expect = BatteryModeManager.getCurrentSettings();
      }
    } else if (mode == BatteryMode.maxSaver) {
      expect = BatteryModeManager.maxSaverSettings;
    } else {
      expect = BatteryModeManager.smartSaverSettings;
    }

    // brightness
    final int bri = expect.get(SystemSettings.SettingKey.BRIGHTNESS);
    // Every map read here must hold each key, because unboxing a missing entry throws
    // NullPointerException. A value of -1 shows the auto label; other values are scaled as 0 to
    // 255 and truncated, so 128 gives 50%.
    if (bri == -1) {
      briSummary.setText(getString(AppResources3.StringRes.battery_auto));
    } else {
      briSummary.setText(
          String.format("%d%%", (int) ((bri / 255f) * 100)));
    }
    highlightChanged(
        expect, actual, SystemSettings.SettingKey.BRIGHTNESS, briSummary);

    // timeout
    timeoutSummary.setText(formatTimeout(expect.get(SystemSettings.SettingKey.SCREEN_TIMEOUT)));
    highlightChanged(
        expect, actual, SystemSettings.SettingKey.SCREEN_TIMEOUT, timeoutSummary);

    // vibrate
    vibrateSummary.setText(getString(expect.get(SystemSettings.SettingKey.VIBRATE) == 1
        ? AppResources3.StringRes.battery_on
        : AppResources3.StringRes.battery_off));
    // For on/off settings, only 1 shows the on label; any other value, 0 included, shows off.
    highlightChanged(
        expect, actual, SystemSettings.SettingKey.VIBRATE, vibrateSummary);

    // wifi
    wifiSummary.setText(getString(
        expect.get(SystemSettings.SettingKey.WIFI) == 1
            ? AppResources3.StringRes.battery_on
            : AppResources3.StringRes.battery_off));
    highlightChanged(
        expect, actual, SystemSettings.SettingKey.WIFI, wifiSummary);

    // bluetooth
    btSummary.setText(getString(expect.get(SystemSettings.SettingKey.BLUETOOTH) == 1
        ? AppResources3.StringRes.battery_on
        : AppResources3.StringRes.battery_off));
    highlightChanged(
        expect, actual, SystemSettings.SettingKey.BLUETOOTH, btSummary);

    // auto-sync
    syncSummary.setText(getString(expect.get(SystemSettings.SettingKey.AUTO_SYNC) == 1
        ? AppResources3.StringRes.battery_on
        : AppResources3.StringRes.battery_off));
    highlightChanged(
        expect, actual, SystemSettings.SettingKey.AUTO_SYNC, syncSummary);

    // mobile data
    dataSummary.setText(getString(expect.get(SystemSettings.SettingKey.MOBILE_DATA) == 1
        ? AppResources3.StringRes.battery_on
        : AppResources3.StringRes.battery_off));
    // Mobile data is filled and colored even when its row is hidden on API 21 and above.
    highlightChanged(
        expect, actual, SystemSettings.SettingKey.MOBILE_DATA, dataSummary);

    // haptic feedback
    hapticSummary.setText(getString(
        expect.get(SystemSettings.SettingKey.HAPTIC_FEEDBACK) == 1
            ? AppResources3.StringRes.battery_on
            : AppResources3.StringRes.battery_off));
    highlightChanged(
        expect, actual, SystemSettings.SettingKey.HAPTIC_FEEDBACK, hapticSummary);

    // The return value comes from settingsMatch on the two whole maps, separately from the
    // per-line coloring above.
    return BatteryModeManager.settingsMatch(actual, expect);
  }

  /** make changed summary visible. */
  private void highlightChanged(
      HashMap<SystemSettings.SettingKey, Integer> expectMap,
      HashMap<SystemSettings.SettingKey, Integer> actualMap,
      SystemSettings.SettingKey key,
      TextView summary) {
    Integer expected = expectMap.get(key);
    // A missing target counts as changed only when the live map has a value for that key.
    // Otherwise the boxed values are compared with equals, so an expected 0 and an actual 0 are
    // unchanged.
    boolean changed = expected == null ? actualMap.get(key) != null : !expected.equals(actualMap.get(key));
    if (changed) {
      summary.setTextColor(Color.RED);
    } else {
      summary.setTextColor(getResources().getColor(AppResources3.ColorRes.battery_mode_title));
    }
  }

  /**
   * Values under a minute show seconds, so 30 gives 30s. Longer values show whole minutes,
   * truncated, so 90 gives 1min.
   */
  private static String formatTimeout(int seconds) {
    if (seconds < 60) {
      return String.format("%ds", seconds);
    }
    return String.format("%dmin", seconds / 60);
  }

  /**
   * Saver modes overwrite the live settings and record themselves as the stored mode; current
   * restores the saved settings. In each branch the radios and the third row are updated to match.
   */
  private void applyMode(int mode) {
    switch (mode) {
      case BatteryMode.smartSaver:
        // The snapshot is taken before setSettings overwrites anything. Taking it afterwards would
        // store saver values as the baseline. Switching from one saver mode to the other skips it,
        // so the first snapshot is kept.
        if (BatteryModeManager.getCurrentMode() == BatteryMode.current - 1) {
          // save current settings to baseline if no any mode applied
          BatteryModeManager.saveCurrentSettings(batteryModeManager.getSettings());
        }
        batteryModeManager.setSettings(BatteryModeManager.smartSaverSettings);
        showSelectedMode(BatteryMode.smartSaver);
        currentTitle.setText(BatteryModeActivity.this.getString(AppResources3.StringRes.battery_previous));
        currentDescription.setText(
            BatteryModeActivity.this.getString(AppResources3.StringRes.battery_previous_content));
        currentIcon.setImageDrawable(AppCompatResources.getDrawable(this, AppResources3.DrawableRes.battery_previous_svg));
        BatteryModeManager.setCurrentMode(BatteryMode.smartSaver);
        break;
      case BatteryMode.maxSaver:
        if (BatteryModeManager.getCurrentMode() == BatteryMode.current - 1) {
          // save current settings to baseline if no any mode applied
          BatteryModeManager.saveCurrentSettings(batteryModeManager.getSettings());
        }
        batteryModeManager.setSettings(BatteryModeManager.maxSaverSettings);
        showSelectedMode(BatteryMode.maxSaver);
        currentTitle.setText(BatteryModeActivity.this.getString(AppResources3.StringRes.battery_previous));
        currentIcon.setImageDrawable(AppCompatResources.getDrawable(this, AppResources3.DrawableRes.battery_previous_svg));
        currentDescription.setText(
            BatteryModeActivity.this.getString(AppResources3.StringRes.battery_previous_content));
        BatteryModeManager.setCurrentMode(BatteryMode.maxSaver);
        break;
      case BatteryMode.current:
        showSelectedMode(BatteryMode.current);
        currentTitle.setText(BatteryModeActivity.this.getString(AppResources3.StringRes.battery_current));
        currentIcon.setImageDrawable(AppCompatResources.getDrawable(this, AppResources3.DrawableRes.battery_current_svg));
        currentDescription.setText(
            BatteryModeActivity.this.getString(AppResources3.StringRes.battery_current_content));
        // The restore runs only when a saver mode is stored; choosing current while already on
        // current just refreshes the row.
        if (BatteryModeManager.getCurrentMode() != BatteryMode.current - 1) {
          batteryModeManager.setSettings(BatteryModeManager.getCurrentSettings());
          BatteryModeManager.setCurrentMode(BatteryMode.current);
        }
        break;
      default:
        break;
    }
  }

  /**
   * The cancel button needs no action, because AlertDialog dismisses itself on a button click.
   */
  private static void ignoreClick(DialogInterface dialog, int which) {
    // ignore
  }
}
