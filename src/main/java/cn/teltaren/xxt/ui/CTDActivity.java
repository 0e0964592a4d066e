/*
 * Places a server-brokered call to picked contacts. loadContacts builds contact groups from the
 * intent's "object" extra and the contacts database, and refreshSelected gathers every checked
 * contact into selectedContacts, the list the adapter shows. onResume reloads groups from
 * ContactsCache and posts message 2 so CtdHandler redraws the list. startCall sends one request at
 * a time under the sending flag, which onGetResult or a dialog cancel clears; the API called and
 * how its reply is shown depend on the package name.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.CtdContactsAdapter;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.util.ContactsGroupUtil;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CTDActivity extends XXTBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResultCallback {

	/**
	 * Replaced in onResume by ContactsCache's groups; refreshSelected walks whichever list is
	 * current.
	 */
	private List<ContactsGroups> groups;
	Context context;
	ProgressDialog progressDialog;
	CtdContactsAdapter adapter;
	private TextView titleView;
	private ImageView backButton;
	private TextView addButton;
	private TextView callButton;
	ListView listView;
	/**
	 * True from the start of a request until its answer or a dialog cancel; blocks a second
	 * request meanwhile.
	 */
	boolean sending;
	private static final byte REQUEST_CONTACTS = 1;
	private Handler handler = new CtdHandler(this);
	/**
	 * Filled in place by refreshSelected and handed to the adapter, so it must stay the same list
	 * object for the adapter to see new selections.
	 */
	ArrayList<ContactsInformation> selectedContacts = new ArrayList<ContactsInformation>();
	private Bundle args;
	private ContactsDao dbHelper;
	private ImageView lineView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ctd_list_activity);
		context = this;
		// loadContacts must run before initViews, which sets button visibility from
		// selectedContacts.
		loadContacts();
		initViews();
		// Every package except guangdong dials immediately on entry the contact its caller handed;
		// with none handed (the click-to-dial tool), the contacts are picked first (add).
		if (!pkName.equals("cn.teltaren.xxt.guangdong") && !selectedContacts.isEmpty())
			startCall();
	}

	private void loadContacts() {
		args = getIntent().getExtras();
		ContactsInformation c = args == null ? null : (ContactsInformation) args
				.getSerializable("object");
		try {
			dbHelper = ContactsDao.getInstance(mContext);
		} catch (SQLException e) {
			ToastUtil.showToast(mContext, "通讯录数据库获取异常！");
			e.printStackTrace();
		}
		groups = ContactsGroupUtil.buildGroups(c, dbHelper);
		refreshSelected();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		// Only these four package names get a title; any other keeps the layout's text.
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			titleView.setText("拨打和教育电话");
		} else if (pkName.equals("cn.teltaren.xxt")) {
			titleView.setText("拨打和校园电话");
		} else if (pkName.equals("cn.teltaren.xxt.zhejiang")) {
			titleView.setText("拨打普陀智慧校园电话");
		} else if (pkName.equals("cn.teltaren.xxt.android.teacher")) {
			titleView.setText("拨打和教育电话");
		}
		backButton = (ImageView) findViewById(R.id.btn_back);
		lineView = (ImageView) findViewById(R.id.line);
		addButton = (TextView) findViewById(R.id.add);
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		// Outside the guangdong package, contacts picked on entry hide the add button, so none can
		// be added to them.
		if (!pkName.equals("cn.teltaren.xxt.guangdong") && !selectedContacts.isEmpty())
			addButton.setVisibility(View.GONE);
		callButton = (TextView) findViewById(R.id.ctd_call);
		callButton.setOnClickListener(this);
		adapter = new CtdContactsAdapter(context, this, selectedContacts);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(this);
		if (pkName.equals("cn.teltaren.xxt.zhejiang")
				|| pkName.equals("cn.teltaren.xxt.android.teacher")) {
			// With no contact checked the call button is hidden; these packages require one contact
			// with a CTD number to show the call button.
			if(!selectedContacts.isEmpty()&&selectedContacts.get(0).getCtd()!=null&&!selectedContacts.get(0).getCtd().equals("")){
				callButton.setVisibility(View.VISIBLE);
			}else{
				callButton.setVisibility(View.GONE);
			}
		} else {
			// Other packages always show the call button; startCall checks the selection itself.
			callButton.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the first display is rebuilt from the cache; the
		// handler message then redraws the list.
		groups = ContactsCache.getInstance().getGroups();
		refreshSelected();
		handler.sendEmptyMessage(2);
	}

	private void refreshSelected() {
		// Clearing first drops contacts unchecked since the last pass; order follows the groups,
		// then the contacts in each group.
		selectedContacts.clear();
		for (ContactsGroups g : groups) {
			List<ContactsInformation> l = g.getContactsGroupsList();
			for (ContactsInformation c : l) {
				if (c.isCheck())
					selectedContacts.add(c);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The three ids differ, so at most one branch runs.
		if (id == R.id.btn_back) {
			this.onBackPressed();
		}
		if (id == R.id.add) {
			// Guangdong opens the selection page by navigator key with fromType 2; other packages
			// start ContactsActivity for a result under REQUEST_CONTACTS.
			if (pkName.equals("cn.teltaren.xxt.guangdong")) {
				Bundle bundle = new Bundle();
				bundle.putInt("fromType", 2);
				Navigator.openWithExtras(this, PrefKeys.CONTACTS_SELECT_PAGE, bundle);
			} else {
				Intent intent = new Intent(this, ContactsActivity.class);
				intent.putExtra("formIdentify", 1000);
				intent.putExtra("isaddgroup", "0");
				startActivityForResult(intent, REQUEST_CONTACTS);
			}
		}
		if (id == R.id.ctd_call) {
			startCall();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private void startCall() {
		// A tap while a request is pending only shows a toast.
		if (sending) {
			Toast.makeText(this, "正在发送", Toast.LENGTH_LONG).show();
		} else {
			sending = true;
			// Indeterminate and cancellable; CtdCancelListener clears sending on cancel so the
			// user can try again.
			progressDialog = ProgressDialog.show(this, null, "正在请求中...",
					true, true);
			progressDialog.setOnCancelListener(new CtdCancelListener(this));
			if (pkName.equals("cn.teltaren.xxt.zhejiang")
					|| pkName.equals("cn.teltaren.xxt.android.teacher")) {
				// These packages dial only the first selected contact's CTD number, with the
				// user's phone; selectedContacts must be non-empty here, and an empty number ends
				// the attempt without a request.
				if (selectedContacts.get(0).getCtd() != null
						&& !selectedContacts.get(0).getCtd().equals("")) {
					ApiRequestManager.getInstance(this).callCtd(context,
							selectedContacts.get(0).getCtd(),
							BaseApplication.getRole().getPhone(), this);
				} else {
					progressDialog.dismiss();
					sending = false;
					Toast.makeText(this, "不能拨打此CTD电话！", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// Other packages send the whole selection and need at least one contact and the
				// user's phone.
				if (selectedContacts.size() > 0
						&& BaseApplication.getRole().getPhone() != null) {
					ApiRequestManager.getInstance(this).callContacts(context,
							selectedContacts, BaseApplication.getRole().getPhone(),
							this);
				} else {
					progressDialog.dismiss();
					sending = false;
					Toast.makeText(this, "拨打电话或接收电话人电话不能为空！", Toast.LENGTH_LONG)
							.show();
				}
			}

		}
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject data,
			int resultCode) {
		// Closes the wait and frees sending whatever the outcome.
		progressDialog.dismiss();
		sending = false;
		if (pkName.equals("cn.teltaren.xxt.zhejiang")
				|| pkName.equals("cn.teltaren.xxt.android.teacher")) {
			// Here resultCode 1 means failure; any other code shows resultMsg from the reply.
			if (resultCode == 1) {
				Toast.makeText(context, "请求失败！", Toast.LENGTH_LONG).show();
			} else {
				try {
					Toast.makeText(context, data.getString("resultMsg"),
							Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (pkName.equals("cn.teltaren.xxt")) {
			try {
				// For this package a state of -1 gets no toast; any other state shows msg.
				if (data.getInt("state") != -1) {
					Toast.makeText(this, data.getString("msg"),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				data.getInt("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** what 2: the picked contacts changed; the list shows them again. */
	static class CtdHandler extends Handler {
		private final CTDActivity activity;

		CtdHandler(CTDActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// The null check keeps a message that arrives before initViews from failing.
			if (msg.what == 2 && activity.adapter != null) {
				activity.adapter.notifyDataSetChanged();
			}
		}
	}

	/** Cancelling the wait lets a new call start (the pending answer still closes it). */
	static class CtdCancelListener implements android.content.DialogInterface.OnCancelListener {
		private final CTDActivity activity;

		CtdCancelListener(CTDActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(android.content.DialogInterface dialog) {
			activity.sending = false;
		}
	}
}
