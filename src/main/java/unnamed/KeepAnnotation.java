package unnamed;

/**
 * Marks classes that must keep their names when the code is shrunk.
 */
public @interface KeepAnnotation {
}
