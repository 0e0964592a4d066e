/*
 * Holds one process-wide executor that the rest of the code uses to run background Runnables. The
 * singleton is created lazily with double-checked locking on a volatile field. stopThreadPool
 * shuts that pool down and clears the singleton, so the next getInstance call builds a fresh pool.
 */
package cn.torsalio.im.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IMThreadManager
{
	private final static int POOL_SIZE = 10;
	private static volatile IMThreadManager instance = null;
	/**
	 * The queue is unbounded, so ThreadPoolExecutor never grows past its one core thread. Tasks
	 * therefore run one at a time, in the order they were submitted.
	 */
	private ExecutorService pool = new ThreadPoolExecutor(1, POOL_SIZE, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

	public static IMThreadManager getInstance()
	{
		if (instance == null)
		{
			synchronized (IMThreadManager.class)
			{
				if (instance == null)
				{
					instance = new IMThreadManager();
				}
			}
		}
		return instance;

	}

	public void start(Runnable runnable)
	{
		if (runnable != null)
		{
			pool.execute(runnable);
		}
	}

	public Future<?> submitTask(Runnable runnable)
	{
		// A null runnable gives a null Future, so callers must check for null before using the
		// result.
		return runnable != null ? pool.submit(runnable) : null;
	}

	public void stopThreadPool()
	{
		if (instance != null)
		{
			synchronized (IMThreadManager.class)
			{
				if (instance.pool != null)
				{
					// shutdownNow interrupts the running task and drops queued ones. Clearing
					// instance afterwards makes later callers get a new, working pool rather than
					// a shut-down one.
					instance.pool.shutdownNow();
					instance = null;
				}
			}
		}
	}
}
