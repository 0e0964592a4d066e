/*
 * Returns a cached fragment per flag: 0 gives ClassFragment and 1 gives MyFragment, each created
 * on first request and kept in a static field; any other flag yields null.
 */
package cn.teltaren.xxt.utils;

import cn.teltaren.xxt.ui.BaseFragment;
import cn.teltaren.xxt.ui.allClzss.ClassFragment;
import cn.teltaren.xxt.ui.me.MyFragment;

/**
 * Fragment工厂
 */
public class FragmentFactory {

	private static MyFragment myFragment;
	private static ClassFragment classFragment;

	public static BaseFragment getFragment(int flag) {
		BaseFragment fragment = null;
		switch (flag) {
		case 0:
			if (classFragment == null) {
				classFragment = new ClassFragment();
			}
			fragment = classFragment;
			break;
		case 1:
			if (myFragment == null) {
				myFragment = new MyFragment();
			}
			fragment = myFragment;
			break;

		}
		return fragment;
	}
}
