/*
 * Detail page for one gift. It picks which action button to show by comparing the user's growth
 * value with the gift's cost and its exchange window, then fills the text and image views.
 * onCreate reads the gift bean and balance from the intent, binds the views, then calls
 * bindGiftData, which needs both. Clicks lead to giving the gift (cost, title and id in a bundle),
 * a direct exchange request, the earn-more screen, sharing, or a confirmation dialog. A reply with
 * command 1001111 opens the exchange record screen.
 */
package cn.teltaren.xxt.ui.cents;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.RequestManager;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.cents.CentsGiftBean;
import cn.teltaren.xxt.http.cents.CentsGiftApi;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.RouteConstants;
import cn.teltaren.xxt.util.RouteNavigator;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class GDCentsExchangeDetailActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback {
	private TextView priceText;//参考价格文本框
	private TextView giftContentText;//兑换详情
	private CentsGiftBean gift;
	private TextView titleText;
	private TextView levelText;//等级文本框
	private TextView statusText;//状态文本框
	private TextView exchangeTimeText;//兑换时间标题文本框
	private TextView exchangeTimesText;//兑换次数限制
	private TextView centsNeedText;//成长值数量文本框
	private TextView giftCountText;//数量文本框
	private NetworkImageView introduceImage;//介绍图片
	/**
	 * Fetched once when the activity is constructed and handed to introduceImage for loading the
	 * gift picture.
	 */
	private ImageLoader imageLoader = RequestManager.getImageLoader();
	private Button timeButton;//前台时间按钮
	private Button exchangeButton;//普通礼品兑换按钮
	private Button cpExchangeButton;//彩票兑换按钮
	private Button givenButton;//立即赠送
	private Button makeMoreButton;//快快去赚成长值
	/**
	 * centsNeed, title and giftId are copied from the gift in bindGiftData and reused later by
	 * onClick for the giving bundle and the exchange request.
	 */
	private int centsNeed;
	private int centsNumber;//成长值数量
	private LinearLayout buttonLayout;
	private String title;
	int giftId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gdcents_exchange_detail);
		readIntentExtras();
		initViews();
		// Needs both earlier steps, because it dereferences gift and the buttons. If the
		// "giftBean" extra is absent, gift is null and this call throws.
		bindGiftData();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		gift = (CentsGiftBean) intent.getSerializableExtra("giftBean");
		centsNumber = intent.getIntExtra("centsNumber", 0);
	}
	
	private void bindGiftData() {
		centsNeed = gift.getCentsNeed();
		long exchangeStartTime = gift.getExchangeStartTime();
		long exchangeEndTime = gift.getExchangeEndTime();
		giftId = gift.getGiftId();
		title = gift.getTitle();
		long currentTime = DateUtil.getCurrentTime();//当前时间
		// For example, with a balance of 500, a cost of 300 and the current time inside [start,
		// end), the button row is shown. Before the start, or at or after the end, only the time
		// button appears with the start date. With a balance of 200, only the earn-more button
		// appears. The end time itself counts as outside the window.
		if(centsNeed <= centsNumber){
			if(currentTime >= exchangeStartTime && currentTime < exchangeEndTime){//当前时间在礼品开始时间和结束时间之间
				buttonLayout.setVisibility(View.VISIBLE);
				timeButton.setVisibility(View.GONE);
				cpExchangeButton.setVisibility(View.GONE);
				makeMoreButton.setVisibility(View.GONE);
			}else{//判断是否处于兑换的时间之外
				buttonLayout.setVisibility(View.GONE);
				timeButton.setVisibility(View.VISIBLE);
				cpExchangeButton.setVisibility(View.GONE);
				makeMoreButton.setVisibility(View.GONE);
				// The start time formatted by DateUtil, followed by text meaning the exchange
				// opens on that day.
				timeButton.setText(DateUtil.getMillisecondFormatTime(exchangeStartTime) + "日开始兑换");
			}
		}else{//成长值不足以兑换
			makeMoreButton.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.GONE);
			timeButton.setVisibility(View.GONE);
			cpExchangeButton.setVisibility(View.GONE);
		}
		
		introduceImage.setDefaultImageResId(R.drawable.slideshowview_empty);//设置默认图片
		introduceImage.setImageUrl(gift.getIntroducePicUrl(), imageLoader);
		titleText.setText(title);
		priceText.setText(gift.getPrice());
		centsNeedText.setText(centsNeed + "");
		// The reference price is drawn struck through beside the growth-value cost.
		priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		giftCountText.setText(String.format("数量: " +  gift.getNumber()));
		exchangeTimesText.setText("兑换次数限制: "  +  gift.getExchangeTimes());
		int leve = gift.getExchangeLeve();
		String levelString = "";
		// Only level 1 maps to a label (all levels). Any other value leaves only the prefix
		// showing.
		switch (leve) {
		case 1:
			levelString = "全部";
			break;
		default:
			break;
		}
		levelText.setText("参与等级: " + levelString);
		gift.getIsRepeatPerMonth();
		String statusString = "";
		int status = gift.getStatus();
		// Status 1 shows "in progress" in green, 2 "sold out" in red and 3 "ended" in red. Any
		// other value shows only the prefix. The font tags take effect because the text goes
		// through Html.fromHtml.
		switch (status) {
		case 1://表示正在兑换的状态
			statusString = "<font color='#8EDC4A'>" + "进行中"+ "</font>";
			break;
		case 2://表示奖品已经抢完的状态
			statusString = "<font color='#E7141A'>" + "已抢完"+ "</font>";
			break;
		case 3://表示兑换已经结束
			statusString = "<font color='#E7141A'>" + "已结束"+ "</font>";
			break;
		default:
			break;
		}
		statusText.setText(Html.fromHtml("状态: " + statusString));
		// The gift content is parsed as HTML, so any markup it carries is rendered rather than
		// shown literally.
		giftContentText.setText(Html.fromHtml("奖品内容:\n" + gift.getGiftContent()));
	}
	private void initViews() {
		priceText = (TextView) findViewById(R.id.tv_price);
		introduceImage = (NetworkImageView) findViewById(R.id.iv_introduce);
		givenButton = (Button) findViewById(R.id.btn_given);//赠送
		buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
		timeButton = (Button) findViewById(R.id.btn_time);
		exchangeButton = (Button) findViewById(R.id.btn_exchange);//兑换
		cpExchangeButton = (Button) findViewById(R.id.btn_cp_exchange);//彩票兑换
		makeMoreButton = (Button) findViewById(R.id.btn_make_more);
		levelText = (TextView) findViewById(R.id.tv_level);
		exchangeTimeText = (TextView) findViewById(R.id.tv_exchange_time);
		statusText = (TextView) findViewById(R.id.tv_status);
		giftContentText = (TextView) findViewById(R.id.tv_gift_content);
		centsNeedText = (TextView) findViewById(R.id.tv_centsNeed);
		priceText = (TextView) findViewById(R.id.tv_price);
		giftCountText = (TextView) findViewById(R.id.tv_gift_count);
		exchangeTimesText = (TextView) findViewById(R.id.tv_exchangeTimes);
		titleText = (TextView) findViewById(R.id.tv_gift_title);
		givenButton.setOnClickListener(this);
		exchangeButton.setOnClickListener(this);
		makeMoreButton.setOnClickListener(this);
		cpExchangeButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The bundle keys are "centsNeed", "title" and "giftid", with the id key in lower case.
		if(id == R.id.btn_given){//赠送
			Bundle bundle = new Bundle();
			bundle.putInt("centsNeed", centsNeed);//所需成长值
			bundle.putString("title", title);//奖品名称
			bundle.putInt("giftid", giftId);
			RouteNavigator.navigateWithBundle(this, RouteConstants.GIFT_GIVEN, bundle);
		}else if(id == R.id.btn_exchange){//兑换
			// The server's reply comes back through onGetResult, which reacts to command 1001111.
			CentsGiftApi.getInstance().exchangeGift(mContext, giftId, this);
		}else if(id == R.id.btn_make_more){//前去赚成长值按钮
			RouteNavigator.navigate(this, RouteConstants.MAKE_CENTS);
		}else if(id == R.id.btn_share){//分享
			Bundle bundle = new Bundle();
			// A fixed promotional text is passed under the "content" key.
			bundle.putString("content", "示例学堂客户端,成长值系统上线啦!赚成长值,免费换流量");
			RouteNavigator.navigateWithBundle(this, RouteConstants.SHARE, bundle);
		}else if(id == R.id.btn_cp_exchange){//彩票礼品兑换
			showExchangeDialog();
		}
	}

	/**
	 * 显示兑换对话框
	 */
	private void showExchangeDialog() {
		// show() comes before setContentView because AlertDialog builds its own content when
		// shown. Setting the custom layout afterwards makes it replace that default content.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.cents_exchange_dialog);
		TextView exit_content = (TextView)window.findViewById(R.id.public_exit_content);//退出内容文本框
		TextView exit_title = (TextView)window.findViewById(R.id.public_exit_tile);//退出标题文本框
		TextView exit_no = (TextView)window.findViewById(R.id.public_exit_cancle);//退出取消文本框
		TextView exit_ok = (TextView)window.findViewById(R.id.public_exit_submit);//退出确定按钮
		exit_title.setVisibility(View.VISIBLE);
		exit_title.setTextColor(Color.BLACK);
		exit_content.setText("您确定要兑换吗");
		// Both listeners receive this activity and the dialog instance.
		exit_no.setOnClickListener(new ExchangeDialogCancelListener(this,alertDialog));
		exit_ok.setOnClickListener(new ExchangeDialogSubmitListener(this,alertDialog));
	}

	@Override
	public void onGetResult(String serviceName, String actionName,
			JSONObject jsonRequest, int responseStatus) throws JSONException {
		// Status 1 shows the fetch-fail toast. Only status 0 with a cmd other than -1 is examined
		// further.
		if(responseStatus != 1){
			try {
				if (jsonRequest != null && jsonRequest.getInt("cmd") != -1 && responseStatus == 0) {
					int cmd = jsonRequest.getInt("cmd");
					// Only the exchange reply triggers navigation. Other commands fall through to
					// closeDialog.
					if (cmd == 1001111) {
						RouteNavigator.navigate(this, RouteConstants.EXCHANGE_RECORD);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
		}
		 // Closes the progress dialog after every reply, whether it succeeded, failed or was
		 // ignored.
		 closeDialog();
	}
}
