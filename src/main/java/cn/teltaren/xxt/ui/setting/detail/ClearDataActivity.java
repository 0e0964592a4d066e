/*
 * Offers, in a full-width window without a title bar, to clear stored chat messages or the audio,
 * image or document caches. onCreate lays out the window and points the five text views at this
 * activity's onClick. onClick maps each view id to a confirmation dialog, and the dialog's
 * positive button does the deletion through the database helpers or AppCacheDirUtil, then shows a
 * toast with the result. A touch that no child view handles closes the screen.
 */
package cn.teltaren.xxt.ui.setting.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.common.storage.AppCacheDirUtil;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;

import cn.teltaren.xxt.R;

/**
 * 清除数据
 */
public class ClearDataActivity extends Activity implements View.OnClickListener {

	private TextView cancel;
	private TextView chat;
	private TextView doc;
	/**
	 * Set to this activity in onCreate; the dialog callbacks use it to reach the database helpers,
	 * AppCacheDirUtil and toasts.
	 */
	private Context mContext;
	private TextView pic;
	private TextView sound;

	private void initListener() {
		chat.setOnClickListener(this);
		sound.setOnClickListener(this);
		pic.setOnClickListener(this);
		cancel.setOnClickListener(this);
		doc.setOnClickListener(this);
	}

	private void initView() {
		chat = (TextView) findViewById(R.id.clear_chat_data);
		sound = (TextView) findViewById(R.id.clear_sound_data);
		pic = (TextView) findViewById(R.id.clear_pic_data);
		cancel = (TextView) findViewById(R.id.clear_cancle);
		doc = (TextView) findViewById(R.id.clear_doc_data);
	}
	
	/**
	 * Document-cache variant: a toast appears only when clearDocCache returns true, with no
	 * failure toast, and the dialog is dismissed either way.
	 */
	private void showDelDocDialogNotice(final String message) {
		new AlertDialog.Builder(this).setTitle("温馨提示：").setMessage("确定要清除" + message + "吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
				        if (AppCacheDirUtil.clearDocCache(mContext)) {
							ToastUtil.showToast(mContext,
									message + "清除成功!");
						} 
						dialog.dismiss();
				    }
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * tag picks what the positive button clears: "0" chat sessions and message records, "1" audio
	 * cache and records, "2" image cache, records and files; any other tag clears nothing and just
	 * dismisses.
	 */
	private void showDialogNotice(final String message, final String tag) {
		
		
				new AlertDialog.Builder(this).setTitle("温馨提示：").setMessage("确定要清除" + message + "吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// An exception from any helper only prints its stack trace, with no toast,
						// and the dismiss below still runs.
						try {
							if(tag.equals("0")){
								// Both deletions run before the check, so a failure in sessions
								// does not skip records; success needs both to return true.
								boolean sessionsCleared = SessionDBHelper.getInstance(mContext).deleteSessionAllMsg();
								boolean recordsCleared = MessageRecordDBHelper.getInstance(mContext).deleteAllRecrodMsg();
							    if (sessionsCleared && recordsCleared) {
									ToastUtil.showToast(mContext,
											message + "清除成功!");
								} else {
									ToastUtil.showToast(mContext,
											message + "清除失败!");
								}
						    }else if(tag.equals("1")){
						    	boolean cacheCleared = AppCacheDirUtil.clearAudioCache(mContext);
						    	boolean recordsCleared = AppCacheDirUtil.clearAudioRecords(mContext);
								if (cacheCleared && recordsCleared) {
								ToastUtil.showToast(mContext,
										message + "清除成功!");
							} else {
								ToastUtil.showToast(mContext,
										message + "清除失败!");
							}
						}else if(tag.equals("2")){
								// All three image clears run whatever the earlier results, and any
								// false gives the failure toast.
								boolean cacheCleared = AppCacheDirUtil.clearImageCache(mContext);
						    	boolean recordsCleared = AppCacheDirUtil.clearImageRecords(mContext);
						    	boolean filesCleared = AppCacheDirUtil.clearImageFiles(mContext);
								if (cacheCleared && recordsCleared && filesCleared) {
									ToastUtil.showToast(mContext,
											message + "清除成功!");
								} else {
									ToastUtil.showToast(mContext,
											message + "清除失败!");
								}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
						dialog.dismiss();
				    }
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.clear_cancle) {
			// overridePendingTransition must follow the finishing call so the close plays the
			// bottom slide animation.
			onBackPressed();
			overridePendingTransition(R.anim.push_bottom_in,
					R.anim.push_bottom_out);
		} else if (id == R.id.clear_chat_data) {
			showDialogNotice("聊天缓存数据", "0");
		} else if (id == R.id.clear_sound_data) {
			showDialogNotice("音频缓存数据", "1");
		} else if (id == R.id.clear_pic_data) {
			showDialogNotice("图片缓存数据", "2");
		} else if (id == R.id.clear_doc_data) {
			showDelDocDialogNotice("文件缓存数据");
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clear_data_activity);
		mContext = this;
		Window window = getWindow();
		WindowManager.LayoutParams layout = window.getAttributes();
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full screen width, only as tall as the
		// content.
		layout.width = -1;
		layout.height = -2;
		layout.alpha = 1.0F;
		window.setAttributes(layout);
		initView();
		initListener();
	}

	/**
	 * Activity.onTouchEvent gets only touches no view consumed, such as taps outside the options,
	 * and each of them finishes the screen.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
