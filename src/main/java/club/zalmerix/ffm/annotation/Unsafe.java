package club.zalmerix.ffm.annotation;

/**
 * Marks a method that trusts its caller about native memory, which nothing checks.
 */
public @interface Unsafe {
}
