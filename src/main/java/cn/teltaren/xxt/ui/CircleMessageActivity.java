/*
 * Opens the circle at the given position of the passed list and stores its name and id in static
 * fields. A circle with an id is handed to BrowserActivity with its minisite, and this page
 * finishes. The class circle, whose id is empty, shows a FjSchoolDynamicTypeFragment with argument
 * 2 in the content area.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.teltaren.xxt.bean.CircleItem;
import cn.teltaren.xxt.ui.dynamic.FjSchoolDynamicTypeFragment;

import java.util.List;

/**
 * 圈子消息：圈子门户（HomeSchoolMainActivity）点开的一行，带来门户的圈子列表（circles）与点开的位置（position）。
 * 班圈（circleId 为空）列出本班的动态（10041 type 2，圈子页的班级动态）；圈子服务器上的圈子，树里没有列它消息的请求，
 * 打开它的页面（minisite），同 GD 门户。
 */
public class CircleMessageActivity extends FragmentActivity {

	/** 当前圈子的名称与 id；门户每次打开前设回班圈 */
	public static String circleName = "班圈";
	public static String circleId = "";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<CircleItem> circles = (List<CircleItem>) getIntent().getSerializableExtra("circles");
		// The position falls back to 0 when the extra is absent.
		CircleItem circle = circles.get(getIntent().getIntExtra("position", 0));
		circleName = circle.getCircleName();
		circleId = circle.getCircleId();
		setTitle(circleName);
		// The static fields are set before this branch, so both paths leave them describing this
		// circle.
		if (!TextUtils.isEmpty(circleId)) {
			startActivity(new Intent(this, BrowserActivity.class).putExtra("url", circle.getMinisite())
					.putExtra("type", 1).putExtra("title", circleName));
			finish();
			return;
		}
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, new FjSchoolDynamicTypeFragment(2)).commit();
	}
}
