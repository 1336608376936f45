/*
 * A search box built as a compound view: it inflates its own layout, looks up the text field,
 * delete icon, divider and search button, and wires one text watcher, one editor-action listener
 * and one shared click listener to them. The delete icon and divider are shown only while the
 * field holds text. A search starts either from the keyboard's search action or a tap on the
 * search image, and both paths pass the field's current text to the listener set through
 * setSearchButtonClickListener. Whenever the window regains focus, the icon visibility is synced
 * again and the soft keyboard is requested.
 */
package com.tormerio.keyboardutils.view;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.AppResources;
import com.priledor.style.picscollage.DisplayUtils;
import com.priledor.style.picscollage.DrawableUtils;

public class SearchEditTextView extends LinearLayout {

    private EditText searchEditText;
    private ImageView deleteIcon;
    private View divider;
    private ImageView searchButtonImage;

    /**
     * Optional callback; while it is null, search actions only move focus to the field.
     */
    private OnSearchListener searchButtonListener;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The icon and divider toggle together, so typing "a" shows both and deleting back to
            // "" hides both.
            if (TextUtils.isEmpty(s)) {
                deleteIcon.setVisibility(GONE);
                divider.setVisibility(GONE);
            } else {
                deleteIcon.setVisibility(VISIBLE);
                divider.setVisibility(VISIBLE);
            }
            invalidate();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchEditText.requestFocus();
                if (searchButtonListener != null) {
                    searchButtonListener.onSearch(searchEditText.getText().toString());
                }
            }
            // Returns true for every action id, so the editor treats any IME action as handled,
            // not only search.
            return true;
        }
    };

    private final OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both views, told apart by reference identity.
            if (v == searchButtonImage) {
                searchEditText.requestFocus();
                if (searchButtonListener != null) {
                    searchButtonListener.onSearch(searchEditText.getText().toString());
                }
            } else if (v == deleteIcon) {
                // With an empty field the tap clears focus from this layout; otherwise setText("")
                // fires the text watcher, which hides the icon and divider, and focus stays on the
                // field.
                if (TextUtils.isEmpty(searchEditText.getText())) {
                    SearchEditTextView.this.clearFocus();
                } else {
                    searchEditText.setText("");
                    searchEditText.requestFocus();
                }
            }
        }
    };


    public SearchEditTextView(Context context) {
        this(context, null);
    }

    public SearchEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchEditTextView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attaching to this view puts the layout's children under it, and every findViewById call
        // below depends on that.
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.search_edit_view, this, true);

        View rootView = findViewById(AppResources.ViewIds.search_edit_text_root_view);
        int searchViewBGColor = ContextCompat.getColor(getContext(), AppResources.ColorRes.search_bg);
        // Default background is a ripple drawable using the search_bg color for both colors with a
        // 2 dp radius; the XML background color below can replace it.
        rootView.setBackgroundDrawable(DrawableUtils.createRippleDrawable(searchViewBGColor, searchViewBGColor, DisplayUtils.dpToPx(2)));

        searchEditText = (EditText) findViewById(AppResources.ViewIds.search_edit_text);
        deleteIcon = (ImageView) findViewById(AppResources.ViewIds.search_delete_icon);
        divider = findViewById(AppResources.ViewIds.search_divider_view);
        searchButtonImage = (ImageView) findViewById(AppResources.ViewIds.search_button_image);

        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnEditorActionListener(editorActionListener);
        deleteIcon.setOnClickListener(clickListener);
        searchButtonImage.setOnClickListener(clickListener);

        // attrs is null when the view is built from code, and then the layout's own icons and the
        // default background stay.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.SearchEditTextView, 0, 0);
            try {
                // Each override applies only when its attribute is set, so a missing attribute
                // leaves the icon from the inflated layout in place.
                if (a.hasValue(AppResources.StyleableIds.SearchEditTextView_ic_delete)) {
                    int iconResId = a.getResourceId(AppResources.StyleableIds.SearchEditTextView_ic_delete,
                            AppResources.DrawableRes.ic_close_button_circle);
                    deleteIcon.setImageResource(iconResId);
                }
                if (a.hasValue(AppResources.StyleableIds.SearchEditTextView_ic_search)) {
                    int iconResId = a.getResourceId(AppResources.StyleableIds.SearchEditTextView_ic_search,
                            AppResources.DrawableRes.ic_locker_search);
                    searchButtonImage.setImageResource(iconResId);
                }

                if (a.hasValue(AppResources.StyleableIds.SearchEditTextView_search_background_color)) {
                    int bgColor = a.getColor(AppResources.StyleableIds.SearchEditTextView_search_background_color, Color.GRAY);
                    rootView.setBackgroundDrawable(DrawableUtils.createRippleDrawable(bgColor, bgColor, DisplayUtils.dpToPx(2)));
                }

            } finally {
                // Recycling in finally releases the typed array even if reading an attribute
                // throws.
                a.recycle();
            }
        }

    }

    /**
     * Replaces any earlier listener; null is allowed because both call sites check for it.
     */
    public void setSearchButtonClickListener(OnSearchListener listener) {
        searchButtonListener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs each time the window gains focus, not only the first time.
        if (hasWindowFocus && searchEditText != null) {
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Posting defers the work to a later pass of the UI thread's message queue, after
                // the current focus change has been dispatched.
                post(new Runnable() {
                    @Override
                    public void run() {
                        CharSequence s = searchEditText.getText();
                        if (TextUtils.isEmpty(s)) {
                            deleteIcon.setVisibility(GONE);
                            divider.setVisibility(GONE);
                        } else {
                            deleteIcon.setVisibility(VISIBLE);
                            divider.setVisibility(VISIBLE);
                        }
                        invalidate();
                        // SHOW_IMPLICIT makes this a non-forced request, so the system may decline
                        // to show the keyboard.
                        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        }
    }

    /**
     * Receives the field's full text, converted to a String at the moment the search is triggered.
     */
    public interface OnSearchListener {
        void onSearch(String text);
    }
}
