/*
 * Base for work run by TaskExecutor. The package-private run passes the stored parameter to
 * doTask, reading it when the task runs, not when it is submitted.
 */
package async.task;

/**
 * 后台任务：由 {@link TaskExecutor} 在后台线程上调用 {@link #doTask(Object)}，
 * 参数为 {@link #setParameter(Object)} 设置的值（未设置时为 null）。
 */
public abstract class BackgroundTask {

	/** 任务名 */
	private final String name;

	private Object parameter;

	public BackgroundTask(String name) {
		this.name = name;
	}

	public void setParameter(Object parameter) {
		this.parameter = parameter;
	}

	/** Runs on the executor's thread. */
	public abstract void doTask(Object parameter);

	final void run() {
		doTask(parameter);
	}
}
