// Stand-in for AndPermission (com.yanzhenjie.permission; the library is not served), on the platform's
// permission API: a runtime request checks each permission, asks the activity for those not granted, and when
// the activity is back from the system's dialog (resumed) runs exactly one of its two actions.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the library, which asks through its own invisible activity, this stub asks through the
 * caller's activity with a fixed request code and decides the outcome by checking each permission
 * again when that activity next resumes; if the activity is destroyed first, neither action runs.
 */
public final class AndPermission {
    private static final int REQUEST_CODE = 0x5A5;

    private AndPermission() {
    }

    public static Options with(Activity activity) {
        return new Options(activity);
    }

    /** True when one of the denied permissions would get no more rationale: the user chose not to be asked. */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static final class Options {
        private final Activity activity;

        Options(Activity activity) {
            this.activity = activity;
        }

        public PermissionRequest runtime() {
            return new PermissionRequest(activity);
        }
    }

    public static final class PermissionRequest {
        private final Activity activity;
        private List<String> permissions = new ArrayList<>();
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        PermissionRequest(Activity activity) {
            this.activity = activity;
        }

        public PermissionRequest permission(String... permissions) {
            this.permissions = Arrays.asList(permissions);
            return this;
        }

        public PermissionRequest onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public PermissionRequest onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        public void start() {
            List<String> missing = missing();
            if (missing.isEmpty()) {
                finish(missing);
                return;
            }
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity resumed) {
                    if (resumed == activity) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        finish(missing());
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    if (a == activity) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }

        private List<String> missing() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (activity.checkPermission(permission, Process.myPid(), Process.myUid())
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            return missing;
        }

        private void finish(List<String> missing) {
            Action<List<String>> action = missing.isEmpty() ? granted : denied;
            if (action != null) {
                action.onAction(missing.isEmpty() ? permissions : missing);
            }
        }
    }
}
