/*
 * Lists the chat messages of one public account, taken from GlobalState.chatMessages, with the
 * title and id read from the Intent extras. onCreate reads the arguments, builds the views (which
 * use the title), then binds the list to a ChatMessageAdapter. The lifecycle methods keep
 * GlobalState.messageListState at 1 while the screen is resumed and at 0 otherwise.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.adapter.ChatMessageAdapter;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.util.GlobalState;

import java.util.List;

public class PublicAccountMessListActivity extends XXTBaseActivity implements OnClickListener {
	Context context;
	private Bundle extras;
	/**
	 * 标题
	 */
	private TextView titleText;
	/**
	 * 返回按钮
	 */
	private ImageView backImage;
	/**
	 * 加号按钮，用于收藏和分享
	 */
	private ImageView titleImage;
	/**
	 * 消息记录标题
	 */
	private String title, subtitle;

	private int accountId;
	List<ChatMessage> messages;
	// /////// 消息记录列表展示
	/**
	 * 消息ListView
	 */
	private ListView listView;
	/**
	 * ListView适配器
	 */
	private ChatMessageAdapter adapter;

	@SuppressLint("ServiceCast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.public_account_messlist);
		context = this;
		readArguments();
		initViews();
		// The list is the one PublicAccountIntroduceActivity stored just before starting this
		// screen.
		messages = GlobalState.chatMessages;
		setupList();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is 1 only between onResume and onPause; onStart and onPause both reset it to 0.
		GlobalState.messageListState = 1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		GlobalState.messageListState = 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
		GlobalState.messageListState = 0;
	}

	private void readArguments() {
		extras = getIntent().getExtras();
		// Extras are not null-checked, and initViews calls title.length(), so a caller must pass a
		// "title" extra.
		if (extras.containsKey("title")) {
			this.title = extras.getString("title");
		}
		if (extras.containsKey("id")) {
			this.accountId = extras.getInt("id");
		}

	}

	private void initViews() {

		backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title);
		if (title.length() > 15) {
			titleText.setText(title.substring(0, 13) + "...");
		} else {
			titleText.setText(title);
		}
		// In this package the shortened title is replaced by fixed text.
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			titleText.setText("和教育 每周精选");
		}
		titleImage = (ImageView) findViewById(R.id.title_image);
		titleImage.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview);

	}

	private void setupList() {
		// The adapter gets the same list object held in GlobalState.
		adapter =  new ChatMessageAdapter(context, messages);
		listView.setAdapter(adapter);

		// Item clicks go to MessageItemClickListener, which gets this activity.
		listView.setOnItemClickListener(new MessageItemClickListener(this));

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_image) {
			finish();
		} else if (id == R.id.title_image) {
		}

	}

}
