/*
 * Feeds a ViewPager with product media pages: type 1 entries become a video view with a standard
 * controller, and the rest become images loaded from the URL. instantiateItem returns the page
 * view itself, which is why isViewFromObject compares by identity. bindPager attaches the adapter
 * and keeps a "current/total" text in step with page changes.
 */
package cn.teltaren.shop.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader2;

import cn.teltaren.shop.model.ProductSourceBean;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.IjkVideoView;
import cn.teltaren.xxt.R;

import java.util.List;

public class ProductSourceBannerAdapter extends PagerAdapter {

    protected Context context;
    private List<ProductSourceBean> banners;
    /**
     * Set by bindPager and rewritten on every page change.
     */
    TextView pageIndicator;

    public ProductSourceBannerAdapter(Context context, List<ProductSourceBean> list) {
        this.context = context;
        this.banners = list;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Video pages release their player before removal, so playback stops when the page leaves
        // the pager's kept range.
        if (object instanceof IjkVideoView) {
            ((IjkVideoView) object).release();
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // banners must be non-null; an empty list gives an empty pager.
        return banners.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ProductSourceBean bean = banners.get(position);
        // Only type 1 is treated as video; any other value, including unknown ones, loads as an
        // image.
        if (bean.getType()==1){
            IjkVideoView ijkVideoView = new IjkVideoView(context);
            ijkVideoView.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
            ijkVideoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            ijkVideoView.setUrl(bean.getUrl());
            StandardVideoController controller = new StandardVideoController(context);
            ijkVideoView.setVideoController(controller);
            container.addView(ijkVideoView);
            return ijkVideoView;
        }else {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader2.loadAlbumImage(context,bean.getUrl(),imageView);
            container.addView(imageView);
            return imageView;
        }
    }

    public void bindPager(ViewPager pager,TextView pageIndicator) {
        pager.setAdapter(this);
        this.pageIndicator = pageIndicator;
        // Starts at "1/N" because the pager opens on the first page; an empty list shows "1/0".
        pageIndicator.setText("1" + "/" + banners.size());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Positions are 0-based, so selecting position 2 of 3 banners shows "3/3".
                ProductSourceBannerAdapter.this.pageIndicator.setText(position+1 + "/" + banners.size());
            }
        });
    }
}
