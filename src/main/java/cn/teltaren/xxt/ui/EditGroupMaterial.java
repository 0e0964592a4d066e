/*
 * Edits one text of a group, chosen by the "type" extra: 1 edits the group card and any other
 * value edits the class group introduction. The confirm button sends the change only if the
 * trimmed text is non-empty, differs from the original and a groupId was passed. The request goes
 * to ContactsRequestApi with the role's class id, and onGetResult returns the trimmed new text
 * under "groupCard" or "introduction" with RESULT_OK.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.http.ResultCallback;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.http.contacts.ContactsRequestApi;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGroupMaterial extends BaseActivity implements View.OnClickListener,ResultCallback{
	private EditText  groupCardEdit,groupIntroductionEdit;
	/**
	 * The original texts received in the intent, kept to detect an unchanged edit.
	 */
	private String groupCard,groupId,groupIntroduction;
	//类型 0班群介绍  1群名片
	private int type;

	@Override
	protected int getLayout() {
		return R.layout.edit_groupmaterial_layout;
	}

	@Override
	protected void findWidgets() {
		initView();
	}
	
	@Override
	protected void initComponent() {
		
	}
	
	private void initView(){
		TextView rightTv = (TextView) findViewById(R.id.tv_common_right1);
		rightTv.setOnClickListener(this);
		groupCardEdit = (EditText)findViewById(R.id.groupCard_edit);
		groupIntroductionEdit = (EditText)findViewById(R.id.groupIntroduction_edit);
		TextView limitTV = (TextView)findViewById(R.id.tv_limitNum);
		// The matching text extra ("groupCard" for type 1, "introduction" otherwise) is expected
		// to be present, since its length is used to place the cursor at the end.
		type = getIntent().getIntExtra("type", 0);
		
		//编辑群名片
		if(type==1){
			rightTvTitleBar("编辑群名片", "完成");
			groupCard = getIntent().getStringExtra("groupCard");
			groupCardEdit.setText(groupCard);
			groupCardEdit.setSelection(groupCard.length());
		}else {
			rightTvTitleBar("班群介绍", "完成");
			groupIntroduction = getIntent().getStringExtra("introduction");
			groupIntroductionEdit.setText(groupIntroduction);
			groupIntroductionEdit.setVisibility(View.VISIBLE);
			groupCardEdit.setVisibility(View.GONE);
			limitTV.setText("限100个汉字以内");
			groupIntroductionEdit.setSelection(groupIntroduction.length());
		}
		if(getIntent().getStringExtra("groupId")!=null){
			groupId= getIntent().getStringExtra("groupId");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_common_right1:		
			if(type==1){
				String currentCard = groupCardEdit.getText().toString().trim();
				// An empty or unchanged card closes the screen without a request or a result.
				if(TextUtils.isEmpty(currentCard)||currentCard.equals(groupCard)){
					finish();
					return;
				}
				// Without a groupId nothing happens, so the screen stays open. The untrimmed text
				// is sent, while the trimmed text is returned on success.
				if(groupId!=null){
					ProgressDialogHelper.showProgress(mContext, "正在保存群名片...");
					ContactsRequestApi.getInstance().updateGroupCard(this, String.valueOf(role.getClassId()), groupId, groupCardEdit.getText().toString(), this);
				}
			}
			else {
				String currentIntro = groupIntroductionEdit.getText().toString().trim();
				// The same check is applied to the introduction.
				if(TextUtils.isEmpty(currentIntro)||currentIntro.equals(groupIntroduction)){
					finish();
					return;
				}
				if(groupId!=null){
					ProgressDialogHelper.showProgress(mContext, "正在保存群介绍...");
					ContactsRequestApi.getInstance().updateGroupIntro(this, String.valueOf(role.getClassId()), groupId, groupIntroductionEdit.getText().toString(), this);

				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject result, int status)
			throws JSONException {
		ProgressDialogHelper.dismissProgress();
		// A non-zero status or a null result gives the generic failure toast. Parsing errors give
		// the parsing toast, and a state other than 1 shows the server's msg.
		if (status == 0 && result != null) {
			try{
				if (result.getInt("state") == 1) {
					// The result key depends on the cmd: "100226" returns groupCard,
					// "100227" returns introduction.
					if(cmd.equals("100226")){
						Intent intent = new Intent();
						intent.putExtra("groupCard", groupCardEdit.getText().toString().trim());
						setResult(Activity.RESULT_OK, intent);						
					}
					else if(cmd.equals("100227")){
						Intent intent = new Intent();
						intent.putExtra("introduction", groupIntroductionEdit.getText().toString().trim());
						setResult(Activity.RESULT_OK, intent);
					}
					// A successful state finishes the screen even for a cmd not listed above, in
					// which case no result is set.
					finish();
				}
				
				else {
					ToastUtil.showToast(mContext, result.getString("msg"));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext, getString(R.string.toast_parsing_data_exception));
			}
			
		}
		else {
			ToastUtil.showToast(mContext, getString(R.string.toast_msg_get_fail));
		}
	}
}
