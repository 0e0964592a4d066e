/*
 * Typed callback for IM API calls; the data type comes from the subclass's type argument.
 */
package cn.torsalio.im.http;

/**
 * IM 接口的回调；T 为应答 data 的类型，由子类的类型参数给出
 */
public abstract class IMRequestHandler<T> {

	public void onStart() {
	}

	public abstract void onSuccess(T result);

	public abstract void onFailure(String errCode, String errDesc);
}
