package ir.ixrito.permissionutils;

import android.Manifest;

/**
 * The runtime permissions the helpers can check; toString() gives the manifest permission name.
 */
public enum PermissionEnum {
    CALL_PHONE(Manifest.permission.CALL_PHONE),
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }
}
