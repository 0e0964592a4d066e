/*
 * Hosts NoLoginFragment in BaseActivity's base_content container with the title bar hidden.
 */
package cn.teltaren.xxt.ui.login;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.Fragment.NoLoginFragment;

/**
 * 未登录（或身份不够）时主界面标签页里显示的页面：即 {@link NoLoginFragment}，其按钮去登录。
 * 以 BaseActivity 承载，因为 NoLoginFragment（BaseFragment）要求其宿主是 BaseActivity。
 */
public class NoLoginActivity extends BaseActivity {

	@Override
	protected int getLayout() {
		// No layout resource of its own; the fragment is added to base_content instead.
		return 0;
	}

	@Override
	protected void findWidgets() {
	}

	@Override
	protected void initComponent() {
		// 标签页里不显示标题栏
		hideTitle();
		// The tag lookup stops a recreated activity, whose fragment manager restores the earlier
		// fragment, from adding a second copy.
		if (getSupportFragmentManager().findFragmentByTag(NoLoginFragment.TAG) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.base_content, new NoLoginFragment(), NoLoginFragment.TAG).commit();
		}
	}
}
