/*
 * Asks for a phone number to locate, offers previously entered numbers as tappable chips, and
 * opens AddressActivity for a valid number. init inflates the layout and sizes the window to 280dp
 * wide. It then reads the history string that ObjectWriter stores under PHONE_LIST_FILE_NAME and
 * builds one TextView per stored number. Both the OK button and a chip tap go through
 * clickLocation, which validates the number, appends it to the history if it is new, dismisses the
 * dialog and starts the activity.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.AddressActivity;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.DensityUtil;
import com.elnorex.phonelocation.util.ObjectWriter;
import com.elnorex.phonelocation.util.T;

import java.util.Arrays;

public class LocationDialog extends Dialog implements View.OnClickListener{
    /**
     * This is the key under which ObjectWriter keeps the "-"-joined history string.
     */
    public static final String PHONE_LIST_FILE_NAME = "phoneListFileName";
    private Context context;
    private LinearLayout llPhoneContainer;
    private AppCompatEditText editText;
    public LocationDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        init();
    }

    public LocationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        init();
    }

    protected LocationDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_location);
        editText = findViewById(R.id.etPhone);
        llPhoneContainer = findViewById(R.id.llPhoneContainer);
        // Back presses and outside taps do not close the dialog; only bt_cancel closes it without
        // a choice.
        setCancelable(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            params = window.getAttributes();
        }
        // params stays null when there is no window, so window is non-null inside this branch.
        if (params != null) {
            params.width = DensityUtil.dp2px(280);
            params.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        // Previously used numbers are stored as one string joined with "-"
        String phoneListString = (String) ObjectWriter.read(context,PHONE_LIST_FILE_NAME);
        if(!TextUtils.isEmpty(phoneListString)) {
            PhoneItemClick click = new PhoneItemClick();
            // For example, a stored "A-B" splits into two chips. Empty pieces, produced by a
            // leading, trailing or doubled dash, are skipped by the check below.
            String[] split = phoneListString.split("-");
            // One LayoutParams object and one click listener are shared by every chip.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.setMargins(4,4,4, 4);
            for (String aSplit : split) {
                if(!TextUtils.isEmpty(aSplit)) {
                    TextView textView = new TextView(context);
                    textView.setText(aSplit);
                    // The tag carries the number so PhoneItemClick can pass it on without reading
                    // the view's text.
                    textView.setTag(aSplit);
                    textView.setOnClickListener(click);
                    textView.setPadding(6,2,6,2);
                    textView.setLayoutParams(itemParams);
                    textView.setBackgroundResource(R.drawable.setting_login_selector);
                    llPhoneContainer.addView(textView);
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                dismiss();
                break;
            case R.id.bt_ok:
                // The input is trimmed so that surrounding spaces are neither validated nor
                // stored.
                String phoneNumber = editText.getText().toString().trim();
                clickLocation(phoneNumber);
                break;
        }
    }

    private void clickLocation(String phoneNumber) {
        // Invalid numbers show a toast and keep the dialog open; a valid number joins the stored
        // list (once), dismisses the dialog and opens its place on the map.
        if(!AppValidationMgr.isPhone(phoneNumber)) {
            T.show(context,"请输入正确的手机号码",Toast.LENGTH_SHORT);
            return;
        }
        String phoneListString = (String) ObjectWriter.read(context, PHONE_LIST_FILE_NAME);
        // Matches the exact string against the split pieces, so a number is stored only once. For
        // example, history "A-B" stays "A-B" when A is entered and becomes "A-B-C" when C is
        // entered.
        if (TextUtils.isEmpty(phoneListString) || !Arrays.asList(phoneListString.split("-")).contains(phoneNumber)) {
            ObjectWriter.write(context, PHONE_LIST_FILE_NAME, TextUtils.isEmpty(phoneListString) ? phoneNumber : phoneListString + "-" + phoneNumber);
        }
        // The dialog is dismissed before the activity is started.
        dismiss();
        AddressActivity.startIntent(context, false, phoneNumber);
    }

    /**
     * Returns true when ObjectWriter holds any value under the given number used as a key.
     */
    private boolean checkUserNameExist(String phoneNum) {
        if(ObjectWriter.read(context, phoneNum)==null) {
            return false;
        }
        return true;
    }
    /**
     * Chip taps also go through clickLocation, so stored numbers are validated again and the
     * dialog closes just as it does for typed input.
     */
    public class PhoneItemClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickLocation((String) v.getTag());
        }
    }
}
