/*
 * Shows the app's protocol web page in a full-height dialog, 280dp wide and centred, titled with
 * the app name. The two-argument constructor with true also shows a consent checkbox and an OK
 * button. The button is enabled only while the box is checked, after the first toggle. Pressing it
 * calls the listener's onOk and dismisses the dialog. Without the checkbox, the OK button and the
 * consent row are hidden.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.util.DensityUtil;
import com.elnorex.phonelocation.util.PublicUtil;

public class ProtocolDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private AppCompatCheckBox checkBox;
    private OnClickListener listener;
    /**
     * init reads this flag, so it must hold its final value before init runs.
     */
    private boolean isCheckBoxShow = false;

    public ProtocolDialog setListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ProtocolDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        init();
    }

    public ProtocolDialog(@NonNull Context context,boolean isCheckBoxShow) {
        super(context, R.style.myDialogTheme);
        // This is assigned before init because init uses it to show or hide the OK button and the
        // consent row.
        this.isCheckBoxShow = isCheckBoxShow;
        this.context = context;
        init();
    }
    private void init() {
        setContentView(R.layout.dialog_protocol);
        Window window = getWindow();
        WindowManager.LayoutParams params = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            params = window.getAttributes();
        }
        if (params != null) {
            params.width = DensityUtil.dp2px(280);
            params.height =  ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        Button btOk = findViewById(R.id.bt_ok);
        TextView titleText = findViewById(R.id.toolbar_title);
        // The shared toolbar's return arrow is hidden in this dialog.
        findViewById(R.id.ivReturn).setVisibility(View.GONE);
        titleText.setText(PublicUtil.getAppName());
        btOk.setOnClickListener(this);
        btOk.setVisibility(isCheckBoxShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.llProtocolCheck).setVisibility(isCheckBoxShow ? View.VISIBLE : View.GONE);
        checkBox = findViewById(R.id.cbProtocol);
        // The listener reacts only to changes, so before any toggle the button keeps whatever
        // enabled state the layout gives it.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btOk.setEnabled(isChecked);
            }
        });
        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings =webView.getSettings();
        // Exposes a ProtocolActivity.JsInterface built with the app name and the COMPANY_NAME
        // metadata to the page's scripts under the name DuanZiObject. It is added before loadUrl
        // so the loaded page can see it.
        webView.addJavascriptInterface(new ProtocolActivity.JsInterface(context,PublicUtil.getAppName(), PublicUtil.metadata("COMPANY_NAME")), "DuanZiObject");
        // These settings fit the page into a single column at the dialog's width and enable the
        // storage and scripting the page relies on.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl("https://api.appvendor.example/xlystatic/dingwei_protocol.html");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                // The listener is optional, and the dialog is dismissed either way.
                if(listener !=null) listener.onOk();
                dismiss();
            break;
        }
    }

    /**
     * These are the callbacks a caller supplies through setListener.
     */
    public interface OnClickListener {
        void onCancel();
        void onOk();
    }
}
