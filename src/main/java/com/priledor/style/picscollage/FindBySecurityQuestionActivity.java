/*
 * Shows the stored security question and checks the typed answer so the user can set a new lock
 * password. The question text passes through SecurityQuestionUtils.unscrambleText before it is
 * shown. The answer field, length label, confirm button and wrong-answer label all go to an
 * AnswerInputWatcher. On confirm, a correct answer goes on to requestPassword and closes the
 * screen. A wrong answer only reveals the error label.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.ViewCompat;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The view fields are bound once in onCreate and shared between the click listener and the input
 * watcher.
 */
public class FindBySecurityQuestionActivity extends BaseAppLockActivity {
    private Button confirmButton;
    private EditText answerEdit;
    private TextView questionView;
    private TextView answerLengthView;
    private TextView wrongAnswerView;

    /**
     * The confirm listener is created before answerEdit is assigned. This works because answerEdit
     * is set before onCreate returns, and clicks can only arrive after that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_by_security_question_only);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        questionView = (TextView)findViewById(R.id.verify_security_questions_question);
        // The question is read from AppLockProvider once per creation, so a question changed while
        // this screen is open is not picked up.
        questionView.setText(SecurityQuestionUtils.unscrambleText(AppLockProvider.getSecurityQuestionQuestion()));
        answerLengthView = (TextView)findViewById(R.id.verify_security_questions_answer_length);
        wrongAnswerView = (TextView)findViewById(R.id.verify_security_questions_wrong_answer);
        wrongAnswerView.setVisibility(View.GONE);
        confirmButton = (Button)findViewById(R.id.verify_security_questions_confirm);
        // The button starts disabled and in the disabled colour. After this, its state is left to
        // the watcher added below, which receives the button.
        confirmButton.setEnabled(false);
        confirmButton.setBackgroundColor(getResources().getColor(R.color.security_questions_button_disabled));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logEvent("AppLock_ResetMethod_Page_Confirm_Clicked", "Entrance", " SecurityQuestion");
                // The answer is checked on every click, with nothing counting or limiting
                // attempts.
                if (SecurityQuestionUtils.checkAnswer(answerEdit.getText().toString())){
                    EventTracker.logEvent("AppLock_ResetPassword_Page_Viewed", "Entrance", "SecurityQuestion");
                    EventTracker.logEvent("AppLock_ResetPassword_Page_Viewed_WithoutGoogleAccount");
                    // The Runnable only shows the success toast; when it runs depends on
                    // requestPassword. finish() is called as soon as requestPassword returns,
                    // without waiting for that Runnable.
                    requestPassword(new Runnable() {
                        @Override
                        public final void run() {
                            Toast.makeText(getApplicationContext(), R.string.app_lock_reset_success_text, Toast.LENGTH_SHORT).show();
                        }
                    });
                    FindBySecurityQuestionActivity.this.finish();
                } else {
                    // The typed answer is left in the field so the user can edit it and confirm
                    // again.
                    wrongAnswerView.setVisibility(View.VISIBLE);
                }
            }
        });

        answerEdit = (EditText)findViewById(R.id.verify_security_questions_user_answer);
        answerEdit.addTextChangedListener(new AnswerInputWatcher(this, answerEdit, answerLengthView, confirmButton,wrongAnswerView));
        EventTracker.logEvent("AppLock_ResetMethod_Page_Viewed", "Method", "OnlyQuestion");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen. Other items go to the base class.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
