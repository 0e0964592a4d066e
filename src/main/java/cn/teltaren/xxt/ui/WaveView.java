/*
 * Draws expanding, fading filled circles around a round center image. After start, a runnable that
 * posts itself again adds a new radius animator every mSpeed ms, and each animator grows from
 * mMiniRadius to mMaxRadius over mWaveDuration. onDraw paints each live wave with an alpha that
 * falls as it grows, drops the waves that reached the maximum, draws the center image on top, and
 * asks for a new frame every 10 ms while any waves remain. stop only halts new waves; the existing
 * ones run to the end.
 */
package cn.teltaren.xxt.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {

    /**
     * Set only in onSizeChanged and 0 before the first layout. It is 2.1/4 of the shorter side, so
     * the outermost ring slightly exceeds the half-size: a 400x300 view gives 157.5 against a half
     * of 150.
     */
    private float mMaxRadius; // 波纹最大半径
    /**
     * Replaced in the constructor; for example, a 100x80 center image gives 32.
     */
    private float mMiniRadius = 30; // 波纹最初半径

    private long mWaveDuration = 2000L; // 波纹移动周期
    private long mSpeed = 1000L; // 波纹产生间隔

    private Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mCenterBitmap; // 中心的图片
    private Bitmap mCenterCircleBitmap; // 按圆形处理后的图片
    private Paint mCenterBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mCenterBitmapArea = new Rect();

    private int mWaveColor = 0xFDE54F; // 波纹颜色
    private Interpolator mInterpolator = new AccelerateInterpolator(); // 波纹渐变模式

    /**
     * Animators in creation order. onDraw removes those that reached mMaxRadius, so the list holds
     * only waves still growing.
     */
    private List<ValueAnimator> mAnimatorList = new ArrayList<ValueAnimator>();

    private boolean mIsRunning =false;

    /**
     * 每隔 mSpeed 毫秒创建一个动画, 然后进行绘制
     */
    private Runnable mWaveRunable = new Runnable() {

        @Override
        public void run() {
            // Once stop clears the flag, the next run neither adds a wave nor posts itself again,
            // so the loop ends within one mSpeed interval.
            if (mIsRunning) {
                newWaveAnimator();
                invalidate();
                postDelayed(mWaveRunable, mSpeed);
                /**
                 * 每个一段时间就调用该方法重绘
                 */
            }
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //画笔宽度
        mWavePaint.setStrokeWidth(3);
        mWavePaint.setColor(mWaveColor);
        mWavePaint.setDither(true );
        mWavePaint.setStyle(Paint.Style.FILL);
        mCenterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.middle_icon);
        mMiniRadius = Math.min(mCenterBitmap.getWidth(), mCenterBitmap.getHeight())*2/5f;  // 中心图片较短边的 2/5
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            // The first run is called directly rather than posted, so the first wave starts at
            // once. The guard keeps a second start from launching a parallel loop.
            mWaveRunable.run();  // 开启动画绘制
        }
    }

    public boolean isStart() {
        return mIsRunning;
    }

    public void stop() {
        mIsRunning = false;
    }

    public void setColor(int color) {
        mWaveColor = color;
    }


    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDuration(long duration) {
        mWaveDuration = duration;
    }

    public void setSpeed(long speed) {
        mSpeed = speed;
    }

    public float getMiniRadius(){
        return mMiniRadius;
    }

    /**
     * Each call builds a one-shot animator from the current radii, duration and interpolator, so
     * changes made through the setters affect only later waves.
     */
    private ValueAnimator newWaveAnimator() {
        ValueAnimator mRadiusAnimator = new ValueAnimator();
        /**
         * 在动画运行的时候, 外面波纹的半径从最小半径变化到我们设置的最大半径
         */
        mRadiusAnimator.setFloatValues(mMiniRadius, mMaxRadius);
        mRadiusAnimator.setDuration(mWaveDuration);
        mRadiusAnimator.setRepeatCount(0);
        mRadiusAnimator.setInterpolator(mInterpolator);

        mRadiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

            }
        });
        mAnimatorList.add(mRadiusAnimator);  // 保存波纹动画
        mRadiusAnimator.start();
        return mRadiusAnimator;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        /**
         * 当view的大小改变的时候( 一般是控件布局完成的时候 ) 调用
         */
        mMaxRadius = Math.min(w, h) * 2.1F / 4.0F;
        // Places the image in the center at its natural size: a 400x300 view with a 100x80 image
        // gives left 150, top 110, right 250, bottom 190.
        mCenterBitmapArea.set((w-mCenterBitmap.getWidth())/2,(h-mCenterBitmap.getHeight())/2,(mCenterBitmap.getWidth()+w)/2,(mCenterBitmap.getHeight()+h)/2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<ValueAnimator> iterator = mAnimatorList.iterator();
        /**
         * 一层一层绘制
         */
        while (iterator.hasNext()) {
            ValueAnimator animator = iterator.next();
            // A finished animator holds exactly its end value, mMaxRadius, and is cancelled and
            // removed; any other value is still drawn.
            if(!animator.getAnimatedValue().equals(mMaxRadius)){  // 还未扩散到最大半径
                // Alpha falls linearly from 255 at mMiniRadius to 0 at mMaxRadius. With min 32 and
                // max 157.5, a radius of 94.75 gives 127.
                mWavePaint.setAlpha(getAlpha((Float) animator.getAnimatedValue()));
                canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, (Float) animator.getAnimatedValue(), mWavePaint);   // 该方法不断动态变换波纹半径, 实现动画效果
            }else{
                animator.cancel();
                iterator.remove();
            }
        }
        drawCenterBitmap(canvas);
        /**
         * 当前屏幕的波纹数量大于0
         */
        if (mAnimatorList.size() > 0) {
            // The 10 ms loop stops once the list is empty, which happens after stop when the last
            // wave reaches its maximum.
            postInvalidateDelayed(10);  // 动态刷新
        }
    }

    private void drawCenterBitmap(Canvas canvas) {
        // The round image is built once, on first draw, and reused for every later frame.
        if(mCenterCircleBitmap==null){
            mCenterCircleBitmap = createCircleImage(mCenterBitmap,mCenterBitmap.getWidth());
        }
        canvas.drawBitmap(mCenterCircleBitmap, null, mCenterBitmapArea, mCenterBitmapPaint);   // 把图片画在中心园里
    }

    /**
     * 按圆形处理
     */
    private Bitmap createCircleImage(Bitmap bitmap, int min) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The target is a min-by-min square, and the caller passes the image width, so any rows of
        // a taller image below that square are cut off.
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawCircle(min / 2, min / 2, min / 2, paint);
        // SRC_IN keeps the image's pixels only where the circle was drawn, which cuts the image
        // into a round shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return target;
    }

    /**
     * 根据当前的半径设置一个合适的透明度, 达到最大半径水波消失
     */
    private int getAlpha(float radius) {
        /**
         * 如果最大半径存在
         */
        return mMaxRadius>0?(int)((1-(radius-mMiniRadius)/(mMaxRadius-mMiniRadius))*255):1;
    }

}
