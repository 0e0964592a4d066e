package cn.teltaren.xxt.ui.listener;

import cn.teltaren.xxt.bean.ClassManagerAppItem;

/**CP校验接口
 */
public interface CpVerifyListener {
	/**校验*/
	public void verifyCpPermission(ClassManagerAppItem item);
}
