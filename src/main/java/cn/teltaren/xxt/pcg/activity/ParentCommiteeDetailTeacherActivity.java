/*
 * Shows the committee group's members in a grid, reloading them by the role's class id on every
 * resume. When the list arrives it appends one blank user as the last cell, and tapping that last
 * position opens SettingListActivity tagged as coming from this detail screen. Because the load
 * runs in onResume, changes saved there show up once that screen finishes. The clear-data row
 * confirms first and then hands off to ClearTeacherChatListener.
 */
package cn.teltaren.xxt.pcg.activity;

import cn.teltaren.xxt.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.xxt.bean.CommitteeGroupUser;
import cn.teltaren.xxt.bean.CommitteeGroupUserList;
import cn.teltaren.xxt.pcg.adapter.ParentCommiteeTeacherGridViewAdapter;
import cn.teltaren.xxt.request.committee.RequestManager2;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.view.MyGridView;

import java.util.List;

import org.json.JSONObject;

public class ParentCommiteeDetailTeacherActivity extends XXTBaseActivity implements OnClickListener, OnItemClickListener, ResultCallback {

	private LinearLayout clearDataLayout;
	private MyGridView gridView;
	private ParentCommiteeTeacherGridViewAdapter adapter;
	private long classId;
	private CommitteeGroupUserList userList;
	private ImageView emptyView;
	private TextView backView;
	private TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_parent_commitee_detail_teacher);
		adapter = new ParentCommiteeTeacherGridViewAdapter(mContext);

		backView = (TextView) findViewById(R.id.tvBack);
		gridView = (MyGridView) findViewById(R.id.gridview);
		emptyView = (ImageView) findViewById(R.id.ivEmpty);
		titleView = (TextView) findViewById(R.id.tvTitle);
		clearDataLayout = (LinearLayout) findViewById(R.id.llClearData);

		gridView.setHaveScrollbar(false);
		gridView.setAdapter(adapter);
		// Item taps only act on the last position; member cells do nothing here.
		gridView.setOnItemClickListener(this);

		backView.setOnClickListener(this);
		clearDataLayout.setOnClickListener(this);

		classId = role.getClassId();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also picks up committee changes made in SettingListActivity after it
		// closes.
		loadData(classId);
	}

	@Override
	public void onGetResult(String bid, String tagFlag, JSONObject obj, int error) {
		if (error == 0) {
			if ("100151".equals(tagFlag)) {
				userList = FastJsonUtil.parseObject(obj.toString(), CommitteeGroupUserList.class);
				List<CommitteeGroupUser> items = userList.getItems();
				// With a null item list no blank cell is appended and the grid is hidden, so the
				// add entry cannot be reached.
				if (items != null) {
					emptyView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					// The title count is read before the blank user is appended, so three members
					// show 3 while the list holds four entries.
					titleView.setText("家委群  (" + userList.getItems().size() + "人)");
					// This appended blank user is the cell onItemClick treats as the add entry; it
					// has to stay last for that position check to match.
					items.add(new CommitteeGroupUser());
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
				} else {
					emptyView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
				}

			}
		} else {
			emptyView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}
		closeDialog();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.llClearData) {// 清空数据
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle("提示");
			dialog.setMessage("确定是否删除本群的所有聊天记录！");
			dialog.setNegativeButton("确定", new ClearTeacherChatListener(this));
			dialog.setNeutralButton("暂不", null);

			dialog.create().show();
		} else if (id == R.id.tvBack) {
			super.finish();
		}
	}

	private void loadData(long id) {
		showDialog("正在加载数据。。。");
		RequestManager2.getInstance(mContext).getCommitteeGroupUsers(id, this);
	}

	/**
	 * 点击最后一项（添加家委）时打开设置界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Compares against the adapter's own count, so the check follows whatever list was last
		// set in onGetResult.
		if (position == adapter.getCount() - 1) {
			Intent intent = new Intent(mContext, SettingListActivity.class);
			intent.putExtra("from", SettingListActivity.FROM_TEACHER_DETAIL);
			startActivity(intent);
		}

	}

}
