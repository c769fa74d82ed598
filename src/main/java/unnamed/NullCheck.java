/*
 * Rejects a null reference with IllegalArgumentException rather than NullPointerException.
 */
package unnamed;

public final class NullCheck {

	  public static void checkNotNull(Object object) {
	    if (object == null) {
	      throw new IllegalArgumentException("null reference");
	    }
	  }
}
