/*
 * Runs a two-entry password setup in which the user draws a pattern or types a PIN, then repeats
 * it to confirm. The passwordType and step fields form a small state machine: the pattern and PIN
 * listeners advance step, and updateViews redraws the screen for the current pair. Step 2 only
 * briefly shows that the first entry is done before updateViews moves on to step 3. On a matching
 * confirmation, the password is handed to AppLockGuideManager.setPending, an installed theme
 * package from the intent is applied, and dismissDialog schedules the next page 500 ms later on
 * the shared handler. Leaving through back, resetting or switching type removes that handler's
 * pending callbacks.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.ActionBar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tormerio.feature.applock.view.LockPatternView;
import com.tormerio.feature.applock.view.PINIndicatorView;
import com.tormerio.feature.applock.view.PINKeyboardView;

public class PasswordSetActivity extends BaseAppLockActivity {

  /**
   * Every delayed page launch is posted here, so removeCallbacksAndMessages(null) cancels them all
   * when the user leaves, resets or switches type.
   */
  private Handler handler = new Handler();

  private TextView titleText;
  private TextView subtitleText;
  private TextView resetFirstSetText;
  private TextView optionText;

  // 101: pattern, 102: PIN
  private int passwordType;
  // 1: first input, 2: first input done, 3: confirm input, 4: completed
  private int step;
  /**
   * Holds the first entry, which the confirmation is compared against with equals; it is set back
   * to "" whenever the flow restarts.
   */
  private String password;
  /**
   * Changes only the step-1 titles; every other text is the same with or without it.
   */
  private boolean useFingerprint;

  private LockPatternView lockPatternView;
  private PINKeyboardView pinKeyboardView;
  private PINIndicatorView pinIndicatorView;
  /**
   * Counts failed confirmations since the last restart; when it reaches 2, it is cleared and the
   * flow drops back to step 1.
   */
  private int errorCount = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_guide_password_set);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    assert actionBar != null;
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle("");
    toolbar.setNavigationIcon(R.drawable.svg_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(PasswordSetActivity.this, GuideAppProtectedActivity.class);
        // Extras are forwarded only when non-empty, so the previous page gets no key rather than
        // an empty value.
        String entrance = getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE");
        if (!TextUtils.isEmpty(entrance)) {
          intent.putExtra("INTENT_EXTRA_ENTRANCE", entrance);
        }

        String packageName = getIntent().getStringExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP");
        if (!TextUtils.isEmpty(packageName)) {
          intent.putExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP", packageName);
        }

        // Cancels any scheduled launch first, so it cannot start a page after this one has
        // finished.
        handler.removeCallbacksAndMessages(null);
        startActivity(intent);
        finish();
      }
    });

    titleText = (TextView) findViewById(R.id.guide_password_set_title_text);
    subtitleText = (TextView) findViewById(R.id.guide_password_set_subtitle_text);

    useFingerprint = getIntent().getBooleanExtra("INTENT_EXTRA_WHETHER_USE_FINGERPRINT", false);
    View.OnClickListener optionTextClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Flips between pattern (101) and PIN (102); the code below then discards any first entry
        // so the new type starts fresh at step 1.
        switch (passwordType) {
          case 101:
            passwordType = 102;
            break;
          case 102:
            passwordType = 101;
            break;
        }
        handler.removeCallbacksAndMessages(null);
        errorCount = 0;
        // Both widgets are cleared whichever one is visible, so the hidden widget does not keep
        // old input after a switch.
        pinIndicatorView.clearWithDelay();
        lockPatternView.clearPatternDelayed();
        password = "";
        step = 1;
        updateViews();
      }
    };

    optionText = (TextView) findViewById(R.id.guide_password_set_option_text);
    optionText.setOnClickListener(optionTextClickListener);

    resetFirstSetText = (TextView) findViewById(R.id.guide_password_set_reset_first_set_view);
    resetFirstSetText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handler.removeCallbacksAndMessages(null);
        errorCount = 0;
        pinIndicatorView.clearWithDelay();
        lockPatternView.clearPatternDelayed();
        password = "";
        step = 1;
        updateViews();
        // Unlike switching type, resetting also clears the guide manager's pendingSource.
        AppLockGuideManager.getInstance().pendingSource = "";
      }
    });

    lockPatternView = (LockPatternView) findViewById(R.id.guide_password_set_lock_pattern_view);
    assert lockPatternView != null;
    lockPatternView.setPathHide(false);
    lockPatternView.setGestureFinishListener(new LockPatternView.OnPatternListener() {
      @Override
      public void onPatternDetected(int size, String pattern) {
        // Patterns of fewer than 4 points are rejected. In step 1 the view only flashes, with no
        // count. In step 3 a short pattern counts as a failed confirmation, like a wrong one.
        if (size < 4) {
          switch (step) {
            case 1:
              lockPatternView.flashDrawCode(6);
              break;
            case 2:
              // Do nothing!
              break;
            case 3:
              subtitleText.setText(getString(R.string.guide_password_set_msg_pattern_not_confirmed));
              lockPatternView.flashDrawCode(3);
              errorCount++;
              // Example: one wrong confirmation makes errorCount 1, and a second makes it 2. The
              // count then resets to 0, step becomes 1, and the user must draw a new first
              // pattern.
              if (errorCount == 2) {
                errorCount = 0;
                step = 1;
                updateViews();
              }
              break;
            case 4:
              // Do nothing!
              break;
          }
          return;
        }

        switch (step) {
          case 1:
            password = pattern;
            step = 2;
            updateViews();
            break;
          case 2:
            // DO nothing!
            break;
          case 3:
            // The comparison is on the pattern string reported by LockPatternView, so the same
            // points in a different order do not match.
            if (pattern.equals(password)) {
              step = 4;
              updateViews();
              // The password is handed over before the theme and dismissDialog steps, so it is
              // already pending when the next page is scheduled.
              AppLockGuideManager.getInstance().setPending(password, passwordType);

              String packageName = getIntent().getStringExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP");
              // The theme is applied only when the extra is non-empty and AppLockThemeUtil reports
              // that package as installed.
              if (!TextUtils.isEmpty(packageName) && AppLockThemeUtil.isThemePackageInstalled(packageName)) {
                AppLockThemeUtil.setAppLockThemePackageName(packageName);
              }
              dismissDialog();
              Analytics.logEvent("AppLock_CompleteSetPassword", "passwordType", "Pattern", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
            } else {
              subtitleText.setText(getString(R.string.guide_password_set_msg_pattern_not_confirmed));
              lockPatternView.flashDrawCode(3);
              errorCount++;
              if (errorCount == 2) {
                errorCount = 0;
                step = 1;
                updateViews();
              }
            }
            break;
          case 4:
            // Do nothing!
            break;
        }
      }
    });

    pinKeyboardView = (PINKeyboardView) findViewById(R.id.guide_password_set_pin_unlock_view);
    pinKeyboardView.setOnKeyboardClickListener(new PINKeyboardView.OnKeyboardClickListener() {
      @Override
      public void onKeyboardClick(int which) {
        // Non-negative values are digits passed to the indicator; any negative value removes the
        // last digit.
        if (which >= 0) {
          pinIndicatorView.addDigit(which);
        } else {
          pinIndicatorView.removeDigit();
        }
      }
    });

    pinIndicatorView = (PINIndicatorView) findViewById(R.id.guide_password_set_pin_indicator_view);
    // The indicator, not the keyboard, reports a finished PIN, so the PIN flow advances from here.
    pinIndicatorView.setOnPINFinishedListener(new PINIndicatorView.OnPINFinishedListener() {
      @Override
      public void onPINFinished(String pin) {
        switch (step) {
          case 1:
            password = pin;
            step = 2;
            updateViews();
            break;
          case 2:
            // Do nothing!
            break;
          case 3:
            if (pin.equals(password)) {
              step = 4;
              updateViews();
              AppLockGuideManager.getInstance().setPending(password, passwordType);

              String packageName = getIntent().getStringExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP");
              if (!TextUtils.isEmpty(packageName) && AppLockThemeUtil.isThemePackageInstalled(packageName)) {
                AppLockThemeUtil.setAppLockThemePackageName(packageName);
              }
              dismissDialog();
              Analytics.logEvent("AppLock_CompleteSetPassword", "passwordType", "Pin", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
            } else {
              // A wrong PIN sets indicator state 3 and clears after a delay. It shares errorCount
              // with the pattern path, so two misses also restart at step 1.
              subtitleText.setText(getString(R.string.guide_password_set_msg_pin_not_confirmed));
              pinIndicatorView.setIndicatorState(3);
              pinIndicatorView.clearWithDelay();
              errorCount++;
              if (errorCount == 2) {
                errorCount = 0;
                step = 1;
                updateViews();
              }
            }
            break;
          case 4:
            // Do nothing!
            break;
        }
      }
    });

    // The initial state is set only after all views and listeners exist, because updateViews
    // touches every widget.
    password = "";
    passwordType = 101;
    step = 1;
    updateViews();

    String entrance = getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE");
    if (!TextUtils.isEmpty(entrance)) {
      Analytics.logEvent("AppLock_PageSetPassword_Viewed", "Entrance", entrance);
    }
  }

  /**
   * Chooses the next page from whether GoogleAccountHelper returns an account. With an account,
   * verify type 1 is stored and the first-launch page is opened. Without one, verify type -1 is
   * stored, and the guide page opens only when both SecurityQuestionUtils checks are true;
   * otherwise the first-launch page opens. Each launch waits 500 ms on the handler, so the step-4
   * screen stays visible until then.
   */
  final void dismissDialog() {
    if (GoogleAccountHelper.getAccount() != null) {
      AppLockProvider.setForgetPasswordVerifyType(1);
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          AppLockGuideManager.getInstance().launchFirstLaunchPage(PasswordSetActivity.this);
        }
      }, 500L);
    } else {
      AppLockProvider.setForgetPasswordVerifyType(-1);
      if (SecurityQuestionUtils.isEntranceEnabled() && SecurityQuestionUtils.isGuideSetPageEnabled()) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            AppLockGuideManager.getInstance().launchGuidePage(PasswordSetActivity.this);
          }
        }, 500L);
      } else {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            AppLockGuideManager.getInstance().launchFirstLaunchPage(PasswordSetActivity.this);
          }
        }, 500L);
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if(keyCode == KeyEvent.KEYCODE_BACK) {
      Intent intent = new Intent(PasswordSetActivity.this, GuideAppProtectedActivity.class);
      // The extras are forwarded even when null. Only a missing intent makes the entrance "Error".
      if (getIntent() != null) {
        intent.putExtra("INTENT_EXTRA_ENTRANCE", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
        intent.putExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP", getIntent().getStringExtra("INTENT_EXTRA_PACKAGE_NAME_FROM_THEME_APP"));
      } else {
        intent.putExtra("INTENT_EXTRA_ENTRANCE", "Error");
      }
      handler.removeCallbacksAndMessages(null);
      startActivity(intent);
      finish();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  // Shows the views and texts for the current password type and step
  private void updateViews() {
    // Shows only the widgets for the current type, then sets the texts and the input state for the
    // current step.
    switch (passwordType) {
      case 101:
        lockPatternView.setVisibility(View.VISIBLE);
        pinKeyboardView.setVisibility(View.INVISIBLE);
        pinIndicatorView.setVisibility(View.INVISIBLE);

        switch (step) {
          case 1:
            if (useFingerprint) {
              titleText.setText(getString(R.string.guide_password_set_gesture_title_for_fingerprint));
            }else {
              titleText.setText(getString(R.string.guide_password_set_title_pattern_first));
            }
            subtitleText.setText(getString(R.string.guide_password_set_subtitle_pattern_first));
            lockPatternView.setInputEnabled(true);
            resetFirstSetText.setVisibility(View.INVISIBLE);
            optionText.setText(getResources().getString(R.string.guide_password_set_change_to_pin));
            break;
          // This case shows the completed first entry, then sets step 3 and recurses. The texts
          // and enabled input from the step-3 pass are what remain on screen. The draw code and
          // delayed clear set here still take effect.
          case 2:
            titleText.setText(getString(R.string.guide_password_set_title_pattern_first_completed));
            subtitleText.setText(getString(R.string.guide_password_set_subtitle_pattern_first_completed, getString(R.string.guide_password_set_bottom_bar_next)));
            lockPatternView.setInputEnabled(false);
            lockPatternView.setDrawCode(4);
            lockPatternView.invalidate();
            lockPatternView.clearPatternDelayed();
            resetFirstSetText.setVisibility(View.VISIBLE);
            step = 3;
            updateViews();
            break;
          case 3:
            titleText.setText(getString(R.string.guide_password_set_title_pattern_second));
            subtitleText.setText(getString(R.string.guide_password_set_subtitle_pattern_second));
            lockPatternView.setInputEnabled(true);
            resetFirstSetText.setVisibility(View.VISIBLE);
            // The confirm-page event is logged on every step-3 render, including after a type
            // switch and a second first entry.
            if (getIntent() != null) {
                Analytics.logEvent("AppLock_PageConfirmPassword_Viewed", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
            } else {
                Analytics.logEvent("AppLock_PageConfirmPassword_Viewed", "Entrance", "Error");
            }
            break;
          case 4:
            titleText.setText(getString(R.string.guide_password_set_title_pattern_second_completed));
            subtitleText.setText(getString(R.string.guide_password_set_subtitle_pattern_second_completed));
            lockPatternView.setInputEnabled(false);
            lockPatternView.setDrawCode(2);
            lockPatternView.invalidate();
            resetFirstSetText.setVisibility(View.VISIBLE);
            break;
          default:
            break;
        }
        break;
      case 102:
        pinKeyboardView.setVisibility(View.VISIBLE);
        pinIndicatorView.setVisibility(View.VISIBLE);
        lockPatternView.setVisibility(View.INVISIBLE);

        switch (step) {
          case 1:
            if (useFingerprint) {
              titleText.setText(getString(R.string.guide_password_set_pin_title_for_fingerprint));
            }else {
              titleText.setText(getString(R.string.guide_password_set_title_pin_first));
            }
            subtitleText.setText(getString(R.string.guide_password_set_subtitle_pin_first));
            pinKeyboardView.setTouchable(true);
            resetFirstSetText.setVisibility(View.INVISIBLE);
            optionText.setText(getResources().getString(R.string.guide_password_set_change_to_pattern));
            break;
          case 2:
            titleText.setText(getString(R.string.guide_password_set_title_pin_first_completed));
            subtitleText.setText(getString(R.string.guide_password_set_subtitle_pin_first_completed, getString(R.string.guide_password_set_bottom_bar_next)));
            pinKeyboardView.setTouchable(false);
            // The indicator is marked and then cleared after a delay, so the confirmation PIN
            // starts from an empty indicator.
            pinIndicatorView.setIndicatorState(5);
            pinIndicatorView.clearWithDelay();
            resetFirstSetText.setVisibility(View.VISIBLE);
            step = 3;
            updateViews();
            break;
          case 3:
            titleText.setText(getString(R.string.guide_password_set_title_pin_second));
            subtitleText.setText(getString(R.string.guide_password_set_subtitle_pin_second));
            pinKeyboardView.setTouchable(true);
            resetFirstSetText.setVisibility(View.VISIBLE);
            if (getIntent() != null) {
                Analytics.logEvent("AppLock_PageConfirmPassword_Viewed", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
            } else {
                Analytics.logEvent("AppLock_PageConfirmPassword_Viewed", "Entrance", "Error");
            }
            break;
          case 4:
            titleText.setText(getString(R.string.guide_password_set_title_pin_second_completed));
            subtitleText.setText(getString(R.string.guide_password_set_subtitle_pin_second_completed));
            pinKeyboardView.setTouchable(false);
            pinIndicatorView.setIndicatorState(5);
            resetFirstSetText.setVisibility(View.VISIBLE);
            break;
        }
        break;
    }

    // The subtitle is collapsed rather than hidden when its text is empty, so it takes no layout
    // space.
    subtitleText.setVisibility(TextUtils.isEmpty(subtitleText.getText()) ? View.GONE : View.VISIBLE);
  }
}
