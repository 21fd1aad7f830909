/*
 * Shared base for the app's fragments. onAttach stores the context that every helper here uses, so
 * none of them works before the fragment is attached. A single ProgressDialog is created lazily
 * and reused by showProgress and hideProgress. showFriendQueryAnswer turns an
 * ApiQueryIsFriendResponse into one of four outcomes; on success, showAddDialog opens the add
 * screen only if the user confirms.
 */
package com.elnorex.phonelocation.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.dialog.AddTipsDialog;
import com.elnorex.phonelocation.dialog.NotInstallTipsDialog;
import com.elnorex.phonelocation.net.net.ApiQueryIsFriendResponse;

/**
 * Base of the app's fragments: the context (set once attached), a progress dialog, the answer to
 * a friend query and an empty click handler that subclasses extend.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    protected Context context;
    /**
     * Created on the first showProgress call and then kept; its cancelability is set again on each
     * call.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    protected void showProgress() {
        showProgress(true);
    }

    protected void showProgress(boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中...");
        }
        progressDialog.setCancelable(cancelable);
        // The isShowing check lets showProgress be called repeatedly without showing the dialog
        // again while it is already up.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        // Does nothing before the first showProgress, because the dialog is only created there.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The answer to the friend query for phoneNumber: the add offer, the not-installed tip (101),
     * the friend's position (102) or the server's message.
     */
    protected void showFriendQueryAnswer(ApiQueryIsFriendResponse event, final String phoneNumber) {
        if (event.success()) {
            showAddDialog(phoneNumber);
        } else if (event.getCode() == 101) {
            //app未安装
            new NotInstallTipsDialog(context).show();
        } else if (event.getCode() == 102) {
            LocationActivity.startIntent(context, phoneNumber);
        } else {
            // Any code other than 0, 101 and 102 shows the answer's own message as a long toast.
            Toast.makeText(context, event.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void showAddDialog(final String phoneNumber) {
        new AddTipsDialog(context)
                .setOnClickListener(new AddTipsDialog.OnClickListener() {
                    @Override
                    public void onOk() {
                        // Only the confirm button opens AddFriendActivity with the queried number;
                        // cancel just closes the dialog.
                        AddFriendActivity.startIntent(context, phoneNumber);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();

    }

    /**
     * Empty so that subclasses can call super.onClick and add their own view ids, as HomeFragment
     * does.
     */
    @Override
    public void onClick(View v) {

    }
}
