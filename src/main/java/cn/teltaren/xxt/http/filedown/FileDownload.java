/*
 * Runs a blocking file transfer on a new background thread and reports the result through a
 * Handler. The Handler is created on the calling thread, so the callback runs on that thread's
 * looper rather than on the download thread. For that reason downloadFileCallBack must be called
 * from a thread that has a Looper.
 */
package cn.teltaren.xxt.http.filedown;

import android.os.Handler;
import android.os.Message;

import core.app.lib.text.download.FileTransfer;

import java.io.File;

public class FileDownload{
	public static interface FileDownloadCallBack{
		void downloadSuccess(File file);
		void downloadFiled(Throwable e);
	}
	public static void downloadFileCallBack(final String url,final String filePath,final FileDownloadCallBack callBack){
		final Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// A what of 1 means success and obj holds the File. Any other value is treated as
				// failure with the Throwable in obj.
				if(msg.what==1){
					callBack.downloadSuccess((File)msg.obj);
				}else{
					callBack.downloadFiled((Throwable) msg.obj);
				}
			}
			
		};
		Thread downloadThread=new Thread(){
			public void run() {
				// Message.obtain reuses a pooled message, so no new allocation is needed for each
				// download.
				Message msg=Message.obtain();
				try {
					FileTransfer.download(url, filePath);
					msg.what=1;
					msg.obj=new File(filePath);
				} catch (Throwable e) {
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
				}finally{
					// Sending from finally means the callback gets exactly one message, whether
					// the transfer returned normally or threw.
					handler.sendMessage(msg);
				}
			};
		};
		downloadThread.start();
		
		
	}
	
}
