/*
 * Base fragment that inflates its layout once and keeps it when the view is recreated, then
 * reports visibility to subclasses. Both setUserVisibleHint and onResume can trigger
 * dispatchVisible, which calls onFragmentFirstVisible the first time and onFragmentResume after
 * that. It also implements BaseView by showing a cancelable progress dialog and toasts through the
 * host activity.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.ssp.viewmodel.BaseView;
import cn.teltaren.xxt.R;

/**
 * 懒加载的基类Fragment：根布局只创建一次，第一次对用户可见时回调
 * onFragmentFirstVisible，之后每次重新可见时回调 onFragmentResume。
 */
public abstract class BaseFragment1 extends Fragment implements BaseView {

	/** 根布局 */
	protected View rootView;

	/** 宿主Activity */
	public BaseActivity mActivity;

	/** 是否还未对用户可见过 */
	private boolean isFirstVisible = true;

	/** The host must be a BaseActivity, or this cast throws. */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (BaseActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView and initListener run only when the root is first inflated, never when the view
		// is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(getLayoutResId(), container, false);
			initView(savedInstanceState);
			initListener();
		} else if (rootView.getParent() != null) {
			// 视图被重新挂载（如切换标签）时先从旧的父布局上移除
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before the view exists or before resume; requiring both here leaves
		// those cases to onResume.
		if (isVisibleToUser && rootView != null && isResumed()) {
			dispatchVisible();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment, or one whose hint is off, reports nothing; with the hint on, every
		// resume counts as becoming visible.
		if (getUserVisibleHint() && !isHidden()) {
			dispatchVisible();
		}
	}

	private void dispatchVisible() {
		if (isFirstVisible) {
			// Cleared before the callback, so any trigger raised during it goes to
			// onFragmentResume.
			isFirstVisible = false;
			onFragmentFirstVisible();
		} else {
			onFragmentResume();
		}
	}

	/** 子类实现，设置布局文件 */
	protected abstract int getLayoutResId();

	/** 子类实现，查找并初始化控件；rootView 此时已创建 */
	protected abstract void initView(Bundle savedInstanceState);

	/** 设置控件事件监听器，在 initView 之后调用 */
	protected void initListener() {
	}

	/** 第一次对用户可见 */
	public void onFragmentFirstVisible() {
	}

	/** 再次对用户可见 */
	public void onFragmentResume() {
	}

	/** 查找View */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		// Valid only after onCreateView has set rootView.
		return (T) rootView.findViewById(id);
	}

	@Override
	public void showLoading(String message) {
		// A null or empty message falls back to the load_ing string.
		if (!TextUtils.isEmpty(message)) {
			ProgressDialogHelper.showProgress(mActivity, message);
		} else {
			ProgressDialogHelper.showProgress(mActivity,
					getResources().getString(R.string.load_ing));
		}
		// Every progress dialog shown here can be cancelled by the user.
		ProgressDialogHelper.setProgressCancelable(true);
	}

	@Override
	public void closeLoading() {
		ProgressDialogHelper.dismissProgress();
	}

	@Override
	public void showToast(String message) {
		// A null or empty message shows no toast.
		if (!TextUtils.isEmpty(message)) {
			ToastUtil.show(mActivity, message);
		}
	}

}
