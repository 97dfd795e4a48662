package ir.ixrito.permissionutils;

/**
 * Unlike SimpleCallback, it also tells whether at least one permission was denied permanently.
 */
public interface SmartCallback {
    /**
     * if permanentDenied is false, it means no permission is permanentDenied,
     * but maybe some permissions denied and some permission granted.
     * @param allPermissionsGranted status permission of all permissions.
     * @param permanentDenied status permission is permanentDenied for at least one permission.
     */
    void result(boolean allPermissionsGranted, boolean permanentDenied);
}
