/*
 * Lists a class's student accounts, one row per account with a name and a button. Accounts with
 * isInvitedClass 0 get a disabled button, and the others send an invite for that student when
 * tapped. classId can change after construction, so one adapter can serve another class. clear and
 * appendToList only change the rows, and redrawing is left to the caller.
 */
package cn.teltaren.xxt.ui.classcircle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;

import cn.teltaren.xxt.adapter.BaseListAdapter;
import cn.teltaren.xxt.bean.ClassAccountBean;
import cn.teltaren.xxt.http.setting.SettingApi;

import java.util.List;

/**
 * 班级的学生账号：已加入的显示"已加入"，未加入的有"邀请"按钮（100724，回复交给 callback）。
 */
public class ClassCircleAccountAdapter extends BaseListAdapter<ClassAccountBean> {

	private final Context context;
	/**
	 * Not final, because setClassId replaces it. Each invite click reads the value current at
	 * click time, not the one given at construction.
	 */
	private int classId;
	private final String className;
	private final ResultCallback callback;

	public ClassCircleAccountAdapter(Context context, int classId, String className, ResultCallback callback) {
		this.context = context;
		this.classId = classId;
		this.className = className;
		this.callback = callback;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public void clear() {
		items.clear();
	}

	public void appendToList(List<ClassAccountBean> accounts) {
		// Adds after the existing rows, so call clear() first to replace the list instead of
		// extending it.
		items.addAll(accounts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ClassAccountBean account = getItem(position);
		// A new row is built on every call and convertView is ignored, so no row can keep an old
		// listener or button state.
		LinearLayout row = new LinearLayout(context);
		TextView name = new TextView(context);
		name.setText(account.getStudentName());
		row.addView(name);
		Button invite = new Button(context);
		if (account.getIsInvitedClass() == 0) {
			invite.setText("已加入");
			invite.setEnabled(false);
		} else {
			invite.setText("邀请");
			invite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The student id is sent both as a string and as an int. The reply goes to the
					// callback given at construction.
					SettingApi.getInstance().inviteJoin(context, classId, String.valueOf(account.getStudentId()), 1, 0,
							account.getStuPhoneNum(), account.getStudentId(), account.getStudentName(), callback);
				}
			});
		}
		row.addView(invite);
		return row;
	}
}
