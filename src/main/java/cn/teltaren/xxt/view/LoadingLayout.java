/*
 * A FrameLayout that switches between its own children and a generated empty-state panel with an
 * optional image and text. The panel is built in the constructor and starts hidden. It is added as
 * the last child after XML inflation, or on the first showEmpty call when the layout was built in
 * code. The show methods then toggle visibility across every child.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 内容/空数据两态容器：showEmpty() 盖上“暂无数据”提示（可带图片），showContent() 显示里面的内容。
 */
public class LoadingLayout extends FrameLayout {

	private static final String DEFAULT_EMPTY_TEXT = "暂无数据";

	private final LinearLayout mEmptyView;
	private final ImageView mEmptyImage;
	private final TextView mEmptyText;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Built in code so that every LoadingLayout has the same empty panel without any layout
		// resource.
		mEmptyView = new LinearLayout(context);
		mEmptyView.setOrientation(LinearLayout.VERTICAL);
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyImage = new ImageView(context);
		mEmptyText = new TextView(context);
		mEmptyText.setGravity(Gravity.CENTER);
		mEmptyView.addView(mEmptyImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mEmptyView.addView(mEmptyText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mEmptyView.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after the XML children, so it draws on top of them and fills the whole frame.
		addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 显示内容，隐藏空数据提示。 */
	public void showContent() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every other child is made VISIBLE, including any child that was deliberately set to
			// GONE or INVISIBLE before.
			child.setVisibility(child == mEmptyView ? View.GONE : View.VISIBLE);
		}
	}

	/** 显示默认的“暂无数据”提示。 */
	public void showEmpty() {
		showEmpty(0, DEFAULT_EMPTY_TEXT);
	}

	/** 显示空数据提示：图片资源（0 表示不要图片）和文字。 */
	public void showEmpty(int imageRes, String text) {
		// A resource id of 0 hides the image, leaving only the text, centred.
		if (imageRes != 0) {
			mEmptyImage.setImageResource(imageRes);
			mEmptyImage.setVisibility(View.VISIBLE);
		} else {
			mEmptyImage.setVisibility(View.GONE);
		}
		mEmptyText.setText(text);
		// When the layout was created in code, onFinishInflate never runs, so the panel is
		// attached on first use. The check also keeps it from being added twice.
		if (mEmptyView.getParent() == null) {
			addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setVisibility(child == mEmptyView ? View.VISIBLE : View.GONE);
		}
	}
}
