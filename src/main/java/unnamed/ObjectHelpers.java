package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ObjectHelpers {

	  /**
	   * Returns a builder used to construct a meaningful string representation of the given object. For
	   * example: "Shape{color=blue, height=10.0, width=5.0}".
	   */
	  public static ToStringHelper toStringHelper(Object self) {
	    return new ToStringHelper(self);
	  }

	  /**
	   * Returns true if the arguments are equal to each other and false otherwise. Consequently, if both
	   * arguments are null, true is returned and if exactly one argument is null, false is returned.
	   * Otherwise, equality is determined by using the {@link Object#equals equals} method of the first
	   * argument.
	   *
	   * @param a an object
	   * @param b an object to be compared with {@code a} for equality
	   * @return true if the arguments are equal to each other
	   */
	  public static boolean equal(Object a, Object b) {
	    // When both are null the identity test returns true, so equals is only ever called on a
	    // non-null a.
	    return a == b || (a != null && a.equals(b));
	  }

	  /**
	   * Helper class for building toString results.
	   *
	   * @see ObjectHelpers#toStringHelper(Object)
	   */
	  public static final class ToStringHelper {
	    private final Object target;
	    private final List<String> entries;

	    private ToStringHelper(Object target) {
	      // A null target fails here with NullPointerException instead of later in toString().
	      this.target = Preconditions.checkNotNull(target);
	      this.entries = new ArrayList<String>();
	    }

	    /**
	     * Adds the name value pair to the resulting string, based on the string value of value.
	     *
	     * @param name The name that will be associated to the entry.
	     * @param value The value that will be added to the string.
	     * @return The current instance of the {@link ToStringHelper} class.
	     */
	    public ToStringHelper add(String name, Object value) {
	      // A null name throws NullPointerException, while a null value is rendered as "null".
	      // Entries keep call order, and repeated names are all kept.
	      this.entries.add(
	          String.valueOf(Preconditions.checkNotNull(name))
	              + "="
	              + String.valueOf(value));
	      return this;
	    }

	    @Override
	    public String toString() {
	      // create a output which is targetType.simpleName{name=value, name2=value2}
	      final StringBuilder builder = new StringBuilder(100)
	          .append(this.target.getClass().getSimpleName()).append('{');
	      // With entries "a=1" and "b=2" this gives "Type{a=1, b=2}"; with no entries it gives
	      // "Type{}".
	      for (int index = 0, total = this.entries.size(); index < total; index++) {
	        builder.append(this.entries.get(index));
	        // don't add ',' if this is the last entry
	        if (index < (total - 1)) {
	          builder.append(", ");
	        }
	      }
	      return builder.append('}').toString();
	    }
	  }

}
