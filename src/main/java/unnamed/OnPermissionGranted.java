/*
 * Runtime retention lets PermissionHelper find the mark by reflection; value is the request code
 * the marked method answers to.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the screen method that PermissionHelper runs once the permissions asked for with this
 * request code are granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnPermissionGranted {
    int value();
}
