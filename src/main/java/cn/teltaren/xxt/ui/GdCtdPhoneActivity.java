/*
 * Places a phone call through a server request and shows its progress on screen. onCreate builds
 * the views, starts the loading animation, collects the contacts to call and then calls startCall.
 * For the pkName values "cn.teltaren.xxt.zhejiang" and "cn.teltaren.xxt.android.teacher", one
 * contact taken from the intent extras is called with requestCtdCall; for any other pkName, every
 * checked contact in the cached checked groups is sent with requestGroupCall. The sending flag
 * blocks a second request until onGetResult clears it, and onGetResult switches the screen to a
 * success or failure look, where the report view offers a retry.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GdCtdPhoneActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback {

	private Context context;
	private List<ContactsGroups> contactsGroups;
	private TextView backText, reportText, titleText1, titleText2;
	private TextView informationText;
	/**
	 * Rebuilt by initSelectedContacts on each create; startCall reads index 0 in the
	 * single-contact branch, so the list must hold at least one entry there.
	 */
	ArrayList<ContactsInformation> selectedContacts=new ArrayList<ContactsInformation>();
	private ImageView loadingImage;
	private AnimationDrawable anim;
	/**
	 * Message code matched by handler, which takes no action for it or for any other code.
	 */
	private static final byte DEFAULT_STATE = 1;
	private ContactsDBHelper dbHelper;
	private Bundle extras;
	/**
	 * Set true when startCall begins a request and cleared only in onGetResult; while it is true,
	 * startCall just shows a toast instead of sending.
	 */
	boolean sending;

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DEFAULT_STATE:

				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gd_ctd_phone_ui_activity);
		context = this;
		initViews();
		// Must run before initSelectedContacts, which iterates contactsGroups in the group-call
		// branch.
		contactsGroups = ContactsCache.getInstance().getCheckedGroups();
		initSelectedContacts();
		startCall();
	}

	private void initViews() {
		// One drawable instance is shared: retryReport restarts it, and the failure branches of
		// onGetResult stop it.
		anim = (AnimationDrawable) getResources().getDrawable(R.anim.gd_ctd_phone_anim);
		titleText1 = (TextView) this.findViewById(R.id.gd_phone_title1_id);
		titleText2 = (TextView) this.findViewById(R.id.gd_phone_title2_id);
		loadingImage = (ImageView) findViewById(R.id.gd_ctd_phone_imageview_id);
		loadingImage.setImageDrawable(anim);
		anim.start();
		informationText = (TextView) findViewById(R.id.gd_ctd_phone_information_id);
		backText = (TextView) findViewById(R.id.gd_ctd_phone_back_id);
		reportText = (TextView) findViewById(R.id.gd_ctd_phone_report_id);
		backText.setOnClickListener(this);
		reportText.setOnClickListener(this);
		// The retry view stays hidden until a failure result makes it visible.
		reportText.setVisibility(View.GONE);
		// INVISIBLE hides the information text but keeps its space in the layout; the same rule is
		// repeated in retryReport.
		if (pkName.equals("cn.teltaren.xxt.android.teacher")||pkName.equals("cn.teltaren.xxt.zhejiang")) {
			informationText.setVisibility(View.INVISIBLE);
		}else {
			informationText.setVisibility(View.VISIBLE);
		}
					
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initSelectedContacts() {
		// Clearing instead of replacing keeps the same list object and stops entries from piling
		// up if this runs again.
		if (selectedContacts == null) {
			selectedContacts = new ArrayList<ContactsInformation>();
		} else {
			selectedContacts.clear();
		}
		if (pkName.equals("cn.teltaren.xxt.android.teacher")||pkName.equals("cn.teltaren.xxt.zhejiang")) {
			// getExtras is dereferenced directly, so the intent must carry extras with a
			// serializable "object" in this branch.
			extras = getIntent().getExtras();
			ContactsInformation contactInformation = (ContactsInformation) extras.getSerializable("object");
			selectedContacts.add(contactInformation);
		}else {
			// Only contacts with isCheck true are kept, across all groups; if none are checked the
			// list stays empty and startCall shows a toast instead of calling.
			for (ContactsGroups cg : contactsGroups) {
				for (ContactsInformation ci : cg.getContactsGroupsList()) {
					if (ci.isCheck()) {
						this.selectedContacts.add(ci);
					}
				}
			}
		}
		
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.gd_ctd_phone_back_id) {
			this.onBackPressed();
		} else if (view.getId() == R.id.gd_ctd_phone_report_id) {
			retryReport();
		}
	}

	/**
	 * Restores the in-progress look that a failure result replaced (animation running, progress
	 * titles, retry hidden) and then sends the request again.
	 */
	private void retryReport() {
		loadingImage.setVisibility(View.VISIBLE);
		anim.start();
		titleText1.setText(R.string.gd_phone_title1);
		titleText2.setText(R.string.gd_phone_title2);
		titleText1.setVisibility(View.VISIBLE);
		titleText2.setVisibility(View.VISIBLE);
		backText.setVisibility(View.VISIBLE);
		reportText.setVisibility(View.GONE);
		if (pkName.equals("cn.teltaren.xxt.android.teacher")||pkName.equals("cn.teltaren.xxt.zhejiang")) {
			informationText.setVisibility(View.INVISIBLE);
		}else {
			informationText.setVisibility(View.VISIBLE);
		}
		startCall();

	}

	/**
	 * 发送群呼,发起呼叫动作
	 */
	private void startCall() {
		if (sending) {
			Toast.makeText(this, "正在发送", Toast.LENGTH_LONG).show();
		} else {
			sending = true;
			if(pkName.equals("cn.teltaren.xxt.zhejiang") || pkName.equals("cn.teltaren.xxt.android.teacher")){
				// A CTD call is made only when the first contact has a non-null, non-empty ctd
				// value; otherwise a toast is shown and nothing is sent.
				if(selectedContacts.get(0).getCtd() != null && !selectedContacts.get(0).getCtd().equals("")){
					
					ApiRequestManager.getInstance(this).requestCtdCall(context, selectedContacts.get(0).getCtd(), BaseApplication.getRole().getPhone(), this);
				}else{
					Toast.makeText(this, "不能拨打此CTD电话！", Toast.LENGTH_LONG).show();
				}
			}
			else{
			// A group call needs at least one contact and a non-null caller phone from
			// BaseApplication.getRole().
			if (selectedContacts.size() > 0 && BaseApplication.getRole().getPhone() != null) {
				ApiRequestManager.getInstance(this).requestGroupCall(context, selectedContacts, BaseApplication.getRole().getPhone(), this);
			}else {
				Toast.makeText(this, "拨打电话或接收电话人电话不能为空！", Toast.LENGTH_LONG).show();
			}
		}
		}
		
		
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject json, int status) {
		// Cleared before any parsing, so a retry is allowed whatever the response holds or throws.
		sending = false;
		
		// For this pkName only a toast with "msg" is shown, and only when state is not -1; the
		// screen keeps its in-progress look.
		if (pkName.equals("cn.teltaren.xxt")) {
			try {
				if( json != null && json.getInt("state") != -1){
					Toast.makeText(this,  json.getString("msg"), Toast.LENGTH_LONG).show();	
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (pkName.equals("cn.teltaren.xxt.zhejiang") || pkName.equals("cn.teltaren.xxt.android.teacher")){
			try {
		    
		    	  // Defaults to -1 when the key is missing, so a response without "resultState" is
		    	  // handled as a failure.
		    	  int resultState = -1;
		    	  if (json == null) {
							anim.stop();
							loadingImage.setVisibility(View.INVISIBLE);
							titleText1.setText(R.string.gd_phone_title5);
							titleText2.setText(R.string.gd_phone_title6);
							titleText1.setVisibility(View.VISIBLE);
							titleText2.setVisibility(View.VISIBLE);
							backText.setVisibility(View.VISIBLE);
							reportText.setVisibility(View.VISIBLE);
							informationText.setVisibility(View.INVISIBLE);
					}else {
			    	  if(json.has("resultState")){
			    		  resultState = json.getInt("resultState");
			    	  }
			    	  // Success changes only the titles and leaves the animation running.
			    	  if (resultState == 1) {
			    		  titleText1.setText(R.string.gd_phone_title3);
			  			  titleText2.setText(R.string.gd_phone_title4);
			  			  titleText1.setVisibility(View.VISIBLE);
			  			  titleText2.setVisibility(View.VISIBLE);
			  			return;
					}
			    	  if (resultState != 1) {
			    		  anim.stop();
							loadingImage.setVisibility(View.INVISIBLE);
							titleText1.setText(R.string.gd_phone_title5);
							titleText2.setText(R.string.gd_phone_title6);
							titleText1.setVisibility(View.VISIBLE);
							titleText2.setVisibility(View.VISIBLE);
							backText.setVisibility(View.VISIBLE);
							reportText.setVisibility(View.VISIBLE);
							informationText.setVisibility(View.INVISIBLE);
							// The server's "msg" is shown when present and non-null; otherwise a
							// fixed failure text is shown.
							if (!json.isNull("msg")) {
								Toast.makeText(this,  json.getString("msg"), Toast.LENGTH_LONG).show();
							}else {
								Toast.makeText(this, "拨号失败", Toast.LENGTH_LONG).show();
							}
			    		  return;
			    	  }
			     }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		else {
			
			try {
				if (json == null) {
					anim.stop();
					loadingImage.setVisibility(View.INVISIBLE);
					titleText1.setText(R.string.gd_phone_title5);
					titleText2.setText(R.string.gd_phone_title6);
					titleText1.setVisibility(View.VISIBLE);
					titleText2.setVisibility(View.VISIBLE);
					backText.setVisibility(View.VISIBLE);
					reportText.setVisibility(View.VISIBLE);
					informationText.setVisibility(View.INVISIBLE);
				} else {

					// Here the key is "state", again -1 when missing. Only 1 and -1 change the
					// screen; any other value, such as 0, leaves the in-progress look unchanged.
					int state =-1;
					if(json.has("state")){
						state=json.getInt("state");
					}
				if (state == 1) {
					    titleText1.setText(R.string.gd_phone_title3);
						titleText2.setText(R.string.gd_phone_title4);
						titleText1.setVisibility(View.VISIBLE);
						titleText2.setVisibility(View.VISIBLE);
				} else  if (state == -1) {
					anim.stop();
					loadingImage.setVisibility(View.INVISIBLE);
					titleText1.setText(R.string.gd_phone_title5);
					titleText2.setText(R.string.gd_phone_title6);
					titleText1.setVisibility(View.VISIBLE);
					titleText2.setVisibility(View.VISIBLE);
					backText.setVisibility(View.VISIBLE);
					reportText.setVisibility(View.VISIBLE);
					informationText.setVisibility(View.INVISIBLE);
				}
			  }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause ends the activity, so it is never resumed from the back stack.
		this.finish();
	}

}
