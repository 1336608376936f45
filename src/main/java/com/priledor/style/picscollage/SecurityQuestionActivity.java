/*
 * Lets the user pick one security question from a drop-down and save a typed answer, or view and
 * reset an already saved pair. onCreate wires the views, the keyboard listener, the popup and the
 * buttons. onResume then switches between a read-only state when a question is configured and an
 * editable one otherwise. Question and answer are stored through AppLockProvider after
 * SecurityQuestionUtils.scrambleText and read back with unscrambleText. Opened from the guide, the
 * screen ignores back and home, shows a skip link to the email guide, and returns to
 * EntranceActivityA after saving.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SecurityQuestionActivity extends BaseAppLockActivity {
    private TextView skipView;

    /**
     * Turns the spinner arrow half a turn around its own centre when the popup opens.
     * arrowUpAnimation turns it back when QuestionDropDown is dismissed.
     */
    private RotateAnimation arrowDownAnimation = new RotateAnimation(0f, 180f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    private RotateAnimation arrowUpAnimation = new RotateAnimation(180f, 0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Localized question texts in array order. A position in this list is also the offset used to
     * find the English text of the same question.
     */
    ArrayList<String> questions = new ArrayList<>();
    private Button saveButton;
    private Button resetButton;
    /**
     * The popup currently shown, rebuilt on every tap and set to null after a question is picked.
     */
    QuestionDropDown dropDownPopup;
    TextView questionView;
    private EditText answerEdit;
    private ImageView spinnerArrow;

    private ScrollView contentScroll;
    /**
     * Kept current by SoftKeyboardLayout callbacks. It decides whether a tap on the question must
     * hide the keyboard before the popup can open.
     */
    private boolean keyboardShown = false;

    private LinearLayout buttonGroup;
    private boolean startedByGuide = false;
    /**
     * English text of the question picked from the list, used only for event tracking. It stays ""
     * if the user saves without picking, including when a saved question was shown.
     */
    String selectedQuestion = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources3.LayoutRes.activity_set_security_question);

        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        setSupportActionBar(toolbar);

        // In guide mode the navigation icon and title are removed and a dedicated toolbar text
        // view is shown. onBackPressed and onOptionsItemSelected also read this flag.
        startedByGuide = getIntent().getBooleanExtra("EXTRA_START_BY_GUIDE_PAGE", false);

        if (startedByGuide) {
            EventTracker.logEvent("SecurityQuestion_GuidePage_Viewed");
            toolbar.setNavigationIcon(null);
            toolbar.setTitle("");
            final TextView quesTextview = (TextView) findViewById(AppResources3.ViewIds.security_questions_toolbar_textview);
            quesTextview.setVisibility(View.VISIBLE);
        }

        // Both rotations last 500 ms, the same as the delay used before reopening the popup once
        // the keyboard is hidden.
        arrowDownAnimation.setDuration(500);
        arrowDownAnimation.setFillAfter(true);
        arrowUpAnimation.setDuration(500);
        arrowDownAnimation.setFillAfter(true);

        final SoftKeyboardLayout softKeyboardLayout = (SoftKeyboardLayout) findViewById(AppResources3.ViewIds.security_questions_keyboard_status);

        // While the keyboard is up the button group is hidden, and the scroll view is moved to the
        // bottom. post defers the scroll until after the pending layout pass, so it uses the
        // resized height.
        softKeyboardLayout.setSoftKeyBoardListener(new SoftKeyboardLayout.SoftKeyBoardListener() {
            @Override
            public void onKeyboardShown() {
                keyboardShown = true;
                buttonGroup.setVisibility(View.INVISIBLE);
                contentScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        contentScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

            }

            @Override
            public void onKeyboardHidden() {
                keyboardShown = false;
                buttonGroup.setVisibility(View.VISIBLE);
            }
        });
        contentScroll = (ScrollView) findViewById(AppResources3.ViewIds.security_questions_content);
        // Fills questions once per creation; the adapter reads this same list every time the popup
        // opens.
        String[] question_list = getResources().getStringArray(AppResources3.ArrayRes.security_questions_question_list);
        questions.addAll(Arrays.asList(question_list));

        questionView = (TextView) findViewById(AppResources3.ViewIds.security_questions_question_list);
        questionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With the keyboard hidden the popup opens at once. Otherwise the keyboard is
                // closed first and the popup is built 500 ms later, once the window has had time
                // to resize.
                if (!keyboardShown) {
                    spinnerArrow.startAnimation(arrowDownAnimation);

                    final RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(AppResources3.LayoutRes.question_list_popup_layout, null);
                    dropDownPopup = new QuestionDropDown(rl);
                    // The popup is exactly as wide as the question view, so it lines up beneath
                    // it.
                    int width = questionView.getWidth();
                    dropDownPopup.setWidth(width);
                    int tvBottomY;
                    int[] location = new int[2];
                    questionView.getLocationInWindow(location);

                    //get bottom (y) of the TextView
                    tvBottomY = location[1] + questionView.getHeight() + getResources().getDimensionPixelSize(AppResources3.DimenRes.security_question_spinner_dropdown_distance);
                    //get height of the window
                    int windowHeight = DisplayUtils2.getScreenHeight() - getResources().getDimensionPixelSize(AppResources3.DimenRes.security_question_spinner_dropdown_to_bottom);
                    // The popup spans from just below the question view down to a margin above the
                    // screen bottom. With a 1920 px screen, a 100 px bottom margin, the view at
                    // y=400, a height of 120 and a distance of 20, it is 1820 − 540 = 1280 px
                    // tall.
                    dropDownPopup.setHeight((windowHeight - tvBottomY));
                    // Focusable plus outside-touchable with a transparent background lets a touch
                    // outside close the popup, which also runs the arrow-up animation.
                    dropDownPopup.setFocusable(true);
                    dropDownPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dropDownPopup.setOutsideTouchable(true);
                    // setElevation exists only from Lollipop on, so older devices show the popup
                    // without a shadow.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dropDownPopup.setElevation(getResources().getDimension(AppResources3.DimenRes.security_question_spinner_dropdown_blur));
                    }
                    // The vertical offset is the same distance dimension added into tvBottomY, so
                    // the computed height matches where the popup actually starts.
                    dropDownPopup.showAsDropDown(questionView, 0, (int) (getResources().getDimension(AppResources3.DimenRes.security_question_spinner_dropdown_distance)));
                    ListView listView = (ListView) rl.findViewById(AppResources3.ViewIds.security_questions_drop_down);
                    listView.setAdapter(new QuestionAdapter(SecurityQuestionActivity.this, questions));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                            Resources en = getEnglishResources();

                            try {
                                // Relies on the question strings having consecutive resource ids
                                // in list order; pos 2 reads question_1 + 2. A missing id, or a
                                // null resources object, is caught below and leaves the selection
                                // unchanged.
                                selectedQuestion = en.getString(AppResources3.StringRes.security_questions_question_1 + pos);
                                questionView.setText(questions.get(pos));

                                // dismiss goes through QuestionDropDown, which turns the arrow
                                // back up.
                                dropDownPopup.dismiss();
                                dropDownPopup = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    assert imm != null;
                    // Hides the keyboard using the answer field's window token; keyboardShown is
                    // cleared later by the layout callback, not here.
                    imm.hideSoftInputFromWindow(answerEdit.getWindowToken(), 0);
                    // Builds the same popup as the branch above after a 500 ms wait. Any change to
                    // the popup setup must be made in both places.
                    questionView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            spinnerArrow.startAnimation(arrowDownAnimation);

                            final RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(AppResources3.LayoutRes.question_list_popup_layout, null);
                            dropDownPopup = new QuestionDropDown(rl);
                            int width = questionView.getWidth();
                            dropDownPopup.setWidth(width);
                            int tvBottomY;
                            int[] location = new int[2];
                            questionView.getLocationInWindow(location);

                            //get bottom (y) of the TextView
                            tvBottomY = location[1] + questionView.getHeight() + getResources().getDimensionPixelSize(AppResources3.DimenRes.security_question_spinner_dropdown_distance);
                            //get height of the window
                            int windowHeight = DisplayUtils2.getScreenHeight() - getResources().getDimensionPixelSize(AppResources3.DimenRes.security_question_spinner_dropdown_to_bottom);
                            dropDownPopup.setHeight((windowHeight - tvBottomY));
                            dropDownPopup.setFocusable(true);
                            dropDownPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dropDownPopup.setOutsideTouchable(true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                dropDownPopup.setElevation(getResources().getDimension(AppResources3.DimenRes.security_question_spinner_dropdown_blur));
                            }
                            dropDownPopup.showAsDropDown(questionView, 0, (int) (getResources().getDimension(AppResources3.DimenRes.security_question_spinner_dropdown_distance)));
                            ListView listView = (ListView) rl.findViewById(AppResources3.ViewIds.security_questions_drop_down);
                            listView.setAdapter(new QuestionAdapter(SecurityQuestionActivity.this, questions));
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                                    Resources en = getEnglishResources();

                                    try {
                                        selectedQuestion = en.getString(AppResources3.StringRes.security_questions_question_1 + pos);
                                        questionView.setText(questions.get(pos));

                                        dropDownPopup.dismiss();
                                        dropDownPopup = null;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 500);
                }
            }
        });
        // The stored question is kept scrambled. An empty result means none was saved, and the
        // first list entry is shown as the default.
        String savedQuestion = SecurityQuestionUtils.unscrambleText(AppLockProvider.getSecurityQuestionQuestion());
        if (TextUtils.isEmpty(savedQuestion)) {
            questionView.setText(questions.get(0));
        } else {
            questionView.setText(savedQuestion);
        }
        spinnerArrow = (ImageView) findViewById(AppResources3.ViewIds.security_questions_spinner_arrow);

        final TextView lengthView = (TextView) findViewById(AppResources3.ViewIds.security_questions_answer_length);

        buttonGroup = (LinearLayout) findViewById(AppResources3.ViewIds.security_questions_button_group);

        saveButton = (Button) findViewById(AppResources3.ViewIds.security_questions_save);
        // Saves whatever the question view and answer field hold. The answer is stored exactly as
        // typed, spaces and case included; checkAnswer normalizes it only when comparing.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startedByGuide) {
                    EventTracker.logEvent("SecurityQuestion_GuidePage_SaveButton_Clicked");
                } else {
                    EventTracker.logEvent("SecurityQuestion_MainPage_SaveButton_Clicked");
                }
                String question = null;
                String answer = null;
                try {
                    question = questionView.getText().toString();
                    answer = answerEdit.getText().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stops without storing anything if reading either text failed above.
                if (question == null || answer == null) {
                    return;
                }

                String scrambledQuestion = SecurityQuestionUtils.scrambleText(question);
                String scrambledAnswer = SecurityQuestionUtils.scrambleText(answer);

                AppLockProvider.setSecurityQuestionQuestion(scrambledQuestion);
                AppLockProvider.setSecurityQuestionAnswer(scrambledAnswer);
                // Marks the question as configured, which makes onResume show the read-only state
                // with the reset button.
                AppLockProvider.setSecurityQuestionConfigured();
                // The verify type is written only while it is still -1, so a type chosen earlier
                // is never overwritten.
                if (AppLockProvider.getForgetPasswordVerifyType() == -1) {
                    AppLockProvider.setForgetPasswordVerifyType(3);
                }
                EventTracker.logEvent("SecurityQuestion_Questions_Settled", "Question", selectedQuestion);

                Toast.makeText(getApplicationContext(), AppResources3.StringRes.security_questions_set_successfully, Toast.LENGTH_SHORT).show();
                // From the guide, saving returns to the entrance screen. CLEAR_TOP with SINGLE_TOP
                // reuses an existing instance and drops the screens above it.
                if (startedByGuide) {
                    startActivity(new Intent(SecurityQuestionActivity.this, EntranceActivityA.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .putExtra("INTENT_EXTRA_IS_FIRST_LAUNCH_AFTER_GUIDE", true));
                }
                SecurityQuestionActivity.this.finish();
            }
        });
        // Save starts disabled; AnswerInputWatcher enables it once the answer has non-blank text.
        saveButton.setEnabled(false);
        saveButton.setBackgroundColor(getResources().getColor(AppResources3.ColorRes.security_questions_button_disabled));
        skipView = (TextView) findViewById(AppResources3.ViewIds.security_questions_skip);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startedByGuide) {
                    EventTracker.logEvent("SecurityQuestion_GuidePage_SkipButton_Clicked");
                }
                // Skipping the question offers a recovery email instead; that page ends the guide.
                Intent intent = new Intent(SecurityQuestionActivity.this, EmailGuideActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("INTENT_EXTRA_IS_FIRST_LAUNCH_AFTER_GUIDE", true);
                // Passes the entrance extra on to the email guide, or "Error" when there is no
                // launching intent.
                if (getIntent() != null) {
                    intent.putExtra("INTENT_EXTRA_ENTRANCE", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
                } else {
                    intent.putExtra("INTENT_EXTRA_ENTRANCE", "Error");
                }
                startActivity(intent);
                SecurityQuestionActivity.this.finish();
            }
        });

        resetButton = (Button) findViewById(AppResources3.ViewIds.security_questions_reset);
        // Makes the fields editable again and swaps the reset button for save in the same layout
        // slot. The stored pair and the configured flag stay until save is pressed. Clearing the
        // answer fires the watcher, which disables save.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                questionView.setEnabled(true);
                answerEdit.setEnabled(true);
                answerEdit.setText("");
                resetButton.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = resetButton.getLayoutParams();
                saveButton.setLayoutParams(params);
                saveButton.setVisibility(View.VISIBLE);
                questionView.setTextColor(getResources().getColor(AppResources3.ColorRes.security_question_text_color_normal));
                answerEdit.setTextColor(getResources().getColor(AppResources3.ColorRes.security_question_text_color_normal));
                answerEdit.setBackgroundResource(AppResources3.DrawableRes.shape_security_question_edittext_underline);
                skipView.setVisibility(View.GONE);
            }
        });

        answerEdit = (EditText) findViewById(AppResources3.ViewIds.security_questions_user_answer);

        // No error label exists on this screen, so null is passed.
        answerEdit.addTextChangedListener(new AnswerInputWatcher(this, answerEdit, lengthView, saveButton, null));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // In guide mode the home action is consumed without closing the screen.
                if (startedByGuide) {
                    return true;
                }
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In guide mode back is ignored, so the user must save or skip.
        if (startedByGuide) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Configured state: the stored answer is unscrambled into a disabled field, and only the
        // reset button is offered. Setting the text also runs the watcher, which enables the
        // hidden save button.
        if (AppLockProvider.isSecurityQuestionConfigured()) {
            saveButton.setVisibility(View.GONE);
            skipView.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);

            questionView.setEnabled(false);
            questionView.setTextColor(getResources().getColor(AppResources3.ColorRes.black_54_transparent));
            answerEdit.setEnabled(false);
            answerEdit.setText(SecurityQuestionUtils.unscrambleText(AppLockProvider.getSecurityQuestionAnswer()));
            answerEdit.setTextColor(getResources().getColor(AppResources3.ColorRes.black_54_transparent));
            answerEdit.setBackgroundResource(AppResources3.DrawableRes.shape_security_question_edittext_underline_gray);
            EventTracker.logEvent("AppLock_SecurityQuestion_ResetPage_Viewed");
        } else {
            saveButton.setVisibility(View.VISIBLE);
            if (startedByGuide) {
                skipView.setVisibility(View.VISIBLE);

            } else {
                // Outside the guide, save takes the reset button's layout params so it fills the
                // slot reset would occupy; in the guide, save keeps its own params next to skip.
                ViewGroup.LayoutParams params = resetButton.getLayoutParams();
                saveButton.setLayoutParams(params);
                skipView.setVisibility(View.GONE);

            }
            resetButton.setVisibility(View.GONE);

            questionView.setEnabled(true);
            questionView.setTextColor(getResources().getColor(AppResources3.ColorRes.security_question_text_color_normal));
            answerEdit.setEnabled(true);
            answerEdit.setTextColor(getResources().getColor(AppResources3.ColorRes.security_question_text_color_normal));
            answerEdit.setBackgroundResource(AppResources3.DrawableRes.shape_security_question_edittext_underline);
        }
    }

    /**
     * PopupWindow whose dismiss also turns the spinner arrow back up. It covers item picks as well
     * as outside touches.
     */
    final class QuestionDropDown extends PopupWindow {
        QuestionDropDown(View contentView) {
            super(contentView);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            spinnerArrow.startAnimation(arrowUpAnimation);
        }
    }

    // Resources switched to the en-US locale, so the tracked question text is always English
    final Resources getEnglishResources() {
        // Copies the current configuration and changes only the locale, then builds resources from
        // a configuration context. Returns null if the package lookup fails.
        PackageManager packageManager = getApplicationContext().getPackageManager();
        Resources resources = null;
        try {
            resources = packageManager.getResourcesForApplication(getPackageName());
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = new Locale("en", "US");
            resources = getApplicationContext().createConfigurationContext(configuration).getResources();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resources;
    }

    /**
     * Adapter over the shared questions list. The item id is the position, which the click handler
     * uses as the offset into the English strings.
     */
    final class QuestionAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> questions;
        LayoutInflater inflater;

        QuestionAdapter(Context context, ArrayList<String> questions) {
            this.context = context;
            this.questions = questions;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int pos) {
            return questions.get(pos);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is given, and inflates a new one only when the list
            // has none to offer.
            if (view == null) {
                view = inflater.inflate(AppResources3.LayoutRes.question_list_popup_item, null);
            }
            final TextView tv = (TextView) view.findViewById(AppResources3.ViewIds.security_questions_list_item);
            tv.setText(questions.get(pos));
            return view;
        }
    }
}
