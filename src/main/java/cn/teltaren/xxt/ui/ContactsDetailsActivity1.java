/*
 * Shows a contact's details, or the signed-in user's own profile when no ContactsInformation extra
 * is passed, and lets users change their own avatar. initComponent fills the fields either from
 * the extra or from role. asyncForData fetches teacher details and, for the "my profile" entry
 * (from_type 600), the phone-change permission. The avatar change is a chain: pick a picture, crop
 * it, upload the file, then a Handler message sends the profile-modify request, and its reply
 * refreshes the UI, role and local database before closing the screen. onGetResult routes every
 * reply by cmd and posts toasts and follow-up requests through the Handler.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageLoader2;
import app.http.ResultCallback;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import common.app.base.util.json.JsonParser;
import app.ui.UiUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.bean.Classes;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.ContactsInformationDetailBean;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.KechengItem;
import cn.teltaren.xxt.bean.KechengList;
import cn.teltaren.xxt.bean.Subjects;
import cn.teltaren.xxt.bean.UploadFacePicBean;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;

import cn.teltaren.xxt.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ContactsDetailsActivity1
 * @Desription: 联系人详细信息Activity
 */

public class ContactsDetailsActivity1 extends BaseActivity implements
		View.OnClickListener, ResultCallback {

	private TextView user_name,
			user_type, user_phone, studentsName, user_relation, stuNumber,
			tv_detail_name, sendChat;
	private ImageView detail_user_icon;
	private RelativeLayout relation_layout, rl_phone;

	/**
	 * Null means the screen shows the signed-in user's own profile from role.
	 */
	private ContactsInformation userDetails;
	private String userPhone, smallPath;
	/**
	 * fromType picks the title: 400 gives group member, 500 gives details and 600 gives my
	 * profile. userDetailsType 1, 2 and 3 are labelled teacher, parent and student.
	 */
	private int userDetailsType, userDetailsId, fromType;
	private LinearLayout detailsdown_layout;

	/**
	 * 设置修改头像
	 */
	private Image image;
	/**
	 * Filled by the 100018 reply; until that reply arrives, isChangePhone is 0, so a tap on the
	 * phone row takes the toast branch.
	 */
	private String msg;
	private int isChangePhone;

	/**
	 * What 1 shows a network-failure toast and what 2 a success toast. What 3 carries the uploaded
	 * Image and sends its original and thumbnail URLs as the profile-modify request.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastUtil.show(mContext, "网络连接异常...");
				break;
			case 2:
				ToastUtil.show(mContext, "更换头像成功");
				break;
			case 3:
				Image imageUrl = (Image) msg.obj;
				LoginRequestApi.getInstance().loginUserMaterialsModify(
						ContactsDetailsActivity1.this, imageUrl.getOriginal(),
						imageUrl.getThumb(), null,
						ContactsDetailsActivity1.this);
				break;
			default:
				break;
			}
		}
	};

	private void getImageToView(final File file) {
		ProgressDialogHelper.showProgressRes(mContext, R.string.load_ing);
        // The upload is tagged "userpic" and carries the user's area, id and type as strings; its
        // reply lands in the default branch of onGetResult.
        ImageSendRequestApi.getInstance().imageSendMobile(this, "userpic", role.getAreaAbb(), role.getUserId() + "", role.getUserType() + "", file, this);
        
        // 上传后延时删除临时头像文件
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if(file.exists())
				{
					file.delete();
				}
			}
		}, 15000);

	}

	/**
	 * @Description:装载数据
	 * @return:void
	 */
	private void loadData() {
		// Only teacher details are requested; for parents and students the fields set in
		// initComponent stay as they are.
		if(userDetailsType==1)
		{
			ContactsRequestApi.getInstance().getContactsDetailsInformation(mContext, String.valueOf(userDetailsId), String.valueOf(userDetailsType), this);			
		}	

	}
	
	private void updateLocalRoleFile(String pictrueThumb,String pictrueOrign){
		// Only the original URL is passed on; pictrueThumb is not used.
		UiUtil.updateAvatarThumb(this, pictrueOrign);
	}

	@Override
	protected void asyncForData() {
		loadData();
		// Permission is asked only on the my-profile entry, because only there is the phone row
		// clickable.
		if(fromType==600)
		{
			showDialog(getString(R.string.load_ing));
			LoginRequestApi.getInstance().isChangePhonePermission(this,this);
		}
	}

	@Override
	protected void findWidgets() {
		tv_detail_name = (TextView) findViewById(R.id.tv_detail_name);
		detail_user_icon = (ImageView) findViewById(R.id.detail_user_icon);
		rl_phone = (RelativeLayout) findViewById(R.id.phone_layout);
		detailsdown_layout = (LinearLayout) findViewById(R.id.detailsdown_layout);
		user_name = (TextView) findView(R.id.user_name);
		user_type = (TextView) findView(R.id.user_type);
		user_phone = (TextView) findView(R.id.user_phone);
		studentsName = (TextView) findView(R.id.studentsName);
		user_relation = (TextView) findView(R.id.user_relation);
		stuNumber = (TextView) findView(R.id.stuNumber);
		sendChat = (TextView) findView(R.id.tv_sendChat);
		user_relation = (TextView) findView(R.id.user_relation);
		relation_layout = (RelativeLayout) findView(R.id.relation_layout);
		((TextView) findViewById(R.id.callphone_layout))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.sendMsg_layout))
				.setOnClickListener(this);

		((TextView) findViewById(R.id.sendChat_layout))
				.setOnClickListener(this);
		sendChat.setOnClickListener(this);

	}

	@Override
	protected void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fromType = bundle.getInt("from_type");
			userDetails = (ContactsInformation) bundle
					.getSerializable("ContactsInformation");
		}


	}

	@Override
	protected int getLayout() {
		return R.layout.contacts_details_activity1;
	}

	@Override
	protected void initComponent() {
		String phone = "";
		String name = "";
		String stuName = "";
		String relation = "";
		String stuNumberItem = "";
		String imageUrl = "";
		int userType = role.getUserType();
		if (userDetails != null) {
			phone = userDetails.getPhone();
			userPhone = userDetails.getPhone();
			userDetailsType = userDetails.getType();
			// A contact's avatar, name and phone row get no click listeners, so avatar change and
			// phone change only work on the user's own profile.
			detail_user_icon.setClickable(false);
			tv_detail_name.setClickable(false);
			rl_phone.setClickable(false);

			stuName = userDetails.getStuName();
			relation = userDetails.getRelation();
			stuNumberItem = userDetails.getStuNumber();
			imageUrl = userDetails.getAvatarThumb();
			name = userDetails.getName();
			userDetailsId = (int) userDetails.getId();

			// User type 1 sees the call and message actions but no chat button; type 2 sees only
			// the chat button.
			if (userType == 1) {
				detailsdown_layout.setVisibility(View.VISIBLE);
				sendChat.setVisibility(View.GONE);
				rl_phone.setVisibility(View.VISIBLE);
			} else if (userType == 2) {
				detailsdown_layout.setVisibility(View.GONE);
				sendChat.setVisibility(View.VISIBLE);
				rl_phone.setVisibility(View.GONE);
			}
		} else {
			// Own profile: the role's type is used, and only a teacher gets a clickable phone row.
			userDetailsType = userType;
			if (userType == 1) {
				rl_phone.setOnClickListener(this);
			}
			stuName = role.getStuName();
			phone = role.getPhone();
			relation = role.getRelation();
			stuNumberItem = role.getStuNumber();
			detail_user_icon.setOnClickListener(this);
			tv_detail_name.setOnClickListener(this);
			imageUrl = role.getAvatarThumb();
			name = role.getUsername();
			// Masks the second character, e.g. "ABCD" becomes "A*CD"; a name shorter than two
			// characters has none and is shown as it is.
			if (name.length() > 1) {
				// Masks the second character, e.g. "ABCD" becomes "A*CD"; a one-character name is
				// shown unchanged.
				name = name.substring(0, 1) + "*" + name.substring(2);
			}
			userDetailsId = role.getUserId();
		}
		studentsName.setText(stuName);
		user_name.setText(name);
		stuNumber.setText(stuNumberItem);
		user_relation.setText(relation);
		user_phone.setText(phone);

		// For teachers the two rows are relabelled as classes taught and courses taught; the parse
		// methods later write into studentsName and stuNumber.
		if (userDetailsType == 1) {
			user_type.setText("教师");
			((TextView) findViewById(R.id.detail_name)).setText("所带班级");
			((TextView) findViewById(R.id.detail_number)).setText("所授课程");
			relation_layout.setVisibility(View.GONE);
		} else if (userDetailsType == 2) {
			// Coming from from_type 500, a parent's label also shows the phone number.
			if (fromType == 500)
				user_type.setText("家长: " + phone);
			else
				user_type.setText("家长");
			relation_layout.setVisibility(View.VISIBLE);
			user_relation.setText(relation);
		} else if (userDetailsType == 3) {
			user_type.setText("学生");
		}

		if (fromType == 400) {
			normalTitleBar("群成员");
		} else if (fromType == 500) {
			normalTitleBar("详细资料");
		} else if (fromType==600) {
			normalTitleBar("我的资料");
			detailsdown_layout.setVisibility(View.GONE);
			sendChat.setVisibility(View.GONE);
			
		}
		if(fromType!=600){
			// A contact opened from a list who is the signed-in user, matched by both id and type,
			// loses the chat and action buttons.
			if (this.userDetails!=null&&this.userDetails.getId() == role.getUserId()&&this.userDetails.getType() == role.getUserType()) {
				detailsdown_layout.setVisibility(View.GONE);
				sendChat.setVisibility(View.GONE);
			}
		}

		UiUtil.loadAvatar(this, name, imageUrl, tv_detail_name, detail_user_icon,false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or crop returns here, and no upload starts.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 101:
			ArrayList<String> images = data
			.getStringArrayListExtra("selected_images");
			// The cropped output path is kept in smallPath; request 3 then uploads the file at
			// that path.
			smallPath = IntentHelper
			.cropPicture(this,images.get(0));
			break;
		case 3:
			File file = new File(smallPath);
			getImageToView(file);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.callphone_layout) {
			Intent intent = IntentHelper.createDialIntent(userPhone);
			startActivity(intent);
		} else if (id == R.id.sendChat_layout || id == R.id.tv_sendChat) {
			Bundle b = new Bundle();
			b.putInt("from_type", 300);
			b.putSerializable("ContactsInformation", userDetails);
			ActivityNavigator
					.startActivityWithExtras(this,
							ActivityNames.newsChatActivity,
							b);
		} else if (id == R.id.detail_user_icon || id == R.id.tv_detail_name) {
			// Opens the picture picker; the chosen images come back in onActivityResult.
			IntentHelper.pickPicturesWithForm(this,1,null,null,0,null);
		} else if (id == R.id.phone_layout) {
			// The value 1 comes from the 100018 reply; any other value shows the server's message
			// instead.
			if(isChangePhone==1){
				IntentHelper.startActivityOfClass(ContactsDetailsActivity1.this,ChangePhoneActivity.class);
			}else{
				ToastUtil.show(ContactsDetailsActivity1.this,msg);
			}
		} else if (id == R.id.sendMsg_layout) {
			Bundle b1 = new Bundle();
			b1.putInt("from_type", 900);
			b1.putSerializable("ContactsInformation", userDetails);
			ActivityNavigator.startActivityWithExtras(this, ActivityNames.teacherCreateMsgNotifyActivity
					, b1);
		}
	}
	
	/**
	 * Responses are routed by cmd. Any code not listed is treated as the image-upload
	 * reply.
	 */
	@Override
	public void onGetResult(String requestApi, String cmd,
			JSONObject response, int error) {
		// Closes the dialog from asyncForData; the upload's progress dialog is dismissed
		// separately in the 10007 and error branches.
		closeDialog();
		if (error == 0 && response != null) {
			switch (cmd) {
			case "50001":
				parseClassList(response);
				break;
			case "50002":
				parseKeCheng(response);
				break;
			case "100626":
				parseContactsList(response);
				break;
			/*
			 * 更新用户信息成功
			 */
			case "10007":
				/*
				 * 将缩略图更新到本地
				 */
				
				Message m1 = new Message();
				m1.what = 2;
				handler.sendMessage(m1);
				
				// image was set when the upload reply arrived, so this branch relies on the upload
				// having come first. An empty thumbnail falls back to the original URL, for both
				// display and role.
				String avatarurl = image.getThumb();
				String orginalUrl = image.getOriginal();
				ImageLoader2.loadAvatar(this,TextUtils.isEmpty(avatarurl)? orginalUrl : avatarurl,detail_user_icon);
				role.setAvatarThumb(TextUtils.isEmpty(avatarurl)? orginalUrl : avatarurl);
				try {
					// The local contacts row stores image.getThumb() as is, without the fallback
					// used above.
					ContactsDBHelper.getInstance(mContext)
							.modifycontactsinformation(
									String.valueOf(role.getUserId()),
									role.getUserType(), image.getThumb());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				ProgressDialogHelper.dismissProgress();
				// The broadcast and RESULT_OK let other screens learn that the avatar changed; the
				// screen then closes.
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.teltaren.xxt.update_user_avatar"));
				setResult(RESULT_OK);
				finish();
				break;
				
			case "100018":
				try {
					isChangePhone = response.getInt("isChangePhone");
					msg=response.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				/*
				 * 获取用户头像地址成功
				 */
				
				UploadFacePicBean temDa = null;
				try {
					// A state other than 1 returns quietly, with no toast.
					if (response.getInt("state") == 1) {
						temDa = JsonParser.parse(response.toString(), UploadFacePicBean.class);
					} else {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If parsing throws or gives null, the reply is handled as a network failure.
				if (temDa == null) {
					Message m3 = new Message();
					m3.what = 1;
					handler.sendMessage(m3);
					break;
				}
				// The URLs are kept in the field for the 10007 branch and sent as message 3, which
				// issues the profile-modify request.
				image = new Image();
				image.setOriginal(temDa.getOriginal());
				image.setThumb(temDa.getThumb());
				Message m = new Message();
				m.what = 3;
				m.obj = image;
				handler.sendMessage(m);
				break;
			}
		} else {
			// A transport error or a null response shows the network toast and ends any upload
			// progress.
			Message m3 = new Message();
			m3.what = 1;
			handler.sendMessage(m3);
			ProgressDialogHelper.dismissProgress();
		}

	}
	
	private void parseContactsList(JSONObject response) {
		// Subject names go into stuNumber and class names into studentsName, matching the teacher
		// labels. Subjects Math and Art give "Math,Art".
		StringBuffer stringBuffer = new StringBuffer();
		StringBuffer stringBuffer2 = new StringBuffer();
		ContactsInformationDetailBean entity = JsonParser.parse(response.toString(),ContactsInformationDetailBean.class);
		if(entity == null)
			return;
		if (entity.getSubjects() != null) {
			List<Subjects> subjectsList = entity.getSubjects();
			for (Subjects pbItem : subjectsList) {
				if (stringBuffer.length() != 0) {
					stringBuffer.append(",");
				}
				stringBuffer.append(pbItem.getName());
			}
			// The course field is overwritten only when at least one subject name was appended.
			if (stuNumber != null && stringBuffer.length() > 0)
				stuNumber.setText(stringBuffer.toString());
		}
		if (entity.getClasses() != null) {
			List<Classes> classesList = entity.getClasses();
			for (Classes pbItem : classesList) {
				if (stringBuffer2.length() != 0) {
					stringBuffer2.append(",");
				}
				stringBuffer2.append(pbItem.getName());
			}
			if (studentsName != null) {
				studentsName.setText(TextUtils.isEmpty(stringBuffer2.toString()) ? "" : stringBuffer2.toString());
			}
		}
	}
	
	private void parseKeCheng(JSONObject response) {
		StringBuilder stringBuilder = new StringBuilder();
		KechengList classes = JsonParser.parse(response.toString(),KechengList.class);
		if(classes == null)
			return;
		if(classes.getItems() == null)
			return;
		for (KechengItem pbItem : classes.getItems()) {
			// Every name gets a trailing comma, so Math and Art give "Math,Art,".
			stringBuilder.append(pbItem.getName()+",");
		}
		if (stuNumber != null) {
			stuNumber.setText(stringBuilder.toString());
		}
	}
	
	private void parseClassList(JSONObject response) {
		StringBuilder stringBuilder = new StringBuilder();
		
		ClassList classes = JsonParser.parse(response.toString(),ClassList.class);
		if(classes == null)
			return;
		if(classes.getItems() == null)
			return;
		for (ClassItem pbItem : classes.getItems()) {
			// Same joining as parseKeCheng: classes A and B show as "A,B,".
			stringBuilder.append(pbItem.getName()+",");
		}
		if (studentsName != null) {
			studentsName.setText(stringBuilder.toString());
		}
	}
	
}
