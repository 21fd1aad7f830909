/*
 * A bottom-sheet dialog with two phone-number fields, one for a friend query and one for a phone
 * query, plus a cancel button. init docks the window at the bottom at full screen width with a
 * slide animation style and wires the three buttons. Each query button checks only that its own
 * field is non-empty, then hands the raw text to QueryListener. A query does not close the dialog;
 * it closes through cancel, an outside tap, or the listener.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elnorex.phonelocation.R;

public class QueryPhoneDialog extends Dialog implements View.OnClickListener{
    private QueryListener queryListener;
    private Context context;
    private AppCompatEditText etFriend;
    private AppCompatEditText etPhone;
    /**
     * This must be called before a query button is tapped, because onClick calls the listener
     * directly. Returns this for chaining.
     */
    public QueryPhoneDialog setListener(QueryListener listener) {
        this.queryListener = listener;
        return this;
    }

    public QueryPhoneDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
        init();

    }
    private void init() {
        // Tapping outside the sheet dismisses it.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_query_friend);
        Window window = getWindow();
        WindowManager.LayoutParams params = null;
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            params = window.getAttributes();
        }
        if (params != null) {
            // The width is the display width in pixels, so the sheet spans the screen from edge to
            // edge.
            params.width = context.getResources().getDisplayMetrics().widthPixels;
            params.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        this.etFriend = findViewById(R.id.etFriend);
        this.etPhone = findViewById(R.id.etPhone);
        findViewById(R.id.tvFriendQuery).setOnClickListener(this);
        findViewById(R.id.tvPhoneQuery).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFriendQuery:
                // The text is not trimmed, so an entry of only spaces passes the emptiness check
                // and reaches the listener unchanged.
                String friendPhone = etFriend.getText().toString();
                if(TextUtils.isEmpty(friendPhone)){
                    // The error is shown on the field itself, and the early return skips the
                    // listener.
                    etFriend.setError("请输入手机号码");
                    return;
                }
                queryListener.onFriendQuery(friendPhone);
                break;
            case R.id.tvPhoneQuery:
                String phone = etPhone.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    etPhone.setError("请输入手机号码");
                    return;
                }
                // The listener gets the phone field's text, independent of the friend field.
                queryListener.onPhoneQuery(phone);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public interface QueryListener {
        void onFriendQuery(String friendPhone);
        void onPhoneQuery(String phone);

    }


}
