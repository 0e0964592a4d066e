/*
 * Shows the detail screen of the public account held in GlobalState.publicAccount, with its name,
 * intro image, remarks and a follow or unfollow button. onCreate runs loadAccount, initViews and
 * refreshViews in that order, because the last two read the account. Following goes through a
 * confirm dialog and unfollowing through a PublicAccountPopupWindow. The follow request sends
 * ApiRequestManager.follow with this activity as the callback, and onGetResult then flips the
 * local following flag, the buttons and the ContactsDao record. Tapping the intro row loads the
 * account's chat messages, puts them in GlobalState.chatMessages and opens
 * PublicAccountMessListActivity.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.PublicCountDetailsList;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;
import cn.teltaren.xxt.view.PublicAccountPopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能说明：公众号详细界面
 * 
 */
public class PublicAccountIntroduceActivity extends XXTBaseActivity implements OnClickListener, ResultCallback {
	/**
	 * Set to this in onCreate and passed to the DAOs, dialogs, toasts and the Intent.
	 */
	private Context context;

	/**
	 * Bottom-centred gravity used when the unfollow popup is shown over the tapped button.
	 */
	private final static int POPUP_GRAVITY = (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	/**
	 * 标题布局，official为1时隐藏
	 */
	FrameLayout publicAccountLayout;
	/**
	 * 标题
	 */
	private TextView titleText;
	/**
	 * 返回按钮
	 */
	private ImageView backImage;
	/**
	 * 介绍图片
	 */
	private ImageView introImage;
	/**
	 * 介绍内容
	 */
	private TextView introContent;
	/**
	 * 进入消息记录List
	 */
	private RelativeLayout introLayout;
	/**
	 * 关注
	 */
	private Button followButton;
	/**
	 * 取消关注
	 */
	private Button cancelFollowButton;

	/**
	 * 消息内容；
	 */

	private TextView popupGuanzhuText, popupCancelGuanzhuText, popupZhanbuText;
	/**
	 * 传递得到的公众号对象
	 */
	PublicCountDetailsList account = null;
	/**
	 * 获取消息等按钮的父节点
	 */
	RelativeLayout popupWindowParent;
	/**
	 * Shared Universal Image Loader instance; refreshViews uses it to load the intro image from
	 * its URL.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * 上个页面传递过来的bundle对象
	 */
	private Bundle savedBundle;
	/**
	 * 自定义弹窗控件
	 */
	PublicAccountPopupWindow popupWindow;
	/**
	 * 自定义弹窗按键监听
	 */
	private OnClickListener popupClickListener = new PopupClickListener3(this);

	/**
	 * The order loadAccount, initViews, refreshViews is required: both view methods dereference
	 * account.
	 */
	@SuppressLint("ServiceCast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.public_account_introduce_activity);
		context = this;
		loadAccount();
		initViews();
		refreshViews();

	}

	/**
	 * 加载公众号信息
	 */
	private void loadAccount() {
		// Not null-checked, so the previous screen must set GlobalState.publicAccount; otherwise
		// initViews throws at account.getName().
		account = GlobalState.publicAccount;

	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("NewApi")
	private void initViews() {
		publicAccountLayout = (FrameLayout) findViewById(R.id.public_account_layout);
		backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title);

		// Names longer than 15 characters are cut to 13 plus "...": a 20-character name shows its
		// first 13 characters. refreshViews later sets the full name again.
		if (account.getName().length() > 15) {
			titleText.setText(account.getName().substring(0, 13) + "...");
		} else {
			titleText.setText(account.getName());
		}
		introImage = (ImageView) findViewById(R.id.public_account_intro_image_id);
		introContent = (TextView) findViewById(R.id.public_account_intro_content_id);
		introLayout = (RelativeLayout) findViewById(R.id.public_account_intro_linear_id);
		introLayout.setOnClickListener(this);
		followButton = (Button) findViewById(R.id.public_account_intro_guanzhu_id);
		followButton.setOnClickListener(this);
		cancelFollowButton = (Button) findViewById(R.id.public_account_intro_cancel_guanzhu_id);
		cancelFollowButton.setOnClickListener(this);

		popupWindowParent = (RelativeLayout) findViewById(R.id.popup_window_parent_id);
		popupGuanzhuText = (TextView) findViewById(R.id.popup_window_guanzhu_text_id);
		popupCancelGuanzhuText = (TextView) findViewById(R.id.popup_window_guanzhu_cancelguanzhu_id);
		popupZhanbuText = (TextView) findViewById(R.id.popup_window_guanzhu_zhanbu_id);
		// The popup text is built by formatting the name into the popup_window_guanzhu_text_string
		// resource.
		popupGuanzhuText.setText(String.format(getResources().getString(R.string.popup_window_guanzhu_text_string),
				account.getName()));
		popupZhanbuText.setOnClickListener(this);
		popupCancelGuanzhuText.setOnClickListener(this);

	}

	/**
	 * 刷新界面
	 */
	private void refreshViews() {
		 // An official value of "1" hides the whole title layout; null or any other value leaves
		 // it shown.
		 if (account.getOfficial() != null
				&& "1".equals(account.getOfficial())) {
			publicAccountLayout.setVisibility(View.GONE);
		}
		titleText.setText(account.getName());
		// The image is loaded only for a non-empty string that UIUtil.isUrl accepts; otherwise the
		// ImageView keeps whatever the layout gives it.
		if (account.getIntroImg() != null
				&& !account.getIntroImg().equals("")) {
			if (UIUtil.isUrl(account.getIntroImg())) {
				imageLoader.displayImage(account.getIntroImg(), introImage);
			}
		}

		introContent.setText(account.getRemarks());

		// For these two package names, account id 81 hides both buttons. Every other case picks a
		// button from following: "0" shows follow and "1" shows unfollow. Any other value leaves
		// visibility as the layout set it.
		if (pkName.equals("cn.teltaren.xxt.zhejiang") || pkName.equals("cn.teltaren.xxt.android.teacher")) {
			if (account.getId() == 81) {
				followButton.setVisibility(View.GONE);
				cancelFollowButton.setVisibility(View.GONE);
			} else {
				if (account.getFollowing().equals("0")) {
					followButton.setVisibility(View.VISIBLE);
					cancelFollowButton.setVisibility(View.GONE);
				} else if (account.getFollowing().equals("1")) {
					followButton.setVisibility(View.GONE);
					cancelFollowButton.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (account.getFollowing().equals("0")) {
				followButton.setVisibility(View.VISIBLE);
				cancelFollowButton.setVisibility(View.GONE);
			} else if (account.getFollowing().equals("1")) {
				followButton.setVisibility(View.GONE);
				cancelFollowButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_image) {
			finish();
		} else if (id == R.id.public_account_intro_linear_id) {
			// Both branches are identical except for the query: queryTeacherMessages for the two
			// listed packages, queryMessages otherwise.
			if (pkName.equals("cn.teltaren.xxt.zhejiang") || pkName.equals("cn.teltaren.xxt.android.teacher")) {

				try {

					List<ChatMessage> messages = ChatMessageDao.getInstance(context).queryTeacherMessages(account.getId());
					if (messages != null && messages.size() > 0) {
						// Runs only when messages exist, and before the list screen opens, with
						// the account id as the third argument.
						ChatMessageDao.getInstance(context).markRead("", "", String.valueOf(account.getId()), "", 3);
						Intent intent = new Intent(context, PublicAccountMessListActivity.class);
						Bundle bundle = null;
						bundle = new Bundle();
						bundle.putString("title", account.getName());
						bundle.putInt("id", account.getId());
						// The list is handed over through GlobalState instead of the Intent;
						// PublicAccountMessListActivity reads GlobalState.chatMessages in its
						// onCreate.
						GlobalState.chatMessages = messages;
						intent.putExtras(bundle);

						startActivity(intent);

					} else {
						// A null or empty list shows a toast and opens no screen.
						Toast.makeText(context, "没有公众号消息！", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// A DAO exception is only printed, so the tap then has no visible effect.
					e.printStackTrace();
				}

			} else {
				try {

					List<ChatMessage> messages = ChatMessageDao.getInstance(context).queryMessages(account.getId());
					if (messages != null && messages.size() > 0) {
						ChatMessageDao.getInstance(context).markRead("", "", String.valueOf(account.getId()), "", 3);
						Intent intent = new Intent(context, PublicAccountMessListActivity.class);
						Bundle bundle = null;
						bundle = new Bundle();
						bundle.putString("title", account.getName());
						bundle.putInt("id", account.getId());
						GlobalState.chatMessages = messages;
						intent.putExtras(bundle);

						startActivity(intent);

					} else {
						Toast.makeText(context, "没有公众号消息！", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else if (id == R.id.public_account_intro_guanzhu_id) {
			// 关注公众号

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("操作提示");
			builder.setMessage("是否关注该公众号？");
			// Both dialog listeners get this activity.
			builder.setPositiveButton("确定", new FollowConfirmListener(this));
			builder.setNegativeButton("取消", new FollowCancelListener(this));
			builder.show();
		} else if (id == R.id.public_account_intro_cancel_guanzhu_id) {
			// 取消关注

			String title = String.format(getResources().getString(R.string.popup_window_guanzhu_text_string), "【" + account.getName() + "】");

			// A new popup is built on every tap, and the field keeps only the latest one.
			popupWindow = new PublicAccountPopupWindow(this, popupClickListener, title);
			popupWindow.showAtLocation(v, POPUP_GRAVITY, 0, 0);

		} else if (id == R.id.popup_window_guanzhu_zhanbu_id) {
			// Hides the inline popup parent layout.
			popupWindowParent.setVisibility(View.GONE);
		} else if (id == R.id.popup_window_guanzhu_cancelguanzhu_id) {
			// 上传取消关注到服务器
			

				popupWindowParent.setVisibility(View.GONE);
				// The same control either follows or unfollows: following "0" sends follow with 1,
				// "1" sends it with 0, and any other value sends nothing.
				if (account.getFollowing().equals("0")) {
					// 跳转关注
					ApiRequestManager.getInstance(this).follow(account.getId(), 1, this);

				} else if (account.getFollowing().equals("1")) {
					// 跳转取消关注
					
					ApiRequestManager.getInstance(this).follow(account.getId(), 0, this);
					
				}
		}

	}

	/**
	 * 关注公众号
	 */
	final void followAccount() {
		// Requests a follow (second argument 1); the reply comes back to onGetResult.
		ApiRequestManager.getInstance(this).follow(account.getId(), 1, this);

	}

	/**
	 * Only a reply with status 0 and state 1 is taken as success, and the local state flips
	 * according to the current following value.
	 */
	@Override
	public void onGetResult(String object, String method, JSONObject result, int status) {
		if (status == 0 && result != null && result.optInt("state") == 1) {
			// The branch is chosen from the local flag before the request, not from the action
			// sent. For example, a successful reply while following is "1" is taken as an unfollow
			// and sets "0".
			if (account.getFollowing().equals("1")) {
				Toast.makeText(PublicAccountIntroduceActivity.this, "取消关注成功！", Toast.LENGTH_LONG).show();
				account.setFollowing("0");
				// 0表示未关注该公众号
				followButton.setVisibility(View.VISIBLE);
				cancelFollowButton.setVisibility(View.GONE);

				try {
					// Stores the new flag in the local contacts table. A SQLException is only
					// printed, and the in-memory flag and buttons have already changed.
					ContactsDao.getInstance(context).updateFollowing(String.valueOf(account.getId()), "0");

				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else if (account.getFollowing().equals("0")) {

				Toast.makeText(PublicAccountIntroduceActivity.this, "关注成功！", Toast.LENGTH_LONG).show();
				account.setFollowing("1");
				cancelFollowButton.setVisibility(View.VISIBLE);
				followButton.setVisibility(View.GONE);

				try {
					// Same as above for the follow case; the database update runs after the UI has
					// already switched.
					ContactsDao.getInstance(context).updateFollowing(String.valueOf(account.getId()), "1");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
