/*
 * Shows one image at a time in an ImageView created in code and set as the whole content. show()
 * is the single place that either loads urls[index] or closes the screen, and each tap increments
 * index before calling it.
 */
package cn.teltaren.xxt.ui.image;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 大图浏览：显示 image_urls 中第 image_index 张，点一下看下一张，最后一张后关闭。
 */
public class ImagePagerActivity extends Activity implements View.OnClickListener {

	private String[] urls;
	private int index;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urls = getIntent().getStringArrayExtra("image_urls");
		index = getIntent().getIntExtra("image_index", 0);
		imageView = new ImageView(this);
		imageView.setOnClickListener(this);
		setContentView(imageView);
		show();
	}

	private void show() {
		// For example, with 3 URLs the taps move index from 0 to 1 to 2, and the third tap makes
		// it 3 and finishes. A missing array closes the screen at once.
		if (urls == null || index >= urls.length) {
			finish();
			return;
		}
		ImageLoader.getInstance().displayImage(urls[index], imageView);
	}

	@Override
	public void onClick(View v) {
		index++;
		show();
	}
}
