/*
 * Abstracts how an AsyncTask is started with its arguments.
 */
package cn.teltaren.xxt.ui.zxing.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

	<T> void execute(AsyncTask<T, ?, ?> task, T... args);

}
