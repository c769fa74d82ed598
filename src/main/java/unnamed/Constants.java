/*
 * Holds a shared constant; EMPTY_VALUE is null, not text.
 */
package unnamed;

public final class Constants {

    public static final String EMPTY_VALUE = null;
}
