// Part of a small replacement for HiPermission (not served): a permission and its name.
package me.weyye.hipermission;

public class PermissionItem {
    public final String permission;
    public final String name;

    public PermissionItem(String permission, String name, int icon) {
        this.permission = permission;
        this.name = name;
    }
}
