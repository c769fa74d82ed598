package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Every task reaching the queue is either a PrioritizedFutureTask or a task PriorityTask accepts
 * as a delegate, so afterExecute can cast it to Finishable.
 */
public final class PriorityThreadPoolExecutor extends ThreadPoolExecutor { 

	/**
	 * On a 4-core device this gives 5 core and 9 maximum threads.
	 */
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	//----------------------------------------------------------------------------------
	//     CORE_POOL_SIZE is the number of worker threads to be launched and started
	//     right off the bat. We set this to stay one greater than the number of
	//     CPU cores.
	//----------------------------------------------------------------------------------
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1; 

	//----------------------------------------------------------------------------------
	//     MAXIMUM_POOL_SIZE is twice the number of CPU cores plus one.
	//----------------------------------------------------------------------------------
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

	private PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			TimeUnit unit, 
			DependencyPriorityBlockingQueue workQueue,
			ThreadFactory threadFactory) {
		// Threads above the core size end after one idle second.
		super(corePoolSize, maximumPoolSize, 1, unit, workQueue, threadFactory);
		// Core threads start now rather than on the first submit.
		prestartAllCoreThreads();
	}

	public static PriorityThreadPoolExecutor createDefault() {
		return new PriorityThreadPoolExecutor(
				CORE_POOL_SIZE, 
				MAXIMUM_POOL_SIZE,  
				TimeUnit.SECONDS,             //how long for idle threads to live
				new DependencyPriorityBlockingQueue<PrioritizedFutureTask<?>>(), //Queue to execute on
				new QueueThreadFactory());      //Thread factory
	}

	@Override
	protected final <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
		return new PrioritizedFutureTask<T>(runnable, value);
	}

	@Override
	protected final <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
		return new PrioritizedFutureTask<T>(callable);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public final void execute(Runnable command) {
		// Accepted delegates go in unchanged. Anything else is wrapped, so the queue and
		// afterExecute see priority and Finishable state.
		if (PriorityTask.isProperDelegate(command)) {
			super.execute(command);
		} else {
			super.execute(newTaskFor(command, null));
		}
	}

	@Override
	protected final void afterExecute(Runnable r, Throwable t) {
		// This cast relies on execute and newTaskFor having wrapped every queued task.
		Finishable taskStatus = (Finishable) r;
		taskStatus.setFinished(true);
		taskStatus.setError(t);
		((DependencyPriorityBlockingQueue<?>)super.getQueue()).releaseBlocked();
		super.afterExecute(r, t);
	}

	/**
	 * Every worker thread is named "Queue".
	 */
	public static final class QueueThreadFactory implements ThreadFactory {
		private final int threadPriority;

		public QueueThreadFactory() {
			threadPriority = Process.THREAD_PRIORITY_BACKGROUND;
		}

		/**
		 * threadPriority is a Linux nice value, so the worker applies it to itself when it starts.
		 */
		@Override
		public final Thread newThread(final Runnable r) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Process.setThreadPriority(threadPriority);
					r.run();
				}
			});
			thread.setName("Queue");
			return thread;
		}
	}

}
