// Stands in for the AndPermission library (package com.yanzhenjie.permission): a small working
// replacement on the platform permission calls, with only the members the app calls.
package com.yanzhenjie.permission;

/**
 * Called instead of requesting at once when the user has refused before and the platform advises
 * explaining why the permissions are needed.
 */
public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
