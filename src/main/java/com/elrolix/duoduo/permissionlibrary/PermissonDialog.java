/*
 * Builds and shows a titled message dialog with one positive button, and returns it so the caller
 * can dismiss it.
 */
package com.elrolix.duoduo.permissionlibrary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

/**
 * The prompt shown after a permission was denied for good; its positive button tells the listener.
 */
public class PermissonDialog {

    public static AlertDialog showPermissonDialog(FragmentActivity activity, String msg, final OnPermissonCancelListener listener) {
        // Not cancelable, so back presses and outside taps leave it open; the positive button is
        // the only way out.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listener is called on every click, so it must not be null.
                        listener.onPositive();
                    }
                }).create();
        dialog.show();
        return dialog;
    }

    public interface OnPermissonCancelListener {
        void onPositive();
    }
}
