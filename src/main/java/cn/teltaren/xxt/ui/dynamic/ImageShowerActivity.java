/*
 * Shows the original-size picture of the serialized Image passed in the "image" extra in a
 * SmartImageView, and closes on touch.
 */
package cn.teltaren.xxt.ui.dynamic;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.widget.smartimageview.SmartImageView;

/**  
 * 图片显示
 */

public class ImageShowerActivity extends Activity {

	private Image image;
	private SmartImageView imageView;

	@Override
	protected void onCreate(
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 照片
		this.setContentView(R.layout.image_shower_activity);
		image = (Image) getIntent()
				.getSerializableExtra("image");
		imageView = (SmartImageView) this
				.findViewById(R.id.smv_big_pic);
		imageView.setImageUrl(image
				.getOriginal());
	}

	@Override
	public boolean onTouchEvent(
			MotionEvent event) {
		// Finishes on the first touch event that reaches the activity, usually the initial press,
		// without waiting for a full tap.
		finish();
		return true;
	}

}
