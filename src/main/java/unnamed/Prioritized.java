/*
 * A comparable item that also reports an integer priority.
 */
package unnamed;

public interface Prioritized<T> extends Comparable<T> {
	public int getPriority();
}
