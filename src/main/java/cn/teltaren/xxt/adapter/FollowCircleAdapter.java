/*
 * Hands its context, layout and circle list straight to CircleListAdapter and adds nothing else.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;

import cn.teltaren.xxt.bean.SquareBean;

import java.util.List;

/**
 * 已关注圈子的行，与 {@link CircleListAdapter} 相同。
 */
public class FollowCircleAdapter extends CircleListAdapter {

	public FollowCircleAdapter(Context context, int layout, List<SquareBean> circles) {
		super(context, layout, circles);
	}
}
