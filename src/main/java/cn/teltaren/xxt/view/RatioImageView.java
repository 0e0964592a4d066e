/*
 * Square ImageView: it lets ImageView measure normally, then replaces the height with the measured
 * width, so the height always follows the width the parent gives.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 1:1 显示的图片：高度等于宽度，用于图片网格。
 */
public class RatioImageView extends ImageView {

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height ignores heightMeasureSpec entirely. For example, a 240px-wide cell is
        // measured 240x240 even if the parent offered only 100px of height.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
