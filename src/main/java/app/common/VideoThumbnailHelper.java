/*
 * Returns a frame from a video file as a bitmap, falling back to an error image when the path is
 * rejected.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.ContextCompat;

import cn.teltaren.xxt.R;

import app.image.DrawableConverter;

import java.io.IOException;
import java.util.HashMap;

public class VideoThumbnailHelper {
    public static Bitmap getVideoFrame(Context context, String path) {
        // The fallback image is built before the retriever is used, so it is what comes back when
        // setDataSource throws IllegalArgumentException.
        Bitmap bitmap = DrawableConverter.drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.album_error));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据文件路径设置数据源
            retriever.setDataSource(path, new HashMap());
            //获取一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
