/*
 * Shows one discovery theme passed as the data extra. initComponent fills the title bar, two
 * images through ImageLoader2.loadAlbumImage and the text views from that FoundThemeBean. Tapping
 * the product block opens ProductDetailsActivityNew with the theme's productId.
 */
package cn.teltaren.shop;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader2;

import cn.teltaren.shop.model.FoundThemeBean;
import cn.teltaren.xxt.ui.BaseActivity;

import cn.teltaren.xxt.R;

/**
 * 专题详情：发现首页的专题（extra "data"，FoundThemeBean）的图片、标题、正文和所推荐的产品；
 * 点产品进入产品详情。
 */
public class ThemeDetailsActivity extends BaseActivity {

    private FoundThemeBean theme;
    private ImageView themeImage;
    private TextView subTitle;
    private TextView textDetail;
    private ImageView productImage;
    private TextView productTitle;
    private TextView productIntroduction;

    @Override
    protected void getIntentData() {
        super.getIntentData();
        theme = getIntent().getParcelableExtra("data");
    }

    @Override
    protected void findWidgets() {
        themeImage = findView(R.id.iv_theme_image);
        subTitle = findView(R.id.tv_sub_theme_title);
        textDetail = findView(R.id.tv_theme_text_detail);
        productImage = findView(R.id.iv_theme_product_image);
        productTitle = findView(R.id.tv_theme_product_title);
        productIntroduction = findView(R.id.tv_theme_product_introduction);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_theme_details;
    }

    @Override
    protected void initComponent() {
        // The data extra is required, because theme is dereferenced here without a check.
        title.setText(theme.getThemeTitle());
        ImageLoader2.loadAlbumImage(mContext, theme.getThemeImage(), themeImage);
        subTitle.setText(theme.getSubThemeTitle());
        textDetail.setText(theme.getThemeTextDetail());
        ImageLoader2.loadAlbumImage(mContext, theme.getProductImage(), productImage);
        productTitle.setText(theme.getProductTitle());
        productIntroduction.setText(theme.getProductIntroduction());
        // The listener reads theme on each tap. The layout activity_theme_details must contain
        // theme_product_layout, since findViewById is called on it directly.
        findViewById(R.id.theme_product_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductDetailsActivityNew.class);
                intent.putExtra("productId", theme.getProductId());
                startActivity(intent);
            }
        });
    }
}
