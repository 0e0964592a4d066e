/*
 * Shows a topic detail screen whose comment list is built from one fixed sample entry, and closes
 * when the back image is tapped. initViews must run before setListeners, because the listeners are
 * set on the views that initViews looks up.
 */
package cn.teltaren.xxt.ui.hottoppic;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import cn.teltaren.xxt.adapter.HotTopicAdapter;
import cn.teltaren.xxt.bean.HotTopicBean;
import cn.teltaren.xxt.view.MultiListView;

import java.util.ArrayList;
import java.util.List;

public class HotTopicDetailActivity extends Activity implements OnClickListener, OnItemClickListener{

	private MultiListView commentListView = null; // 评论列表
	// 基本控件
	private ImageView backButton; // 回退键
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_topic_detail_activity);
		initViews();
		setListeners();
	}

	private void setListeners() {
		commentListView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void initViews() {
		commentListView = (MultiListView) findViewById(R.id.lv_comment);
		backButton = (ImageView) findViewById(R.id.btn_back);
		// 假数据
		List<HotTopicBean> detailCommentList = new ArrayList<HotTopicBean>();
		HotTopicBean detailItem = new HotTopicBean();
		detailItem.setName("哈哈的老爹");
		detailItem.setCommon("我认为，既然无法禁止孩子，那就带吧！");
		detailItem.setDate("2012年1月30日");
		detailCommentList.add(detailItem);
		// The same bean instance is added four times, so the list shows four identical rows and a
		// change to that one object would show in all of them.
		detailCommentList.add(detailItem);
		detailCommentList.add(detailItem);
		detailCommentList.add(detailItem);
		// Each bean is drawn with the hot_topic_detail_item layout.
		HotTopicAdapter adapter = new HotTopicAdapter(this,R.layout.hot_topic_detail_item, detailCommentList);
		commentListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	/**
	 * Item taps are received but do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}

}
