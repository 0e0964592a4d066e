/*
 * Loads bitmaps for URLs or local paths, shrinks each to a square of thumbnailSize pixels with an
 * effect applied, and caches results in memory and as files on disk. display and displayWithSize
 * answer from the memory cache or hand a LoadRequest to a 20-thread pool, whose LoadTask calls
 * downloadBitmap and posts an ImageSetter to the view's Activity UI thread. downloadBitmap reuses
 * the disk file for a URL, else downloads into it, else decodes the string as a local file path.
 * loadBitmap runs the same lookup synchronously on the caller's thread.
 */
package cn.teltaren.xxt.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalImageLoader {
    /**
     * Static, so displayWithSize changes it for every loader instance and for queued tasks, which
     * read it only when they decode.
     */
    static int thumbnailSize = 80;
    private BitmapMemoryCache memoryCache = new BitmapMemoryCache();
    private DiskCache diskCache;
    private ExecutorService executor;

    public LocalImageLoader(Context context) {
        this.diskCache = new DiskCache(context, "mmedia_pic");
        // At most 20 loads run at once; further submissions wait in the pool's queue.
        this.executor = Executors.newFixedThreadPool(20);
    }

    public void display(String url, ImageView imageView, boolean cache) {
        Bitmap bitmap = this.memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (!cache) {
            submitLoad(url, imageView);
        }
    }

    public void displayWithSize(String url, ImageView imageView, boolean cache, int size) {
        // Set before the lookup, so a load started by this call decodes at size, and so does every
        // later decode.
        thumbnailSize = size;
        Bitmap bitmap = this.memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (!cache) {
            submitLoad(url, imageView);
        }
    }

    public Bitmap loadBitmap(String url, boolean cache) {
        Bitmap bitmap = this.memoryCache.get(url);
        // Download and decode run on the calling thread and block it; a null result is not cached.
        if (bitmap == null && !cache) {
            bitmap = downloadBitmap(url);
            if (bitmap != null) {
                this.memoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    private void submitLoad(String url, ImageView imageView) {
        LoadRequest loadRequest = new LoadRequest(url, imageView);
        this.executor.submit(new LoadTask(loadRequest));
    }

    /**
     * A missing cache file triggers a network download into that file. Any failure falls back to
     * treating url as a local file path.
     */
    private Bitmap downloadBitmap(String url) {
        File file = this.diskCache.getFile(url);
        // A null file also enters the try block, fails there, and so also ends in the local-file
        // path.
        if (file == null || !file.exists()) {
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                // Thirty-second limits on connecting and on each read.
                httpURLConnection.setConnectTimeout(30000);
                httpURLConnection.setReadTimeout(30000);
                httpURLConnection.setInstanceFollowRedirects(true);
                InputStream inputStream = httpURLConnection.getInputStream();
                OutputStream fileOutputStream = new FileOutputStream(file);
                copyStream(inputStream, fileOutputStream);
                fileOutputStream.close();
                inputStream.close();
                return decodeSampled(file);
            } catch (Exception e) {
                // This covers both network errors and url not being a URL at all, which is how
                // local paths end up decoded.
                return loadLocalThumbnail(url);
            }
        } else {
            return decodeSampled(file);
        }
    }

    public Bitmap loadLocalThumbnail(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 16;
            return ImageEffects.applyEffect(ThumbnailUtils.extractThumbnail(bytesToBitmap(bitmapToBytes(BitmapFactory.decodeFile(path, null))), thumbnailSize, thumbnailSize), 10);
        } catch (Exception e) {
            // Any failure is rethrown unchecked; reached from downloadBitmap's catch block, it
            // propagates out to that method's caller.
            throw new RuntimeException(e);
        }
    }

    public Bitmap decodeThumbnail(String path, int width, int height) {
        try {
            // Same crop and scale, but to the given width and height and without the effect.
            return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path, null), width, height);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] readFileBytes(String path) {
        // Stays null, and that is returned when the file is missing or a read fails.
        byte[] result = null;
        try {
            File file = new File(path);
            InputStream fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            fileInputStream.close();
            byteArrayOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return result;
        } catch (IOException e2) {
            e2.printStackTrace();
            return result;
        }
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value 50.
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        // An empty array gives null without calling the decoder.
        return bytes.length != 0 ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    private Bitmap decodeSampled(File file) {
        int sampleSize = 1;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(file), null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // halve the sample size until the image would drop below the thumbnail size
            while (width / 2 >= thumbnailSize && height / 2 >= thumbnailSize) {
                width /= 2;
                height /= 2;
                // Example with thumbnailSize 80 and a 1000x600 image: 500x300 gives 2, 250x150
                // gives 4, then 75 is below 80, so the file decodes at 250x150 and is cropped to
                // 80x80.
                sampleSize *= 2;
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = sampleSize;
            // A second stream is opened because the first decode consumed the earlier one.
            bitmap = ImageEffects.applyEffect(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(new FileInputStream(file), null, options2), thumbnailSize, thumbnailSize), 10);
        } catch (FileNotFoundException e) {
        }
        // Null when the file could not be opened.
        return bitmap;
    }

    boolean isCancelled(LoadRequest loadRequest) {
        // Returns false for every request, so the checks in LoadTask and ImageSetter never skip
        // work.
        return false;
    }

    public void clearCache() {
        // Only the memory cache is emptied; files written by downloadBitmap stay on disk.
        this.memoryCache.clear();
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) {
        try {
            byte[] buffer = new byte[1024];
            while (true) {
                // Copies in 1 KB chunks until end of stream; neither stream is closed here, the
                // caller does that.
                int read = inputStream.read(buffer, 0, 1024);
                if (read != -1) {
                    outputStream.write(buffer, 0, read);
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            // A failure mid-copy is only logged, so the caller sees a normal return with whatever
            // was written so far.
            Log.e("", "CopyStream catch Exception...");
        }
    }

    class ImageSetter implements Runnable {
        Bitmap bitmap;
        LoadRequest request;

        public ImageSetter(Bitmap bitmap, LoadRequest loadRequest) {
            this.bitmap = bitmap;
            this.request = loadRequest;
        }

        @Override
        public void run() {
            // A null bitmap leaves the view unchanged.
            if (!LocalImageLoader.this.isCancelled(this.request) && this.bitmap != null) {
                this.request.view.setImageBitmap(this.bitmap);
            }
        }
    }

    private class LoadRequest {
        public String url;
        public ImageView view;

        public LoadRequest(String url, ImageView imageView) {
            this.url = url;
            this.view = imageView;
        }
    }

    class LoadTask implements Runnable {
        LoadRequest request;

        LoadTask(LoadRequest loadRequest) {
            this.request = loadRequest;
        }

        @Override
        public void run() {
            if (!LocalImageLoader.this.isCancelled(this.request)) {
                // Runs on a pool thread, so network and decoding stay off the UI thread.
                Bitmap downloadBitmap = LocalImageLoader.this.downloadBitmap(this.request.url);
                // Cached before display so later display calls for the same url are served from
                // memory.
                LocalImageLoader.this.memoryCache.put(this.request.url, downloadBitmap);
                if (!LocalImageLoader.this.isCancelled(this.request)) {
                    ImageSetter imageSetter = new ImageSetter(downloadBitmap, this.request);
                    downloadBitmap.isRecycled();
                    // The view's context must be an Activity; the setter goes to its UI thread
                    // because views may only be changed there.
                    Activity activity = (Activity) this.request.view.getContext();
                    activity.runOnUiThread(imageSetter);
                }
            }
        }
    }
}
