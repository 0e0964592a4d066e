/*
 * Shows one question that was passed in whole as the serializable "jxQuestionBean" extra: its
 * text, ask time, images, the answer and an optional hotline number. findWidgets binds the views
 * before getBundle fills them, so that order is required. The bean must be present, because
 * getBundle reads it without a null check. The button opens ChooseFeedBackTypeActivity to start a
 * new question.
 */
package cn.teltaren.xxt.ui.customservice;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.text.time.TimeUtils;
import app.text.LinkifyHelper;
import app.navigation.IntentHelper;

import cn.teltaren.xxt.adapter.DetailsImageAdapter;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.JXQuestionBean;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.R;

/**
 * 问题详情
 */
public class JXCustomQuestionDetailsActivity extends BaseActivity implements View.OnClickListener {
	private Bundle bundle;
	private JXQuestionBean jxQuestionBean;
	public List<Image> picList = new ArrayList<Image>();
	private NoScrollGridView image_gridview;
	private DetailsImageAdapter imageAdapter;
	private TextView custom_ask_date;
	/**
	 * A reply containing this phrase gets its link made clickable under the label 点击链接.
	 */
	private static final String KEY_PRIVACY_POLICY = "隐私政策";
	private TextView tvServicePhone, feedback_type;
	private LinearLayout ll_feedbacktype;
	private String phone;
	private String flag;
	private TextView mQuestionContent, mReplyContent;

	/**
	 * 添加监听
	 */
	private void addListener() {
		findViewById(R.id.btn_creat_question).setOnClickListener(this);
		tvServicePhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(phone)) {
					// Tapping the hotline opens the dialer with the number that was passed in. An
					// empty number does nothing, and the view is hidden in that case anyway.
					startActivity(IntentHelper.createDialIntent(phone));
				}
			}
		});
	}

	/**
	 * 获取传递值
	 */
	private void getBundle() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("jxQuestionBean")) {
				jxQuestionBean = (JXQuestionBean) bundle.getSerializable("jxQuestionBean");
			}
			if (bundle.containsKey("phone")) {
				phone = bundle.getString("phone");
			}
			if (bundle.containsKey("flag")) {
				flag = bundle.getString("flag");
			}
		}
		// When opened with flag jxQuestionMain, the feedback type row is hidden. Any other flag,
		// or no flag, shows the type name.
		if (!TextUtils.isEmpty(flag) && "jxQuestionMain".equals(flag)) {
			ll_feedbacktype.setVisibility(View.GONE);
		} else {
			ll_feedbacktype.setVisibility(View.VISIBLE);
			feedback_type.setText("反馈类型:" + jxQuestionBean.getTypeName());
		}
		mQuestionContent.setText(jxQuestionBean.getQuestion());
		// The ask time is shown in a form such as 2020-01-02 08:30.
		custom_ask_date.setText(TimeUtils.formatMillis(jxQuestionBean.getDt(), "yyyy-MM-dd HH:mm"));
		String content = jxQuestionBean.getAnwser();
		if (!TextUtils.isEmpty(content)) {
			mReplyContent.setText(content);
			if (content.contains(KEY_PRIVACY_POLICY)) {
				LinkifyHelper.linkifyWithUrl(mReplyContent, "点击链接");
			}
		} else {
			// An empty or null answer shows a no-reply placeholder instead of a blank area.
			mReplyContent.setText("暂无回复");
		}
		picList = jxQuestionBean.getImages();
		// The grid is given an adapter and made visible only when there are images. Otherwise it
		// keeps the visibility set in the layout.
		if (picList.size() > 0) {
			// 加载图片信息
			imageAdapter = new DetailsImageAdapter(this);
			imageAdapter.appendToList(picList);
			image_gridview.setAdapter(imageAdapter);
			image_gridview.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(phone)) {
			tvServicePhone.setVisibility(View.GONE);
		} else {
			tvServicePhone.setVisibility(View.VISIBLE);
			// Only the number is wrapped in a colored font tag, so it shows in green after the
			// fixed prompt text.
			tvServicePhone.setText(Html.fromHtml("客服MM还没回复？欢迎拨打客服热线" + "<font color=\"#56d384\">" + phone + "</font>"));
		}
	}

	@Override
	protected void findWidgets() {
		// The views must be bound first, because getBundle writes to them.
		initview();
		getBundle();
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_gzcustom_question_details;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("问题详情");
	}

	@Override
	protected void initListener() {
		addListener();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_creat_question) {
			IntentHelper.startActivityOfClass(this, ChooseFeedBackTypeActivity.class);
		}
	}

	private void initview() {
		image_gridview = (NoScrollGridView) findViewById(R.id.image_gridview);
		custom_ask_date = (TextView) findViewById(R.id.custom_ask_date);
		tvServicePhone = (TextView) findViewById(R.id.tv_service_phone);
		mQuestionContent = (TextView) findViewById(R.id.custom_question_content);
		mReplyContent = (TextView) findViewById(R.id.custom_reply_content);
		feedback_type = (TextView) findViewById(R.id.feedback_type);
		ll_feedbacktype = (LinearLayout) findViewById(R.id.ll_feedbacktype);
	}

}
