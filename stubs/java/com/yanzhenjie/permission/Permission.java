// Stands in for the AndPermission library (package com.yanzhenjie.permission): a small working
// replacement on the platform permission calls, with only the members the app calls.
package com.yanzhenjie.permission;

import android.Manifest;

/**
 * Permission groups, each the platform permissions it stands for.
 */
public final class Permission {

    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    private Permission() {
    }
}
