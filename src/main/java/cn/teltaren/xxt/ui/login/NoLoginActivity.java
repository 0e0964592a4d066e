package cn.teltaren.xxt.ui.login;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.teltaren.xxt.ui.Fragment.NoLoginFragment;

/**
 * 未登录（或身份不够）时主界面标签页里显示的页面：即 {@link NoLoginFragment}，其按钮去登录。
 */
public class NoLoginActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new NoLoginFragment(), NoLoginFragment.TAG).commit();
		}
	}
}
