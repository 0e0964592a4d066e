/*
 * Posted to the UI thread to swap QTAlbumListActivity's title area from the button bar to the text
 * bar and show the given title.
 */
package cn.teltaren.xxt.ui.photoalbum;

import android.view.View;

/**
 * 网页相册进入第二层页面（相册内容）时在主线程切换标题栏：隐藏列表/最近切换按钮，显示标题文字
 */
class SecondViewRunnable implements Runnable {

	private final QTAlbumListActivity activity;
	private final String title;

	SecondViewRunnable(QTAlbumListActivity activity, String title) {
		this.activity = activity;
		// The title is captured here, so the text shown is the value passed when the Runnable was
		// built.
		this.title = title;
	}

	@Override
	public void run() {
		activity.title_button_bar.setVisibility(View.GONE);
		activity.title_text_bar.setVisibility(View.VISIBLE);
		activity.title_text.setText(title);
	}
}
