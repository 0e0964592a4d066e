/*
 * Shows the user's contacts in three tabs (teacher list, parent list and group list), switched by
 * a radio group, and refreshes them from the server through a title-bar button. A refresh disables
 * the button, shows a progress dialog, checks the local contacts database and requests type 2 or
 * 4. The zipped reply goes to ContactsLoader together with mHandler. The handler reacts to codes
 * 100, 102 and 103 by updating the tabs, showing an error, or requesting again with type 3. Tab
 * fragments are created lazily, cached in fields, and shown or hidden through fragment
 * transactions.
 */
package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.common.ContactsLoader;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.http.ResultCallback;
import app.http.ResultZipCallback;

import cn.teltaren.xxt.adapter.SearchEditText;
import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.fragment.ContactFragment;
import cn.teltaren.xxt.fragment.GroupFragment;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;

import cn.teltaren.xxt.R;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupContactsActivity extends BaseActivity implements View.OnClickListener,ResultCallback,ResultZipCallback{

	private FragmentManager fragmentManager;
    /**
     * Reassigned every time a transaction begins, so it only ever holds the most recent one.
     */
    private FragmentTransaction transaction;
    private ContactFragment contactTeacherFragment;
    private ContactFragment contactParentFragment;
    private GroupFragment groupFragment;
    
    private RadioButton group_teacher;
    private RadioButton group_parent;
    public static final String KEY_contactsGroup = "contactsGroup";
    /**
     * Stays true until the first onStop, so onResume picks the default tab only on the first start
     * and keeps the user's tab after returning from another screen.
     */
    private boolean flag = true;
    
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every code, including 103, whose repeated request then
			// runs without a progress dialog.
			ProgressDialogHelper.dismissProgress();
			// 100: contacts loaded, 102: load failed, 103: request again with type 3
			if (msg.what==100) {
				List<Fragment> fragments = fragmentManager.getFragments();
				// Every ContactFragment found refreshes both contact lists. With teacher, parent
				// and group tabs all added, the teacher and parent lists each update twice and the
				// group list once.
				for(Fragment fragment:fragments){
					if(fragment instanceof ContactFragment){
						if(contactTeacherFragment!=null)
							contactTeacherFragment.updateList(1);
						if(contactParentFragment!=null)
							contactParentFragment.updateList(2);
					}else {
						if(groupFragment!=null)
							groupFragment.updateList();
					}
				}
				ToastUtil.showToast(mContext, R.string.update_contacts_success);
				tv_right1.setClickable(true);
				tv_right1.setEnabled(true);
			} else if (msg.what==102) {
				tv_right1.setClickable(true);
				tv_right1.setEnabled(true);
				// The sender must put a String in obj, as the failure path in onGetResultZip does.
				ToastUtil.showToast(mContext, (String)msg.obj);
			} else if (msg.what==103) {
				requestContactData(3);
			}
		}

    };
    
	/**
	 * 显示相应标签
	 */
	private BaseFragment getFragment(int position) {
		// Position 1 maps to teacher, 2 to parent and any other value to the group tab. Only the
		// contact fragments receive the userType argument.
		BaseFragment baseFragment = null;
		Bundle bundle = new Bundle();
		bundle.putInt("userType", position);
		switch (position) {
		case 1:
			if (contactTeacherFragment == null) {
				contactTeacherFragment = new ContactFragment();
				contactTeacherFragment.setArguments(bundle);
			}
			baseFragment = contactTeacherFragment;
			break;
		case 2:
			if (contactParentFragment == null) {
				contactParentFragment = new ContactFragment();
				contactParentFragment.setArguments(bundle);
			}
			baseFragment = contactParentFragment;
			break;
		default:
			if (groupFragment == null)
				groupFragment = new GroupFragment();
			baseFragment = groupFragment;
			break;
		}
		transaction = fragmentManager.beginTransaction();
		if (baseFragment.isAdded()) {
			transaction.show(baseFragment).commit();
		} else {
			// The fragment is tagged with its position as text, so teacher is tagged "1".
			transaction.add(R.id.contact_tab, baseFragment, position + "").commit();
		}
		return baseFragment;
	}
    
    /**
     * 隐藏相应标签
     */
	private void hideFragment(int position) {
		transaction = fragmentManager.beginTransaction();
		// The receiver is read before getFragment replaces the field, so the hide goes into the
		// transaction begun just above. A tab that does not exist yet is first created and added
		// by getFragment, then hidden.
		transaction.hide(getFragment(position)).commit();
	}
	
    private void initFirstFragment() {
		// fragmentManager must be set here before any getFragment call, since getFragment uses it.
		fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		transaction = getSupportFragmentManager().beginTransaction();
		// Removes every fragment the manager already holds, such as ones restored after
		// recreation, so no cached field ends up pointing at a stale copy.
		if(fragments.size()>0){
			for(int i=0;i<fragments.size();i++){
				transaction.remove(fragments.get(i));
			}
			transaction.commit();
		}
		getFragment(1);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_right1.setOnClickListener(this);
		
		SearchEditText edit_search = (SearchEditText) findViewById(R.id.contacts_search_edit);
		edit_search.setOnClickListener(this);
		
		RadioGroup group_radio = (RadioGroup) findViewById(R.id.group_radio);
		group_teacher = (RadioButton) findViewById(R.id.group_teacher);
		group_parent = (RadioButton) findViewById(R.id.group_parent);
		
		group_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch shows one tab and hides the other two.
				if(checkedId == R.id.group_teacher) {
					getFragment(1);
					hideFragment(2);
					hideFragment(3);
				}else if(checkedId == R.id.group_parent) {
					getFragment(2);
					hideFragment(1);
					hideFragment(3);
				}else if(checkedId == R.id.group_class) {
					getFragment(3);
					hideFragment(1);
					hideFragment(2);
				}
			}
		});
		
		initFirstFragment();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			// A pending contacts request is cancelled on back-key release, before the default back
			// handling runs.
			if(action == KeyEvent.ACTION_UP){
				ContactsRequestApi.getInstance().CancelRequest(this);
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void findWidgets() {
		initView();
	}

	@Override
	protected void initComponent() {
	}

	@Override
	protected int getLayout() {		
		return R.layout.group_contacts_activity;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.contacts_search_edit) {
			Intent intent = new Intent();
			intent.setClass(GroupContactsActivity.this, SearchContactsActivity.class);
			startActivity(intent);
		}else if(id == R.id.tv_common_right1){
			// Disabled until the handler receives 100 or 102, which stops overlapping refreshes.
			tv_right1.setClickable(false);
			tv_right1.setEnabled(false);
			ContactsLoader.sFirstRetry = true;
			ProgressDialogHelper.showProgress(mContext, "正在刷新通讯录...");
			ContactsBean info = null;
			try {
				info = ContactsDBHelper.getInstance(mContext).queryContacts();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// A failed query leaves info null, so a database error is handled the same as having
			// no stored contacts and requests type 4.
			if(info!=null){
				requestContactData(2);
			}else {
				requestContactData(4);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rightTvTitleBar("通讯录", "刷新");
		tv_right1.setTextColor(ContextCompat.getColor(mContext, R.color.assist_color));
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject response, int status) throws JSONException {
		try {
			// Only a successful, non-null response is read. A missing cmd throws JSONException,
			// which is caught and printed.
			if(status == 0 && response!=null){
				if(response.getInt("cmd") == 100211){
					Toast.makeText(mContext, "短信邀请成功", Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onGetResultZip(String url, String cmd, byte[] buffer, int status) {
		this.closeDialog();
		if(status == 0 && buffer!=null){
			// mHandler is handed to the loader so the load result can reach the handler above.
			ContactsLoader.loadContacts(this, mHandler, buffer, this.role.getUserId());
		}else {
			// Code 102 both shows the text and re-enables the refresh button.
			mHandler.obtainMessage(102, "刷新通讯录失败").sendToTarget();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// setChecked fires the radio listener, which shows the tab. A user type of 1 opens the
		// teacher tab, and any other value opens the parent tab.
		if(flag){
			if (role.getUserType()==1) {
				group_teacher.setChecked(true);
			} else {
				group_parent.setChecked(true);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		flag = false;
	}
	
	public void requestContactData(int type){
		// This activity is passed as the callback and implements both ResultCallback and
		// ResultZipCallback.
		ContactsRequestApi.getInstance().contactsMobile2(this,type,this);
	}
}
