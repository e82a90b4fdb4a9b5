// Stand-in for material-dialogs 0.9.x (served only for the old support library, which cannot
// load beside AndroidX): the builder calls the app makes, on top of AppCompat's AlertDialog.
package com.afollestad.materialdialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Built on AppCompat's AlertDialog, so the message and buttons use its layout, unlike
 * material-dialogs, whose MaterialDialog extends its own Dialog subclass with its own views.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        setMessage(builder.content);
        setCancelable(builder.cancelable);
        addButton(BUTTON_POSITIVE, builder.positiveText, builder.onPositive, DialogAction.POSITIVE);
        addButton(BUTTON_NEUTRAL, builder.neutralText, builder.onNeutral, DialogAction.NEUTRAL);
        addButton(BUTTON_NEGATIVE, builder.negativeText, builder.onNegative, DialogAction.NEGATIVE);
    }

    private void addButton(int which, CharSequence text, SingleButtonCallback callback, DialogAction action) {
        if (text == null) return;
        setButton(which, text, (d, w) -> {
            if (callback != null) callback.onClick(this, action);
        });
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence content, positiveText, neutralText, negativeText;
        protected SingleButtonCallback onPositive, onNeutral, onNegative;
        protected boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(int res) {
            content = context.getText(res);
            return this;
        }

        public Builder positiveText(int res) {
            return positiveText(context.getText(res));
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder neutralText(int res) {
            return neutralText(context.getText(res));
        }

        public Builder neutralText(CharSequence text) {
            neutralText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
