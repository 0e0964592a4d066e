/*
 * Callback that hands its implementer a list of int-array locations.
 */
package cn.teltaren.xxt.ui.listener;

import java.util.List;

public interface GuideViewLocationListener {
	/**获得位置*/
	public void getLocation(List<int[]> location);
}
