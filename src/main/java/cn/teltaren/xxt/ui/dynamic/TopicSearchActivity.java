/*
 * On create, reads every cached news item from CampusDatabase once and keeps the ones that pass
 * the circleId filter in cached. Each text change then rebuilds results from cached by substring
 * match on the content and redraws the list. Tapping a result opens CommentDetailActivity with
 * that item. No search goes to the network, so items that are not in the local database can't be
 * found.
 */
package cn.teltaren.xxt.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.teltaren.xxt.adapter.CampusNewsAdapter2;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.db.CampusDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 在本地缓存的动态、话题中按内容搜索（extra circleId 不为 0 时只搜该类），点结果打开详情。
 */
public class TopicSearchActivity extends Activity implements TextWatcher, AdapterView.OnItemClickListener {

	/**
	 * Final, and handed to the adapter at creation. It is always cleared and refilled in place,
	 * never replaced.
	 */
	private final List<CampusNews> results = new ArrayList<CampusNews>();
	private List<CampusNews> cached = new ArrayList<CampusNews>();
	private CampusNewsAdapter2 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText input = new EditText(this);
		input.setHint("搜索");
		input.addTextChangedListener(this);
		ListView list = new ListView(this);
		adapter = new CampusNewsAdapter2(this, results);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		layout.addView(input);
		layout.addView(list);
		setContentView(layout);
		int circleId = getIntent().getIntExtra("circleId", 0);
		// A failing database read is only logged. cached keeps whatever was added before the
		// error, possibly nothing, and searches then find only that.
		try {
			for (CampusNews news : CampusDatabase.getInstance(this).getCampusNewsList()) {
				if (circleId == 0 || news.getCircleId() == circleId) {
					cached.add(news);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String key = s.toString().trim();
		// Cleared first, so an empty or spaces-only key shows an empty list rather than every
		// item.
		results.clear();
		if (key.length() > 0) {
			for (CampusNews news : cached) {
				// Matching uses String.contains, which is case-sensitive. Items whose content is
				// null are skipped. For example, key "作业" matches content "今天作业".
				if (news.getContent() != null && news.getContent().contains(key)) {
					results.add(news);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CommentDetailActivity.class);
		// position indexes results directly, which holds because this ListView has no header
		// views.
		intent.putExtra("CampusNews", results.get(position));
		startActivity(intent);
	}
}
