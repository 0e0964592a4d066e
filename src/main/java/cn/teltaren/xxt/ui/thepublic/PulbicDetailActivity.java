/*
 * Shows one public notice passed in through the launching Intent. onCreate inflates the layout,
 * reads the bean, then initViews fills the title, formatted date, first image and content before
 * setListeners wires the back button, which finishes the activity. A separate static helper
 * downloads a URL into a Bitmap.
 */
package cn.teltaren.xxt.ui.thepublic;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PulbicDetailActivity extends Activity implements OnClickListener{
	
	private TextView topTitleView;
	private TextView titleView;
	private ImageView imageView;
	private TextView contentView;
	private TextView dateView;
	private ImageView backButton;
	private SendGroupsMsgBean publicBean=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pulbic_info_detail_activity);
		
		// The extra must be present and hold a SendGroupsMsgBean, since initViews reads publicBean
		// without a null check and so must run after this line.
		this.publicBean=(SendGroupsMsgBean)getIntent().getSerializableExtra("publicBean");
		
		initViews();
		setListeners();
	}
	
	private void setListeners() {
		backButton.setOnClickListener(this);
		
	}

	private void initViews() {
		topTitleView=(TextView) findViewById(R.id.tv_top_title);
		backButton=(ImageView) findViewById(R.id.btn_back);
		
		titleView=(TextView) findViewById(R.id.tv_title);
		imageView=(ImageView) findViewById(R.id.iv_img);
		contentView=(TextView) findViewById(R.id.tv_show);
		dateView=(TextView) findViewById(R.id.tv_date);
		
		// The top bar gets the title only as a view tag, so its visible text stays as the layout
		// sets it.
		topTitleView.setTag(publicBean.getTitle());
		titleView.setText(publicBean.getTitle());
		
		// The timestamp is turned into a string and parsed back as a long, so it must be a plain
		// integer value before DateUtil formats it.
		String dt = String.valueOf(publicBean.getDt());
		dateView.setText(DateUtil.getDynamicFormateDate(DateUtil.dateToString(DateUtil.getDate(Long.parseLong(dt)))));
		
		// Only the first image is shown; with a null or empty list the ImageView keeps its layout
		// default.
		if(publicBean.getImages()!=null&&publicBean.getImages().size()>0){
			final Image img = publicBean.getImages().get(0);
			
			ImageLoader.getInstance().displayImage(img.getOriginal(), imageView);
			
		}
		contentView.setText(publicBean.getContent());
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back){
			finish();
		}
		
	}
	
	/**
	 * 根据网络地址下载图片
	 */
	public static Bitmap loadBitmap(String url) {
		URL m;
		Bitmap bitmap = null;
		try {
			m = new URL(url);

			try {
				HttpURLConnection conn = (HttpURLConnection) m.openConnection();
				// A timeout of zero means the connect attempt waits without limit.
				conn.setConnectTimeout(0);
				conn.setDoInput(true);
				conn.connect();
				InputStream inputStream = conn.getInputStream();
				// decodeStream yields null for undecodable data, and on any exception the trace is
				// printed and null is returned.
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
