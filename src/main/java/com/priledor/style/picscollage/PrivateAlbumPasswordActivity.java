/*
 * Runs a numeric passcode screen for the private album that either sets a new passcode or checks
 * the current one, driven by the integer mode field. The keyboard's text listener fills the digit
 * display and, once all digits are typed, advances the mode: first entry, confirmation, one retry
 * after a mismatch, or comparison with the stored hash. updateUiForMode then sets the title and
 * shows the forgot button only after a wrong current passcode. The forgot flow confirms a Google
 * account's credentials through AccountManager and, on success, switches to mode 1 so a new
 * passcode can be set; a saved passcode or a correct one finishes with RESULT_OK.
 */
package com.priledor.style.picscollage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lantavel.colorcam.widget.PassCodeDigitalView;
import com.lantavel.colorcam.widget.PassCodeKeyboardView;

public class PrivateAlbumPasswordActivity extends BaseActivity3 implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Only the forgot-passcode button is handled here, and updateUiForMode shows it only in
        // mode 5.
        switch (v.getId()) {
        case R.id.a4p:
            Analytics.logEvent("PrivateAlbum_PageInputPassword_forgetPassword_clicked");
            // With no recovery account saved yet the user picks one first; otherwise a dialog asks
            // before the saved account is confirmed.
            String account = PhotoLockUtils.loadMailboxAccount();
            if (TextUtils.isEmpty(account)) {
                PhotoLockUtils.showAccountPicker(this, this::onRecoveryMethodChosen);
            }else {
                // Account type com.google makes AccountManager treat the saved mailbox name as a
                // Google account.
                final Account googleAccount = new Account(account, "com.google");
                AlertDialogBuilder.from(this)
                        .setTitle(getString(R.string.ce))
                        .setMessage(getString(R.string.cd))
                        .setNegativeButton(getString(R.string.lc),
                                PrivateAlbumPasswordActivity::dismissDialog)
                        .setPositiveButton(getString(R.string.cl),
                                (dialogInterface, i) -> confirmGoogleAccount(googleAccount,
                                        dialogInterface, i)).build().show();
                Analytics.logEvent("PrivateAlbum_ForgetPassword_identifyRequest");
            }
            break;
        }
    }

    /**
     * Receives the picker's choice. Any entry other than the R.string.a_l text is treated as an
     * existing account: it is saved as the recovery account and its credentials are checked. The
     * a_l entry instead starts adding a Google account.
     */
    private void onRecoveryMethodChosen(String account) {
        if (!TextUtils.equals(
                account, getResources().getString(R.string.a_l))) {
            PhotoLockUtils.saveMailboxAccount(account);
            // confirmCredentials returns at once and delivers its outcome to
            // onCredentialsConfirmed; an exception while starting it is logged as a failed
            // identification and the mode is left unchanged.
            try {
                AccountManager.get(this)
                        .confirmCredentials(new Account(account, "com.google"), new Bundle(), this,
                                this::onCredentialsConfirmed, null);
            } catch (Exception e) {
                e.printStackTrace();
                Analytics.logEvent("PrivateAlbum_ForgetPassword_identifyFailed");
            }
        } else {
            PhotoLockUtils
                    .addGoogleAccount(AccountManager.get(this), this, this::onGoogleLoginFinished);
        }
    }

    /**
     * An empty or null name means sign-in did not finish and the screen stays as it is; otherwise
     * the user goes straight to entering a new passcode in mode 1.
     */
    private void onGoogleLoginFinished(String successfullyLoginedAccount) {
        if (TextUtils.isEmpty(successfullyLoginedAccount)) {
            Logger.debug("PrivateAlbumPasswordActivity loginGoogleAccount canceled.");
        } else {
            mode = 1;
            updateUiForMode();
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Positive button of the confirmation dialog; the finally block dismisses the dialog whether
     * or not starting the check throws.
     */
    private void confirmGoogleAccount(Account account, DialogInterface dialogInterface, int i) {
        Analytics.logEvent("PrivateAlbum_PageForgetPassword_confirm_clicked");
        try {
            AccountManager.get(this)
                    .confirmCredentials(account, new Bundle(), this,
                            this::onCredentialsConfirmed, null);

        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logEvent("PrivateAlbum_ForgetPassword_identifyFailed");
        } finally {
            dialogInterface.dismiss();
        }
    }

    /**
     * Success only when the returned bundle holds KEY_BOOLEAN_RESULT true; getResult throws if the
     * request is cancelled or fails, and that counts as failure. Success moves to mode 1 to set a
     * new passcode, failure returns to mode 4, which hides the forgot button again until another
     * wrong entry.
     */
    private void onCredentialsConfirmed(AccountManagerFuture<Bundle> future) {
        boolean success = false;
        try {
            Bundle bundle = future.getResult();
            if (bundle != null) {
                success = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (success) {
            mode = 1;
            updateUiForMode();
            Analytics.logEvent("PrivateAlbum_ForgetPassword_identifySucceed");
        } else {
            Analytics.logEvent("PrivateAlbum_ForgetPassword_identifyFailed");
            mode = 4;
            updateUiForMode();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // The up arrow acts like Back, but the event still goes to the superclass, whose result is
       // returned.
       if (item.getItemId() == android.R.id.home)onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d5);
		setSupportActionBar((Toolbar) findViewById(R.id.b9u));
		// The caller chooses the flow; without the extra the screen starts by asking for a new
		// passcode.
		mode = getIntent().getIntExtra("EXTRA_INIT_MODE", 1);
        if (mode == 4) {
            // The stored hash is read only when starting in mode 4; modes 4 and 5 compare typed
            // digits against it.
            passwordHash = MediaDbHelper.getInstance().loadMessageData();
        }
        titleView = (TextView) findViewById(R.id.aun);
        forgotPasswordButton = findViewById(R.id.a4p);
        forgotPasswordButton.setVisibility(View.INVISIBLE);
        forgotPasswordButton.setOnClickListener(this);
        digitalView = (PassCodeDigitalView) findViewById(R.id.aop);
        digitalView.setText("");
        keyboardView = (PassCodeKeyboardView) findViewById(R.id.aoq);
        keyboardView.setOnTextChangeListener(textChangeListener);
        updateUiForMode();
    }

    /**
     * Only sets the title and forgot button from mode, so every change of mode must be followed by
     * a call here, as the text listener and account callbacks do; modes 4 and 5 share a title and
     * only 5 reveals the button.
     */
    private void updateUiForMode() {
        Logger.info("PrivateAlbumPasswordActivity updateUIByCurrentMode currentMode: " + mode);
        switch (mode) {
        case 1:
            titleView.setText(R.string.bl);
            forgotPasswordButton.setVisibility(View.INVISIBLE);
            break;
        case 2:
            titleView.setText(R.string.b9);
            forgotPasswordButton.setVisibility(View.INVISIBLE);
            break;
        case 3:
            titleView.setText(R.string.bn);
            forgotPasswordButton.setVisibility(View.INVISIBLE);
            break;
        case 4:
            titleView.setText(R.string.be);
            forgotPasswordButton.setVisibility(View.INVISIBLE);
            break;
        case 5:
            titleView.setText(R.string.be);
            forgotPasswordButton.setVisibility(View.VISIBLE);
            break;
        default:
            // Nothing need to be done here.
            break;
        }
    }

	// 1: new password, 2: confirm, 3: confirm failed, 4: current password, 5: wrong current password
	private int mode = 1;

	private PassCodeKeyboardView keyboardView;
	private PassCodeDigitalView digitalView;

	/**
	 * First entry typed in mode 1, compared with the entry typed in modes 2 and 3.
	 */
	private String firstPassword;

	/**
	 * Called by the keyboard with the text entered so far.
	 */
	private PassCodeKeyboardView.TextChangeListener textChangeListener =
			new PassCodeKeyboardView.TextChangeListener() {
                @Override
                public void onTextChanged(String text) {
                    // Text longer than the display's digit count is ignored, and nothing is
                    // checked before the last digit: with four digits, "12" just fills two
                    // positions while "1234" runs the step for the current mode.
                    if (text != null && text.length() <= digitalView.getDigitCount()) {
                        digitalView.setText(text);
                        if (text.length() == digitalView.getDigitCount()) {
                            switch (mode) {
                                case 1:
                                    firstPassword = text;
                                    mode = 2;
                                    break;
                                case 2:
                                    if (TextUtils.equals(firstPassword, text)) {
                                        // A saved passcode creates the no-media file and closes
                                        // the screen with RESULT_OK; if saving fails the user
                                        // starts over in mode 1.
                                        if (MediaDbHelper.getInstance().saveMessage(text)) {
                                            Analytics.logEvent(
                                                "PrivateAlbum_Password_Set");
                                            PhotoLockUtils.createNoMediaFile();
                                            setResult(Activity.RESULT_OK);
                                            onBackPressed();
                                        } else { // Password was not set properly.
                                            mode = 1;
                                            updateUiForMode();
                                        }
                                    } else {
                                        // A mismatch in mode 2 allows one retry in mode 3 against
                                        // the same first entry.
                                        mode = 3;
                                    }
                                    break;
                                case 3:
                                    if (TextUtils.equals(firstPassword, text)) {
                                        if (MediaDbHelper.getInstance().saveMessage(text)) {
                                            Analytics.logEvent(
                                                "PrivateAlbum_Password_Set");
                                            PhotoLockUtils.createNoMediaFile();
                                            setResult(Activity.RESULT_OK);
                                            onBackPressed();
                                        } else { // Password was not set properly.
                                            mode = 1;
                                            updateUiForMode();
                                        }
                                    } else {
                                        // A second mismatch restarts from mode 1, where the next
                                        // entry replaces firstPassword.
                                        mode = 1;
                                    }
                                    break;
                                case 4:
                                    // fallthrough
                                case 5:
                                    // A match sets MediaDbHelper's changed flag and closes with
                                    // RESULT_OK; a miss moves to mode 5, which shows the forgot
                                    // button.
                                    if (PhotoLockUtils.matchesMd5(text, passwordHash)) {
                                        MediaDbHelper.getInstance().changed = true;
                                        setResult(Activity.RESULT_OK);
                                        onBackPressed();
                                    } else {
                                        mode = 5;
                                    }
                                    break;
                                default:
                                    Logger.error("wrong mode!");
                                    break;
                            }
                            // The keyboard is cleared after each full entry so the next step
                            // starts with no digits, and the title is refreshed for the mode just
                            // set.
                            keyboardView.clearText();
                            updateUiForMode();
                        }
                    }
                }
			};

	private TextView titleView;
	private View forgotPasswordButton;
	private byte[] passwordHash;

}
