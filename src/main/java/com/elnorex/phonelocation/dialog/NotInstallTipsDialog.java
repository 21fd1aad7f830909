/*
 * A dialog with one message and an OK button that dismisses it. The constructor inflates the
 * layout with the app's dialog theme, and setDesMessage replaces the default text and returns the
 * dialog so that show() can be chained after it.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.elnorex.phonelocation.R;

/**
 * 一条消息加一个确定按钮；默认提示对方号码还未安装本app。
 */
public class NotInstallTipsDialog extends Dialog {
    private TextView tvDes;

    public NotInstallTipsDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        setContentView(R.layout.dialog_not_install_tips);
        tvDes = findViewById(R.id.tvDes);
        findViewById(R.id.btOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public NotInstallTipsDialog setDesMessage(String message) {
        tvDes.setText(message);
        return this;
    }
}
