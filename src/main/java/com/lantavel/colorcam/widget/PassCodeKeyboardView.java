/*
 * Provides an on-screen keypad that builds a text string from button presses and reports every
 * change to one listener. Buttons tagged as number buttons append their label, the delete button
 * removes the last character, and clearText empties the string. Each of these passes the whole
 * current text to notifyTextChanged.
 */
package com.lantavel.colorcam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.R;

/**
 * input number
 */

public class PassCodeKeyboardView extends FrameLayout implements View.OnClickListener{

    public PassCodeKeyboardView(Context context) {
        super(context);
        initView();
    }

    public PassCodeKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PassCodeKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.lj, this);
        bindButtons(view);
    }

    private void bindButtons(View view) {
        // All eleven buttons share this view as their click listener; onClick tells them apart by
        // tag and id.
        view.findViewById(R.id.b6d).setOnClickListener(this);
        view.findViewById(R.id.b6e).setOnClickListener(this);
        view.findViewById(R.id.b6f).setOnClickListener(this);
        view.findViewById(R.id.b6g).setOnClickListener(this);
        view.findViewById(R.id.b6h).setOnClickListener(this);
        view.findViewById(R.id.b6i).setOnClickListener(this);
        view.findViewById(R.id.b6j).setOnClickListener(this);
        view.findViewById(R.id.b6k).setOnClickListener(this);
        view.findViewById(R.id.b6l).setOnClickListener(this);
        view.findViewById(R.id.b6m).setOnClickListener(this);
        view.findViewById(R.id.b6n).setOnClickListener(this);
    }

    private String text = "";

    @Override
    public void onClick(View v) {
        // The tag check comes first, so any button tagged as a number appends its label, even one
        // with the delete id. Such a button must be a TextView, because its text is read through a
        // cast.
        if (v.getTag() != null && "number_button".equals(v.getTag())) {
            // number button
            text += ((TextView)v).getText();
            notifyTextChanged();
        } else if (v.getId() == R.id.b6n) {
            // delete
            int length = text.length();
            // Deleting from an empty string does nothing and sends no notification.
            if (length > 0) {
                text = text.substring(0, length - 1);
                notifyTextChanged();
            }
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Only one listener is held. Setting another replaces it, and null stops notifications.
     */
    TextChangeListener listener;

    public void setOnTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies the listener even when the text was already empty.
     */
    public final void clearText() {
        text = "";
        notifyTextChanged();
    }

    private void notifyTextChanged() {
        if (listener != null) {
            listener.onTextChanged(text);
        }
    }

    public interface TextChangeListener {
        void onTextChanged(String text);
    }
}
