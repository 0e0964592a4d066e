/*
 * Shows five full-screen drawable images in a ViewPager as an intro sequence. A start button
 * appears only on the last page, and a skip image appears only when the launching intent's type
 * extra resolves to "2". onCreate must call getBundle before initView, because initView reads
 * type. Every exit, whether skip, start or back, goes through goBack, which returns RESULT_OK with
 * the launching intent and closes with the custom animations.
 */
package cn.teltaren.xxt.ui.welcome;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.utils.ImageUtil;

import cn.teltaren.xxt.R;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * 欢迎页面
 */
public class WelcomeToActivity extends AppCompatActivity {

	/**
	 * The page views are built once in initView and reused by ImageAdapter for the life of the
	 * activity.
	 */
	private ArrayList<ImageView> images;

	private TextView welcome_go;

	private String type = "1";

	/**
	 * 获取传入的类型，非空且不为1时记为2
	 * */
	private void getBundle() {
		String t = getIntent().getStringExtra("type");
		if (!TextUtils.isEmpty(t)) {
			if (!"1".equals(t)) {
				type = "2";
			}
		}
	}

	/**
	 * 初始化加载数据
	 * */
	private void initView() {
		ImageView image_tiaoguo = (ImageView) findViewById(R.id.image_tiaoguo);
		welcome_go = (TextView) findViewById(R.id.welcome_go);
		// 设置底部按钮距离下部的距离
		RelativeLayout.LayoutParams layoutParams_welcome = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams_welcome.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams_welcome.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// setMargins takes raw pixels, so the 50 is not scaled for screen density.
		layoutParams_welcome.setMargins(0, 0, 0, 50);
		welcome_go.setLayoutParams(layoutParams_welcome);

		int[] resource = { R.drawable.welcome_pic1, R.drawable.welcome_pic2, R.drawable.welcome_pic3, R.drawable.welcome_pic4, R.drawable.welcome_pic5 };

		images = new ArrayList<ImageView>();
		// The bound 5 has to match the length of resource; a larger bound overflows the array and
		// a smaller one drops pages.
		for (int i = 0; i < 5; i++) {
			ImageView view = new ImageView(this);
			// The resource id is wrapped as a drawable URI so the image loader can load local
			// drawables the same way it loads remote images.
			ImageUtil.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("" + resource[i]), view);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			images.add(view);
		}

		ImageAdapter adapter = new ImageAdapter();
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Index 4 is the last of the five pages. onPageSelected fires only when the page
				// changes, so on the first page the button keeps whatever visibility the layout
				// gives it.
				if (position == 4) {
					welcome_go.setVisibility(View.VISIBLE);
				} else {
					welcome_go.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// 类型为2时显示跳过按钮
		if ("2".equals(type)) {
			image_tiaoguo.setVisibility(View.VISIBLE);
		} else {
			image_tiaoguo.setVisibility(View.GONE);
		}

		image_tiaoguo.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		welcome_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	protected void goBack() {
		// The result carries the same intent that started the activity, so the caller gets its own
		// extras back.
		setResult(RESULT_OK, getIntent());
		finish();
		// This is called right after finish so that the exit uses these animations instead of the
		// default transition.
		this.overridePendingTransition(cn.teltaren.xxt.R.anim.alpha_appear, cn.teltaren.xxt.R.anim.disappear);
	}

	@Override
	public void onBackPressed() {
		 // Back behaves like skip and still reports RESULT_OK.
		 goBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_to_activity);

		getBundle();
		initView();
	}

	/**
	 * Serves the prebuilt views. instantiateItem adds the view for a position and returns it as
	 * the page key, isViewFromObject matches by equality, and destroyItem removes the view so it
	 * can be added again when the user swipes back.
	 */
	private class ImageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView((View) object);// 删除页卡
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(images.get(position));// 添加页卡
			return images.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no state across a saved instance.
			return null;
		}
	}

}
