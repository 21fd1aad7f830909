package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.util.PublicUtil;

/**
 * The user agreement and privacy page (the page ProtocolDialog shows), with the app and company
 * names handed to its script as DuanZiObject.
 */
public class ProtocolActivity extends BaseActivity {
    static final String PROTOCOL_URL = "https://api.appvendor.example/xlystatic/dingwei_protocol.html";

    @Override
    protected int layoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    protected void initView() {
        showBack();
        setTitle("用户协议与隐私政策");
        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webView.addJavascriptInterface(new JsInterface(this, PublicUtil.getAppName(), PublicUtil.metadata("COMPANY_NAME")), "DuanZiObject");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl(PROTOCOL_URL);
    }

    /**
     * What the protocol page's script reads: the app name and the company name.
     */
    public static class JsInterface {
        private final String appName;
        private final String companyName;

        public JsInterface(Context context, String appName, String companyName) {
            this.appName = appName;
            this.companyName = companyName;
        }

        @JavascriptInterface
        public String getAppName() {
            return appName;
        }

        @JavascriptInterface
        public String getCompanyName() {
            return companyName;
        }
    }
}
