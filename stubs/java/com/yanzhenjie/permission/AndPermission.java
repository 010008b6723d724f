// Stands in for the AndPermission library (package com.yanzhenjie.permission): a small working
// replacement on the platform permission calls, with only the members the app calls.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entry point: checks, requests and explains runtime permissions. The platform delivers request
 * results to the Activity, so a request reports back at once from a fresh check.
 */
public final class AndPermission {

    /** Remembers which permissions were requested, since the platform cannot tell. */
    private static final String PREFS = "and_permission_requested";

    private AndPermission() {
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    /** True when every permission is granted. */
    public static boolean hasPermission(Context context, List<String> permissions) {
        return denied(context, permissions).isEmpty();
    }

    /**
     * True when some permission was requested before, is still denied, and the platform no longer
     * offers a rationale for it (the user chose not to be asked again). Only an Activity can tell.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
        if (!(context instanceof Activity)) return false;
        Activity activity = (Activity) context;
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String permission : denied(context, permissions)) {
            if (prefs.getBoolean(permission, false)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, requestCode);
    }

    static List<String> denied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * A request being built; {@link #start()} runs it.
     */
    public static class Request {
        private final Context context;
        private int requestCode;
        private String[] permissions = new String[0];
        private RationaleListener rationaleListener;
        private PermissionListener callback;

        Request(Context context) {
            this.context = context;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request rationale(RationaleListener listener) {
            this.rationaleListener = listener;
            return this;
        }

        public Request callback(PermissionListener callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Reports success at once if all are granted. Otherwise shows the rationale when the
         * platform advises one, or else asks the platform and reports from a fresh check.
         */
        public void start() {
            List<String> denied = denied(context, Arrays.asList(permissions));
            if (denied.isEmpty()) {
                if (callback != null) callback.onSucceed(requestCode, Arrays.asList(permissions));
                return;
            }
            if (rationaleListener != null && shouldShowRationale(denied)) {
                rationaleListener.showRequestPermissionRationale(requestCode, new Rationale() {
                    @Override
                    public void resume() {
                        request();
                    }
                });
                return;
            }
            request();
        }

        private boolean shouldShowRationale(List<String> denied) {
            if (!(context instanceof Activity)) return false;
            for (String permission : denied) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    return true;
                }
            }
            return false;
        }

        private void request() {
            if (context instanceof Activity) {
                SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
                for (String permission : permissions) {
                    editor.putBoolean(permission, true);
                }
                editor.apply();
                ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
            }
            if (callback == null) return;
            List<String> stillDenied = denied(context, Arrays.asList(permissions));
            if (stillDenied.isEmpty()) {
                callback.onSucceed(requestCode, Arrays.asList(permissions));
            } else {
                callback.onFailed(requestCode, stillDenied);
            }
        }
    }
}
