// Stand-in for com.tbruyelle.rxpermissions2.Permission of RxPermissions 0.10.x
// (com.github.tbruyelle:rxpermissions, JitPack only, not on Maven Central): only the members the app uses.
package com.tbruyelle.rxpermissions2;

/**
 * Result for one permission, or for several combined (names joined with ", ").
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
