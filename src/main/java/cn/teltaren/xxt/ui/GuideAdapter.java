/*
 * Builds the pages of a four-step user guide shown over HomeActivity. Each page is a
 * RelativeLayout holding the two drawables stored for its position. They are placed with paddings
 * taken from the screen width, fixed dp offsets, or the on-screen points passed in locations. The
 * first three pages also get a skip button and the last page a finish button. Either button
 * records in preferences that the guide is done and calls hideGuide on the hosting activity, which
 * must therefore be a HomeActivity.
 */
package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.lib.common.screen.AppVersionUtil;

import cn.teltaren.xxt.adapter.XXTWrapPagerAdapter;
import cn.teltaren.xxt.preference.SPreferenceUtil;

import cn.teltaren.xxt.R;

import java.util.List;

public class GuideAdapter extends XXTWrapPagerAdapter<Integer[]> {
    private ViewPager viewpager;
    /**
     * Each entry is read as an x,y pair: [0] feeds a left padding and [1] a top padding. Pages 2
     * and 3 read entries 1 and 0, so the list needs at least two entries.
     */
    private List<int[]> locations;
    private Activity activity;

    public GuideAdapter(Activity activity, List mData, List<int[]> locations, ViewPager viewpager) {
        super(mData);
        this.activity = activity;
        this.viewpager = viewpager;
        this.locations = locations;

    }


