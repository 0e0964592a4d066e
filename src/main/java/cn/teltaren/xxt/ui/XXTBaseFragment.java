/*
 * Base fragment that keeps the host context and activity once attached. Subclasses look up views
 * inside their root layout mView.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 旧版页面的Fragment基类：保存宿主的上下文，子类把根布局放在 mView 中。
 */
public class XXTBaseFragment extends Fragment {

	/** 根布局，由子类在创建视图时赋值 */
	protected View mView;

	/** 上下文引用，onAttach 之后可用 */
	protected Context mContext;

	/** 宿主Activity，onAttach 之后可用 */
	protected Activity mActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		mActivity = getActivity();
	}

	/** 在根布局中查找View */
	protected View findView(int id) {
		// Works only after a subclass has set mView. Before that, mView is null and this call
		// throws NullPointerException.
		return mView.findViewById(id);
	}
}
