/*
 * Static helpers that move data over HTTP: fetching an image as a Bitmap, sending a local file or
 * form fields to a server, and saving a response body to a file. Every method that uses
 * HttpURLConnection gets its connection from getConnectionFromURl, which sets a ten-second connect
 * timeout. When asked to carry a body, that helper also turns the connection into a POST with
 * fixed headers. The image fetch and the raw file upload each try up to three times with a
 * one-second pause between tries. The zip download checks up to five times with five-second
 * pauses, while the form upload uses Apache HttpClient through a configured host and does not
 * retry.
 */
package cn.teltaren.ssp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.teltaren.xxt.config.ConfigRead;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	private static final String TAG = "HttpUtil";
	/**
	 * Returns a connection that has not been opened yet. With hasData false it stays a read-only
	 * GET; with hasData true it also enables output and switches to POST so callers can write a
	 * body. Only the connect phase is bounded by the timeout; no read timeout is set here.
	 */
	public final static HttpURLConnection getConnectionFromURl(String strURL,boolean hasData)
			throws IOException {
		URL url = new URL(strURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		if(hasData){
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
	   		conn.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
	   		conn.setRequestProperty("Charset", "UTF-8");
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
		}
		return conn;
	}
	// 读取网络图片的输入流，并转换成位图
	public static Bitmap getNetBitmap(String strURL) throws Exception{
		HttpURLConnection conn = null;
		Bitmap map = null;
		int times = 0;
		try {
			// Up to three attempts: a failure before the third raises times, the inner finally
			// disconnects, and the loop sleeps one second before trying again; the third failure
			// rethrows the original exception.
			do {
				try {
					conn = getConnectionFromURl(strURL,false);
					// decodeStream returns null for data it cannot decode instead of throwing, so
					// such a response ends the loop and null is returned without a retry.
					map = BitmapFactory.decodeStream(conn.getInputStream());
					// Breaking here skips the sleep, and the inner finally still disconnects,
					// which is fine because the bitmap has already been fully decoded.
					break;
				} catch (Exception e) {
					if (++times >= 3) {
						e.printStackTrace();
						throw e;
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
						conn = null;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {}
			} while (times < 3);
		} finally {
			if(conn != null){
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		}	
		return map;
	}
	
	/**
	 * Passes null as the third argument of the three-argument form.
	 */
	public static final String uploadFile(String strURL,String filePath) throws Exception {
		return uploadFile(strURL,filePath,null);
	}
	public static final String uploadFile(String strURL,String filePath,String outFileTypefilePath) throws Exception {
		File file = new File(filePath);
		// 接收服务器端返回结果
		String path = null;
		// The file is opened before the retry loop, so a missing file throws FileNotFoundException
		// at once, with no retries.
		InputStream is = new FileInputStream(file);
		OutputStream os = null;
		HttpURLConnection conn = null;
		byte[] bytes = new byte[1024];
		int len = 0, times = 0;
		try {
			do {
				try {
					// the stream is closed after a failed attempt, so reopen it for the retry
					if (is == null) {
						is = new FileInputStream(file);
					}
					conn = getConnectionFromURl(strURL,true);
					// Content-Length is the whole file size because every attempt resends the file
					// from its first byte through a freshly opened stream.
					conn.setRequestProperty("Content-Length", String.valueOf(file.length()));
					os = conn.getOutputStream();
					while ((len = is.read(bytes)) != -1)
						os.write(bytes, 0, len);
					// getResponseMessage completes the request and yields the HTTP reason phrase,
					// for example "OK", not the response body; that phrase is what the method
					// returns.
					path = conn.getResponseMessage();
					Log.d("uploadFile","文件上传成功 ");
					break;
				} catch (Exception e) {
					// With times starting at 0, the first two failures raise it to 1 and 2 and
					// lead to retries; the third makes it 3, and the exception is rethrown after
					// the finally has closed everything.
					if (++times >= 3) {
						Log.e("uploadFile","文件上传失败");
						e.printStackTrace();
						throw e;
					}
				} finally {
					if (is != null) {
						try {
							is.close();
							is = null;
						} catch (Exception e) {
						}
					}
					if(os != null){
						try{
							os.close();
							os = null;
						}catch(Exception e){}
					}
					if (conn != null) {
						conn.disconnect();
						conn = null;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {}
			} while (times < 3);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if(os != null){
				try{
					os.close();
				}catch(Exception e){}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return path;
	}
	public static final String uploadFile(Context cx, String strURL, List<NameValuePair> params,ConfigRead cr) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = null;
		HttpResponse response = null;
		String path;
		// The host from cr.getAddress() is passed to execute as the target, so the connection is
		// made to that configured address rather than to the host named in strURL.
		HttpHost proxy = new HttpHost(cr.getAddress());
		post = new HttpPost(strURL);
		// The parameters are sent as an application/x-www-form-urlencoded body encoded in UTF-8.
		post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		response = client.execute(proxy, post);
		// Only status 200 counts as success; any other status, including other 2xx codes, throws
		// before the body is read.
		if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
			path = EntityUtils.toString(response.getEntity(), "UTF-8");
		}else{
			Log.e("HttpUtil uploadFile ", "上传文件失败");
			throw new Exception("上传文件失败");
		}
		return path;
	}
	
	public static void downloadFile(String strURL , String filePath) throws Exception{		
		// 文件
		File file = new File(filePath);
		// Missing parent directories are created first because FileOutputStream will not create
		// them; filePath must contain a parent directory, otherwise getParentFile() returns null
		// here.
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		// The output file is created or truncated before any request is made, so a failed download
		// leaves an empty or partial file at filePath.
		FileOutputStream fos= new FileOutputStream(file);
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = getConnectionFromURl(strURL,false);
			// A 404 becomes an exception whose message is "404"; other error statuses surface as
			// an IOException from getInputStream.
			if(conn.getResponseCode() == 404) throw new Exception("404");
			is = conn.getInputStream();
			byte[] bs = new byte[1024*5];
			int len = 0 ;
			// Copies in 5 KB chunks until read reports the end of the stream.
			while((len = is.read(bs)) > 0){
				fos.write(bs , 0 , len);
			}
		}finally{
			if(conn != null){
				conn.disconnect();
			}
			if( is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos != null){
				try{
					fos.flush();
					fos.close();
				} catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		
	}
	
	public static void downloadAddressZipFile(String strURL , String filePath) throws Exception{		
		File file = new File(filePath);
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos= new FileOutputStream(file);
		HttpURLConnection conn = null;
		InputStream is = null;
		int times = 0;
		try {
			// Each pass opens a new connection, and both a 404 and a missing Content-Length (-1)
			// raise the same counter. For example, four answers of -1 followed by a 404 bring
			// times to 5 and throw. Five answers of -1 in a row end the loop without an exception,
			// and the last connection's body is then read.
			do{
				conn = getConnectionFromURl(strURL,false);
				if(conn.getResponseCode() == 404){
					if(++times >= 5){
						throw new Exception("404");
					}else {
						Thread.sleep(5000);
					}	
				}else if(conn.getContentLength() == -1){
					Log.e(TAG, "服务端zip文件zipSize = -1，5秒后进行第"+times+"次重新连接");
					times++;
					Thread.sleep(5000);
				}else{
					break;
				}
			}while(times < 5);
			is = conn.getInputStream();
			byte[] bs = new byte[1024*5];
			int len = 0 ;
			while((len = is.read(bs)) > 0){
				fos.write(bs , 0 , len);
			}
		}finally{
			if(conn != null){
				conn.disconnect();
			}
			if( is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos != null){
				try{
					fos.flush();
					fos.close();
				} catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
}
