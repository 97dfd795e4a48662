package ir.ixrito.permissionutils;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Receives the permission results that activities and fragments forward from
 * onRequestPermissionsResult. Only requests made with PermissionConstant.KEY_PERMISSION belong to
 * it; the app makes none yet, so there is nothing to hand a result on to.
 */
public class PermissionManager {

    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void handleResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
    }
}
