/*
 * Passes permission results from the permission library straight to the caller's callback: granted
 * lists go to onGranted and denied lists to onDenied, with the all and never flags unchanged.
 */
package com.pellato;

import android.app.Activity;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 *    desc   : 权限拦截器
 */
public final class PermissionInterceptor implements IPermissionInterceptor {

    @Override
    public void grantedPermissions(Activity activity, List<String> allPermissions, List<String> grantedPermissions, boolean all, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onGranted(grantedPermissions, all);
        }
    }

    @Override
    public void deniedPermissions(Activity activity, List<String> allPermissions, List<String> deniedPermissions, boolean never, OnPermissionCallback callback) {
        // A null callback drops the result without error.
        if (callback != null) {
            callback.onDenied(deniedPermissions, never);
        }
    }
}
