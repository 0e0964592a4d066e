/*
 * Base fragment that inflates a subclass layout and then sets up the fragment in a fixed order:
 * find widgets, configure components, attach listeners, load data. It also implements the loading
 * dialog and toast callbacks of BaseView on top of the host activity. The host must be a
 * BaseActivity.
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
import common.app.base.util.log.AppLogger;

import cn.teltaren.ssp.viewmodel.BaseView;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Role;

/**
 * 基类Fragment
 */
public abstract class BaseFragment extends Fragment implements BaseView {
	public static final String TAG = "BaseFragment";
	protected View mView;

	/** 上下文引用 */
	public Context mContext;
	public Role role;
	public BaseActivity mActivity;



	/** 查找View */
	protected <T> T findView(int id) {
		// The unchecked cast moves any type mismatch to the caller's assignment. mView is set only
		// in onCreateView, so this works only after it.
		@SuppressWarnings("unchecked")
		T t = (T) mView.findViewById(id);
        return t;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host activity is not a BaseActivity.
		mActivity = (BaseActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getContext();
		// Takes a reference to the current role at creation; a later BaseApplication.setRole does
		// not update this field.
		role = BaseApplication.getRole();
		AppLogger.debug(TAG, "onCreate: " + this.toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// false inflates against the container's layout params without attaching, which the
		// fragment manager does itself.
		mView=inflater.inflate(getLayoutId(),container,false);
		AppLogger.debug(TAG, "onCreateView: " + this.toString());
		return mView;
	}

	/**子类实现，设置布局文件*/
	protected abstract int getLayoutId();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initWidgets();
	}

	/**获取界面控件*/
	protected abstract void findWidgets();


	/**
	 * 设置控件事件监听器
	 */
	protected void initListener() {
	}

	/**
	 * 初始化控件属性以及默认值
	 */
	protected abstract void initComponent();

	/**同步获取数据，默认执行，暂未实现*/
	protected void asyncForData(){}

	protected void initWidgets() {
		// Order matters: components and listeners use the widgets found first, and data loading
		// runs last.
		findWidgets();
		initComponent();
		initListener();
		asyncForData();
	}

	/**
	 * 显示等待框
	 */
	@Override
	public void showLoading(String message) {
		// An empty or null message falls back to the generic loading text.
		if (!TextUtils.isEmpty(message)) {
			ProgressDialogHelper.showProgress(mActivity, message);
		} else {
			ProgressDialogHelper.showProgress(mActivity,
					getResources().getString(R.string.load_ing));
		}
		ProgressDialogHelper.setProgressCancelable(true);
	}

	/** 关闭等待框 */
	@Override
	public void closeLoading() {
		ProgressDialogHelper.dismissProgress();
	}

	/** 显示等待框 */
	public void showDialog(String message) {
		ProgressDialogHelper.showProgress(mActivity, message);
		ProgressDialogHelper.setProgressCancelable(true);
	}

	/** 显示toast信息 */
	@Override
	public void showToast(String message) {
		// Empty or null messages are ignored.
		if (!TextUtils.isEmpty(message)) {
			ToastUtil.show(mActivity, message);
		}
	}

	/** 关闭等待框 */
	public void closeDialog() {
		ProgressDialogHelper.dismissProgress();
	}

}
