/*
 * Collects an optional recovery email during app-lock setup. The typed text is trimmed and checked
 * against a regex. On a match, the email and verify type 2 are stored through AppLockProvider, and
 * AppLockGuideManager opens the first-launch page. Skipping stores verify type -1 instead. Both
 * the toolbar arrow and the hardware back key return to PasswordSetActivity and finish this page.
 * Typed text survives recreation through the instance-state bundle under the key "email".
 */
package com.priledor.style.picscollage;

import android.support.v7.app.ActionBar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailGuideActivity extends BaseAppLockActivity {

  private EditText emailEditText;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_guide_email);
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
        startActivity(new Intent(EmailGuideActivity.this, PasswordSetActivity.class));
        finish();
      }
    });

    emailEditText = (EditText) findViewById(R.id.guide_email_edit_text);
    findViewById(R.id.guide_email_start_text).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String email = emailEditText.getText().toString().trim();
        // Empty input is rejected before the regex runs; both failures show the same toast, log
        // "Wrong Email" and leave the page open for another try.
        if (TextUtils.isEmpty(email) || !checkEmail(email)) {
          Toast.makeText(AppContext.getContext(), R.string.guide_email_check_email_form, Toast.LENGTH_SHORT).show();
          Analytics.logEvent("AppLock_PageSetEmail_BtnStart_Clicked", "ClickedResult", "Wrong Email");
          return;
        }

        // getCurrentFocus can return null, so the keyboard is hidden only when a focused view with
        // a window token exists.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
          InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The email is stored before the next page is launched, so it is already saved when that
        // page starts.
        AppLockProvider.setForgetPasswordUserEmail(email);
        AppLockProvider.setForgetPasswordVerifyType(2);
        AppLockGuideManager.getInstance().launchFirstLaunchPage(EmailGuideActivity.this);
        Analytics.logEvent("AppLock_PageSetEmail_BtnStart_Clicked", "ClickedResult", "Right Email");
      }
    });
    findViewById(R.id.guide_email_skip_text).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Skip only sets verify type -1 and moves on; the typed text is neither validated nor
        // stored.
        AppLockProvider.setForgetPasswordVerifyType(-1);
        AppLockGuideManager.getInstance().launchFirstLaunchPage(EmailGuideActivity.this);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
          InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
      }
    });

    Analytics.logEvent("AppLock_PageSetEmail_Viewed");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    String email = emailEditText.getText().toString().trim();
    // Only non-blank text is saved, so a blank field leaves the "email" key absent from the
    // bundle.
    if (TextUtils.isEmpty(email)) {
      return;
    }

    outState.putString("email", email);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // An absent key makes getString return null, which TextUtils.isEmpty treats as empty, so
    // restore leaves the field untouched.
    if(TextUtils.isEmpty(savedInstanceState.getString("email"))) {
      return;
    }

    emailEditText.setText(savedInstanceState.getString("email"));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back does the same as the toolbar arrow; returning true consumes the key so the default back
    // handling does not also run.
    if(keyCode == KeyEvent.KEYCODE_BACK) {
      startActivity(new Intent(EmailGuideActivity.this, PasswordSetActivity.class));
      finish();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * The local part allows letters, digits, underscore, hyphen and dot. The domain is one or more
   * labels each ending in a dot, then two or more letters or one to three digits. A "[d.d.d." form
   * with an optional closing "]" is also accepted. For example, a domain ending in a one-letter
   * suffix fails because the final group needs two letters. The pattern is compiled on every call.
   */
  private static boolean checkEmail(String email) {
    Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(]?)$");
    Matcher matcher = pattern.matcher(email);
    return matcher.matches();
  }
}
