package club.zalmerix.ffm.annotation;

/**
 * Marks a Java integer that holds an unsigned native value, so its top bit is not a sign.
 */
public @interface Unsigned {
}
