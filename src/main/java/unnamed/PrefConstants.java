/*
 * Empty final class marked with KeepAnnotation; it declares no members.
 */
package unnamed;

@KeepAnnotation
public final class PrefConstants {
}
