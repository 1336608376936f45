/*
 * Screen for editing the email used for password recovery. It fills the field with the stored
 * address and validates the trimmed input against a pattern when done is tapped. A valid address
 * is saved, a success toast is shown and the screen closes. Otherwise an error toast appears and
 * the screen stays open.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.ActionBar;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyEmailActivity extends LockCheckActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources3.LayoutRes.activity_app_lock_modify_email);
        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        assert toolbar != null;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(this.getString(AppResources3.StringRes.app_lock_setting_modify_email_toolbar_text));
        toolbar.setNavigationIcon(AppResources3.DrawableRes.svg_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final EditText editText = (EditText) findViewById(AppResources3.ViewIds.app_lock_modify_email_edit_text);
        assert editText != null;
        // Prefills the field so the user edits the current recovery address rather than retyping
        // it.
        editText.setText(AppLockProvider.getForgetPasswordUserEmail());
        findViewById(AppResources3.ViewIds.app_lock_modify_email_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = editText.getText().toString().trim();
                // Empty input skips the pattern and goes straight to the error toast.
                boolean matches = !TextUtils.isEmpty(str);
                if (matches) {
                    Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(]?)$");
                    Matcher matcher = pattern.matcher(str);
                    matches = matcher.matches();
                }
                if (matches) {
                    // Only the trimmed string is stored, so surrounding spaces never reach the
                    // provider.
                    AppLockProvider.setForgetPasswordUserEmail(str);
                    Toast.makeText(AppContext.getContext(), AppResources3.StringRes.app_lock_reset_success_text, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AppContext.getContext(), AppResources3.StringRes.guide_email_check_email_form, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
