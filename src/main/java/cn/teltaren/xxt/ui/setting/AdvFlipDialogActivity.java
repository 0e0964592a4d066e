/*
 * Shows an advertisement picture in a centred, dialog-sized window whose image can open a link.
 * onCreate measures the screen and sizes the window. Then initView parses the advertisement passed
 * as JSON in the "advertise" extra and loads the picture once. Only after that,
 * calculateHeightAndWidth fetches the bitmap again to size the image view to the picture's aspect
 * ratio and reload it. initView must run first because bean is set there.
 */
package cn.teltaren.xxt.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.image.ImageLoader2;
import app.navigation.IntentHelper;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;

import cn.teltaren.xxt.bean.MainAdvertise;
import cn.teltaren.xxt.preference.SPreferenceUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import cn.teltaren.xxt.R;

public class AdvFlipDialogActivity extends Activity {

    ImageView networkImageView;

    ImageView ivclose;

    private MainAdvertise bean;

    protected DisplayMetrics metric;

    protected int screenWidth;
    protected int screenHeight;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advflip_dialog_layout);
        // Measured once per instance; screenWidth and screenHeight must be set before
        // initLayoutParams reads them.
        if (metric == null) {
            metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
        }
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        initLayoutParams();
        initView();
        calculateHeightAndWidth();
    }


    /**
     * 计算图片的宽和高
     *
     */
    private void calculateHeightAndWidth() {
        Glide.with(this)
                .asBitmap()
                .load(bean.getPictureUrl())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        float pictureWidth = resource.getWidth();
                        float pictureHeight = resource.getHeight();
                        AppLogger.log("图片原始尺寸", "宽度：" + pictureWidth + "" + " 高度 " + pictureHeight);
                        // The image is 66% of the screen width and keeps the picture's aspect
                        // ratio. On a 1080px screen, an 800x400 picture gives 712.8 by 356.4,
                        // which initAdView truncates to 712 by 356.
                        float width = (float) (screenWidth * 0.66);
                        float height = width / (pictureWidth / pictureHeight);
                        initAdView(width, height);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    @SuppressLint("ResourceType")
    private void initAdView(float width, float height) {
        ViewGroup.LayoutParams params = networkImageView.getLayoutParams();
        params.height = (int) height;
        params.width = (int) width;

        // URLs containing .gif load as animated GIFs and all others as still bitmaps; both show
        // album_error if loading fails.
        if (bean.getPictureUrl().contains(".gif")) {
            Glide.with(this)
                    .asGif()
                    .load(bean.getPictureUrl())
                    .error(R.drawable.album_error)
                    .into(networkImageView);
        } else {
            Glide.with(this)
                    .asBitmap()
                    .load(bean.getPictureUrl())
                    .error(R.drawable.album_error)
                    .into(networkImageView);
        }
    }

    private void initLayoutParams() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Above 720px wide, the window takes 4/5 of the width and 2/3 of the height, so 1080x1920
        // gives 864 wide by 1280 tall. Otherwise the width is half the screen height and the
        // height three quarters of the screen width, so 720x1280 gives 640 by 540, using integer
        // division.
        if (screenWidth > 720) {   //屏幕兼容处理
            lp.height = screenHeight * 2 / 3;
            lp.width = screenWidth * 4 / 5;
        } else {
            lp.height = screenWidth * 3 / 4;
            lp.width = screenHeight / 2;
        }
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

    }

    /**
     * 保存弹窗跳转标志
     */
    private void saveFlag() {
        // One key per advertisement id: id 5 gives hasJumped_5, which is set to 1 to record that
        // its link was followed.
        String isJumpKey = "hasJumped_" + bean.getId();
        SPreferenceUtil.getInstance(this, 2).setInt(isJumpKey, 1);
    }

    public void initView() {
        bean = JsonParser.parseObject(getIntent().getStringExtra("advertise"), MainAdvertise.class);
        networkImageView = (ImageView) findViewById(R.id.network_image);
        ivclose = (ImageView) findViewById(R.id.iv_close);
        ivclose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();    //关闭首页弹窗
            }
        });
        // The first load happens before the size is known; calculateHeightAndWidth resizes the
        // view and loads the picture again.
        ImageLoader2.loadAlbumImage(this, bean.getPictureUrl(), networkImageView);

        networkImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bean.getIsJump() == 1) {   //跳转链接
                    // A tap does nothing unless isJump is 1. Otherwise the flag is saved before
                    // the web view opens and the dialog closes.
                    saveFlag();
                    IntentHelper.openWebView(AdvFlipDialogActivity.this, "", bean.getJumpUrl(), 0);
                    finish();
                }
            }
        });
    }
}
