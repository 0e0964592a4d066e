/*
 * Shows one good in either of two modes chosen from the launch extras: a redeemable good when
 * "count_cent" is present, otherwise an already exchanged record whose status arrives as
 * "state_exchanged_good". getIntentData sets pageType, state, centsNum and goodId. initComponent
 * and initListener both branch on pageType and state, so they need getIntentData to have run
 * first. initListener shows a wait dialog and requests either the good or the record detail.
 * onGetResult then routes detail and exchange responses by their code, and refreshUI stores the
 * parsed good and fills the views. The click handlers read that stored good, so they depend on a
 * detail response having arrived.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.text.time.DateFormatUtil;
import app.text2.TextHelper;
import app.image.ImageLoader2;
import app.navigation.IntentHelper;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.bean.Good;
import cn.teltaren.xxt.http.cents.CentsRequestApi;
import cn.teltaren.xxt.widget.StateButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：兑换商品
 */
public class ExchangeGoodsActivity extends BaseActivity implements OnClickListener, ResultCallback {

    /**
     * 已兑换记录详情
     */
    public static final int EXCHANGED_RECORD_DETAIL = 2;
    /**
     * 可兑换商品详情
     */
    public static final int GOODS_DETAIL = 1;

    /**
     * 转赠语义Code
     */
    public static final int CODE_GIVEN = 100;

    /**
     * The four helpers at the end toggle ll_btn, rl_btn, btn_time and btn_given to choose which of
     * these controls the goods-detail page shows.
     */
    private StateButton btn_given, btn_exchange;
    private RelativeLayout rl_btn;
    private StateButton btn_make_more, btn_time;
    private LinearLayout ll_btn;
    private LinearLayout ll_good_details;
    private ImageView goodIcon, share;
    /**
     * tv_price gets a strike-through paint flag in initView. tv_gift_state is written both by
     * specialTimeButton and by refreshUI.
     */
    private TextView tv_subTitle, tv_gift_state, tv_level, tv_gift_count, tv_exchangeTimes, tv_exchange_time,
            tv_gift_content, tv_sd_cents, tv_price;

    /**
     * 已兑换记录详情
     */
    private LinearLayout ll_exchanged_record;
    /**
     * Holds the use and give buttons shown for an unused record (state 0). Otherwise
     * btn_exchanged_status shows the record's final status.
     */
    private LinearLayout ll_record_btn;
    private StateButton btn_given_record, btn_use, btn_exchanged_status;

    /**
     * Set only in getIntentData and never changed afterwards.
     */
    private int pageType;// 1表示可兑换商品的详情，2表示兑换后记录的详情

    /**
     * Compared in refreshUI with the good's actual cent need. The default is 0 when "count_cent"
     * is absent, which only happens in record mode, where it is not read.
     */
    private int centsNum;// 账户余额

    /**
     * Read only in record mode: 0 means unused, 1 shows "已转赠", and 2 or any other positive value
     * shows "已兑换".
     */
    private int state;

    /**
     * Set only by refreshUI. The give, exchange, use and share handlers copy the title, id and
     * cost from it.
     */
    private Good good;// 用于转赠页面传参
    /**
     * In goods mode this holds the good id. In record mode it holds the record id, which the use
     * and give-record handlers send next to the good's own id.
     */
    private String goodId;// 兑换详情id

    @Override
    protected void findWidgets() {
        initView();
    }

    /**
     * 用于获取从其他页面传过来的数据
     */
    @Override
    protected void getIntentData() {
        // The mode depends only on whether "count_cent" exists, not on its value, so a balance of
        // 0 still opens goods mode.
        Bundle bundle = getIntent().getExtras();
        goodId = bundle.getString("id_java_bean");
        if (bundle != null && bundle.containsKey("count_cent")) {
            pageType = GOODS_DETAIL;
        } else {
            pageType = EXCHANGED_RECORD_DETAIL;
            state = bundle.getInt("state_exchanged_good");
        }
        centsNum = getIntent().getIntExtra("count_cent", 0);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_exchange_goods;
    }

