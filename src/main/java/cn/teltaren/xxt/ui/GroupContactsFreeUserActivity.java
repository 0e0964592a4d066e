/*
 * Shows a single public-account entry whose icon is tinted with ThemeColors.ICON_TINT_COLOR.
 * Tapping the icon, name, number or the whole row opens PublicAccountActivity with groupType 22,
 * while the refresh button and onCreate both call refresh(), whose body is empty.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.constants.ThemeColors;
import cn.teltaren.xxt.view.HighlightImageView;

import org.json.JSONObject;

/**
 * <p>标题：群相关联系人</p>
 */
public class GroupContactsFreeUserActivity extends XXTBaseActivity implements View.OnClickListener,ResultCallback{

	private HighlightImageView refreshButton;

	private ImageView contactsIcon;
	private TextView nameText;
	TextView nameNumberText;
	int type;
	private RelativeLayout nameLayout;
	private ImageView headerIcon;

	private Handler handler;


	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.group_contacts_freeuser_activity);
		mContext = this;
		this.initViews();
		refresh();
	}

	private void initViews(){
		handler = new FreeUserHandler(this);
		refreshButton = (HighlightImageView) this.findViewById(R.id.title_refresh_view);
		refreshButton.setOnClickListener(this);

		nameLayout = (RelativeLayout) this.findViewById(R.id.name_layout);
		nameLayout.setOnClickListener(this);
		contactsIcon = (ImageView) this.findViewById(R.id.contacts_icon);
		// changeDrawableColor may return null; the untinted resource is then used, so the icon
		// gets a background on both paths.
		BitmapDrawable bitmapDrawable = ImageUtil.changeDrawableColor(mContext,
				R.drawable.public_account_icon, ThemeColors.ICON_TINT_COLOR);
		if(bitmapDrawable!=null){
			contactsIcon.setBackgroundDrawable(bitmapDrawable);
		}else{
			contactsIcon.setBackgroundResource(R.drawable.public_account_icon);
		}
		nameText = (TextView) this.findViewById(R.id.name);

		nameNumberText = (TextView) this.findViewById(R.id.nameNumber);

		contactsIcon.setOnClickListener(this);
		nameText.setOnClickListener(this);
		nameNumberText.setOnClickListener(this);

	}

	private void refresh(){
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject datas, int status) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// All four views share one destination, so the whole row acts as a single tap target;
		// groupType 22 is the only extra passed.
		if (id == R.id.contacts_icon
				||id == R.id.name || id == R.id.nameNumber || id == R.id.name_layout) {
			Intent intent =new Intent(getApplicationContext(),PublicAccountActivity.class);
			Bundle bundle =new Bundle();
			bundle.putInt("groupType", 22);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(id == R.id.title_refresh_view){
			refresh();
		}
	}

	/** 本页的 Handler，在页面的主线程上；页面不发消息给它 */
	static class FreeUserHandler extends Handler {
		FreeUserHandler(GroupContactsFreeUserActivity activity) {
			super(activity.getMainLooper());
		}
	}
}
