/*
 * Shows the members of the class's committee group in a grid. Every resume sends a users request
 * keyed by the role's class id. onGetResult fills the adapter and puts the member count in the
 * title, or shows the empty image when the item list is null or the request failed. The clear-data
 * row asks for confirmation and hands the confirm button to ClearParentChatListener; the back text
 * finishes the screen.
 */
package cn.teltaren.xxt.pcg.activity;

import cn.teltaren.xxt.R;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.xxt.bean.CommitteeGroupUser;
import cn.teltaren.xxt.bean.CommitteeGroupUserList;
import cn.teltaren.xxt.pcg.adapter.ParentCommiteeParentGridViewAdapter;
import cn.teltaren.xxt.request.committee.RequestManager2;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.view.MyGridView;

import java.util.List;

import org.json.JSONObject;

public class ParentCommiteeDetailParentActivity extends XXTBaseActivity implements OnClickListener, ResultCallback {

	private LinearLayout clearDataLayout;
	private MyGridView gridView;
	private ParentCommiteeParentGridViewAdapter adapter;
	private long classId;
	private CommitteeGroupUserList userList;
	private ImageView emptyView;
	private TextView backView;
	private TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_parent_commitee_detail_parent);
		// The adapter is attached before any data arrives, so the grid stays empty until the first
		// response.
		adapter = new ParentCommiteeParentGridViewAdapter(mContext);

		backView = (TextView) findViewById(R.id.tvBack);
		gridView = (MyGridView) findViewById(R.id.gridview);
		emptyView = (ImageView) findViewById(R.id.ivEmpty);
		titleView = (TextView) findViewById(R.id.tvTitle);
		clearDataLayout = (LinearLayout) findViewById(R.id.llClearData);

		gridView.setHaveScrollbar(false);
		gridView.setAdapter(adapter);

		backView.setOnClickListener(this);
		clearDataLayout.setOnClickListener(this);

		// Read once here and reused for every reload on resume.
		classId = role.getClassId();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume refreshes the grid each time the screen returns to the front, not
		// only when it is first created.
		loadData(classId);
	}

	@Override
	public void onGetResult(String bid, String tagFlag, JSONObject obj, int error) {
		if (error == 0) {
			if ("100151".equals(tagFlag)) {
				// The parsed list replaces any earlier one; an empty but non-null item list still
				// takes the visible-grid branch, with a title count of 0.
				userList = FastJsonUtil.parseObject(obj.toString(), CommitteeGroupUserList.class);
				List<CommitteeGroupUser> items = userList.getItems();
				if (items != null) {
					emptyView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					titleView.setText("家委群  (" + userList.getItems().size() + "人)");
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
				} else {
					emptyView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
				}

			}
		} else {
			// Any error, whatever the tag, hides the grid behind the empty image.
			emptyView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}
		// Runs on every path so the dialog opened by loadData always closes.
		closeDialog();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.llClearData) {// 清空数据
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle("提示");
			dialog.setMessage("确定是否删除本群的所有聊天记录！");
			// Confirm sits in the negative-button slot and "not now" in the neutral slot; a null
			// listener just lets the dialog dismiss.
			dialog.setNegativeButton("确定", new ClearParentChatListener(this));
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
}
