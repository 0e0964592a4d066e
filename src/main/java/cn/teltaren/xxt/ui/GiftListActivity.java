/*
 * Loads the user's rewards from ActivityRequestApi into mDataList and shows them in a
 * RecyclerView, one GiftViewHolder per row. Tapping a row stores its index in position and opens
 * GiftDetailActivity for a result. When that returns RESULT_OK, the status it sends back is
 * written to the same item and only that row is redrawn. getStatusUI maps a status code to which
 * control is visible and which image shows, and both list rows and the detail screen use it. If
 * the response carries a rules url, a title-bar icon opens it in a web view.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.ResultCallback;
import app.common.base.ui.image.ImageLoader;
import app.navigation.IntentHelper;
import common.app.base.util.json.JsonParser;
import app.text.time.TimeUtils;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.baseadapter.BaseListActivity;
import cn.teltaren.xxt.baseadapter.BasePullViewHolder;
import cn.teltaren.xxt.bean.Reward;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.http.activity.ActivityRequestApi;
import cn.teltaren.xxt.widget.StateButton;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 奖品列表
 *
 */
public class GiftListActivity extends BaseListActivity<Reward> implements ResultCallback, View.OnClickListener
{
	/**
	 * Taken from the last successful response; when it is empty, no rules icon is set and onClick
	 * does nothing.
	 */
	private String url;
	private static final int CODE_GIFT_DETAIL = 100;
	/**
	 * Extra key under which GiftDetailActivity returns the new status code.
	 */
	public static final String KEY_GIFT_STATUS = "GIFT_STATUS" ;

	@Override
	protected int getLayout() {
		return R.layout.activity_action;
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		((ImageView)findView(R.id.tv_doing)).setVisibility(View.GONE);
	}

	@Override
	protected BasePullViewHolder getViewHolder(ViewGroup parent, int viewType)
	{
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_gift, parent, false);
		return new GiftViewHolder(rootView);
	}

	@Override
	protected void asyncForData()
	{
		ActivityRequestApi.getInstance().getRewardList(mContext, this);
	}

	@Override
	public RecyclerView getRecycler()
	{
		return (RecyclerView) findView(R.id.rv_RecyclerView);
	}

	/**
	 * Index of the last tapped row, read in onActivityResult; it must still point at the same item
	 * when the detail screen returns.
	 */
	private int position ;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CODE_GIFT_DETAIL && resultCode == RESULT_OK)
		{
			// A missing extra counts as 2, the exchanged state. For example, giving a gift returns
			// 3, and this row then shows has_given.
			int status = data.getIntExtra(KEY_GIFT_STATUS, 2);
			// The item is changed in place, then only its row is rebound.
			mDataList.get(position).setRewardStatus(status);
			adapter.notifyItemChanged(position);
		}
	}

	private class GiftViewHolder extends BasePullViewHolder
	{
		private Reward gift;
		private ImageView imageView;
		private TextView title;
		private ImageView state;
		private TextView time;
		private StateButton button;

		public GiftViewHolder(View itemView)
		{
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.iv_exchange_icon);
			state = (ImageView) itemView.findViewById(R.id.iv_gift_status);
			title = (TextView) itemView.findViewById(R.id.tv_prize_name);
			button = (StateButton) itemView.findViewById(R.id.btn_state);
			time = (TextView) itemView.findViewById(R.id.tv_create_time);
		}

		@Override
		public void onBindViewHolder(BasePullViewHolder holder, int position)
		{
			// Kept in the holder so onItemClick sends the reward this row currently shows.
			gift = mDataList.get(position);
			int status = gift.getRewardStatus();
			getStatusUI(status, button, state);
			// The if covers only the try, so each bind of a status 4 row writes state 4 to the
			// local record; failures are only logged.
			if (status == 4)
			try
			{
				MessageRecordDBHelper.getInstance(mContext).updateGiftState(gift.getUserRewardId()+"" , 4+"");
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			title.setText(gift.getRewardName());
			// createTime is treated as milliseconds and formatted with a year-month-day pattern.
			time.setText("系统发放时间:\n" + TimeUtils.formatMillis(gift.getCreateTime(), "yyyy年MM月dd日"));
			ImageLoader.loadImage(mContext, gift.getRewardIcon(), imageView);
		}

		@Override
		public void onItemClick(View view, int position)
		{
			// Stored on the outer activity so the result can be applied to this row.
			GiftListActivity.this.position = position ;
			Bundle bundle = new Bundle();
			bundle.putParcelable("java_bean", gift) ;
			IntentHelper.startActivityForResultWithBundle(GiftListActivity.this,
					GiftDetailActivity.class, CODE_GIFT_DETAIL, bundle);

		}
	}

	/**
	 * btn is a plain View, so callers can pass either one button or a whole row.
	 */
	public static void getStatusUI(int status, View btn, ImageView statusImg)
	{
		// has_gained is the image for 0, 2 and any code not listed.
		int s = R.mipmap.has_gained;
		switch (status)
		{
			// default sits before case 0 and falls into it, so an unknown code such as 5 or -1
			// behaves like 0: control hidden, has_gained shown.
			default:
			case 0:
				btn.setVisibility(View.GONE);
				statusImg.setVisibility(View.VISIBLE);
				break;
			// Only status 1 shows the control; the image is hidden but still has its resource set
			// below.
			case 1:
				btn.setVisibility(View.VISIBLE);
				statusImg.setVisibility(View.GONE);
				break;
			case 2:
				btn.setVisibility(View.GONE);
				statusImg.setVisibility(View.VISIBLE);
				break;
			case 3:
				s = R.mipmap.has_given;
				btn.setVisibility(View.GONE);
				statusImg.setVisibility(View.VISIBLE);
				break;
			case 4:
				s = R.mipmap.has_none;
				btn.setVisibility(View.GONE);
				statusImg.setVisibility(View.VISIBLE);
				break;
		}
		// Runs after every branch, so the image is always set to s.
		statusImg.setImageResource(s);
	}

	//数据解析
	@Override
	public void onGetResult(String service, String operation, JSONObject response, int status)
	{
		if (status == 0 && response != null)
		{
			try
			{
				int state = response.getInt("state");
				// A state other than 1 changes no view and shows no message.
				if (state == 1)
				{
					// Each load replaces the whole list rather than appending to it.
					mDataList = (ArrayList<Reward>) JsonParser.parseList(response, Reward.class);
					// getString throws if "url" is absent, which sends control to the catch path
					// and shows the empty view even if rewards were parsed.
					url = response.getString("url");
					if (TextUtils.isEmpty(url))
						normalTitleBar("活动奖品");
					else
					{
						// The click listener is attached only when a url exists.
						iv_right2.setOnClickListener(this);
						rightIvTitleBar("活动奖品", R.mipmap.why1);
					}

					if (mDataList.size() == 0)
						showErrorView("您暂时还没有可以领取的奖品哦");
					else
					{
						showSuccessView();
						adapter.notifyDataSetChanged();
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				ToastUtil.showToast(mContext, getString(R.string.toast_parsing_data_exception));
				showErrorView("您暂时还没有可以领取的奖品哦");
			}
		}
		else
		{
			ToastUtil.showToast(mContext, getString(R.string.toast_no_network));
			showErrorView(getString(R.string.toast_no_network));
		}
	}

	@Override
	public void onClick(View v)
	{
		// url is checked again, so a tap does nothing while url is empty.
		if (v.getId() == R.id.iv_common_right2 && !TextUtils.isEmpty(url))
			IntentHelper.openWebView(this, "最美老师活动规则", url, 0);
	}
}
