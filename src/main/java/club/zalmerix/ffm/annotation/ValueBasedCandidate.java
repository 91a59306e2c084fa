package club.zalmerix.ffm.annotation;

/**
 * Marks a type that could become a value class: it has no identity of its own beyond its fields.
 */
public @interface ValueBasedCandidate {
}
