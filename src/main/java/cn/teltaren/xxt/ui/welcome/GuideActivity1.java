/*
 * Runs a first-launch guide of four full-screen images stacked in one layout, where only one image
 * is visible at a time. The integer extra "from_type" picks the mode and is read before the views
 * are set up. When it is 800, the guide starts on the second image and the next button steps
 * through the pages until the last one. After the last page it closes and clears the
 * "is_show_user_guide" preference. In any other mode it starts on the first image, and the next
 * button or the first image opens CentMainActivity with "is_refresh" set.
 */
package cn.teltaren.xxt.ui.welcome;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.navigation.IntentHelper;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.CentMainActivity;

import cn.teltaren.xxt.R;

import java.util.ArrayList;

public class GuideActivity1 extends Activity implements View.OnClickListener {
    private ImageView iv_guide1;
    private ImageView iv_guide2;
    private ImageView iv_guide3;
    private ImageView iv_guide4;
    private ImageView iv_guide_next;
    private Point point1;
    private Point point2;
    private Point point3;
    private Point point4;
    private int fromType;
    /**
     * Holds iv_guide1 to iv_guide4 in that order, so a list index is a page number from 0 to 3;
     * showImageView and the next-button loop rely on this order.
     */
    private ArrayList<ImageView> imageViews;
    private Parcelable[] parcelableArray;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_gudie);
        // Stretches the window to match its parent in both directions with full opacity, so the
        // guide images cover the whole screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        // Must be read before initView, because initView uses it to choose the first visible page;
        // an absent extra gives 0, which means the non-800 mode.
        fromType = getIntent().getIntExtra("from_type", 0);
        initView();
        initListener();
    }

    private void setLayout() {
        Bundle extras = getIntent().getExtras();
        if (fromType != 800) {
            point1 = extras.getParcelable("point");
        } else {
            parcelableArray = extras.getParcelableArray("point");
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            int widthPixels = outMetrics.widthPixels;
            if (parcelableArray != null) {
                for (int i = 0; i < parcelableArray.length; i++) {
                    Point parcelable = (Point) parcelableArray[i];
                    ImageView imageView = imageViews.get(i);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, parcelable.y, widthPixels, 0);
                    imageView.setLayoutParams(layoutParams);
                    imageView.postInvalidate();
                }
            }
        }
    }

    private void initView() {
        iv_guide1 = (ImageView) findViewById(R.id.iv_guide1);
        iv_guide2 = (ImageView) findViewById(R.id.iv_guide2);
        iv_guide3 = (ImageView) findViewById(R.id.iv_guide3);
        iv_guide4 = (ImageView) findViewById(R.id.iv_guide4);
        iv_guide_next = (ImageView) findViewById(R.id.iv_guide_next);
        imageViews = new ArrayList<>();
        imageViews.add(iv_guide1);
        imageViews.add(iv_guide2);
        imageViews.add(iv_guide3);
        imageViews.add(iv_guide4);
        // Mode 800 skips page 0 and starts on page 1.
        if (fromType == 800) {
            showImageView(1);
        } else {
            showImageView(0);
        }

    }

    private void showImageView(int position) {
        // Shows only the page at position and hides the other three with GONE, so they take no
        // space; any position outside 0 to 3 hides all four.
        for (int i = 0; i < 4; i++) {
            ImageView imageView = imageViews.get(i);
            if (position == i) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

    }

    protected void initListener() {
        iv_guide1.setOnClickListener(this);
        iv_guide2.setOnClickListener(this);
        iv_guide3.setOnClickListener(this);
        iv_guide4.setOnClickListener(this);
        iv_guide_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_guide1) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_refresh", true);
            IntentHelper.startActivityWithBundle((Activity) this, CentMainActivity.class, bundle);
            // finish() runs after the start call has been made, so the new screen is already
            // requested when this one closes.
            GuideActivity1.this.finish();
        } else if (id == R.id.iv_guide2) {
            showImageView(2);
        } else if (id == R.id.iv_guide3) {
            showImageView(3);
            // Reaching the last page swaps the next button to its final-step image, the same as
            // stepping there with the next button.
            iv_guide_next.setImageResource(cn.teltaren.xxt.R.mipmap.btn_guide_tiyan);
        } else if (id == R.id.iv_guide4) {
            GuideActivity1.this.finish();
            // finish() only schedules the close, so this preference write after it still runs and
            // the guide is marked as seen.
            SPreferenceUtil.getInstance(this, 1)
                    .setBoolean("is_show_user_guide", false);
        }
        // Page taps above are handled first; for a next-button tap the mode decides between paging
        // and opening the main screen.
        if (fromType == 800 && id == R.id.iv_guide_next) {
            // advance from the currently visible guide page to the next one
            for (int i = 1; i < 4; i++) {
                ImageView imageView = imageViews.get(i);
                if (imageView.getVisibility() == View.VISIBLE) {
                    if (i == 3) {
                        GuideActivity1.this.finish();
                        SPreferenceUtil.getInstance(this, 1)
                                .setBoolean("is_show_user_guide", false);
                        return;
                    }
                    if (i == 2) {
                        iv_guide_next.setImageResource(cn.teltaren.xxt.R.mipmap.btn_guide_tiyan);
                        showImageView((i + 1));
                        return;
                    } else {
                        showImageView((i + 1));
                        return;
                    }
                }

            }
        } else if (fromType != 800 && id == R.id.iv_guide_next) {
            // Unlike the iv_guide1 branch, this path does not finish the guide, so it stays on the
            // back stack under the main screen.
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_refresh", true);
            IntentHelper.startActivityWithBundle((Activity) this, CentMainActivity.class, bundle);
        }
    }
}
