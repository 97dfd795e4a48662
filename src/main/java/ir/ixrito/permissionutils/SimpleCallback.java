/*
 * Callback receiving one flag telling whether every requested permission was granted.
 */
package ir.ixrito.permissionutils;

public interface SimpleCallback {
    void result(boolean allPermissionsGranted);
}