    /**
     * Literal ids 101 and 102 let the second image be placed BELOW and ALIGN_LEFT of the first,
     * and the annotation silences the lint check on those literals. Positions above 3 get no
     * images, only the skip button.
     */
    @SuppressLint("ResourceType")
    @Override
    public View newView(final int position) {

        RelativeLayout root = new RelativeLayout(activity);
        RelativeLayout.LayoutParams layoutParams;
        ImageView imageView_1;
        ImageView imageView_2;
        if (position == 0) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppVersionUtil.dpToPx(activity, 65));
            imageView_1 = new ImageView(activity);
            imageView_1.setId(101);
            // Each data item is an array of two drawable ids: [0] for the first image and [1] for
            // the second.
            imageView_1.setImageResource(mData.get(position)[0]);
            imageView_1.setScaleType(ImageView.ScaleType.CENTER);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imageView_1.setLayoutParams(layoutParams);
            // Shifts the first image right by a quarter of the screen width plus 20 dp. With
            // screenWidth returning 1080 and dpToPx(20) returning 60, the left padding is 270 + 60
            // = 330.
            imageView_1.setPadding(AppVersionUtil.screenWidth(activity) / 4 + AppVersionUtil.dpToPx(activity, 20), 0, 0, 0);
            root.addView(imageView_1);

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageView_2 = new ImageView(activity);
            imageView_2.setId(102);
            imageView_2.setImageResource(mData.get(position)[1]);
            imageView_2.setScaleType(ImageView.ScaleType.CENTER);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The 300 bottom padding is passed without conversion, unlike the dp values, so the
            // height it lifts the image by varies with screen density.
            imageView_2.setPadding(AppVersionUtil.screenWidth(activity) / 8, 0, 0, 300);
            imageView_2.setLayoutParams(layoutParams);
            root.addView(imageView_2);
        } else if (position == 1) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppVersionUtil.dpToPx(activity, 65));
            imageView_1 = new ImageView(activity);
            imageView_1.setId(101);
            imageView_1.setImageResource(mData.get(position)[0]);
            imageView_1.setScaleType(ImageView.ScaleType.CENTER);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imageView_1.setLayoutParams(layoutParams);
            // Same layout as page 0 but shifted further right: with a width of 1080 and 60 for 20
            // dp, the padding is 810 + 60 = 870.
            imageView_1.setPadding(AppVersionUtil.screenWidth(activity) * 3 / 4 + AppVersionUtil.dpToPx(activity, 20), 0, 0, 0);
            root.addView(imageView_1);

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageView_2 = new ImageView(activity);
            imageView_2.setId(102);
            imageView_2.setImageResource(mData.get(position)[1]);
            imageView_2.setScaleType(ImageView.ScaleType.CENTER);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The second image is offset by a quarter of the width instead of page 0's eighth, so
            // 270 rather than 135 for a width of 1080.
            imageView_2.setPadding(AppVersionUtil.screenWidth(activity) / 4, 0, 0, 300);
            imageView_2.setLayoutParams(layoutParams);
            root.addView(imageView_2);
        } else if (position == 2) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageView_1 = new ImageView(activity);
            imageView_1.setId(101);
            imageView_1.setImageResource(mData.get(position)[0]);
            imageView_1.setScaleType(ImageView.ScaleType.CENTER);
            imageView_1.setLayoutParams(layoutParams);
            // Places the first image 40 dp (two 20 dp steps) above the y value of locations entry
            // 1. A y of 600 with 20 dp as 60 gives a top padding of 480.
            imageView_1.setPadding(0, (locations.get(1)[1]) - AppVersionUtil.dpToPx(activity, 20) - AppVersionUtil.dpToPx(activity, 20), 0, 0);

            root.addView(imageView_1);

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageView_2 = new ImageView(activity);
            imageView_2.setId(102);
            imageView_2.setImageResource(mData.get(position)[1]);
            imageView_2.setScaleType(ImageView.ScaleType.CENTER);
            // Anchoring to id 101 keeps the second image directly under the first and on the same
            // left edge, plus an extra eighth of the width as left padding.
            layoutParams.addRule(RelativeLayout.BELOW, imageView_1.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageView_1.getId());
            imageView_2.setPadding(AppVersionUtil.screenWidth(activity) / 8, 0, 0, 0);
            imageView_2.setLayoutParams(layoutParams);
            root.addView(imageView_2);
        } else if (position == 3) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageView_1 = new ImageView(activity);
            imageView_1.setId(101);
            imageView_1.setImageResource(mData.get(position)[0]);
            imageView_1.setScaleType(ImageView.ScaleType.CENTER);
            imageView_1.setLayoutParams(layoutParams);
            // Anchors to locations entry 0: the left padding is its x plus 4 dp, the top padding
            // is its y minus 28 dp, and a 40 dp bottom padding adds space before the second image
            // below.
            imageView_1.setPadding((locations.get(0)[0]) + AppVersionUtil.dpToPx(activity, 4), (locations.get(0)[1]) - AppVersionUtil.dpToPx(activity, 28), 0, AppVersionUtil.dpToPx(activity, 40));

            root.addView(imageView_1);

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageView_2 = new ImageView(activity);
            imageView_2.setId(102);
            imageView_2.setImageResource(mData.get(position)[1]);
            imageView_2.setScaleType(ImageView.ScaleType.CENTER);
            layoutParams.addRule(RelativeLayout.BELOW, imageView_1.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageView_1.getId());
            imageView_2.setPadding(AppVersionUtil.screenWidth(activity) / 8, 0, 0, 0);
            imageView_2.setLayoutParams(layoutParams);
            root.addView(imageView_2);
        }
        // The first three pages get a skip button and the last page a finish button; both do the
        // same thing when tapped.
        if (position != 3) {

            //跳过
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageView_1 = new ImageView(activity);
            imageView_1.setImageResource(R.drawable.icon_guide_skip);
            imageView_1.setScaleType(ImageView.ScaleType.CENTER);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Top-right corner, 100 dp from the top and 40 dp from the right edge.
            layoutParams.setMargins(0, AppVersionUtil.dpToPx(activity, 100), AppVersionUtil.dpToPx(activity, 40), 0);
            imageView_1.setLayoutParams(layoutParams);
            root.addView(imageView_1);


            imageView_1.setOnClickListener(view -> {
                // Stores 0 under IS_SHOW_GUIDE_USER in the preference store opened with 3, then
                // hides the guide. The cast fails if the adapter was built with another kind of
                // activity.
                SPreferenceUtil.getInstance(activity, 3).setInt("IS_SHOW_GUIDE_USER", 0);
                ((HomeActivity) activity).hideGuide();
            });

        } else {

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageView_1 = new ImageView(activity);
            imageView_1.setImageResource(R.drawable.icon_guide_finish);
            imageView_1.setScaleType(ImageView.ScaleType.CENTER);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Centred along the bottom edge, 25 dp above it.
            layoutParams.setMargins(0, 0, 0, AppVersionUtil.dpToPx(activity, 25));
            imageView_1.setLayoutParams(layoutParams);
            root.addView(imageView_1);


            imageView_1.setOnClickListener(view -> {
                SPreferenceUtil.getInstance(activity, 3).setInt("IS_SHOW_GUIDE_USER", 0);
                ((HomeActivity) activity).hideGuide();
            });
        }

        return root;
    }

}
