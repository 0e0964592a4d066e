/*
 * Shows one public-account message as a web page in a WebView, using the url, title and id extras.
 * A title-bar popup offers collect and share. onCreate cancels a notification, then reads the
 * arguments, sets up the views and loads the page; the page load must come after initViews, which
 * creates the WebView. addFavorite shows a progress dialog and calls ApiClient. onGetResult turns
 * the reply into message 1 or -1 on a ResultHandler built around this activity.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.request.favorite.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultCallback so the favourite request can report back to onGetResult.
 */
public class PublicAccountMessDetailsActivity extends Activity implements OnClickListener, ResultCallback {
	private Context context;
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

	WebView webView;
	ProgressBar progressBar;
	/**
	 * 图片加载失败显示页面
	 */
	ImageView emptyImage;
	/**
	 * 链接
	 */
	String url = "";
	String title = "";
	/**
	 * Read from the "id" extra as a String in readArguments.
	 */
	String accountId="" ;

	PopupWindow popupWindow;
	/**
	 * Receives the 1 and -1 messages sent by onGetResult.
	 */
	final Handler handler = new ResultHandler(this);
	@SuppressWarnings("deprecation")
	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.public_account_messdetails);
		// Defaults to -1 when the extra is absent. Only a value of exactly 0 enters the branch,
		// which then cancels notification 0.
		int notificationID = getIntent().getIntExtra("id", -1);
		if (notificationID == 0) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(getIntent().getIntExtra("id", 0));
		}
		context = this;
		readArguments();
		initViews();
		loadPage();
	}

	private void readArguments() {
		extras = getIntent().getExtras();
		if (extras != null) {
			// Each field keeps its "" default when its key is missing.
			if (extras.containsKey("url")) {
				this.url = extras.getString("url");
			}
			if (extras.containsKey("title")) {
				this.title = extras.getString("title");
			}
			if (extras.containsKey("id")) {
				this.accountId = extras.getString("id");
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {

		backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title);
		// Same title rule as the detail screen: more than 15 characters become 13 plus "...".
		if (title.length() > 15) {
			titleText.setText(title.substring(0, 13) + "...");
		} else {
			titleText.setText(title);
		}
		titleImage = (ImageView) findViewById(R.id.title_image);
		titleImage.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.public_account_messdetails_progressBar);
		emptyImage = (ImageView) findViewById(R.id.public_account_messdetails_img_load_empty);
		webView = (WebView) findViewById(R.id.public_account_messdetails_webview);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled and may open windows on its own; WebView password saving is turned
		// off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSavePassword(false);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		webView.requestFocus();
		// The client gets this activity, giving it access to the progress bar and empty image.
		webView.setWebViewClient(new PageWebViewClient(this));
	}

	private void loadPage() {
		// webView is assigned in initViews, so loadPage must run after it.
		if (url != null && webView != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {

		// The WebView is freed and destroyed before super.onDestroy, and the field is cleared
		// afterwards.
		webView.freeMemory();
		webView.destroy();

		super.onDestroy();

		webView = null;
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's own history and leaves the screen only when there is
		// none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_image) {
			finish();
		} else if (id == R.id.title_image) {
			showPopupMenu(v);
		}

	}

	private void showPopupMenu(View parent) {
		// The popup is built once on first use and reused for later taps.
		if (popupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			View shoucang_view = mLayoutInflater.inflate(R.layout.browser_popup, null);

			TextView top_shoucang = (TextView) shoucang_view.findViewById(R.id.fujian_shouye_shoucang_id);
			top_shoucang.setText("收藏话题");
			top_shoucang.setOnClickListener(new CollectClickListener(this));

			TextView top_deal_share = (TextView) shoucang_view.findViewById(R.id.fujian_shouye_share_id);
			top_deal_share.setText("分享话题");
			top_deal_share.setOnClickListener(new ShareClickListener(this));

			popupWindow = new PopupWindow(shoucang_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// A background drawable is set so that outside touches can dismiss the popup.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

		}

		// getWidth returns the width passed in, WRAP_CONTENT (-2). For a 100px anchor, x = 50 -
		// (-1) = 51, so the popup is shifted 41px right.
		int x = parent.getWidth() / 2 - popupWindow.getWidth() / 2;

		popupWindow.showAsDropDown(parent, x - 10, 0);
	}

	/**
	 * 添加收藏
	 * 
	 * @param id
	 */
	void addFavorite(int id) {
		// The dialog is closed in onGetResult's non-failure branch.
		DialogUtil.showProgressDialog(this, "正在收藏中...");
		ApiClient.getInstance(this).addFavorite(1, id, 4, 1, this);
	}

	/**
	 * status 1 is the failure path. Otherwise server cmd 10072 sends message 1 to the handler; server
	 * cmd -1, or any status other than 0, sends -1.
	 */
	@Override
	public void onGetResult(String object, String method, JSONObject result, int status) {
		if (status == 1) {
			handler.sendEmptyMessage(-1);

		} else {
			// The dialog and popup are closed before the reply is examined, whatever cmd it
			// carries.
			DialogUtil.closeProgressDialog();

			popupWindow.dismiss();
			try {
				if (result.getInt("cmd") != -1) {
				switch (status) {
				case 0:
					switch (result.getInt("cmd")) {
					// Under status 0, only cmd 10072 sends a message; any other cmd sends none.
					case 10072:
						handler.sendEmptyMessage(1);
						break;

					default:
						break;
					}

					break;

					default:
						handler.sendEmptyMessage(-1);
						break;
				}
				}
				else {
					handler.sendEmptyMessage(-1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply without an integer cmd counts as a failure.
				handler.sendEmptyMessage(-1);
			}

		}
	}
}
