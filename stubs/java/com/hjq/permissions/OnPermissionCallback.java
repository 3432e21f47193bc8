// Stand-in for XXPermissions' result callback (com.hjq.permissions), not served: the permissions
// granted, with whether all were, and those denied, with whether for good.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
