// Stand-in for pub.devrel.easypermissions.AfterPermissionGranted of EasyPermissions 1.x/2.0 for the
// support library (pub.devrel:easypermissions; only the AndroidX 3.x is on Maven Central).
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method to run again once every permission of that request code is granted. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
