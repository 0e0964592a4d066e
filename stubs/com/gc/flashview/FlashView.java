/*
 * Stand-in for FlashView (com.gc.flashview, an image carousel), which no registry serves; only
 * the members this app calls.
 */
package com.gc.flashview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.flashview.listener.FlashViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A swipeable row of images loaded from URIs (through the app's Universal Image Loader), with an
 * optional title line at the bottom. A tap on a page reports the page to the click listener.
 */
public class FlashView extends FrameLayout {

    /**
     * Tap on a carousel page, in both forms the app implements: by position (from 0), or by
     * position and image URI. The view calls the two-argument form, which by default passes the
     * position on.
     */
    public interface OnPageClickListener {

        default void onPageClick(int position) {
        }

        default void onPageClick(int position, String imageUri) {
            onPageClick(position);
        }
    }

    private final ViewPager pager;
    private final TextView titleView;
    private final List<String> imageUris = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private OnPageClickListener pageClickListener;
    private FlashViewListener flashViewListener;
    private com.gc.flashview.listener.OnPageClickListener oneBasedListener;

    public FlashView(Context context) {
        this(context, null);
    }

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0x66000000);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setSingleLine(true);
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
    }

    public void setImageUris(List<String> uris) {
        setImageUrisAndTitle(uris, new ArrayList<String>());
    }

    /** Pages for the URIs; titles.get(i), when present, is shown under page i. */
    public void setImageUrisAndTitle(List<String> uris, List<String> pageTitles) {
        imageUris.clear();
        imageUris.addAll(uris);
        titles.clear();
        titles.addAll(pageTitles);
        pager.setAdapter(new ImagePagerAdapter());
        showTitle(0);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.pageClickListener = listener;
    }

    public void setOnPageClickListener(FlashViewListener listener) {
        this.flashViewListener = listener;
    }

    public void setOnPageClickListener(com.gc.flashview.listener.OnPageClickListener listener) {
        this.oneBasedListener = listener;
    }

    private void showTitle(int position) {
        if (position < titles.size()) {
            titleView.setText(titles.get(position));
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    private void onPageTapped(int position) {
        if (pageClickListener != null) {
            pageClickListener.onPageClick(position, imageUris.get(position));
        }
        if (flashViewListener != null) {
            flashViewListener.onClick(position);
        }
        if (oneBasedListener != null) {
            oneBasedListener.onPageClick(position + 1);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(imageUris.get(position), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPageTapped(position);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
