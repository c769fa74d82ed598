/*
 * Receives the given name each time a roll over happens.
 */
package unnamed;

public interface RollOverListener {
	void onRollOver(String name);
}
