/*
 * Downloads one file per intent and opens it. onHandleIntent reads the url and name extras and
 * starts an AsyncTask that writes the response into a jiangxi/fileCache folder on external
 * storage, or into app-private storage when no card is mounted. When the file length matches
 * Content-Length, an open intent from IntentHelper is launched; otherwise an error toast is shown.
 * Requests are neither tracked nor deduplicated, and the fields hold only the latest intent's
 * values.
 */
package cn.teltaren.xxt.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.Nullable;

import app.navigation.IntentHelper;
import app.ui.dialog.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 下载文件服务
 */

public class DownloadFileService extends IntentService {
    private Context context;
    private String downLoadUrl;
    private DownloadAPKTask task;
    /**
     * Whether external storage was mounted when the service object was constructed; it is not
     * checked again per request.
     */
    private boolean hasSDCard;
    private String fileName;

    public DownloadFileService() {
        super("DownLoadService");
        hasSDCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    @SuppressLint("WrongThread")
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        downLoadUrl = intent.getStringExtra("url");
        fileName = intent.getStringExtra("name");
        // execute() runs onPreExecute synchronously on the calling thread before returning, so the
        // output file is chosen from the current fileName before the next intent replaces it.
        task = new DownloadAPKTask(downLoadUrl);
        task.execute();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class DownloadAPKTask extends AsyncTask<Void, Integer, Boolean> {
        private long apkSize = 0;//文件大小

        private FileOutputStream outputStream;//文件输出流
        private int downloadSize = 0;//已下载的大小
        private String downloadUrl;//下载链接地址
        private File file;//下载下来的文件

        /**
         * Set true only when onPreExecute completes without an exception.
         */
        private boolean initialize = false;//任务是否初始化

        public DownloadAPKTask(String url) {
            this.downloadUrl = url;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ToastUtil.show(context, "正在加载..." + fileName);
            try {
                if (hasSDCard) {
                    // Folder under the external storage root, created on demand.
                    String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "jiangxi/fileCache/";
                    File tempFile = new File(path);
                    if (!tempFile.exists()) {
                        tempFile.mkdirs();
                    }
                    file = new File(path + fileName);
                    // Canonical paths resolve .. segments and links, so a name such as ../x
                    // resolves outside fileCache and is rejected with an IOException, which leaves
                    // initialize false.
                    if (!file.getCanonicalPath().startsWith(tempFile.getCanonicalPath() + File.separator)) {
                        throw new IOException("invalid file name: " + fileName);
                    }
                    // Unlike the private branch, an existing file is not deleted first;
                    // FileOutputStream truncates it when opening.
                    outputStream = new FileOutputStream(file);
                } else {
                    file = context.getFileStreamPath(fileName);//存储到此应用的存储空间下
                    if (file.exists()) {
                        file.delete();//删除已经存在的文件
                    }
                    //以私有模式打开文件输出流
                    outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                }
                if (outputStream == null) {
                    initialize = false;
                }
                initialize = true;
            } catch (Exception e) {
                initialize = false;
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!initialize) return false;
            try {
                // downloadAPK returns apkSize on a length match or -1, and the comparison below
                // turns that into the success flag; any exception falls through to false.
                long downloadSize = downloadAPK();
                if (downloadSize == apkSize) {
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Failure covers initialization errors, network exceptions and length mismatches
            // alike, all shown with the same error toast.
            if (!success) {
                ToastUtil.showError(context, "打开失败");
            }else{
                // On success the saved path is passed to IntentHelper's open intent, so the system
                // can offer an app for the file.
                Intent intent = IntentHelper.createFileOpenIntent(context,file.getPath());
                startActivity(intent);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * 下载文件
         */
        private long downloadAPK() throws Exception {
            boolean isHttps = downloadUrl.contains("https://");//是否是https地址
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(downloadUrl);
                if(isHttps){
                    connection = (HttpsURLConnection) url.openConnection();
                }else {
                    connection = (HttpURLConnection) url.openConnection();
                }
                connection.setRequestProperty("User-Agent", "PacificHttpClient");
                // Identity encoding keeps the body uncompressed, so the byte count can match
                // Content-Length.
                connection.setRequestProperty("Accept-Encoding", "identity");
                if (downloadSize > 0) {
                    connection.setRequestProperty("RANGE", "bytes=" + downloadSize + "-");
                }
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(20 * 1000);
                // -1 when the response has no length header.
                apkSize = connection.getContentLength();
                // Only 404 is rejected here; other error statuses make getInputStream throw.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new Exception("fail!");
                }
                inputStream = connection.getInputStream();

                byte[] buffer = new byte[4096];
                int length = 0;
                int preProgress = 0;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                    downloadSize += length;
                    int progress = (int) ((double) downloadSize / apkSize * 100);
                    // Publishes about every 3 percent and at 100, but onProgressUpdate in this
                    // class does nothing with the values.
                    if (progress >= preProgress || progress == 100) {
                        preProgress += 3;
                        publishProgress(progress);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Errors are only logged and rethrown, with no progress signal; doInBackground
                // catches them and returns false.
                throw ex;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                // The stream opened in onPreExecute is flushed, closed and nulled on every path.
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                    outputStream = null;
                }
            }
            // Success requires the file on disk to have exactly the advertised length.
            if(file.exists() && file.length() == apkSize){
                return apkSize;
            }else {
                return -1;
            }
        }
    }

}
