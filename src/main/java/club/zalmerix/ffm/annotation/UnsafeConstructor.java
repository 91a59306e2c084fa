package club.zalmerix.ffm.annotation;

/**
 * Marks a type whose constructor takes any segment as it is, without checking its size or contents.
 */
public @interface UnsafeConstructor {
}
