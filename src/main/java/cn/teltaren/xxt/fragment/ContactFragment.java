/*
 * Shows the contact groups of one user type in an expandable list and opens a contact's details
 * when a child row is tapped. The groups come from the local contacts database. The Handler is
 * handed to the adapter. A message with what 3 that carries a ContactsInformation starts an invite
 * request, and its answer arrives in onGetResult, which also closes the progress dialog the
 * handler opened. updateList reloads the groups for a given type into the same adapter.
 */
package cn.teltaren.xxt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import app.http.ResultCallback;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;

import cn.teltaren.xxt.adapter.AnimatedExpandableListView;
import cn.teltaren.xxt.adapter.GroupContactsAdapter;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;
import cn.teltaren.xxt.ui.BaseFragment;
import cn.teltaren.xxt.ui.ContactsDetailsActivity1;

import cn.teltaren.xxt.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends BaseFragment implements ResultCallback{

	private AnimatedExpandableListView contactsListView;
	private List<ContactsGroups> contactsList = null;
	private GroupContactsAdapter contactsAdapter;
	public static final int UNVISIBLECHECKBOX = 0;
	/**
	 * Only what 3 is acted on. Its object must be a ContactsInformation, whose id goes to the
	 * invite call with this fragment as the callback.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 3:
					ProgressDialogHelper.showProgress(getActivity(),"正在提交邀请...");
					ContactsInformation contacts = (ContactsInformation) msg.obj;
					ContactsRequestApi.getInstance().inviteUser(getActivity(),contacts.getId(),ContactFragment.this);
					break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.contact_fragment;
	}

	@Override
	protected void initComponent() {

	}

	private int userType;

	@Override
	protected void findWidgets() {
		// The fragment must be created with an arguments Bundle; if the "userType" key is missing,
		// it reads as 0.
		userType=getArguments().getInt("userType");
		initView(mView);
	}

	private void initView(View view){
		contactsListView = (AnimatedExpandableListView) view.findViewById(R.id.contacts_expandaList_view);
		contactsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
				// The adapter turns the tapped row into its contact, which is passed whole as a
				// Serializable extra.
				ContactsInformation contact = contactsAdapter.getChild(groupPosition, childPosition);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ContactsInformation", contact);
				bundle.putInt("from_type", 500);//从通讯录进入
				IntentHelper.startActivityWithBundle(mActivity,ContactsDetailsActivity1.class, bundle);
				return false;
			}
		});
		initData();
	}

	private void initData() {
		// The list starts empty, so if the query throws SQLException the adapter still gets an
		// empty list rather than null.
		contactsList = new ArrayList<ContactsGroups>();
		contactsAdapter = new GroupContactsAdapter(mActivity, UNVISIBLECHECKBOX,mHandler);
		contactsAdapter.setUserType();
		try {
			contactsList = ContactsDBHelper.getInstance(mActivity).queryGroups(userType);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		contactsAdapter.setData(contactsList);
		contactsListView.setAdapter(contactsAdapter);
		// Opens the first group so its contacts show without a tap.
		contactsListView.expandGroup(0);
	}

	@Override
	public void onGetResult(String eventId, String requestCode, JSONObject result, int statusCode) throws JSONException {
        // The dialog is dismissed before any branch runs, so it closes on every outcome, parse
        // failures included.
        ProgressDialogHelper.dismissProgress();
        if(statusCode == 0){
            try {
                int state = result.getInt("state");
                if(state == 1){
                    // On success, only the invite request code gets a toast, which shows the
                    // server's msg text.
                    if("100221".equals(requestCode)){
                        ToastUtil.showToast(getActivity(),result.getString("msg"));
                    }
                }else {
                    // Example: state 0 for request 100221 with msg "x" shows "100221 Error Code:0
                    // x".
                    ToastUtil.showToast(getActivity(), requestCode + " Error Code:" + state + " " + result.getString("msg"));
                }
            }catch (Exception e){
                e.printStackTrace();
                ToastUtil.showToast(getActivity(), R.string.toast_msg_get_fail);
            }
        }else{
            ToastUtil.showToast(getActivity(), R.string.toast_request_fail);
        }

    }

	public void updateList(int userType) {
		try {
			// If the query throws, contactsList keeps the groups from the previous load, and those
			// are pushed to the adapter again.
			contactsList = ContactsDBHelper.getInstance(mActivity).queryGroups(userType);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		contactsAdapter.setData(contactsList);
		contactsAdapter.notifyDataSetChanged();
	}

}
