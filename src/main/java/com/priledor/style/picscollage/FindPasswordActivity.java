/*
 * Lets a user who forgot the app-lock password reset it, either by confirming the device's Google
 * account or by answering the stored security question. Both routes call the inherited
 * requestPassword with a toast callback on success and then finish. A failed Google check shows a
 * dialog only when the error text mentions "no network"; every other failure just closes the
 * screen. A wrong answer shows an error and keeps the screen open. A soft-keyboard listener hides
 * the button row while typing and scrolls the content to the bottom.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class FindPasswordActivity extends BaseAppLockActivity {

    private TextView questionView;
    private EditText answerEdit;
    private TextView answerLengthView;
    private Button confirmButton;
    private TextView wrongAnswerView;
    private TextView googleConfirmView;

    private LinearLayout buttonGroup;
    private ScrollView contentScroll;
    private SoftKeyboardLayout keyboardStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_by_security_question_or_google);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        googleConfirmView = (TextView)findViewById(R.id.find_password_google_confirm);
        googleConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent("AppLock_ResetMethod_Page_Confirm_Clicked", "Entrance", " GoogleAccount");
                Account account = GoogleAccountHelper.getAccount();
                try {
                    // This is called before confirmCredentials so that it is already in place when
                    // the account manager opens its credential screen.
                    AppLockProvider.setOnceIgnoreAppPackageName("com.google.android.gms");
                    // Passing the activity lets AccountManager launch its confirmation UI itself;
                    // with a null handler the callback is delivered on the main thread, so it can
                    // touch views and show dialogs.
                    AccountManager.get(FindPasswordActivity.this).confirmCredentials(account, new Bundle(), FindPasswordActivity.this, new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            boolean result = false;
                            String error = "";
                            try {
                                // Any exception from getResult leaves result false and records its
                                // text in error. A user cancel therefore counts as a failure too.
                                result = future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                error = e.toString();
                            }

                            if (result) {
                                EventTracker.logEvent("AppLock_ResetPassword_Page_Viewed", "Entrance", " GoogleAccount");
                                requestPassword(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The application context is used because the activity
                                        // finishes right after requestPassword returns.
                                        Toast.makeText(getApplicationContext(), R.string.app_lock_reset_success_text, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                FindPasswordActivity.this.finish();
                            } else {
                                // Worked case: a cancel produces an exception whose text lacks "no
                                // network", so the else branch closes the screen. Only a message
                                // containing that phrase keeps the activity open for the dialog.
                                if (error.contains("no network")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(FindPasswordActivity.this);
                                    builder.setTitle(getString(R.string.forget_password_exception_network_error_title));
                                    builder.setMessage(getString(R.string.forget_password_exception_network_error_content));
                                    builder.setPositiveButton(getString(R.string.ok), new PositiveDismissListener(FindPasswordActivity.this));
                                    builder.setNegativeButton(null, new NegativeDismissListener(FindPasswordActivity.this));
                                    DialogUtils.show(builder.create());
                                } else {
                                    FindPasswordActivity.this.finish();
                                }
                            }
                        }
                    }, null);

                    // The activity stays open until the callback runs, so the callback can still
                    // show its dialog on this window.
                } catch (Exception e) {
                    // Failures here, such as from getAccount or from starting the request, are
                    // only printed; the screen stays open and no callback runs.
                    e.printStackTrace();
                }
            }
        });

        questionView = (TextView) findViewById(R.id.find_password_security_questions_question);
        // The question is stored in scrambled form and is decoded only for display.
        questionView.setText(SecurityQuestionUtils.unscrambleText(AppLockProvider.getSecurityQuestionQuestion()));

        answerLengthView = (TextView) findViewById(R.id.find_password_security_questions_answer_length);
        wrongAnswerView = (TextView) findViewById(R.id.find_password_security_questions_wrong_answer);
        wrongAnswerView.setVisibility(View.GONE);
        confirmButton = (Button) findViewById(R.id.find_password_security_questions_confirm);
        // The button starts disabled and grey, and the wrong-answer text starts hidden;
        // AnswerInputWatcher is given these views, so their later state is updated there as the
        // user types.
        confirmButton.setEnabled(false);
        confirmButton.setBackgroundColor(getResources().getColor(R.color.security_questions_button_disabled));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent("AppLock_ResetMethod_Page_Confirm_Clicked", "Entrance", " SecurityQuestion");
                boolean isCorrect = SecurityQuestionUtils.checkAnswer(answerEdit.getText().toString());
                if (isCorrect) {
                    EventTracker.logEvent("AppLock_ResetPassword_Page_Viewed", "Entrance", "SecurityQuestion");
                    requestPassword(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.getContext(), R.string.app_lock_reset_success_text, Toast.LENGTH_SHORT).show();
                        }
                    });
                    finish();
                } else {
                    // No attempt limit is kept here, so the user can retry any number of times.
                    wrongAnswerView.setVisibility(View.VISIBLE);
                }
            }
        });



        contentScroll = (ScrollView)findViewById(R.id.find_password_security_questions_content);
        buttonGroup = (LinearLayout) findViewById(R.id.find_password_button_group);
        keyboardStatus = (SoftKeyboardLayout)findViewById(R.id.find_password_keyboard_status);
        keyboardStatus.setSoftKeyBoardListener(new SoftKeyboardLayout.SoftKeyBoardListener() {
            @Override
            public void onKeyboardShown() {
                // INVISIBLE rather than GONE keeps the row's space reserved in the layout.
                buttonGroup.setVisibility(View.INVISIBLE);
                // Posting defers the scroll until after the current layout pass, so it uses the
                // size the content has once the keyboard is up.
                contentScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        contentScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }

            @Override
            public void onKeyboardHidden() {
                buttonGroup.setVisibility(View.VISIBLE);
            }
        });

        answerEdit = (EditText) findViewById(R.id.find_password_security_questions_user_answer);
        answerEdit.addTextChangedListener(new AnswerInputWatcher(this, answerEdit, answerLengthView, confirmButton, wrongAnswerView));

        // This event is logged on every open, whichever method the user then picks.
        EventTracker.logEvent("AppLock_ResetMethod_Page_Viewed", "Method", "WithGoogleAccount");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
