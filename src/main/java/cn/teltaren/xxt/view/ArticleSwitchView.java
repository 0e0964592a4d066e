/*
 * Provides a two-tab switch bar that is inflated from switch_view. Tapping a tab records the
 * choice in a static field shared by every instance. It then tells the registered listener and
 * restyles the tabs. Callers can also set the tab labels, switch tabs directly through
 * switchCategory, and show or hide a small icon on either side.
 */
package cn.teltaren.xxt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;

/**
 * 自定义Tab切换控件视图<br>
 */
@SuppressLint("ResourceAsColor")
public class ArticleSwitchView extends FrameLayout implements View.OnClickListener {
	public static final int CATEGORY_MY_CONCERN = 0;
	public static final int CATEGORY_ARTICLE = 1;
	/**
	 * Static, so every ArticleSwitchView and any other reader share one selected category, and it
	 * outlives any single view.
	 */
	public static int currentCategory = CATEGORY_MY_CONCERN;

	/**
	 * Each instance keeps its own context and tab views.
	 */
	private Context mContext;

	private TextView categoryArticleAll = null;
	private TextView categoryArticleAuthor = null;
	protected OnArticleSwitchEventListener mListener;
	private View viewleft, viewright;

	private TextView sendview, receiverview;

	private boolean isZxbDetail = false;

	public ArticleSwitchView(Context context,AttributeSet attrs) {
		super(context,attrs);

		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so its root's layout attributes are not applied,
		// and addView gives it this frame's default layout parameters.
		addView(inflater.inflate(R.layout.switch_view, null, false));

		initView();
		
	}

	private void initView() {
		categoryArticleAll = (TextView) findViewById(R.id.article_all);
		categoryArticleAuthor = (TextView) findViewById(R.id.article_author);

		categoryArticleAll.setOnClickListener(this);
		categoryArticleAuthor.setOnClickListener(this);
		viewleft = findViewById(R.id.divider_left);
		viewright = findViewById(R.id.divider_right);

		receiverview = (TextView) findViewById(R.id.recevier_msg_icon_id);
		sendview = (TextView) findViewById(R.id.send_msg_icon_id);

	}

	public void changeLeftText(String words) {
		categoryArticleAll.setText(words);
	}

	public void changeRightText(String words) {
		categoryArticleAuthor.setText(words);
	}

	public void setOnArticleSwitchEventListener(OnArticleSwitchEventListener listener) {
		mListener = listener;
	}

	/**
	 * Category 0 toggles the receiver icon and 1 toggles the send icon; any other value changes
	 * nothing. Hidden icons use GONE, so they free their space.
	 */
	public void setMsgIcon(int category, boolean showIcon) {
		if (category == 0) {
			if (showIcon) {
				receiverview.setVisibility(View.VISIBLE);
			} else {
				receiverview.setVisibility(View.GONE);
			}
		} else if (category == 1) {
			if (showIcon) {
				sendview.setVisibility(View.VISIBLE);
			} else {
				sendview.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on any view other than the two tabs leaves currentCategory unchanged, but the
		// listener is still called with that value.
		if (v == categoryArticleAll) {
			currentCategory = CATEGORY_MY_CONCERN;
		} else if (v == categoryArticleAuthor) {
			currentCategory = CATEGORY_ARTICLE;
		}

		// The listener is called without a null check, so setOnArticleSwitchEventListener must be
		// called before the first tap. It is notified before the tabs are restyled, and its
		// boolean result is ignored.
		mListener.onArticleSwitchEvent(this, currentCategory);

		switchCategory(currentCategory);
	}

	/**
	 * Stores newCategory even when it matches neither constant; in that case only the backgrounds
	 * are reset, and the dividers and text colours keep their previous state.
	 */
	public void switchCategory(int newCategory) {
		currentCategory = newCategory;

		categoryArticleAll.setBackgroundColor(Color.TRANSPARENT);
		categoryArticleAuthor.setBackgroundColor(Color.TRANSPARENT);
		int textColor = mContext.getResources().getColor(R.color.white);
		// The selected tab gets the theme colour and shows its divider, while the other tab turns
		// black and its divider is hidden.
		if (currentCategory == CATEGORY_MY_CONCERN) {

			viewleft.setVisibility(View.VISIBLE);
			viewright.setVisibility(View.GONE);

			categoryArticleAll.setTextColor(mContext.getResources().getColor(R.color.app_theme_color1));
			categoryArticleAuthor.setTextColor(mContext.getResources().getColor(R.color.black));

		} else if (currentCategory == CATEGORY_ARTICLE) {

			categoryArticleAll.setTextColor(mContext.getResources().getColor(R.color.black));
			categoryArticleAuthor.setTextColor(mContext.getResources().getColor(R.color.app_theme_color1));

			viewleft.setVisibility(View.GONE);
			viewright.setVisibility(View.VISIBLE);

		}

	}

	public interface OnArticleSwitchEventListener {
		public boolean onArticleSwitchEvent(ArticleSwitchView tabsView, int category);
	}
}
