// Stand-in for XXPermissions' interceptor (com.hjq.permissions), not served: it gets a permission
// request's outcome before the caller's callback does.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface IPermissionInterceptor {
    void grantedPermissions(Activity activity, List<String> allPermissions, List<String> grantedPermissions,
            boolean all, OnPermissionCallback callback);

    void deniedPermissions(Activity activity, List<String> allPermissions, List<String> deniedPermissions,
            boolean never, OnPermissionCallback callback);
}
