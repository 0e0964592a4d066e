/*
 * Shows one Reward received under the "java_bean" extra and lets the user either exchange it
 * through ActivityRequestApi or pass it to GivenGoodsActivity to give away. initComponent reads
 * gift, so it depends on getIntentData having run first. Either success hides the button row,
 * swaps the status image and sets RESULT_OK with KEY_GIFT_STATUS: 2 after an exchange and 3 after
 * giving. GiftListActivity reads that status back to update the row that opened this screen.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import app.common.base.ui.image.ImageLoader;
import app.navigation.IntentHelper;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.bean.Reward;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.http.activity.ActivityRequestApi;
import cn.teltaren.xxt.widget.StateButton;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 奖品详情页
 *
 */
public class GiftDetailActivity extends BaseActivity implements View.OnClickListener, ResultCallback
{
	/**
	 * Sent as the "from_type" extra when this screen opens GivenGoodsActivity.
	 */
	public static final int GIFT_DETAIL = 3 ;
	/**
	 * Request code that onActivityResult matches to recognise a return from GivenGoodsActivity.
	 */
	private static final int CODE_GIVEN_GIFT = 100 ;
	private ImageView iv_introduce ;
	private TextView tv_gift_name ;
	private ImageView iv_gift_status ;
	private TextView tv_gift_content ;
	private LinearLayout ll_btn ;
	private StateButton btn_exchange ;
	private StateButton btn_given ;
	/**
	 * Reward read from the intent; every later step dereferences it, so the extra must be present.
	 */
	private Reward gift ;

	@Override
	protected int getLayout()
	{
		return R.layout.activity_gift_detail ;
	}
	@Override
	protected void findWidgets()
	{
		iv_introduce = (ImageView) findView(R.id.iv_introduce);
		tv_gift_name = (TextView) findView(R.id.tv_gift_name);
		iv_gift_status = (ImageView) findView(R.id.iv_gift_status);
		tv_gift_content = (TextView) findView(R.id.tv_gift_content);
		ll_btn = (LinearLayout) findView(R.id.ll_btn);
		btn_given = (StateButton) findView(R.id.btn_given);
		btn_exchange = (StateButton) findView(R.id.btn_exchange);
	}
	@Override
	protected void getIntentData()
	{
		gift = getIntent().getParcelableExtra("java_bean") ;
	}
	@Override
	protected void initComponent()
	{
		normalTitleBar("奖品详情") ;
		ImageLoader.loadImage(this,gift.getRewardPic(),iv_introduce);
		// The reward's own info is followed by a fixed block of terms.
		tv_gift_content.setText(gift.getRewardInfo() + "\n" +
				"1、活动期间获奖您须保持手机状态正常，停机、欠费、离网、换号、注销等状态将无法领取奖品；\n" +
				"2、参与家长须保持业务订购正常，否则视为主动放弃中奖资格，并不再办理奖品补送；\n" +
				"3、4月30日活动结束后，未领取的奖品将不可使用，请尽快领取奖品。"
		);
		tv_gift_name.setText(gift.getRewardName());
		// Reuses the list's status mapping; ll_btn is passed as the control, so the whole button
		// row is shown or hidden at once.
		GiftListActivity.getStatusUI(gift.getRewardStatus(), ll_btn, iv_gift_status);
	}

	@Override
	protected void initListener()
	{
		btn_given.setOnClickListener(this);
		btn_exchange.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return updates the screen; a cancelled give flow leaves it unchanged.
		if (requestCode == CODE_GIVEN_GIFT && resultCode == RESULT_OK)
		{
			refreshUI(R.mipmap.has_given);
			Intent intent = new Intent();
			// getStatusUI maps 3 to the has_given image, so the list row will match this screen.
			intent.putExtra(GiftListActivity.KEY_GIFT_STATUS, 3);
			setResult(RESULT_OK, intent);
		}

	}

	//点击事件
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// 兑换
		if (id == R.id.btn_exchange)
		{
			// The reply arrives in onGetResult, and the button stays disabled until then, so a
			// second tap cannot send another request while the first is pending.
			ActivityRequestApi.getInstance().exchangeReword(mContext, "", 1, "", gift.getRewardId(), gift.getUserRewardId(), this) ;
			btn_exchange.setEnabled(false);
			btn_exchange.setClickable(false);
		}
		// 转赠
		else if (id == R.id.btn_given)
		{
			Bundle bundle = new Bundle();
			bundle.putParcelable("java_bean", gift) ;
			bundle.putInt("from_type", GIFT_DETAIL) ;
			IntentHelper.startActivityForResultWithBundle(this, GivenGoodsActivity.class,
					CODE_GIVEN_GIFT, bundle);
		}
	}

	@Override
	public void onGetResult(String service, String operation, JSONObject response, int status)
	{
		// Re-enabled on every reply, including failures, so the user can retry; on success the row
		// is hidden anyway.
		btn_exchange.setEnabled(true);
		btn_exchange.setClickable(true);
		// status 0 with a body means the request completed, and "state" 1 means the server
		// accepted the exchange; any other state shows the server's "msg".
		if (status == 0 && response != null )
		{
			try
			{
				int state = response.getInt("state") ;
				if (state == 1) {
					refreshUI(R.mipmap.has_gained);
					showSuccessDialog() ;
				}
				else ToastUtil.showToast(mContext, response.getString("msg"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				ToastUtil.showToast(mContext, getString(R.string.toast_parsing_data_exception));
			}
		}
		else ToastUtil.showToast(mContext , getString(R.string.toast_no_network)) ;

	}

	/**
	 * Hides the buttons and shows the drawable imageRes.
	 */
	private void refreshUI(int imageRes)
	{
		// The whole row is hidden, not the individual buttons.
		ll_btn.setVisibility(View.GONE);
		iv_gift_status.setVisibility(View.VISIBLE);
		iv_gift_status.setImageResource(imageRes);
	}

	private void showSuccessDialog()
	{
		try
		{
			// Marks the local record with state 2, matching the status returned to the list; a
			// SQLException is only logged, and the result and dialog still follow.
			MessageRecordDBHelper.getInstance(mContext).updateGiftState(gift.getUserRewardId()+"" , 2+"");
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra(GiftListActivity.KEY_GIFT_STATUS, 2);
		setResult(RESULT_OK, intent);
		// The dialog's button closes it and opens a share dialog whose text is formatted with the
		// reward name.
		DialogHelper.showConfirmDialog(this,"领取成功", gift.getRewardName() + "\n" + "实时到账 请注意查收", gift.getRewardIcon(),
				"炫耀一下", new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DialogHelper.dismissCurrent();
						IntentHelper.showShareDialog(GiftDetailActivity.this, "",
								String.format(getString(R.string.gift_share_text1), gift.getRewardName()),
								gift.getRewardIcon() , "http://t.cn/RLi7Ln5");
					}
				}) ;
	}
}
