/*
 * Shows the user's bean total, an expandable list of items and two optional notices, using either
 * a CentMainItemListJx passed in the launching intent or the reply to a centSearchJx request.
 * onGetResult parses each reply into mCentMainItemList, refills the adapter's backing list in
 * place and sends message 1 to mHandler, whose handler copies the rule, mall and record URLs and
 * updates the views. initView creates both mHandler and the adapter, so it must run before
 * asyncForData or onGetResult. A pull in either direction, or a return from the exchange page,
 * repeats the same request. Clicks open the stored URLs in BrowserActivity or open a share dialog.
 */
package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.ResultCallback;
import app.navigation.IntentHelper;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import common.app.base.util.json.JsonParser;

import cn.teltaren.xxt.R;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.xxt.adapter.CentsExpandbleListAdapter;
import cn.teltaren.xxt.bean.CentMainItemBeanJx;
import cn.teltaren.xxt.bean.CentMainItemListJx;
import cn.teltaren.xxt.http.cents.CentsRequestApi;
import cn.teltaren.xxt.view.NoScrollExpandListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CentsMainActivityJx extends BaseActivity implements View.OnClickListener, ResultCallback {

	private LinearLayout mLinearLayout;

	private TextView total_jifen_view;

	private TextView cents_recommend_text;

	private PullToRefreshScrollView mrefreshlistview;

	private NoScrollExpandListView centsListview;

	private CentsExpandbleListAdapter mcentsmainadapter;

	/**
	 * Backing list owned by the adapter; it is cleared and refilled in place so the adapter keeps
	 * pointing at the current items.
	 */
	private ArrayList<CentMainItemBeanJx> mCentMainItemBeanlist = new ArrayList<CentMainItemBeanJx>();
	/**
	 * Either the bean from the intent or the last parsed reply; it stays null until one arrives,
	 * and the share click checks for that.
	 */
	private CentMainItemListJx mCentMainItemList;

	/**
	 * These three URLs are filled only by handler message 1; until then they are null, so
	 * gotoBrowser returns early and the exchange click shows the closed-exchange notice.
	 */
	private String ruleurl;
	private String mallUrl;
	private String recordUrl;
	private TextView cents_invalid;
	/**
	 * Request code for the exchange page; onActivityResult reloads the data when that page
	 * returns.
	 */
	private static final int CODE_EXCHANGE = 101;

	/**
	 * Opens url in BrowserActivity under the given title and silently ignores a null or empty url.
	 */
	private void gotoBrowser(String url, String title) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		IntentHelper.startActivityWithBundle(this, BrowserActivity.class, bundle);
	}

	private Handler mHandler;
	@SuppressLint("HandlerLeak") 

	private void initView() {

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					ruleurl = mCentMainItemList.getRuleUrl();
					mallUrl = mCentMainItemList.getMallUrl();
					recordUrl = mCentMainItemList.getRecordUrl();
					total_jifen_view.setText(mCentMainItemList.getTotal() + "");
					// The first group is expanded only when there are items, so an empty list
					// never calls expandGroup(0).
					if (mCentMainItemList.getItems().size() > 0) {
						mcentsmainadapter.notifyDataSetChanged();
						centsListview.expandGroup(0);

					}
					mLinearLayout.setFocusable(true);
					mLinearLayout.setFocusableInTouchMode(true);
					mLinearLayout.requestFocus();
					String recommend = mCentMainItemList.getRecommend();
					String invalidCent = mCentMainItemList.getInvalidCent();
					// Each notice is shown only when its text is non-empty and is set to GONE
					// otherwise, so a notice from an earlier load disappears when a refresh drops
					// it.
					if (!TextUtils.isEmpty(recommend)) {
						cents_recommend_text.setVisibility(View.VISIBLE);
						cents_recommend_text.setText(recommend);
					} else {
						cents_recommend_text.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(invalidCent)) {
						cents_invalid.setVisibility(View.VISIBLE);
						cents_invalid.setText(invalidCent);
					} else {
						cents_invalid.setVisibility(View.GONE);

					}
					break;

				}
			}
		};

		mrefreshlistview = (PullToRefreshScrollView) findViewById(R.id.cents_main_refresh_id);

		// Both pull directions trigger the same full reload; onGetResult ends the refresh
		// indicator.
		mrefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);

		mrefreshlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				CentsRequestApi.getInstance().centSearchJx(mContext, CentsMainActivityJx.this);

			}
		});

		LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		// The content is inflated without a parent and added as the scroll view's child at the end
		// of this method.
		mLinearLayout = (LinearLayout) inflater.inflate(R.layout.cents_main_content_layout_jx, null);
		total_jifen_view = (TextView) mLinearLayout.findViewById(R.id.cents_total_jifen_id);
		cents_recommend_text = (TextView) mLinearLayout.findViewById(R.id.cents_recommend_text);
		centsListview = (NoScrollExpandListView) mLinearLayout.findViewById(R.id.cents_main_listview_id);

		// A null indicator removes the default group arrow.
		centsListview.setGroupIndicator(null);

		mcentsmainadapter = new CentsExpandbleListAdapter(mContext, mCentMainItemBeanlist);
		centsListview.setAdapter(mcentsmainadapter);

		TextView cents_jifenduihuan_btn = (TextView) mLinearLayout.findViewById(R.id.cents_jifenduihuan_id);
		cents_jifenduihuan_btn.setOnClickListener(this);

		TextView cents_duihuanjilu_btn = (TextView) mLinearLayout.findViewById(R.id.cents_duihuanjilu_id);
		cents_duihuanjilu_btn.setOnClickListener(this);

		mrefreshlistview.getRefreshableView().addView(mLinearLayout);
		// cents_invalid is looked up in the activity layout, not the inflated content, and
		// initListener needs it to be set here first.
		this.cents_invalid = (TextView) findView(R.id.cents_invalid);
	}

	/**
	 * 关闭金豆兑换时弹出提示
	 * 
	 * @param activity
	 */
	private void showDialog(Activity activity) {
		// Single-button notice shown when no mall URL is known; the button only dismisses it.
		DialogHelper.showUpdateDialog(1, activity, "提示", activity.getString(R.string.tip_close_exchange_cent), "我知道了", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DialogHelper.dismissCurrent();

			}
		}, "");
	}

	@Override
	protected void asyncForData() {
		// The loading dialog is closed in onGetResult, or straight away on the branch that reuses
		// the passed-in bean.
		showDialog(getString(R.string.load_ing));
		// A bean from the intent skips the network call; its items go into the adapter list and
		// through the same handler message as a fresh reply.
		if (mCentMainItemList == null) {
			CentsRequestApi.getInstance().centSearchJx(this, this);
		} else {
			mCentMainItemBeanlist.clear();
			mCentMainItemBeanlist.addAll(mCentMainItemList.getItems());
			mHandler.sendEmptyMessage(1);
			closeDialog();
		}
	}

	@Override
	protected void findWidgets() {
		initView();

	}

	@Override
	protected void getIntentData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, or without a value under "java_bean", this stays null and
			// asyncForData sends a request.
			mCentMainItemList = (CentMainItemListJx) extras.getSerializable("java_bean");
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.cents_main_layout;
	}

	@Override
	protected void initComponent() {
		rightTitleBar2("我的金豆", R.drawable.cents_help, R.drawable.share_topic_icon);

	}

	@Override
	protected void initListener() {
		// tv_right1 opens the rules page, iv_right2 the share dialog, and cents_invalid the rules
		// page; see onClick.
		tv_right1.setOnClickListener(this);
		iv_right2.setOnClickListener(this);
		cents_invalid.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the exchange page reloads the data whatever the result code, with a
		// progress dialog that onGetResult closes.
		if (requestCode == CODE_EXCHANGE) {
			ProgressDialogHelper.showProgress(this, "正在加载...");
			CentsRequestApi.getInstance().centSearchJx(this, this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_common_right1) {

			gotoBrowser(ruleurl, "金豆规则");

		} else if (id == R.id.cents_jifenduihuan_id) {// 兑换列表
			// An empty mall URL, including before the first load has finished, shows the
			// closed-exchange notice instead.
			if (TextUtils.isEmpty(mallUrl)) {
				showDialog(this);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("url", mallUrl);
				bundle.putString("title", "金豆兑换");
				bundle.putString("record_url", recordUrl);
				bundle.putInt("from_type", 2);
				IntentHelper.startActivityForResultWithBundle(this, BrowserActivity.class, CODE_EXCHANGE, bundle);
			}

		} else if (id == R.id.cents_duihuanjilu_id) {// 兑换记录

			gotoBrowser(recordUrl, "我的兑换");

		} else if (id == R.id.iv_common_right2) {
			// Sharing needs a loaded total, so with no bean yet a no-network toast is shown.
			if (mCentMainItemList == null) {
				ToastUtil.showToast(mContext, this.getString(R.string.toast_no_network));
				return;
			}
			String shareWords = "我在星光校园获得" + mCentMainItemList.getTotal() + "金豆，可兑换话费和流量，邀请您也来试试，APP下载地址：http://download.example/app";
			IntentHelper.showShareDialog(this, shareWords, shareWords, "", "http://download.example/app");

		} else if (id == R.id.cents_invalid) {
			this.gotoBrowser(ruleurl, "金豆规则");

		}
	}

	@Override
	public void onGetResult(String tag, String cmdName, JSONObject jsonObject, int statusCode) {

		// The dialog and the refresh indicator end on every reply, failures included.
		closeDialog();
		mrefreshlistview.onRefreshComplete();
		if (statusCode == 0 && jsonObject != null) {

			// Replies with any other command name are ignored after the indicators close.
			if (cmdName.equals("100113")) {
				try {

					int state = jsonObject.getInt("state");
					if (state == 1) {

						mCentMainItemList = JsonParser.parseObject(jsonObject.toString(), CentMainItemListJx.class);

						mCentMainItemBeanlist.clear();
						mCentMainItemBeanlist.addAll(mCentMainItemList.getItems());
						mHandler.sendEmptyMessage(1);

						// The caller receives total and monthExchange; each successful load sets
						// the result again, so the last load's values are returned.
						Intent intent = new Intent();
						intent.putExtra("total", this.mCentMainItemList.getTotal());
						intent.putExtra("monthExchange", mCentMainItemList.getMonthExchange());
						this.setResult(RESULT_OK, intent);
					} else {
						// A state other than 1 shows the server's own msg text.
						ToastUtil.showToast(mContext, jsonObject.getString("msg"));

					}

				} catch (JSONException e) {
					// Raised when "state" or "msg" is missing or has the wrong type.
					e.printStackTrace();
					ToastUtil.showToast(mContext, getString(R.string.toast_parsing_data_exception));
				}

			}
		} else {
			ToastUtil.showToast(mContext, getString(R.string.toast_msg_get_fail));
		}

	}

	/**
	 * Shows the back button, the title and both right-hand icons, with the first icon drawn to the
	 * right of tv_right1's emptied text.
	 */
	public void rightTitleBar2(String title, int rightRes, int rightRes2) {

		tv_public_back.setVisibility(View.VISIBLE);
		iv_right2.setVisibility(View.VISIBLE);
		tv_right1.setVisibility(View.VISIBLE);
		this.title.setText(title);
		tv_right1.setText("");
		Drawable drawable = ContextCompat.getDrawable(this, rightRes);
		// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_right1.setCompoundDrawables(null, null, drawable, null);
		iv_right2.setImageResource(rightRes2);

	}
}
