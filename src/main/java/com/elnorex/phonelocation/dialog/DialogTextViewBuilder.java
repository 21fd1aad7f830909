/*
 * Wraps an AlertDialog builder: title, message and first button are fixed at construction, an
 * optional second button and a listener are chained, and build creates and shows the dialog in one
 * call. The first button maps to the positive button and calls oneClick; the second, if set, maps
 * to the negative button and calls twoClick.
 */
package com.elnorex.phonelocation.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A text dialog with a title, a message and one or two buttons.
 */
public class DialogTextViewBuilder {

    public interface DialogOnClickListener {
        void oneClick();

        void twoClick();
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final String message;
        private final String firstButton;
        private String secondButton;
        private DialogOnClickListener listener;

        public Builder(Context context, String title, String message, String firstButton) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.firstButton = firstButton;
        }

        public Builder twoButton(String secondButton) {
            this.secondButton = secondButton;
            return this;
        }

        public Builder listener(DialogOnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Creates the dialog and shows it.
         */
        public void build(boolean cancelable) {
            // With cancelable false, Back and outside taps do not close the dialog; each button
            // tap still dismisses it, as AlertDialog buttons do.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(firstButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener field is read at click time, so with a null listener
                            // the button only closes the dialog.
                            if (listener != null) listener.oneClick();
                        }
                    });
            // Without a twoButton call the dialog has only the first button.
            if (secondButton != null) {
                builder.setNegativeButton(secondButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.twoClick();
                    }
                });
            }
            builder.create().show();
        }
    }
}
