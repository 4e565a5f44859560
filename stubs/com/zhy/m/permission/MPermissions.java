// Stand-in for MPermissions (com.zhy.m.permission, not served): asks the platform for the permissions not yet
// granted and calls the target's method annotated @PermissionGrant or @PermissionDenied with the request code.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, which calls the annotated methods through proxy classes made at build time,
 * this stub finds them by reflection, walking up from the target's class and calling only the
 * first method whose annotation carries the request code; when none matches, nothing is called.
 */
public class MPermissions {

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        String[] missing = missingPermissions(activity, permissions);
        if (missing.length == 0) {
            dispatch(activity, PermissionGrant.class, requestCode);
        } else {
            activity.requestPermissions(missing, requestCode);
        }
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        String[] missing = missingPermissions(fragment.getActivity(), permissions);
        if (missing.length == 0) {
            dispatch(fragment, PermissionGrant.class, requestCode);
        } else {
            fragment.requestPermissions(missing, requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        dispatchResult(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        dispatchResult(fragment, requestCode, grantResults);
    }

    private static String[] missingPermissions(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        // Before Android 6.0 every permission is granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[0]);
    }

    private static void dispatchResult(Object target, int requestCode, int[] grantResults) {
        // An empty result means the request was interrupted, which counts as a refusal.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        dispatch(target, granted ? PermissionGrant.class : PermissionDenied.class, requestCode);
    }

    private static void dispatch(Object target, Class<? extends Annotation> annotation, int requestCode) {
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Annotation found = method.getAnnotation(annotation);
                int code = found instanceof PermissionGrant ? ((PermissionGrant) found).value()
                        : found instanceof PermissionDenied ? ((PermissionDenied) found).value() : -1;
                if (found != null && code == requestCode) {
                    try {
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }
    }
}
