// Stands in for the AndPermission library (package com.yanzhenjie.permission): a small working
// replacement on the platform permission calls, with only the members the app calls.
package com.yanzhenjie.permission;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Result of a request started with {@link AndPermission#with}.
 */
public interface PermissionListener {

    void onSucceed(int requestCode, @NonNull List<String> grantPermissions);

    void onFailed(int requestCode, @NonNull List<String> deniedPermissions);
}
