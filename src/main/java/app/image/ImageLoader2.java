/*
 * Wraps Glide calls that load a URL, file or resource id into an ImageView. Most methods start
 * from buildOptions and change one thing on top of it: no animation, a fixed decode size or a
 * circle crop. The two rounded loaders skip buildOptions and build their options from
 * RoundedTransformation, giving each one placeholder and error image. Unless a caller passes its
 * own, the defaults are the avatar image for faces and the album error image for everything else.
 */
package app.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.teltaren.xxt.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Glide工具类
 */
public class ImageLoader2 {

    /**
     * 通用 options
     */
    private static RequestOptions buildOptions(int placeholder, int error) {
        // Builds a new options object on each call, so one caller's extra settings never leak into
        // another's. RGB_565 is only a preference that halves memory per pixel compared with
        // ARGB_8888, the placeholder shows while loading, and the error image shows on failure.
        return new RequestOptions()
                .centerCrop()
                .format(DecodeFormat.PREFER_RGB_565)
                .placeholder(placeholder)
                .error(error)
                .priority(Priority.HIGH)
                .skipMemoryCache(false);
    }

    // ==================== 样式一：普通加载 ====================

    /**
     * 加载头像
     */
    public static void loadAvatar(Context context, String url, ImageView imageView) {
        // dontAnimate makes the avatar replace the placeholder with no transition.
        Glide.with(context)
                .load(url)
                .apply(buildOptions(R.drawable.person_face_img, R.drawable.person_face_img)
                        .dontAnimate())
                .into(imageView);
    }

    /**
     * 加载相册图片（带错误占位）
     */
    public static void loadAlbumImage(Context context, String url, ImageView imageView) {
        // Uses the album error image both as the placeholder and for a failed load.
        loadImageOrPlaceholder(context, url, imageView, R.drawable.album_error, R.drawable.album_error);
    }

    /**
     * 加载本地文件
     */
    public static void loadLocalFile(Context context, String filePath, ImageView imageView) {
        // A null path makes the File constructor throw NullPointerException before Glide is
        // called.
        File file = new File(filePath);
        Glide.with(context)
                .load(file)
                .apply(buildOptions(R.drawable.album_error, R.drawable.album_error))
                .into(imageView);
    }

    /**
     * 加载远程图片，图片圆角
     *
     * @param context
     * @param url
     * @param imageView
     * @param radius
     */
    public static void loadRoundedImage(Context context, String url,
                                        ImageView imageView, int radius) {
        // bitmapTransform starts from fresh options, so none of buildOptions applies here (no
        // center crop, format or priority). The radius is measured in pixels of the decoded
        // bitmap, not of the view.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedTransformation(context, radius,
                        RoundedTransformation.CornerType.ALL)))
                .placeholder(R.drawable.album_error)
                .error(R.drawable.album_error)
                .into(imageView);
    }

    // ==================== 样式二：指定尺寸加载（公开方法） ====================

    /**
     * 加载网络图片 + 指定宽高 + 自定义占位图/错误图
     */
    public static void loadImageSized(Context context, String url, ImageView imageView,
                                     int placeholder, int error, int width, int height) {
        // override fixes the decode size; for example, 200 by 200 loads a 200x200 bitmap whatever
        // the view size.
        Glide.with(context)
                .load(url)
                .apply(buildOptions(placeholder, error).override(width, height))
                .into(imageView);
    }

    /**
     * 加载网络/本地图片，若为空显示占位图
     */
    public static void loadImageOrPlaceholder(Context context, String url, ImageView imageView,
                                            int placeholder, int errorImage) {
        // TextUtils.isEmpty is true for both null and "", so in either case the placeholder is set
        // directly and no Glide request is made.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url)
                    .apply(buildOptions(placeholder, errorImage))
                    .into(imageView);
        } else {
            imageView.setImageResource(placeholder);
        }
    }

    // ==================== 样式三：圆形头像 ====================

    /**
     * 加载圆形头像
     */
    public static void loadCircleAvatar(Context context, String url, ImageView imageView) {
        // CircleCrop turns the center-cropped image into a circle, using the avatar image for both
        // the placeholder and the error image.
        Glide.with(context)
                .load(url)
                .apply(buildOptions(R.drawable.person_face_img, R.drawable.person_face_img)
                        .transform(new CircleCrop()))
                .into(imageView);
    }

    /**
     * 顶部有个角 圆角的图片
     * @param context 上下文
     * @param url 图片网址或者绝对路径
     * @param imageView imageview控件
     * @param radius 设置圆的弧度
     */
    public static void loadTopRounded(Context context, String url,
                                      ImageView imageView, int radius) {
        // Same as loadRoundedImage, but only the top-left and top-right corners are rounded.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedTransformation(context, radius,
                        RoundedTransformation.CornerType.TOP)))
                .placeholder(R.drawable.album_error)
                .error(R.drawable.album_error)
                .into(imageView);
    }

    /**
     * 加载资源图，该资源同时作为占位图和错误图，并指定宽高
     */
    public static void loadResourceImage(Context context, int resId, ImageView imageView,
                                         int width, int height) {
        // The same resource id is the source, the placeholder and the error image.
        Glide.with(context)
                .load(resId)
                .apply(buildOptions(resId, resId).override(width, height))
                .into(imageView);
    }

}
