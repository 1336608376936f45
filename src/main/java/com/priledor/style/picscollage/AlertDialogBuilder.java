package com.priledor.style.picscollage;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * The app's alert dialogs: title, message or custom view, and the two buttons, over the support
 * library's AlertDialog. A negative listener also hears the user backing out of the dialog.
 */
public final class AlertDialogBuilder {

    private final AlertDialog.Builder builder;

    private AlertDialogBuilder(Context context, int themeResId) {
        this.builder = themeResId == 0 ? new AlertDialog.Builder(context) : new AlertDialog.Builder(context, themeResId);
    }

    public static AlertDialogBuilder with(Context context) {
        return new AlertDialogBuilder(context, 0);
    }

    public static AlertDialogBuilder from(Context context) {
        return new AlertDialogBuilder(context, 0);
    }

    public static AlertDialogBuilder newBuilder(Context context) {
        return new AlertDialogBuilder(context, 0);
    }

    public static AlertDialogBuilder create(Context context) {
        return new AlertDialogBuilder(context, 0);
    }

    public static AlertDialogBuilder create(Context context, int themeResId) {
        return new AlertDialogBuilder(context, themeResId);
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public AlertDialogBuilder setMessage(int messageId) {
        builder.setMessage(messageId);
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialogBuilder setView(View view) {
        builder.setView(view);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** Called with BUTTON_NEGATIVE when the user backs out of the dialog (back key, touch outside). */
    public AlertDialogBuilder setNegativeListener(final DialogInterface.OnClickListener listener) {
        builder.setOnCancelListener(dialog -> listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
        return this;
    }

    /** A dialog the user may back out of. */
    public AlertDialogBuilder setDefaults() {
        builder.setCancelable(true);
        return this;
    }

    public AlertDialog build() {
        return builder.create();
    }

    public AlertDialog create() {
        return builder.create();
    }

    public AlertDialog show() {
        return builder.show();
    }
}
