/*
 * Screen for passing a gift to another phone number. It shows the gift's title and cost from the
 * launching intent and lets the user fill the phone field from the contacts picker. It asks the
 * server to send an SMS code to the user's own phone, then sends the gift request with that code.
 * Server replies come back to onGetResult, which branches on the reply's cmd value. Asking for a
 * code also starts a background countdown that posts to CountdownHandler once a second; the
 * handler updates the button and allows new requests when the count reaches zero.
 */
package cn.teltaren.xxt.ui.cents;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.http.cents.CentsGiftApi;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.settings.AppSettings;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class GDCentsGivenActivity extends XXTBaseActivity implements View.OnClickListener,ResultCallback {
	private Button getCodeButton,confirmButton;
	private ImageView contactsIcon;
	private int giftId;
	private EditText phoneInput,codeInput;
	private TextView prizeTitleView,centsView;
	/**
	 * Length of the code-request cooldown in seconds; CountdownTask copies it into
	 * countdownRemaining when it starts.
	 */
	private int countdownSeconds=60;
	/**
	 * Gate for the get-code button: cleared when a request is sent and set again by
	 * CountdownHandler at zero, so taps during the countdown do nothing.
	 */
	private boolean codeRequestable=true;
	/**
	 * Set by CountdownTask on its background thread and decremented by CountdownHandler on the
	 * main thread; the CountdownTask loop ends once this drops below zero.
	 */
	private int countdownRemaining;
	private CountdownHandler countdownHandler;
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	private final int pickContactRequestCode = 100;
	AppSettings settings;
	/**
	 * Mirrors the stored accessContacts flag: while it is true, tapping the contacts icon shows
	 * the permission prompt first; otherwise the picker opens directly.
	 */
	private boolean accessContactsGranted=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cents_given);
		initViews();
		initData();
		// Created here on the main thread, so CountdownHandler's messages run on the UI thread and
		// may change the button text.
		countdownHandler=new CountdownHandler();
		settings = AppSettings.getInstance();
	}
	private void initData(){
		Intent intent = getIntent();
		// Missing extras default to 0, so the cost shows as 0 and giftId is 0 if the caller passed
		// none.
		int num=intent.getIntExtra("centsNeed", 0);
		giftId = intent.getIntExtra("giftid", 0);
		String title = intent.getStringExtra("title");
		prizeTitleView.setText(title);
		centsView.setText(String.valueOf(num));
	}
	private void initViews(){
		getCodeButton = (Button) findViewById(R.id.btn_GetVerifictionCode);
		confirmButton = (Button) findViewById(R.id.btn_confirm_given);
		contactsIcon=(ImageView) findViewById(R.id.iv_contacts);
		phoneInput=(EditText) findViewById(R.id.et_phone_number);
		codeInput=(EditText) findViewById(R.id.et_VerifictionCode);
		prizeTitleView=(TextView) findViewById(R.id.tv_prize_title);
		centsView=(TextView) findViewById(R.id.tv_cents_number);
		
		getCodeButton.setOnClickListener(this);
		contactsIcon.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		String code=codeInput.getText().toString().trim();
		String phone=phoneInput.getText().toString().trim();
		// The phone is checked before the code, so a bad number is reported even when the code is
		// empty. The request is sent only when both pass, with giftId, the constant 1, the phone
		// as a long and the code.
		if(id==R.id.btn_confirm_given){
			if(isValidPhone(phone)){
				if (TextUtils.isEmpty(code)) {
					ToastUtil.showToast(mContext, "请填写验证码");
				}else{
					// An 11-digit phone number is larger than an int holds, so it is read as a long.
					long phoneNum=Long.parseLong(phone);
					showDialog("正在转赠给好友，请稍后");
					// The reply arrives in onGetResult, which closes the dialog shown above.
					CentsGiftApi.getInstance().giveGift(mContext, giftId,1, phoneNum, code, this);
				}
			}else{
				ToastUtil.showToast(mContext, "请输入正确的手机号码");
			}
		}else if(id==R.id.btn_GetVerifictionCode){
			if(codeRequestable){
				codeRequestable=false;
				showDialog("正在获取验证码，请稍后");
				// the code goes by SMS to one's own phone; the reply (cmd 10002) says it was sent
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("phoneNumber", role.getPhone());
				map.put("type", 5);
				map.put("cmd", "10002");
				LoginRequestApi.getInstance().loginMobile(this, map, this);
				//添加Button的效果，执行异步任务
			    new CountdownTask().execute();
			    //重新赋值true可以重新获取验证码
			}
		}else if(id==R.id.iv_contacts){
			// Read again from settings on every tap, with true as the default when nothing was
			// stored.
			accessContactsGranted=settings.getBoolean(mContext,"accessContacts",true);
			if(accessContactsGranted){
				showContactsDialog();		
			}else{
				Intent intentPick=new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intentPick, pickContactRequestCode);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending CentsGiftApi requests tied to this context when the screen closes.
		CentsGiftApi.getInstance().cancelRequests(mContext);
	}
	/**
	 * Reuses the generic exit-dialog layout as a contacts prompt: the cancel text becomes the
	 * refuse choice, and the submit text becomes the allow choice, which opens the picker.
	 */
	private void showContactsDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView contentMsg = (TextView) window.findViewById(R.id.public_exit_content);
		TextView cancleText = (TextView) window.findViewById(R.id.public_exit_cancle);
		TextView submitText = (TextView) window.findViewById(R.id.public_exit_submit);
		TextView tileText = (TextView) window.findViewById(R.id.public_exit_tile);
		tileText.setVisibility(View.VISIBLE);
		contentMsg.setText("示例学堂想访问您的手机通讯录");
		cancleText.setText("拒绝");
		submitText.setText("允许");
		cancleText.setOnClickListener(new CancelClickListener(this,dialog));
		submitText.setOnClickListener(new SubmitClickListener(this,dialog));
	}
	/**
	 * Refuse choice of the contacts prompt: refreshes accessContactsGranted from settings and
	 * closes the dialog without opening the picker.
	 */
	class CancelClickListener implements View.OnClickListener{
		Context context;
		AlertDialog dialog;
		public CancelClickListener(Context context,AlertDialog dialog){
			this.context=context;
			this.dialog=dialog;
		}
		@Override
		public void onClick(View v) {
			AppSettings settings = AppSettings.getInstance();
			settings.getBoolean(context,"accessContacts",true);
			accessContactsGranted=settings.getBoolean(mContext,"accessContacts",accessContactsGranted);
			dialog.dismiss();
		}
		
	}
	/**
	 * Button of the success dialog: it closes the dialog and finishes the activity as well.
	 */
	class ExchangeSuccessListener implements View.OnClickListener{
		Context context;
		AlertDialog dialog;
		public ExchangeSuccessListener(Context context,AlertDialog dialog){
			this.context=context;
			this.dialog=dialog;
		}
		@Override
		public void onClick(View v) {
			dialog.dismiss();		
			finish();
		}
		
	}
	/**
	 * Allow choice of the contacts prompt: closes the dialog and opens the system contact picker
	 * for a result.
	 */
	class SubmitClickListener implements View.OnClickListener{
		Context context;
		AlertDialog dialog;
		public SubmitClickListener(Context context,AlertDialog dialog){
			this.context=context;
			this.dialog=dialog;
		}
		@Override
		public void onClick(View v) {
			AppSettings settings = AppSettings.getInstance();
			settings.getBoolean(context,"accessContacts",false);
			dialog.dismiss();
			Intent intentPick=new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intentPick, pickContactRequestCode);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
			switch (requestCode) {
			case pickContactRequestCode:
				// -1 is Activity.RESULT_OK; a cancelled pick leaves the phone field unchanged.
				if (resultCode == -1) {
					// 取出电话,开始获取电话对象
					Uri uri = intent.getData();
					//查询
					ContentResolver resolver = getContentResolver();
					// The returned URI points at one contact row; its _ID is then used to query
					// that contact's phone rows.
					Cursor cursorPerson = managedQuery(uri, null, null, null, null);
					if (cursorPerson.moveToFirst()) {
						// 获得DATA表中的姓名
						cursorPerson.getString(cursorPerson.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						// 获取联系人id
						String id = cursorPerson.getString(cursorPerson.getColumnIndex(ContactsContract.Contacts._ID));
						// 查询联系人数据
						Cursor phones = resolver.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
						// 取得电话号码,遍历所有号码.
						while (phones.moveToNext()) {
							String strPhoneNumber = phones.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								// 过滤掉横线和空白字符
							String newPhoneStr = formatPhone(strPhoneNumber);
							// Each number overwrites the field, so a contact with several numbers
							// ends with the last one the cursor returned.
							phoneInput.setText(newPhoneStr);
						}
					}
				}
				break;
			default:
				break;
			}
		
	}
	/**
	 * 将手机号码格式化, 用正则表达式过滤掉横线和空白字符.
	 */
	public String formatPhone(String phone) {
		// A null input comes back as null. Otherwise every run of hyphens and whitespace is
		// removed, so "12 3-45" becomes "12345".
		if (null != phone) {
			phone = phone.replaceAll("[-\\s]*", "");
			return phone;
		}
		return phone;
	}
	public boolean isValidPhone(String mobiles){
	    // The number must match in full: 11 characters starting with 1, a second character from 3,
	    // 4, 5, 7 or 8, and then nine digits. Any other character, such as '+', fails this
	    // check.
	    Pattern p = Pattern.compile("[1][34578]\\d{9}");
	    Matcher m = p.matcher(mobiles);
	    return m.matches();
	}
	//兑换成功后弹出的提示框
	private void showExchangeSuccessDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.cents_exchange_success_dialog);
		TextView submitText = (TextView) window.findViewById(R.id.public_exit_submit);	
		submitText.setOnClickListener(new ExchangeSuccessListener(this,dialog));
	}
	/**
	 * Handles message 1 from CountdownTask. Above zero it shows the remaining seconds; at zero it
	 * shows the retry text and allows new requests. The decrement after each message is what lets
	 * the background loop end.
	 */
	class CountdownHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				if (countdownRemaining == 0) {
					codeRequestable = true;
					getCodeButton.setText("重新获取");
				} else {
					getCodeButton.setText(
							countdownRemaining + "秒");
				}
				countdownRemaining--;
			}
		}
		
	}
	/**
	 * Runs the countdown off the main thread: it posts message 1, sleeps one second and repeats
	 * until countdownRemaining goes negative. With countdownSeconds at 60, the button reads 60秒
	 * down to 1秒 and then 重新获取, about 61 messages in all.
	 */
	class CountdownTask extends AsyncTask<Void,Integer,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			countdownRemaining=countdownSeconds;
			while(countdownRemaining>=0){
				try{
					countdownHandler.sendEmptyMessage(1);
					Thread.sleep(1000);
				}catch (Exception e){
				}
			}
			return null;
		}
		
	}
	
	@Override
	public void onGetResult(String action, String result, JSONObject jobject, int status)
			throws JSONException {
		// Status 1 shows the no-network toast. Any other status handles the reply only when the
		// status is 0 and the JSON carries a cmd other than -1.
		if (status == 1) {
			ToastUtil.showToast(mContext, R.string.toast_no_network);
		} else {
			try {	
				if (jobject != null && jobject.getInt("cmd") != -1 && status == 0) {
					  switch (jobject.getInt("cmd")) {
						case 1001:
							
							break;
						case 10002:
							DialogUtil.closeProgressDialog();
							ToastUtil.showToast(mContext,"验证码已发送,请查看您的手机!");
							break;
						// cmd 10003 opens the success dialog, whose button finishes the activity.
						case 10003:
							showExchangeSuccessDialog();
							
							break;
					}
				}	
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
            
		}
		// Runs after every reply, including the no-network case and caught exceptions, so the
		// waiting dialog from showDialog is closed each time.
		closeDialog();
	}

}
