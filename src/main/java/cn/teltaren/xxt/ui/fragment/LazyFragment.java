/*
 * Base fragment that calls onLazyVisible once, on the first setUserVisibleHint call, if that call
 * reports visible; every other call is only logged.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.ui.XXTBaseFragment;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LazyFragment extends XXTBaseFragment {

	private static final String TAG = "LazyFragment";

	private AtomicBoolean firstVisibleDone = new AtomicBoolean();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 仅在第一次回调且可见时触发懒加载，其余情况只记录可见状态
		if (firstVisibleDone.compareAndSet(false, true) && isVisibleToUser) {
			onLazyVisible(isVisibleToUser);
		} else {
			logVisibility(isVisibleToUser);
		}
	}

	protected void logVisibility(boolean isVisibleToUser) {
		LogUtil.showLog("[app]","Fragment的状态是否可见:" + isVisibleToUser);
	}

	protected abstract void onLazyVisible(boolean isVisibleToUser);
}
