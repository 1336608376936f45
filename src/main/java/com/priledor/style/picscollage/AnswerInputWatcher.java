/*
 * Updates an answer field's surroundings on every edit: a character-count label, the enabled state
 * and colour of a save button, a warning style at 30 or more characters, and an optional error
 * label. All the work happens in onTextChanged; the other two TextWatcher callbacks are empty. The
 * caller supplies every view, and errorView may be null. When no error label is wanted, the
 * security-question screen passes null.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class AnswerInputWatcher implements TextWatcher {

    private Context context;
    private EditText editText;
    private TextView lengthView;
    private Button saveButton;
	private TextView errorView;

    public AnswerInputWatcher(Context context, EditText editText, TextView lengthView, Button saveButton, TextView errorText) {
        this.context = context;
        this.editText = editText;
        this.lengthView = lengthView;
        this.saveButton = saveButton;
        errorView = errorText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The label is formatted from the string resource with the full length, so leading and
        // trailing spaces are counted here even though they are ignored for enabling save.
        lengthView.setText(context.getString(AppResources3.StringRes.security_questions_input_length, s.length()));
        // Whitespace-only input counts as empty, so "   " (length 3) leaves the button disabled
        // while the counter still shows 3.
        if (!TextUtils.isEmpty(s.toString().trim())) {
            saveButton.setEnabled(true);
            saveButton.setBackgroundColor(context.getResources().getColor(AppResources3.ColorRes.security_questions_button_enabled));
        } else {
            saveButton.setEnabled(false);
            saveButton.setBackgroundColor(context.getResources().getColor(AppResources3.ColorRes.security_questions_button_disabled));
        }
        // The limit is inclusive: 29 characters keeps the normal underline, and 30 switches both
        // the underline and the counter to red.
        if (s.length() >= 30) {
            editText.setBackgroundResource(AppResources3.DrawableRes.shape_security_question_edittext_underline_red);
            lengthView.setTextColor(context.getResources().getColor(AppResources3.ColorRes.security_questions_input_length_red));
        } else {
            editText.setBackgroundResource(AppResources3.DrawableRes.shape_security_question_edittext_underline);
            lengthView.setTextColor(context.getResources().getColor(AppResources3.ColorRes.security_questions_input_length_normal));
        }

		// Any edit hides a previously shown error. The null check lets callers that have no error
		// label pass null.
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
