/*
 * Requests Android runtime permissions through RxPermissions and reports the outcome to an
 * OnGrantedListener. Below Android M, or with a null list, it reports success at once. When every
 * permission is already held it reports success without prompting. Otherwise each permission result
 * reaches the subscriber, which counts grants down in shared static state. On a permanent denial
 * it raises a prompt dialog that blocks further requests until the dialog's positive button clears
 * the flag.
 */
package com.elrolix.duoduo.permissionlibrary;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 应用权限帮助类
 */

public class PermissionHelp {

    private static AlertDialog alertDialog;
    /**
     * Set when a permanent denial opens the prompt dialog and cleared only by its positive button;
     * while it is set, new requests that still lack a permission return without prompting.
     */
    private static boolean isPermissonDialogShowing = false;
    private static boolean isHasDenied = false;
    /**
     * Counts the permissions still to be granted in the current request; it is reset to the list
     * length before each request and decremented once per granted result.
     */
    private static int grantCount = -1;

    /**
     * 动态申请权限
     *
     * @param context
     * @param onGrantedListener
     * @param permissions       权限列表
     */
    public static void requestPermissons(final FragmentActivity context, final OnGrantedListener onGrantedListener, String... permissions) {
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (onGrantedListener != null)
                onGrantedListener.onComplete(true);
            return;
        }
        boolean isAllPermissonGranted = true;
        for (String permisson : permissions) {
            int result = context.checkSelfPermission(permisson);
            if (PackageManager.PERMISSION_GRANTED != result) {
                isAllPermissonGranted = false;
                break;
            }
        }
        if (isAllPermissonGranted) {
            if (onGrantedListener != null)
                onGrantedListener.onComplete(true);
            return;
        }
        if (isPermissonDialogShowing)
            return;
        isHasDenied = false;
        grantCount = permissions.length;
        RxPermissions rxPermissions = new RxPermissions(context);
        rxPermissions.requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            --grantCount;
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            isHasDenied = true;
                        } else {
                            isPermissonDialogShowing = true;
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            alertDialog = PermissonDialog.showPermissonDialog(context, "请授予定位权限、手机存储权限、读取应用列表权限，否则软件无法正常使用！", new PermissonDialog.OnPermissonCancelListener() {
                                @Override
                                public void onPositive() {
                                    isPermissonDialogShowing = false;
                                }
                            });
                        }
                        // Called once per permission result, so the listener may fire several
                        // times: with three permissions all granted it gets false, false, then
                        // true as grantCount goes 3, 2, 1, 0.
                        if (onGrantedListener != null)
                            onGrantedListener.onComplete(grantCount == 0);
                    }

                });
    }

    public interface OnGrantedListener {
        void onComplete(boolean isGranted);
    }

}
