/*
 * Log-in screen that puts the protocol dialog before first use. After that it either logs in at
 * once with the phone number and password cached by the last successful log-in, or waits for the
 * button. Each log-in call runs on a new thread and its reply is applied on the main thread.
 * There, success caches the log-in data and the credentials, opens MainActivity and closes this
 * screen.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;

import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.dialog.ProtocolDialog;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.LoginDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.T;

/**
 * The launcher: log-in by phone number and password (the server opens an account on a number's
 * first log-in). Until the user has agreed to the protocol, the protocol dialog comes first; with
 * stored credentials the log-in runs by itself.
 */
public class LoginActivity extends BaseActivity {
    private AppCompatEditText etPhone;
    private AppCompatEditText etPassword;

    @Override
    protected int layoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        findViewById(R.id.btLogin).setOnClickListener(this);
        // The flag under is_read_protocol is written only from the dialog's OK; until then every
        // start shows the dialog again and no automatic log-in runs.
        if (SharePreferenceUtils.getBoolean("is_read_protocol", false)) {
            autoLogin();
        } else {
            ProtocolDialog dialog = new ProtocolDialog(this, true).setListener(new ProtocolDialog.OnClickListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onOk() {
                    SharePreferenceUtils.put("is_read_protocol", true);
                    autoLogin();
                }
            });
            // Back and outside taps cannot close the dialog, so the user must answer it.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void autoLogin() {
        LoginDto stored = CacheUtils.getUserPassword();
        // Both stored values must be non-empty; otherwise nothing happens and the user types them.
        // The fields are filled so the values stay visible and editable if the log-in fails.
        if (!TextUtils.isEmpty(stored.getUserName()) && !TextUtils.isEmpty(stored.getPassword())) {
            etPhone.setText(stored.getUserName());
            etPassword.setText(stored.getPassword());
            login(stored.getUserName(), stored.getPassword());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btLogin:
                // The phone is trimmed before validation but the password is sent as typed, so a
                // password of only spaces passes the empty check.
                String phone = etPhone.getText().toString().trim();
                String password = etPassword.getText().toString();
                if (!AppValidationMgr.isPhone(phone)) {
                    T.showShort(this, getString(R.string.username_only_input_phone_number));
                } else if (TextUtils.isEmpty(password)) {
                    T.showShort(this, "请输入密码");
                } else {
                    login(phone, password);
                }
                break;
        }
    }

    /**
     * Logs in off the main thread; the answer is handled on the main thread.
     */
    private void login(String phone, String password) {
        // The progress shown here is hidden in the main-thread callback on both success and
        // failure.
        hideKeyboard();
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataResponse<LoginVO> response = HttpUtils.getInstance().getService(CommonApiService.class)
                        .login(new LoginDto().setUserName(phone).setPassword(password));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (response.success()) {
                            CacheUtils.setLoginData(response.getData());
                            // Caching the credentials here lets the next start log in by itself
                            // through autoLogin; finish closes this screen so Back from
                            // MainActivity does not return here.
                            CacheUtils.setUserNamePassword(phone, password);
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            finish();
                        } else {
                            T.showShort(LoginActivity.this, response.getMessage());
                        }
                    }
                });
            }
        }).start();
    }
}
