/*
 * Stand-in for the easypermissions 1.x/2.x API (pub.devrel:easypermissions), which no registry
 * serves for the support library; only the members this app calls.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helper: checks, requests, and dispatches the results to the
 * PermissionCallbacks and the @AfterPermissionGranted methods of each receiver.
 */
public class EasyPermissions {

    private static final String TAG = "EasyPermissions";

    /**
     * Receives the granted and the denied permissions of a request.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * True when every permission is granted; below Android 6.0 permissions are granted at install.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for the permissions; the answer comes back to the activity's
     * onRequestPermissionsResult. The rationale is not shown by this stand-in.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        // The system is always asked, even when every permission is already granted; the library
        // then skips the prompt and reports all of them as granted at once.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    /**
     * As above, with the answer going to the fragment's onRequestPermissionsResult.
     */
    public static void requestPermissions(Fragment fragment, String rationale, int requestCode, String... perms) {
        fragment.requestPermissions(perms, requestCode);
    }

    /**
     * Splits the results into granted and denied lists and hands them to each receiver: the
     * PermissionCallbacks methods for a receiver that implements them, and, when nothing was
     * denied, the receiver's @AfterPermissionGranted(requestCode) methods.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    /**
     * True when the user denied at least one of the permissions before without "don't ask again",
     * i.e. the system would show a rationale.
     */
    public static boolean somePermissionDenied(Activity activity, String... perms) {
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one denied permission can no longer be asked for (no rationale is shown
     * for it any more), so only the app settings screen can grant it.
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    public static boolean somePermissionPermanentlyDenied(Fragment fragment, List<String> perms) {
        for (String perm : perms) {
            if (!fragment.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        Class<?> clazz = receiver.getClass();
        while (clazz != null && clazz != Object.class) {
            for (Method method : clazz.getDeclaredMethods()) {
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                if (ann == null || ann.value() != requestCode) {
                    continue;
                }
                if (method.getParameterTypes().length > 0) {
                    throw new RuntimeException("Cannot execute method " + method.getName()
                            + " because it has input parameters.");
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "runAnnotatedMethods: " + method.getName(), e);
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "runAnnotatedMethods: " + method.getName(), e);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }
}
