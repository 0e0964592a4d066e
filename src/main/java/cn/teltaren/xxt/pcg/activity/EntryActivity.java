/*
 * Routes the current role when the screen opens. For user types 1, 2 and 3, a role whose committee
 * flag is 1 gets a group descriptor built from its committee id and jid, is forwarded to
 * CommunicationActivity, and this screen closes. A type 1 non-member instead sees a creation
 * screen, and its settings button sends a create request. The success callback writes the returned
 * jid and id onto the role, then opens SettingListActivity marked as coming from this entry. Types
 * 2 and 3 non-members are closed at once; any other type gets no layout and is not finished.
 */
package cn.teltaren.xxt.pcg.activity;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.request.committee.RequestManager2;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryActivity extends XXTBaseActivity implements OnClickListener, ResultCallback {

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = EntryActivity.this;
		role = BaseApplication.getRole();
		int userType = role.getUserType();
		// Only the exact value 1 counts as membership; 0 or any other value takes the non-member
		// branch.
		boolean isCommittee = role.getIsCommittee()==1?true:false;
		
		switch (userType) {
		case 1:
			if (isCommittee) {// 如果是委员
				ContactsGroups group = new ContactsGroups();
				// The committee id fills both the string id and the class id, e.g. committee id 57
				// gives id "57" and class id 57; the receiving activity finds the descriptor under
				// the key "groups".
				group.setId(role.getCommitteeId()+"");
				group.setClassId(role.getCommitteeId());
				group.setType(24);
				group.setName(role.getClassName()+"家委群");
				group.setJid(role.getCommitteeJid());

				Intent intent = new Intent(context, CommunicationActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("groups", group);
				intent.putExtras(b);
				startActivity(intent);
				// Finishing drops this routing screen so backing out of the chat does not return
				// here.
				super.finish();
			} else {// 如果不是委员显示创建界面
				// requestWindowFeature has to run before setContentView, or the framework throws.
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.setContentView(R.layout.activity_enter);
				TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
				Button btSettings = (Button) findViewById(R.id.btnSetting);
				btSettings.setOnClickListener(this);
				TextView tvBack = (TextView) findViewById(R.id.tvBack);
				tvBack.setOnClickListener(this);
				tvTitle.setText(role.getClassName()+"家委群");
			}
			break;
		case 2:
		case 3:
			if (isCommittee) {// 如果是委员
				ContactsGroups group = new ContactsGroups();
				group.setId(role.getCommitteeId()+"");
				group.setClassId(role.getCommitteeId());
				group.setType(24);
				group.setName(role.getClassName()+"家委群");
				group.setJid(role.getCommitteeJid());

				Intent intent = new Intent(context, CommunicationActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("groups", group);
				intent.putExtras(b);
				startActivity(intent);
				super.finish();
			} else {// 如果不是委员直接关闭
				super.finish();
			}
			break;
		default:

			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnSetting){	//设置
			// The progress dialog stays up until onGetResult reaches closeDialog.
			showDialog("正在处理数据。。。");
			// The request is keyed by the class id, not the committee id, and this activity
			// receives the reply in onGetResult.
			RequestManager2.getInstance(context).createCommitteeGroup(role.getClassId(), this);
		} else if (id == R.id.tvBack) {// 返回
			super.finish();
		}

	}

	@Override
	public void onGetResult(String bid, String tagFlag, JSONObject obj, int error) {

		// A non-zero error or any other tag falls through to closeDialog and leaves the screen
		// open for another attempt.
		if (error == 0) {
			if ("100154".equals(tagFlag)) {// 创建家委群
				Intent intent = new Intent(context, SettingListActivity.class);
				intent.putExtra("from", SettingListActivity.FROM_ENTRY);
				
				// A missing "jid" or "id" key only logs the JSONException; fields set before it
				// keep their new values and navigation still happens.
				try {
					// The values are written through BaseApplication.getRole() and again through
					// the role field read in onCreate, so later reads through either see
					// membership 1 and the new id and jid.
					BaseApplication.getRole().setCommitteeJid(obj.getString("jid"));
					BaseApplication.getRole().setCommitteeId(obj.getInt("id"));
					BaseApplication.getRole().setIsCommittee(1);
					role.setCommitteeJid(obj.getString("jid"));
					role.setCommitteeId(obj.getInt("id"));
					role.setIsCommittee(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				startActivity(intent);
				ToastUtil.showToast(context, "创建成功");
				super.finish();
				
			} 
		}
		closeDialog();
		
	}
}
