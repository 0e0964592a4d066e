/*
 * Shows the homework messages from ChatMessageDao in a pull-to-refresh list, with an image shown
 * when there are none. The back button, the clean button and the back key each finish with
 * RESULT_OK and an empty intent. onDestroy then calls updateHomeworkState with the arguments
 * shown.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.HomeworkListAdapter;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.db.ChatMessageDao;

import java.util.List;

/**
 * 作业新提醒页面
 */
public class HomeWorkNewListActivity extends XXTBaseActivity {

	private ImageView emptyView;

	private PullToRefreshListView pullListView;

	private ListView listView;

	private HomeworkListAdapter adapter;

	private List<SendGroupsMsgBean> groupMessages;

	ChatMessageDao database;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_newlist_layout);

		try {
			// The DAO must exist before loadHomeworkList queries it.
			database = ChatMessageDao.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		loadHomeworkList();
	}

	private void initViews() {
		emptyView = (ImageView)findViewById(R.id.homework_new_notice_empty);
		pullListView = (PullToRefreshListView)findViewById(R.id.homework_listview);
		listView = pullListView.getRefreshableView();
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				setResult(RESULT_OK, new Intent());
				finish();

			}
		});

		findViewById(R.id.clean_homework).setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				// The same as back: the state update happens in onDestroy, not here.
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
	}

	final void loadHomeworkList() {
		groupMessages = database.queryHomeworkMessages();
		// A null or empty result shows the empty image, but the adapter is still built from that
		// result.
		if (groupMessages == null || groupMessages.size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		adapter = new HomeworkListAdapter(mContext, groupMessages);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		database.updateHomeworkState("", "0");
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The result is set before finish so the caller receives RESULT_OK; the key is
				// also passed on to super.
				setResult(RESULT_OK, new Intent());
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
