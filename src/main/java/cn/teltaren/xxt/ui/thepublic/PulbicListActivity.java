/*
 * Lists the group messages stored locally for one sender, taken from the ChatMessage passed in the
 * intent extra chatMessage. initViews must run first because it reads that extra and sets the
 * title from it. onCreate then looks up the sender id through ChatMessageDao and hands the copied
 * results to a PublicListAdapter. Leaving by either the back image or the back key sets RESULT_OK
 * for the caller.
 */
package cn.teltaren.xxt.ui.thepublic;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import cn.teltaren.xxt.adapter.PublicListAdapter;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.view.AlwaysMarqueeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
* 公众详情 
 */
public class PulbicListActivity extends Activity implements OnClickListener{
	private ListView listView=null;
	private AlwaysMarqueeTextView titleView;
	private ImageView backButton;
	ChatMessage chatMessage=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list_activity);
		initViews();
		setListeners();
		
		List<SendGroupsMsgBean> list =new ArrayList<SendGroupsMsgBean>();
		// A DAO failure is only printed; the list stays empty and the adapter is still attached.
		try {
			
		String RelationId=String.valueOf(chatMessage.getSenderId());
		List<SendGroupsMsgBean> lis=ChatMessageDao.getInstance(this).querySendGroupsMsgs(RelationId);
		// A null result from the DAO is treated the same as an empty one.
		if(lis!=null){
			for(SendGroupsMsgBean bean : lis){
				list.add(bean);
			}
		}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		adapter = new PublicListAdapter(this, list);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

private void setListeners() {
	backButton.setOnClickListener(this);
		
	}

PublicListAdapter adapter;
private void initViews() {
	chatMessage=(ChatMessage)getIntent().getSerializableExtra("chatMessage");
	listView=(ListView) findViewById(R.id.lv_public);
	titleView=(AlwaysMarqueeTextView) findViewById(R.id.tv_top_title);
	backButton=(ImageView) findViewById(R.id.btn_back);
	titleView.setText(chatMessage.getTitle());
}



@Override
public void onClick(View v) {
	if(v.getId()==R.id.btn_back){
		this.setResult(RESULT_OK);
		finish();
	}
	
}

@Override
public void onBackPressed() {
	// 结果须在 finish 之前设置
	this.setResult(RESULT_OK);
	super.onBackPressed();
	finish();
	
}


}
