/*
 * Shows one class's details: avatar, head teacher, school, introduction and a member summary.
 * onCreate takes the class id and name either from a serialized ContactsGroups (when fromType is
 * 1) or from plain extras, then binds views and requests the class info, which onGetResult writes
 * into the views. Clicks open the intro editor, a member list or grid, the class-code or QR
 * screen, or a dialog that confirms clearing chat records. The editor and the member list report
 * back through onActivityResult, which updates the shown intro or member count.
 */
package cn.teltaren.xxt.classmsg.ui;

import cn.teltaren.xxt.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import app.navigation.IntentHelper;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.view.CircleImageView;

import com.android.volley.toolbox.ImageLoader;

import org.json.JSONObject;

public class ClassInformationActivity extends XXTBaseActivity implements
		View.OnClickListener, ResultCallback {
	private ImageView backButton;
	private CircleImageView icon;
	private TextView headmaster;
	private TextView schoolName;
	private RelativeLayout introduceLayout;
	private TextView introduceContent;
	private ImageView introduceArrow;
	private RelativeLayout membersLayout;
	private TextView membersContent;
	private RelativeLayout classCodeLayout;
	private RelativeLayout qrCodeLayout;
	private LinearLayout classClearLayout;
	/**
	 * Request codes that onActivityResult matches to decide which text to update.
	 */
	private final static int REQUEST_INTRODUCE = 1;
	private final static int REQUEST_MEMBERS = 2;
	private long classId;
	private String className;
	/**
	 * Last intro loaded or edited; passed to the editor, and stays null if the server sent no
	 * non-empty intro.
	 */
	private String introduce;
	/**
	 * Value 1 selects the ContactsGroups source and shows the clear-chat row.
	 */
	private int fromType;
	ContactsGroups groups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.classinfo_activity);
		groups = (ContactsGroups) getIntent().getSerializableExtra("groups");
		fromType = getIntent().getIntExtra("fromType", 0);
		// If fromType is 1 but groups is null, this falls through to the plain extras.
		if (fromType == 1 && groups != null) {
			// If getClassId throws, classId becomes 0 and that id is still used for the request.
			try {
				classId = groups.getClassId();
			} catch (Exception e) {
				classId = 0;
				e.printStackTrace();
			}
			className = groups.getName();
		} else {
			classId = getIntent().getLongExtra("classId", 0);
			className = getIntent().getStringExtra("className");

		}
		// Order matters: bindViews reads classId and fromType set above, and loadClassInfo must
		// come after binding because its callback writes into the views.
		bindViews();
		loadClassInfo();
	}

	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		icon = (CircleImageView) findViewById(R.id.classinfo_icon);
		headmaster = (TextView) findViewById(R.id.classinfo_headmaster);
		schoolName = (TextView) findViewById(R.id.classinfo_schoolname);
		introduceLayout = (RelativeLayout) findViewById(R.id.classinfo_introduce_layout);
		introduceContent = (TextView) findViewById(R.id.classinfo_introduce_content);
		introduceArrow = (ImageView) findViewById(R.id.classinfo_introduce_right);
		membersLayout = (RelativeLayout) findViewById(R.id.classinfo_members_layout);
		membersLayout.setOnClickListener(this);
		membersContent = (TextView) findViewById(R.id.classinfo_members_content);
		classCodeLayout = (RelativeLayout) findViewById(R.id.classinfo_class_code_layout);
		classCodeLayout.setOnClickListener(this);
		qrCodeLayout = (RelativeLayout) findViewById(R.id.classinfo_qr_code_layout);
		qrCodeLayout.setOnClickListener(this);
		classClearLayout = (LinearLayout) findViewById(R.id.classinfo_class_clear_layout);
		if (fromType == 1) {
			classClearLayout.setVisibility(View.VISIBLE);
			classClearLayout.setOnClickListener(this);
		} else {
			classClearLayout.setVisibility(View.GONE);
		}
		// The intro row gets its arrow and click listener only when the role has sub-role type 5
		// and belongs to this class; otherwise the editor cannot be opened. The same test in
		// onGetResult picks the member summary format.
		if (role != null && role.getSubRoleType() == 5
				&& role.getClassId() == classId) {
			introduceArrow.setVisibility(View.VISIBLE);
			introduceLayout.setOnClickListener(this);
		} else {
			introduceArrow.setVisibility(View.GONE);
		}
	}

	private void loadClassInfo() {
		// The finally block in onGetResult closes this dialog on every path, including the early
		// return.
		DialogUtil.showProgressDialog(mContext, "正在加载...");
		ApiRequestManager.getInstance(mContext).requestClassInfo(classId, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.classinfo_introduce_layout) {
			Intent intent = new Intent(this, ClassIntroduceEditActivity.class);
			intent.putExtra("classId", classId);
			intent.putExtra("introduce", introduce);
			startActivityForResult(intent, REQUEST_INTRODUCE);
		} else if (id == R.id.classinfo_members_layout) {
			// Users of type 1 get the list screen started for a result so the member count can be
			// refreshed; everyone else gets the grid, which returns nothing.
			if (null != role && role.getUserType() == 1) {
				Intent intent = new Intent(this,
						ClassMembersListActivity.class);
				intent.putExtra("classId", classId);
				intent.putExtra("className", className);
				this.startActivityForResult(intent, REQUEST_MEMBERS);
			} else {
				Bundle bundle = new Bundle();
				bundle.putLong("classId", classId);
				IntentHelper.startActivityWithBundle(ClassInformationActivity.this,
						ClassMembersGridViewActivity.class, bundle);
			}
		} else if (id == R.id.classinfo_class_code_layout) {
			// The class-code and QR screens share one activity and differ only in type: 2 here, 1
			// for QR.
			Bundle b = new Bundle();
			b.putLong("classId", classId);
			b.putInt("type", 2);
			b.putString("className", className);
			IntentHelper.startActivityWithBundle(this, ClassOrQrCodeActivity.class, b);
		} else if (id == R.id.classinfo_qr_code_layout) {
			Bundle b = new Bundle();
			b.putLong("classId", classId);
			b.putInt("type", 1);
			b.putString("className", className);
			IntentHelper.startActivityWithBundle(this, ClassOrQrCodeActivity.class, b);
		} else if (id == R.id.classinfo_class_clear_layout) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("确定是否删除本群的所有聊天记录！");
			// The confirming button sits in the negative slot and runs ClearChatListener; the
			// neutral button has no listener and just dismisses.
			builder.setNegativeButton("确定", new ClearChatListener(this));
			builder.setNeutralButton("暂不", null);
			builder.create().show();
		}
	}

	@Override
	public void onGetResult(String tag, String url, JSONObject obj, int status) {
		try {
			// Status 1 or a null body counts as a network failure here. The server's own success
			// flag is read separately from the "state" field.
			if (status == 1 || obj == null) {
				ToastUtil.showToast(mContext, "网络连接出错，请重试...");
				return;
			}
			if ("100213".equals(url)) {// 班级详情
				// State 1 counts as success; otherwise the msg text is toasted. With org.json, a
				// missing state or msg key throws and ends in the catch's generic network toast.
				if (obj.getInt("state") == 1 || obj.getString("msg") == null) {
					// The icon is only replaced when thumb passes both checks; otherwise the
					// layout's own image stays.
					if (obj.has("thumb")) {
						String thumb = obj.getString("thumb");
						if (!StringUtil.isEmpty(thumb)
								&& ToastUtil2.isValidUrl(thumb)) {
							ImageLoader mImageLoader = RequestManager
									.getImageLoader();
							icon.setImageUrl(thumb, mImageLoader);
						}
					}
					// Defaults to an empty string so the format string gets an empty name when the
					// key is missing or empty.
					String teacher = "";
					if (obj.has("teacher")) {
						teacher = obj.getString("teacher");
						if (teacher == null || teacher.length() <= 0) {
							teacher = "";
						}
					}
					headmaster.setText(String.format(getResources().getString(
							R.string.classinfo_headmaster), teacher));
					String school = "";
					if (obj.has("school")) {
						school = obj.getString("school");
						if (school == null || school.length() <= 0) {
							school = "";
						}
					}
					schoolName.setText(String.format(getResources().getString(
							R.string.classinfo_schoolname), school));
					// A missing or empty intro leaves both the shown text and the introduce field
					// unchanged.
					if (obj.has("intro")) {
						String intro = obj.getString("intro");
						if (intro != null && intro.length() > 0) {
							introduce = intro;
							introduceContent.setText(intro);
						}
					}
					// For this class's own role the summary splits members by app activation. With
					// notInClass 3 and inClass 12, it reads 未激活APP3人，已激活APP12人.
					if (role != null && role.getSubRoleType() == 5
							&& role.getClassId() == classId) {
						int inClass = 0;
						if (obj.has("inClass")) {
							inClass = obj.getInt("inClass");
						}
						int notInClass = 0;
						if (obj.has("notInClass")) {
							notInClass = obj.getInt("notInClass");
						}
						membersContent.setText("未激活APP" + notInClass + "人，"
								+ "已激活APP" + inClass + "人");
					} else {
						// Everyone else sees only the total count; a missing members key shows 0.
						int count = 0;
						if (obj.has("members")) {
							count = obj.getInt("members");
						}
						membersContent.setText(String.format(getResources()
								.getString(R.string.classinfo_members), count));
					}
				} else {
					ToastUtil.showToast(mContext, obj.getString("msg"));
				}
			}
		} catch (Exception e) {
			ToastUtil.showToast(mContext, "网络连接出错，请重试...");
			e.printStackTrace();
		} finally {
			DialogUtil.closeProgressDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so cancelled returns leave the text untouched; data is read
		// without a null check.
		if (resultCode == -1) {
			if (requestCode == REQUEST_INTRODUCE) {
				// The new intro is shown and stored in introduce, so reopening the editor
				// passes the latest text.
				String intro = data.getStringExtra("introduce");
				introduce = intro;
				introduceContent.setText(intro);
			} else if (requestCode == REQUEST_MEMBERS) {
				// Defaults to 0 when the list screen sets no membersCount extra.
				int membersCount = data.getIntExtra("membersCount", 0);
				membersContent
						.setText(String.format(getResources().getString(
								R.string.classinfo_members), membersCount));
			}
		}
	}
}
