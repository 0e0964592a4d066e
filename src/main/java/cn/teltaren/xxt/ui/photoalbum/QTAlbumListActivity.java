/*
 * Hosts the photo album web pages bundled in the app's assets inside a WebView and connects them
 * to native code. initView binds the views and sets the tab and page state. loadDate then exposes
 * this activity to page scripts as "android", loads the list or recent-photos page for bar_index,
 * and fills info with the user's role fields, which scripts read through getParma. Scripts report
 * navigation through invokeNativeMethodByTag, which sets pageIndex to 2. The back button then uses
 * pageIndex to either finish or ask the page to return to its first view, and the tab buttons
 * switch bar_index and reload.
 */
package cn.teltaren.xxt.ui.photoalbum;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class QTAlbumListActivity extends XXTBaseActivity implements View.OnClickListener {

	WebView webview;
	ImageView backBtn;
	TextView newBtn;
	LinearLayout title_button_bar;
	LinearLayout title_text_bar;
	TextView title_text;
	TextView list_btn;
	TextView lately_btn;
	WebViewClient mWebClient;
	/**
	 * Selected tab: 1 shows the album list page and 2 shows recent photos; loadDate loads no page
	 * for any other value.
	 */
	int bar_index;
	/**
	 * Values handed to page scripts through getParma; the "ctx" entry also decides which URLs stay
	 * inside the WebView.
	 */
	Map<String, String> info = new HashMap<String, String>();
	/**
	 * Is 1 while the page shows its first view and 2 after a script asked for the second view; it
	 * decides what the back button does.
	 */
	int pageIndex;
	View rightLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qt_album_list);
		initView();
		loadDate();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 3 from request 1 reloads the current tab; from request 2, initView also
		// resets both tab and page state to 1 before reloading, so the album list is shown again.
		if (requestCode == 1 && resultCode == 3) {
			webview.freeMemory();

			loadDate();
		} else if (requestCode == 2 && resultCode == 3) {
			webview.freeMemory();

			initView();
			loadDate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void loadDate() {
		// Exposes this object to page scripts under the name "android", so they can call getParma
		// and invokeNativeMethodByTag.
		webview.addJavascriptInterface(this, "android");
		if (bar_index == 1) {
			webview.loadUrl("file:///android_asset/photoAlbum/albumList.html");
		} else if (bar_index == 2) {
			webview.loadUrl("file:///android_asset/photoAlbum/recentPhotos.html");
		}
		webview.requestFocus();
		webview.setWebViewClient(mWebClient);

		// The map is refilled on every load; put overwrites existing keys, so repeated loads keep
		// one entry per key.
		info.put("ctx", "http://203.0.113.43:12123/mobile3/");
		info.put("schoolId", "" + BaseApplication.getRole().getSchoolId());
		info.put("areaAbb", BaseApplication.getRole().getAreaAbb());
		info.put("userId", "" + BaseApplication.getRole().getUserId());
		info.put("accountType", "" + BaseApplication.getRole().getUserType());
		info.put("userName", BaseApplication.getRole().getUsername());
		info.put("device", "android");

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {

		// initView also runs again from onActivityResult, so these resets return the screen to the
		// album list's first view.
		pageIndex = 1;
		bar_index = 1;
		title_text_bar = (LinearLayout) findViewById(R.id.photo_album_title_text_bar);
		title_text = (TextView) findViewById(R.id.photo_album_title_text);
		backBtn = (ImageView) findViewById(R.id.photo_album_btn_back);
		backBtn.setOnClickListener(this);

		newBtn = (TextView) findViewById(R.id.photo_album_new_album);
		newBtn.setText("新建");
		newBtn.setOnClickListener(this);

		rightLine = findViewById(R.id.photo_album_right_line);

		list_btn = (TextView) findViewById(R.id.photo_album_top_list);
		list_btn.setOnClickListener(this);
		lately_btn = (TextView) findViewById(R.id.photo_album_top_lately);
		lately_btn.setOnClickListener(this);

		title_button_bar = (LinearLayout) findViewById(R.id.photo_album_title_button_bar);
		title_button_bar.setVisibility(View.VISIBLE);
		title_text_bar.setVisibility(View.GONE);
		// A new client is created here but is only attached to the WebView in loadDate.
		mWebClient = new AlbumWebViewClient();
		webview = (WebView) findViewById(R.id.photo_album_webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// User types 2 and 3 never see the create/upload button; the back handler restores it only
		// for type 1.
		if (BaseApplication.getRole().getUserType() == 2 || BaseApplication.getRole().getUserType() == 3) {

			newBtn.setVisibility(View.GONE);
			rightLine.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.photo_album_btn_back) {

			// pageIndex starts at 1 and becomes 2 only after invokeNativeMethodByTag receives a
			// gotoSecondView tag.
			if (pageIndex == 1) {
				finish();
			} else if (pageIndex == 2) {
				returnFistPage();
				title_button_bar.setVisibility(View.VISIBLE);
				title_text_bar.setVisibility(View.GONE);

				// Restores the action button and its divider only for user type 1, with a label
				// that matches the current tab.
				if (BaseApplication.getRole().getUserType() == 1) {

					newBtn.setVisibility(View.VISIBLE);
					rightLine.setVisibility(View.VISIBLE);

					if (bar_index == 1) {
						newBtn.setText("新建");

					}

					else if (bar_index == 2)
						newBtn.setText("传照片");
				}

			}

		} else if (id == R.id.photo_album_top_list) {
			// Clicking the tab that is already selected does nothing, which avoids a needless
			// reload.
			if (bar_index != 1) {
				bar_index = 1;
				title_button_bar
						.setBackgroundResource(R.drawable.album_button_left);
				newBtn.setText("新建");

				loadDate();
			}
		} else if (id == R.id.photo_album_top_lately) {
			if (bar_index != 2) {
				bar_index = 2;
				title_button_bar.setBackgroundResource(R.drawable.album_button_right);
				newBtn.setText("传照片");

				loadDate();
			}
		} else if (id == R.id.photo_album_new_album) {
			if (bar_index == 1) {
				if (pageIndex != 1) {

				}
			}

		}

	}

	public void returnFistPage() {
		pageIndex = 1;
		// Calls a script function on the loaded page, so that page must define goBackToFirstView.
		webview.loadUrl("javascript:goBackToFirstView()");

	}

	public String getParma(String key) {
		// Returns null for any key that was never put into info.
		return info.get(key);
	}

	// 接收js返回到本地的指令
	public void invokeNativeMethodByTag(String tag) {
		// 判断指定操作（tag）
		if (tag.equals("/Main/return")) {
			// 返回上一层
			finish();
		} else if (tag.startsWith("/photoAlbum/gotoSecondView|")) {
			// The prefix "/photoAlbum/gotoSecondView|" is 27 characters long, so substring(27)
			// keeps everything after the '|'; for example, "/photoAlbum/gotoSecondView|abc" gives
			// "abc".
			pageIndex = 2;
			String url = tag.substring(27);
			// Methods called from page scripts run on a WebView background thread, so the view
			// change is posted to the UI thread.
			runOnUiThread(new SecondViewRunnable(this, url));

		} else if (tag.startsWith("/browseBigPhoto/url:")) {

		}
	}

	private class AlbumWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isAlbumPage(url)) {
				view.loadUrl(url);
			} else if (url != null) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Returning true means the WebView never navigates on its own; every URL goes through
			// the branches above.
			return true;
		}
	}

	private boolean isAlbumPage(String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith("file:///android_asset/")) {
			return true;
		}
		// Before the first loadDate the map is empty, so only asset URLs count as album pages.
		String ctx = info.get("ctx");
		return ctx != null && ctx.length() > 0 && url.startsWith(ctx);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed and the field is cleared before the superclass call, so nothing
		// may use webview after this point.
		webview.removeAllViews();
		webview.freeMemory();
		webview.destroy();
		webview = null;
		super.onDestroy();
		System.gc();
	}

}
