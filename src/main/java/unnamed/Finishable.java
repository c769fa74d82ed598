/*
 * Records whether a task finished and the error it ended with.
 */
package unnamed;

public interface Finishable {

	public void setFinished(final boolean finished);
	public boolean isFinished();

	public void setError(final Throwable t);	
}
