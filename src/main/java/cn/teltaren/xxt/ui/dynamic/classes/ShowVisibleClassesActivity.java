/*
 * Shows the classes that one campus news item is visible to, as a titled list. onCreate reads the
 * news object from the intent extras under the "bean" key and keeps its target classes. It then
 * looks up the views, wires the back button and fills the list through ClassListAdapter. The views
 * must be found first, because the other two steps use them.
 */
package cn.teltaren.xxt.ui.dynamic.classes;

import android.view.View;
import cn.teltaren.xxt.R;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.adapter.ClassListAdapter;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示可见班级
 */

public class ShowVisibleClassesActivity extends XXTBaseActivity {
	/* header controls */
	private ImageView btnBack;
	private TextView titleTv;
	private ListView classesListView;
	private ClassListAdapter adapter;

	private CampusNews campusNews;
	private List<ClassItem> targetClasses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_show_classes_activity);
		campusNews = (CampusNews) getIntent().getExtras().getSerializable("bean");
		targetClasses = campusNews.getTargetClasses();
		// bindListeners and bindClasses use the fields assigned here, so this call must come
		// first.
		findViews();
		bindListeners();
		bindClasses();

	}

	private void bindClasses() {
		// A news item with no target list still shows a title of "(0)" and an empty list, because
		// the adapter is given an empty list instead of null.
		if (targetClasses == null) {
			targetClasses = new ArrayList<ClassItem>();
		}
		titleTv.setText("该动态可见班级(" + targetClasses.size() + ")");
		adapter = new ClassListAdapter(ShowVisibleClassesActivity.this, targetClasses);
		classesListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void bindListeners() {
		btnBack.setOnClickListener(new BackClickListener(this));
	}

	private void findViews() {
		btnBack = (ImageView) findViewById(R.id.btn_back);
		titleTv = (TextView) findViewById(R.id.titile_tv);
		classesListView = (ListView) findViewById(R.id.lv_classes);
	}

	/** 返回 */
	static class BackClickListener implements View.OnClickListener {
		private final ShowVisibleClassesActivity activity;

		BackClickListener(ShowVisibleClassesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Closing the activity sets no result for the caller.
			activity.finish();
		}
	}
}
