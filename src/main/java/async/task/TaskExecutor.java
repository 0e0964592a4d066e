/*
 * Process-wide singleton around one single-thread executor, so every BackgroundTask runs off the
 * caller's thread, one at a time, in submission order. addTask and getExecutor are aliases.
 */
package async.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务调度：所有任务在同一个后台线程上按提交顺序执行，
 * 所以先提交的写库任务总在后提交的查询任务之前完成。
 */
public class TaskExecutor {

	private static TaskExecutor instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private TaskExecutor() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public static TaskExecutor getExecutor() {
		return getInstance();
	}

	public void execute(final BackgroundTask task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				task.run();
			}
		});
	}

	/** 加入任务队列，与 {@link #execute(BackgroundTask)} 相同 */
	public void addTask(BackgroundTask task) {
		execute(task);
	}
}
