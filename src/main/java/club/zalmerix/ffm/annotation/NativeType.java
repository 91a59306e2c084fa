package club.zalmerix.ffm.annotation;

/**
 * Marks a Java value that stands for a native C type, named by value.
 */
public @interface NativeType {
    /**
     * The C type's name, such as "Uint32".
     */
    String value();
}