    @Override
    protected void initComponent() {
        // Goods mode gets a title bar with a share icon, whose click arrives as iv_common_right2
        // in onClick. Record mode gets a plain title.
        if (pageType == GOODS_DETAIL) {
            rightIvTitleBar("商品详情", R.drawable.share_icon);
            ll_good_details.setVisibility(View.VISIBLE);
            ll_exchanged_record.setVisibility(View.GONE);
        } else {
            normalTitleBar("兑换记录详情");
            ll_good_details.setVisibility(View.GONE);
            ll_exchanged_record.setVisibility(View.VISIBLE);
            // The use/give row starts hidden; initListener shows it only when state is 0.
            ll_record_btn.setVisibility(View.GONE);
            btn_exchanged_status.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        // The wait dialog is closed at the top of onGetResult, so every response path dismisses
        // it.
        showDialog(getString(R.string.tips_wait));
        if (pageType == GOODS_DETAIL) {
            // The detail reply is handled in onGetResult under code 100121 or 100124, which then
            // calls refreshUI.
            CentsRequestApi.getInstance().getGood(mContext, goodId, this);
            btn_make_more.setOnClickListener(this);
            btn_given.setOnClickListener(this);
            btn_exchange.setOnClickListener(this);
            share.setOnClickListener(this);
        } else {
            CentsRequestApi.getInstance().getRecordDetail(mContext, goodId, this);
            btn_use.setOnClickListener(this);
            btn_given_record.setOnClickListener(this);
            // For an unused record, the price, cent cost and stock lines are hidden and the
            // use/give row replaces the status button.
            if (state == 0) {
                tv_price.setVisibility(View.GONE);
                tv_sd_cents.setVisibility(View.GONE);
                tv_gift_count.setVisibility(View.GONE);
                ll_record_btn.setVisibility(View.VISIBLE);
                btn_exchanged_status.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        btn_given = (StateButton) findView(R.id.btn_given);
        btn_exchange = (StateButton) findView(R.id.btn_exchange);
        rl_btn = (RelativeLayout) findView(R.id.rl_btn);
        btn_make_more = (StateButton) findView(R.id.btn_make_more);
        btn_time = (StateButton) findView(R.id.btn_time);
        ll_btn = (LinearLayout) findView(R.id.ll_btn);
        ll_good_details = (LinearLayout) findView(R.id.ll_good_details);
        goodIcon = (ImageView) findView(R.id.iv_introduce);
        tv_subTitle = (TextView) findView(R.id.tv_gift_title);
        tv_gift_state = (TextView) findView(R.id.tv_gift_state);
        tv_level = (TextView) findView(R.id.tv_level);
        tv_gift_count = (TextView) findView(R.id.tv_gift_count);
        tv_exchangeTimes = (TextView) findView(R.id.tv_exchangeTimes);
        tv_exchange_time = (TextView) findView(R.id.tv_exchange_time);
        tv_gift_content = (TextView) findView(R.id.tv_gift_content);
        tv_sd_cents = (TextView) findView(R.id.tv_sd_cents);
        tv_price = (TextView) findView(R.id.tv_price);
        share = (ImageView) findView(R.id.iv_common_right2);

        ll_exchanged_record = (LinearLayout) findView(R.id.ll_exchanged_record);
        ll_record_btn = (LinearLayout) findView(R.id.ll_record_btn);
        btn_given_record = (StateButton) findView(R.id.btn_given_record);
        btn_use = (StateButton) findView(R.id.btn_use);
        btn_exchanged_status = (StateButton) findView(R.id.btn_exchanged_status);

        // The strike-through marks the printed price as the original price next to the cent cost.
        tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A completed transfer from the give-record flow passes RESULT_OK up to the caller and
        // closes this page. ExchangedRecordActivity reloads its first page on that result.
        if (requestCode == CODE_GIVEN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Builds a fresh Good holding only cost, title and id, tagged from_type 1. It is started
        // without a result, so this page stays open afterwards.
        if (id == R.id.btn_given) {
            Bundle bundle = new Bundle();
            Good good = new Good();
            good.setActualCentNeed(this.good.getActualCentNeed());
            good.setTitle(this.good.getTitle());
            good.setGoodId(this.good.getGoodId());
            bundle.putParcelable("java_bean", good);
            bundle.putInt("from_type", 1);
            IntentHelper.startActivityWithBundle(this, GivenGoodsActivity.class, bundle);
        } else if (id == R.id.btn_exchange) {
            // After confirmation, the good is exchanged with an empty record id. The reply comes
            // back under code 100119.
            DialogHelper.showUpdateDialog(2, this, "提示", "确定兑换" + good.getTitle() + "吗?", "确定", new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CentsRequestApi.getInstance().exchangeGood(mContext, 2, role.getPhone(), goodId, "", "", ExchangeGoodsActivity.this);
                    DialogHelper.dismissCurrent();
                }
            }, "取消");
        } else if (id == R.id.btn_make_more) {
            IntentHelper.startActivityOfClass(this, GainCentActivity.class);
        } else if (id == R.id.iv_common_right2) {
            // Sharing does nothing until a detail response has set good.
            if (good != null) {
                IntentHelper.showShareDialog(this, good.getTitle(), String.format(getString(R.string.gift_share_text), good.getTitle()), good.getIntroduceUrl(), "");
            }
        } else if (id == R.id.btn_use) {
            // Using an unused record calls the same exchange request, but passes both the good id
            // and the record id, so its reply is also handled under 100119.
            CentsRequestApi.getInstance().exchangeGood(mContext, 2, role.getPhone(), good.getGoodId(), goodId, "", this);
        } else if (id == R.id.btn_given_record) {
            Bundle bundle1 = new Bundle();
            Good good1 = new Good();
            // An already exchanged record is given away at cost 0 with from_type 2. It is started
            // for a result so that a completed transfer closes this page through onActivityResult.
            good1.setActualCentNeed(0);

            good1.setTitle(this.good.getTitle());
            good1.setGoodId(this.good.getGoodId());
            good1.setRecordId(goodId);
            bundle1.putParcelable("java_bean", good1);
            bundle1.putInt("from_type", 2);
            IntentHelper.startActivityForResultWithBundle(this, GivenGoodsActivity.class, CODE_GIVEN, bundle1);
        }
    }

    @Override
    public void onGetResult(String apiFlag, String code, JSONObject response, int status) {
        // Closing the dialog first means it is dismissed on success, on failure and on a parse
        // error alike.
        closeDialog();
        if (status == 0 && response != null) {
            try {
                // "state" is read before the code is checked; a missing key jumps to the
                // JSONException handler.
                int resultState = response.getInt("state");
                // Both detail codes set all four action buttons together, including those of the
                // mode not on screen, which stay hidden anyway.
                if ("100121".equals(code) || "100124".equals(code)) {
                    if (resultState == 1) {
                        refreshUI(JsonParser.parseObject(response.getJSONObject("good").toString(), Good.class));
                        btn_exchange.setEnabled(true);
                        btn_given.setEnabled(true);
                        btn_use.setEnabled(true);
                        btn_given_record.setEnabled(true);
                    } else {
                        ToastUtil.showToast(this, response.getString("msg"));
                        btn_exchange.setEnabled(false);
                        btn_given.setEnabled(false);

                        btn_use.setEnabled(false);
                        btn_given_record.setEnabled(false);
                    }
                } else if ("100119".equals(code)) {
                    // Exchange succeeded. Goods mode opens the record list, while record mode
                    // returns RESULT_OK and finishes so the list can reload.
                    if (resultState == 1) {
                        DialogHelper.showUpdateDialog(1, ExchangeGoodsActivity.this, "提示", "兑换成功,在兑换记录页面查看", "确定", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DialogHelper.dismissCurrent();
                                if (pageType == GOODS_DETAIL) {
                                    IntentHelper.startActivityOfClass(ExchangeGoodsActivity.this, ExchangedRecordActivity.class);
                                } else {
                                    setResult(RESULT_OK);
                                    finish();
                                }

                            }
                        }, "");
                    } else {
                        ToastUtil.showToast(this, response.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(this, getString(R.string.toast_parsing_data_exception));
                // Both detail codes disable the buttons here, as in the failure branch below.
                if ("100121".equals(code) || "100124".equals(code)) {
                    btn_exchange.setEnabled(false);
                    btn_given.setEnabled(false);

                    btn_use.setEnabled(false);
                    btn_given_record.setEnabled(false);
                }
            }
        } else {
            // This branch covers a non-zero status or a null response. For detail codes the
            // actions are disabled, because no good has been loaded.
            ToastUtil.showToast(this, getString(R.string.toast_msg_get_fail));
            if ("100121".equals(code) || "100124".equals(code)) {
                btn_exchange.setEnabled(false);
                btn_given.setEnabled(false);

                btn_use.setEnabled(false);
                btn_given_record.setEnabled(false);
            }
        }
    }

    /**
     * Stores the good for the click handlers, fills the fields shared by both modes, then picks
     * the buttons and state text for the current mode.
     */
    private void refreshUI(Good good) {
        this.good = good;
        // The current time is compared directly with the good's start and end times, so those must
        // be in the same unit as System.currentTimeMillis.
        long currentTime = System.currentTimeMillis();

        long startTime = good.getStartTime();
        long endTime = good.getEndTime();

        int status = good.getStatus();
        int goodType = good.getGoodType();
        int costPrice = good.getActualCentNeed();

        String centStr = String.format(getResources().getString(R.string.cents_gift_count), costPrice);
        // The cent count line is highlighted in red_cent, anchored at the character "金".
        TextHelper.setHighlightSpan(mContext, tv_sd_cents, "金", centStr, R.color.red_cent, true);
        tv_subTitle.setText(good.getTitle());
        tv_level.setText(String.format(getString(R.string.join_levels), good.getLevels()));
        tv_gift_count.setText(String.format(getResources().getString(R.string.prize_cont), good.getGoodNum()));
        tv_exchangeTimes.setText(String.format(getResources().getString(R.string.limit_cont), good.getLimitTimes()));
        tv_exchange_time.setText(String.format(getResources().getString(R.string.valid_date),
                DateFormatUtil.formatStartDate(startTime), DateFormatUtil.formatEndDate(endTime)));
        tv_gift_content.setText(String.format(getResources().getString(R.string.prize_content), good.getGoodContent()));
        tv_price.setText(String.format(getResources().getString(R.string.prize_price), good.getPrice()));

        ImageLoader2.loadAlbumImage(mContext, good.getIntroduceUrl(), goodIcon);
        // The checks run in order: an active window with status 1, then not yet started, sold out
        // (2), ended (3 or past the end time), and status 4. Example: status 2 inside the window
        // fails the first check (it needs status 1), fails the second, and shows "已抢光".
        if (pageType == GOODS_DETAIL) {
            btn_exchange.setEnabled(true);
            btn_given.setEnabled(true);
            if (currentTime > startTime && currentTime < endTime && status == 1) {//兑换进行中
                // A balance equal to the cost is enough. For example, 100 cents against a cost of
                // 100 shows the exchange button.
                if (centsNum >= costPrice) {//账户余额是否足够
                    // Goods of type 1 or 3 show both the give and exchange buttons; other types
                    // show the exchange button alone.
                    if (goodType == 1 || goodType == 3) {
                        twoButton();
                    } else {
                        exchangeButton();
                    }
                } else {
                    lackCentsButton();
                }
                String stateStr = String.format(getResources().getString(R.string.exchange_state), "进行中");
                TextHelper.setHighlightSpan(mContext, tv_gift_state, ":", stateStr, R.color.app_theme_color1, false);
            } else if (currentTime < startTime) {
                // Passing the start time makes the button read "<date>日开始兑换". The state line is
                // then set by the highlight call below.
                specialTimeButton(startTime, "");
                String stateStr = String.format(getResources().getString(R.string.exchange_state), "未开始");
                TextHelper.setHighlightSpan(mContext, tv_gift_state, ":", stateStr, R.color.goods_none, false);
            } else if (status == 2) {
                // A zero time puts the label on the button itself. specialTimeButton also writes
                // plain state text, which the next highlight call then replaces.
                specialTimeButton(0, "已抢光");
                String stateStr = String.format(getResources().getString(R.string.exchange_state), "已抢光");
                TextHelper.setHighlightSpan(mContext, tv_gift_state, ":", stateStr, R.color.goods_none, false);
            } else if (status == 3 || currentTime > endTime) {
                specialTimeButton(0, "已结束");
                String stateStr = String.format(getResources().getString(R.string.exchange_state), "已结束");
                TextHelper.setHighlightSpan(mContext, tv_gift_state, ":", stateStr, R.color.goods_over, false);
            } else if (status == 4) {
                specialTimeButton(startTime, "");
                String stateStr = String.format(getResources().getString(R.string.exchange_state), "未开始");
                TextHelper.setHighlightSpan(mContext, tv_gift_state, ":", stateStr, R.color.goods_not_started, false);
            }

        } else if (pageType == EXCHANGED_RECORD_DETAIL) {
            // A positive state means the record is final, so a disabled status button replaces the
            // use/give row.
            if (state > 0) {//兑换过的记录
                String status_str = "";
                switch (state) {
                    case 1:
                        status_str = "已转赠";
                        break;
                    case 2:
                    default:
                        status_str = "已兑换";
                        break;
                }
                btn_exchanged_status.setVisibility(View.VISIBLE);
                ll_record_btn.setVisibility(View.GONE);
                btn_exchanged_status.setText(status_str);
                btn_exchanged_status.setEnabled(false);
            } else if (state == 0) {//未使用
                btn_use.setEnabled(true);
                btn_given_record.setEnabled(true);

                btn_exchanged_status.setVisibility(View.GONE);
                ll_record_btn.setVisibility(View.VISIBLE);

                goodIcon.setImageResource(R.mipmap.fifty_huafei);
                tv_level.setText(String.format(getString(R.string.join_levels), "人人通大V"));
                tv_exchangeTimes.setText(String.format(getResources().getString(R.string.limit_cont), 5));
                tv_exchange_time.setText(String.format(getResources().getString(R.string.valid_date2), "下个月10日前"));
                tv_gift_content.setText(String.format(getResources().getString(R.string.prize_content), "当月充值到用户手机"));
            }
        }
    }

    /**
     * Shows the main row with the give button, for goods of type 1 or 3.
     */
    private void twoButton() {
        ll_btn.setVisibility(View.VISIBLE);
        btn_given.setVisibility(View.VISIBLE);
        rl_btn.setVisibility(View.GONE);
        btn_time.setVisibility(View.GONE);
    }

    /**
     * Shows the main row without the give button, for other goods types.
     */
    private void exchangeButton() {
        ll_btn.setVisibility(View.VISIBLE);
        btn_given.setVisibility(View.GONE);
        rl_btn.setVisibility(View.GONE);
        btn_time.setVisibility(View.GONE);
    }

    /**
     * Shows rl_btn in place of the main row when the balance is below the cost.
     */
    private void lackCentsButton() {
        ll_btn.setVisibility(View.GONE);
        btn_given.setVisibility(View.GONE);
        rl_btn.setVisibility(View.VISIBLE);
        btn_time.setVisibility(View.GONE);
    }

    /**
     * A positive time shows a start-date label. Otherwise the status text goes on the button and
     * into tv_gift_state, where callers then overwrite it with a highlighted version.
     */
    private void specialTimeButton(long timeStr, String status) {
        ll_btn.setVisibility(View.GONE);
        rl_btn.setVisibility(View.GONE);
        btn_time.setVisibility(View.VISIBLE);
        if (timeStr > 0) {
            btn_time.setText(String.format("%s日开始兑换", DateFormatUtil.formatDate(timeStr)));
        } else {
            btn_time.setText(status);
            tv_gift_state.setText(String.format(getResources().getString(R.string.exchange_state), status));
        }
    }

}
