/*
 * Wraps a Callable or Runnable as a FutureTask that also reports priority, dependencies and
 * finished state. Each of those calls is forwarded to a delegate. The delegate is the wrapped
 * object itself when PriorityTask.isProperDelegate accepts it, and a new PriorityTask otherwise.
 */
package unnamed;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PrioritizedFutureTask<V> extends FutureTask<V> implements Dependency, Prioritized, Finishable {
	final Object delegate;

	public PrioritizedFutureTask(Callable<V> callable) {
		super(callable);
		this.delegate = createDelegate(callable); 
	}

	public PrioritizedFutureTask(Runnable runnable, V result) {
		super(runnable, result);
		this.delegate = createDelegate(runnable); 
	}

	/**
	 * Ordering is forwarded too, so a queue that sorts these tasks compares their delegates.
	 */
	@Override
	public int compareTo(Object arg) {return getDelegate().compareTo(arg);}

	@Override
	public Collection<Finishable> getDependencies() {return getDelegate().getDependencies();}

	/**
	 * The argument is cast to Finishable, so any other type throws ClassCastException.
	 */
	@Override
	public void addDependency(Object dependency) {getDelegate().addDependency((Finishable) dependency);}

	@Override
	public boolean areDependenciesMet() {return getDelegate().areDependenciesMet();}

	@Override
	public int getPriority() {return getDelegate().getPriority();}

	@Override
	public void setFinished(boolean isFinished) {getDelegate().setFinished(isFinished);}

	@Override
	public boolean isFinished() {return getDelegate().isFinished();}

	@Override
	public void setError(Throwable error) {getDelegate().setError(error);}	

	@SuppressWarnings("unchecked")
	public <T extends Dependency<Finishable> & Prioritized & Finishable> T getDelegate() {
		return (T) delegate;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Dependency<Finishable> & Prioritized & Finishable>
	T createDelegate(final Object o) {
		return (T) (PriorityTask.isProperDelegate(o) ? o : new PriorityTask());
	}

}
