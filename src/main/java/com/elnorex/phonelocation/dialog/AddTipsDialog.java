/*
 * Two-button dialog built from its layout in the constructor, so the chained text setters work
 * before show. A tap on either button closes the dialog first and then calls onOk or onCancel on
 * the listener, if one is set.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnorex.phonelocation.R;

/**
 * 两个按钮的提示框：默认询问是否添加该号码为好友；文字可换（如 同意/拒绝）。点击任一按钮后关闭。
 */
public class AddTipsDialog extends Dialog implements View.OnClickListener {
    private TextView tvDes;
    private Button btOk, btCancel;
    private OnClickListener listener;

    public AddTipsDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        setContentView(R.layout.dialog_add_tips);
        tvDes = findViewById(R.id.tvDes);
        btOk = findViewById(R.id.btOk);
        btCancel = findViewById(R.id.btCancel);
        btOk.setOnClickListener(this);
        btCancel.setOnClickListener(this);
    }

    public AddTipsDialog setOkButtonText(String text) {
        btOk.setText(text);
        return this;
    }

    public AddTipsDialog setCancelButtonText(String text) {
        btCancel.setText(text);
        return this;
    }

    public AddTipsDialog setDesMessage(String message) {
        tvDes.setText(message);
        return this;
    }

    public AddTipsDialog setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Dismissing before the callback lets the listener open another dialog at once; a click on any
     * view other than btOk counts as cancel.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        // With no listener, a tap only closes the dialog.
        if (listener != null) {
            if (v.getId() == R.id.btOk) {
                listener.onOk();
            } else {
                listener.onCancel();
            }
        }
    }

    public interface OnClickListener {
        void onOk();

        void onCancel();
    }
}
