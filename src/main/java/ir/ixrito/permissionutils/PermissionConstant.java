package ir.ixrito.permissionutils;

public class PermissionConstant {
    /**
     * key used for send to {@code Activity#onRequestPermissionsResult(int, String[], int[])}
     */
    public static final int KEY_PERMISSION = 100;
}
