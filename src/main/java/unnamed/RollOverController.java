/*
 * Rolls the current file over on demand and can stop time-based roll over.
 */
package unnamed;

public interface RollOverController {
	public boolean rollFileOver();
	public void cancelTimeBasedFileRollOver();
}
