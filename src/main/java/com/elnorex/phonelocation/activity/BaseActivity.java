/*
 * Base screen for the app's activities. onCreate sets the subclass layout, registers the screen
 * with MyApplication, finds the optional toolbar views and only then runs the subclass initView,
 * so subclasses can use the toolbar setters there. It keeps one reusable progress dialog, builds
 * generic alert dialogs, and receives friend-request notices from NoticeManager, answering
 * incoming requests through FriendInterface. onDestroy undoes the MyApplication and NoticeManager
 * registrations, and resume and pause are reported to Umeng analytics.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.bean.FriendRequestStatusEnum;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.dialog.AddTipsDialog;
import com.elnorex.phonelocation.dialog.NotInstallTipsDialog;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.util.PublicUtil;
import com.elnorex.phonelocation.util.jutil.NoticeManager;

import de.greenrobot.event.EventBus;

/**
 * The empty onClick lets subclasses pass this as a click listener and override onClick.
 * NoticeNotify lets NoticeManager deliver notices while the screen is bound.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, NoticeManager.NoticeNotify {
    private ImageView ivReturn;
    /**
     * Set to this in onCreate before initView runs, so subclasses can use it as a Context during
     * setup.
     */
    protected Activity context;
    /**
     * This screen's own progress dialog, kept until destroyProgress clears it.
     */
    private ProgressDialog loadingDialog;
    private TextView tvTitle, tvRight;
    private RelativeLayout rlTitleLayout;
    /**
     * Static, so it holds the time the class was first loaded and is shared by every subclass
     * instance.
     */
    public static long time = System.currentTimeMillis();

    protected abstract int layoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar, because its findViewById calls return null
        // otherwise and every toolbar setter would then do nothing.
        setContentView(layoutId());
        MyApplication.addActivity(this);
        context = this;
        initToolbar();
        // Runs after initToolbar so subclass setup can call showBack, setTitle and setRightText on
        // views that have already been found.
        initView();
        NoticeManager.getInstance().bindNotify(this);
    }


    /**
     * 通用的toolbar设置
     */
    private void initToolbar() {
        // Each toolbar view is optional. A layout without one of these ids leaves the field null,
        // and the null checks in the setters below turn those calls into no-ops.
        rlTitleLayout = findViewById(R.id.rlTitleLayout);
        ivReturn = findViewById(R.id.ivReturn);
        tvTitle = findViewById(R.id.toolbar_title);
        tvRight = findViewById(R.id.tvRight);
        if (tvTitle != null) {
            // The default title is the app name until a subclass calls setTitle.
            tvTitle.setText(PublicUtil.getAppName());
        }
        if (ivReturn != null) {
            // Subclasses can remove this default handler with setReturnOnClickListenerCancel and
            // attach their own.
            ivReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    onBackPressed();
                }
            });
        }
    }

    public void showBack() {
        if (ivReturn != null) {
            ivReturn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 进度加载dialog
     */
    protected void showProgress() {
        // Created once per screen and then reused.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        // The message and cancelable flag are set again on every call, even when the dialog is
        // already showing.
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        // The guard keeps repeated calls from calling show on a dialog that is already visible.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏进度加载dialog
     */
    protected void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dismisses and drops this screen's dialog.
     */
    protected void destroyProgress() {
        // 退出activity前关闭进度对话框
        hideProgress();
        // Dropping the reference means a later showProgress builds a new dialog.
        loadingDialog = null;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Activity.setTitle without calling super, so only the toolbar text changes, and
        // nothing happens when the layout has no toolbar_title.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 设置右上文本
     *
     * @param title
     */
    public void setRightText(CharSequence title) {
        if (tvRight != null) {
            tvRight.setText(title);
        }
    }

    /**
     * 取消返回按钮点击事件
     */
    public void setReturnOnClickListenerCancel() {
        if (ivReturn != null) {
            ivReturn.setOnClickListener(null);
        }
    }

    /**
     * 设置标题背景色
     *
     * @param titleColor
     */
    public void setTitleRootColor(int titleColor) {
        if (rlTitleLayout != null) {
            // The value goes to setBackgroundResource, so it must be a resource id, not a packed
            // color value.
            rlTitleLayout.setBackgroundResource(titleColor);
        }
    }

    //关闭软键盘
    public void hideKeyboard() {
        try {
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when the input method is active and a focused view has a
            // window token. getCurrentFocus is null when no view has focus, and then nothing
            // happens.
            if (imm.isActive()) {
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

        } catch (Exception e) {
            // Any failure here is only printed, so hiding the keyboard does not interrupt the
            // caller.
            e.printStackTrace();
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (tvTitle != null) {
            tvTitle.setText(titleId);
        }
    }


    @Override
    public void onClick(View v) {

    }

    protected void showAlertDialog(String title, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // Defaults to a dialog that can be cancelled.
        showAlertDialog(title, msg, okListener, cancelListener, true);
    }

    protected void showAlertDialog(String title, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(cancelable);
        // A button is added only for a non-null listener. With both listeners null and cancelable
        // false, the dialog has no button and cannot be dismissed by the user.
        if (okListener != null) {
            builder.setPositiveButton("确定", okListener);
        }
        if (cancelListener != null) {
            builder.setNegativeButton("取消", cancelListener);
        }
        builder.create().show();
    }

    @Override
    public void onNoticeArrived(JPushBean jPushBean) {
        if (jPushBean != null) {
            // Only ACCEPT and DENIED produce a dialog; any other status is ignored. On ACCEPT a
            // RequestFriendEvent is posted first, so EventBus subscribers to that event are told
            // as well.
            if (jPushBean.getRequestStatus() == FriendRequestStatusEnum.ACCEPT) {//对方接受了请求
                EventBus.getDefault().post(new RequestFriendEvent());
                new NotInstallTipsDialog(BaseActivity.this).setDesMessage(jPushBean.getOtherUserName() + "\t通过了您的好友请求！").show();
            } else if (jPushBean.getRequestStatus() == FriendRequestStatusEnum.DENIED) {//拒绝了请求
                new NotInstallTipsDialog(BaseActivity.this).setDesMessage(jPushBean.getOtherUserName() + "\t拒绝您的好友请求！").show();
            }
        }
    }

    @Override
    public void onNoticeRequest(JPushBean jPushBean) {
        if (jPushBean != null) {
            // A null notice shows nothing.
            showRequestFriendDialog(jPushBean);
        }
    }

    /**
     * 显示对方要加你为好友的请求
     *
     * @param jPushBean
     */
    private void showRequestFriendDialog(JPushBean jPushBean) {
        // The request id from the notice is sent back with accept set to true or false, depending
        // on which button is pressed.
        AddTipsDialog addTipsDialog = new AddTipsDialog(BaseActivity.this).setOkButtonText("同意").setCancelButtonText("拒绝")
                .setDesMessage(jPushBean.getUserName() + "\t请求添加您为好友").setOnClickListener(new AddTipsDialog.OnClickListener() {
                    @Override
                    public void onOk() {//同意
                        FriendInterface.processRequest(new ProcessRequestFriendDto().setRequestId(jPushBean.getId()).setAccept(true));
                    }

                    @Override
                    public void onCancel() {//拒绝
                        FriendInterface.processRequest(new ProcessRequestFriendDto().setRequestId(jPushBean.getId()).setAccept(false));
                    }
                });
        addTipsDialog.setCancelable(false);//不让取消
        addTipsDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause called in pairs for each screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Clearing this screen's dialog and unbinding here balances the registration done in
        // onCreate.
        super.onDestroy();
        destroyProgress();
        MyApplication.removeActivity(this);
        NoticeManager.getInstance().unBindNotify(this);
    }
}
