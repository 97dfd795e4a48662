package ir.ixrito.permissionutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * check if single permission is granted.
     * @param context Application ApplicationContext
     * @param pe PermissionEnum
     * @return true if permission is granted, false otherwise
     */
    public static boolean isGranted(Context context, PermissionEnum pe) {
        // Below API 23 permissions are granted at install time, so there is nothing to check at
        // run time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        // pe.toString() is passed as the permission name, so it must return the Android permission
        // string.
        return ContextCompat.checkSelfPermission(context, pe.toString()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * check if all permission is granted.
     * @param context Application ApplicationContext
     * @param pes PermissionEnum
     * @return true if all permission is granted, false otherwise
     */
    public static boolean isGranted(Context context, PermissionEnum... pes) {
        // Stops at the first permission not granted; an empty argument list returns true.
        for (PermissionEnum pe : pes) {
            if (!isGranted(context, pe))
                return false;
        }
        return true;
    }

    /**
     * open settings application for packageName.
     * @param packageName Application packageName
     * @return returns Intent.
     */
    public static Intent openApplicationSettings(String packageName) {
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The data has the form "package:<name>", e.g. "package:ir.ixrito.banobatpatient", which
        // selects whose details screen opens.
        appSettingsIntent.setData(Uri.parse("package:" + packageName));
        return appSettingsIntent;
    }

    /**
     * open settings application for packageName.
     * in defaultMode not used {@code Activity#startActivityForResult(Intent, int)}
     * @param context Application Context
     * @param packageName Application packageName
     */
    public static void openApplicationSettings(Context context, String packageName) {
        context.startActivity(openApplicationSettings(packageName));
    }
}
