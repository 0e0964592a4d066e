/*
 * Runs a camera scan for QR codes and routes each decoded text to a web page or a login step.
 * onResume creates a CameraManager and opens it once the preview surface exists, either at once or
 * later in surfaceCreated. A CaptureActivityHandler then delivers results to handleDecode, and
 * onPause stops that handler before closing the camera. handleDecode sorts the text into a scan
 * type, stores it in type along with str_result, qrid and addressType, and then either opens a
 * page directly or sends a request with this activity as the callback. onGetResult reads those
 * fields back to build the final address from the returned token, so they must stay unchanged
 * until the reply arrives.
 */
package cn.teltaren.xxt.ui.zxing;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;

import app.http.ResultCallback;
import app.navigation.IntentHelper;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.ui.dialog.ToastUtil;

import cn.teltaren.ssp.util.encryption.PasswordEncryptor;
import cn.teltaren.ssp.config.QtsppApplication;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.zxing.camera.CameraManager;
import cn.teltaren.xxt.ui.zxing.decoding.CaptureActivityHandler;
import cn.teltaren.xxt.ui.zxing.decoding.InactivityTimer;
import cn.teltaren.xxt.ui.zxing.view.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * 二维码扫描识别
 */
public class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener, ResultCallback {

	private static final float BEEP_VOLUME = 0.1f;

	private static final long VIBRATE_DURATION = 200L;

	private CaptureActivityHandler handler;

	private ViewfinderView viewfinderView;

	/**
	 * True between surfaceCreated and surfaceDestroyed; it keeps the camera from being opened
	 * twice for one surface.
	 */
	private boolean hasSurface;

	private Vector<BarcodeFormat> decodeFormats;

	private Hashtable<DecodeHintType, ?> decodeHints;

	private String characterSet;

	private InactivityTimer inactivityTimer;

	private MediaPlayer mediaPlayer;

	/**
	 * The beep plays only when the ringer is in normal mode, which is rechecked on every resume.
	 */
	private boolean playBeep;

	private boolean vibrate;

	private CameraManager cameraManager;

	private String phone;

	// 二维码扫描识别后获得的Result
	private String str_result, qrid;
	/**
	 * Read from the app config at decode time; onGetResult maps values 1 and 2 to one host and 3
	 * to another.
	 */
	private int addressType;
	// 二维码地址
	// 作业提交二维码
	public final static String TBKT_HAND_IN_HW = "http://yw.lessons.example/sao.php";
	// 微课视频二维码
	public final static String TBKT_VIDEO = "http://vcode.lessons.example?qrid=";
	// 其他二维码，正式地址
	public final static String TBKT_OTHER = "http://s.coursehub.example/";
	// 其他二维码，测试地址
	public final static String TBKT_OTHER_CESHI = "http://s.beta.coursehub.example/";

	/**
	 * Starts as QR_CODE_SCAN_TYPE_CLASS_JOIN and is overwritten by each decoded network URL or
	 * login code.
	 */
	private int type = 3;

	@Override
	protected int getLayout() {
		return R.layout.qt_two_dimensional_capturejx;
	}

	@Override
	protected void getIntentData() {
		phone = getIntent().getStringExtra(KEY_PHONE);
	}

	@Override
	protected void findWidgets() {
		initView();
	}

	@Override
	protected void initComponent() {
		normalTitleBar("扫一扫");
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		Button back = (Button) findViewById(R.id.qt_two_dimensional_capture_button_back);
		back.setOnClickListener(this);
		if (type == CaptureActivity.QR_CODE_SCAN_TYPE_LOGIN) {
			normalTitleBar("扫一扫登录");
		}

	}

	private SurfaceView surfaceView;

	@Override
	protected void onResume() {
		super.onResume();
		// ZXing
		cameraManager = new CameraManager(getApplication());
		viewfinderView.setCameraManager(cameraManager);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push buffers are required for a camera preview surface on older Android versions;
			// newer versions set this type on their own.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// These are handed to the handler as null when the camera starts.
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Creates the player at most once; it survives pause and resume because only a null player
		// is rebuilt.
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The decode handler is stopped before the camera driver is closed, and it is cleared
			// so that the next initCamera builds a fresh one.
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();
	}

	@Override
	public void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * 回调 绘制结果信息
	 * 
	 * @param result
	 * @param barcode
	 * @param scaleFactor
	 */
	public void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
		AppLogger.log(new Object[] { "CaptureActivity", "handleDecode()回调成功" });
		inactivityTimer.onActivity();
		viewfinderView.drawResultBitmap(barcode);
		playBeepSoundAndVibrate();
		str_result = result.getText();
		// 未识别出二维码
		if (TextUtils.isEmpty(str_result)) {
			ToastUtil.showToast(mContext, "未发现二维码");
		} else {
			// Network URLs are sorted by the order of these checks: an exact match with
			// TBKT_HAND_IN_HW, then any text containing TBKT_VIDEO, then either TBKT_OTHER prefix.
			// Anything else counts as a class-join link.
			if (URLUtil.isNetworkUrl(str_result)) {
				ToastUtil.showToast(mContext, "扫描成功");
				addressType = QtsppApplication.getConfig().getAddressType();
				// 二维码地址的判定
				if (str_result.equals(TBKT_HAND_IN_HW)) {
					// 作业提交
					type = CaptureActivity.QR_CODE_SCAN_TYPE_TBKT_HW;
				} else if (str_result.contains(TBKT_VIDEO)) {
					// 微课视频
					type = CaptureActivity.QR_CODE_SCAN_TYPE_TBKT_VIDEO;
					// TBKT_VIDEO itself ends in '=', so matching text always contains one; for
					// text ending in qrid=42 the id is "42".
					int index = str_result.lastIndexOf("=");
					qrid = str_result.substring(index + 1);
				} else if (str_result.startsWith(TBKT_OTHER)
						|| str_result.startsWith(TBKT_OTHER_CESHI)) {
					// 其他地址二维码
					type = CaptureActivity.QR_CODE_SCAN_TYPE_TBKT_OTHER;
				} else {
					type = CaptureActivity.QR_CODE_SCAN_TYPE_CLASS_JOIN;
				}
				handleDecodeCallback(str_result, type);
			} else {
				// Non-URL text is parsed as JSON only if it contains "type". Only a type of
				// "login" acts, and any other text is ignored.
				if (str_result.contains("type")) {
					String typeString = JsonParser.getValue(str_result, "type");
					if (typeString != null && typeString.equals("login")) {
						// 需要登录
						type = CaptureActivity.QR_CODE_SCAN_TYPE_LOGIN;
						// onGetResult reads the uuid again from str_result, so str_result must
						// still hold this text when the login reply comes back.
						String uuid = JsonParser.getValue(str_result, "uuid");
						// 登录接口调用
						LoginRequestApi.getInstance().scanCodeLogin(mContext,
								uuid, 2, this);
					}
				}
			}
		}
	}

	/**
	 * 扫描后的回调方法
	 * 
	 * @param address
	 * @param type
	 */
	private void handleDecodeCallback(String address, int type) {
		final Bundle bundle = new Bundle();
		// The three lesson types only fetch a token here; their address is built later in
		// onGetResult.
		switch (type) {
		// 跳转网页
		case CaptureActivity.QR_CODE_SCAN_TYPE_URL:
			dealwithUrlQrCode(address);
			break;
		// 手机学生登录
		case CaptureActivity.QR_CODE_SCAN_TYPE_LOGIN:

			break;
		case CaptureActivity.QR_CODE_SCAN_TYPE_CLASS_JOIN:
			dealwithUrlQrCode(address);
			break;
		case CaptureActivity.QR_CODE_SCAN_TYPE_TBKT_HW:
			FoundRequestApi.getInstance().getAuthorToken(mContext, this);
			break;
		case CaptureActivity.QR_CODE_SCAN_TYPE_TBKT_VIDEO:
			FoundRequestApi.getInstance().getAuthorToken(mContext, this);
			break;
		case CaptureActivity.QR_CODE_SCAN_TYPE_TBKT_OTHER:
			FoundRequestApi.getInstance().getAuthorToken(mContext, this);
			break;

		default:
			break;
		}
	}

	/**
	 * 处理URl类型二维码
	 * 
	 * @param address
	 */
	private void dealwithUrlQrCode(String address) {
		if (URLUtil.isNetworkUrl(address)) {
			// 用于传输手机号码，加密后传给后台
			if (!TextUtils.isEmpty(phone)) {
				// When a phone number was passed in, it is appended in encrypted form as a phone
				// parameter. If encryption throws, the exception is printed and no page opens.
				try {
					IntentHelper.openWebView(this, "扫描二维码", address
							+ "&phone="
							+ PasswordEncryptor.encrypt(phone), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				IntentHelper.openWebView(this, "扫描二维码", address, 0);
			}

		} else {
			// 非网络地址，直接提示内容
			ToastUtil.showToast(this, address);
		}
	}

	/**
	 * 初始化相关的摄像头操作
	 * 
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// If opening the driver throws, the exception is swallowed and no handler is created, so
		// decoding never starts.
		try {
			cameraManager.openDriver(surfaceHolder);
			// The handler is created only once per camera session; onPause resets it to null.
			if (handler == null) {
				handler = new CaptureActivityHandler(this, decodeFormats,
						decodeHints, characterSet, cameraManager);
				ToastUtil.showToast(this, "扫描中");
			}
		} catch (IOException ioe) {

		} catch (RuntimeException e) {

		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			// The camera is opened only on the first creation; surfaceDestroyed clears the flag so
			// that a recreated surface opens it again.
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null before the camera starts and after onPause.
	 */
	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * 初始化蜂鸣声音
	 */
	private void initBeepSound() {
		// If preparing the sound fails, mediaPlayer is reset to null, so later scans stay silent
		// but still vibrate.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// setDataSource takes the descriptor during the call, so it is closed right after.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * 播放蜂鸣声并振动
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding lets the next start() replay the beep from its beginning.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * These are the scan types stored in type; 3 is the starting value.
	 */
	public static final int QR_CODE_SCAN_TYPE_LOGIN = 0;
	public static final int QR_CODE_SCAN_TYPE_URL = 1;
	public static final int QR_CODE_SCAN_TYPE_BUSINESS_OPEN = 2;
	public static final int QR_CODE_SCAN_TYPE_CLASS_JOIN = 3;
	public static final int QR_CODE_SCAN_TYPE_TBKT_HW = 4;
	public static final int QR_CODE_SCAN_TYPE_TBKT_VIDEO = 5;
	public static final int QR_CODE_SCAN_TYPE_TBKT_OTHER = 6;

	/**
	 * Intent extra key for the phone number that getIntentData reads.
	 */
	public static final String KEY_PHONE = "PHONE";

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.qt_two_dimensional_capture_button_back) {
			finish();
		}
	}

	@Override
	public void onGetResult(String message, String requestCode,
			JSONObject entity, int tag) throws JSONException {
		// Only replies with tag 0 and a body are handled. A state of 1 means success, and any
		// other state shows msg.
		if (tag == 0 && entity != null) {
			if (entity.getInt("state") == 1) {
				// The request code tells which request answered: one carries a token for the
				// lesson types, the other answers the scan-login request.
				if (requestCode.equals("100825")) {
					// 获取老师机构token
					String token = entity.getString("token");
					// 作业提交
					String url = "";
					if (type == QR_CODE_SCAN_TYPE_TBKT_HW) {
						// addressType 1 or 2 and addressType 3 pick different hosts; any other
						// value leaves the prefix empty, so url becomes just the token.
						switch (addressType) {
						case 1:
						case 2:
							url = "http://jxyw.homework-portal.example/api/jx/qrhomework?token=";
							break;
						case 3:
							url = "http://203.0.113.10:8766/api/jx/qrhomework?token=";
							break;
						default:
							break;
						}
						url = url + token;
					} else if (type == QR_CODE_SCAN_TYPE_TBKT_VIDEO) {
						// 微课视频
						switch (addressType) {
						case 1:
						case 2:
							url = "http://jxyw.homework-portal.example/api/jx/qrvideo?token=";
							break;
						case 3:
							url = "http://203.0.113.10:8766/api/jx/qrvideo?token=";
							break;
						default:
							break;
						}
						// The video address also carries the qrid taken from the scanned text in
						// handleDecode.
						url = url + token + "&qrid=" + qrid;
					} else if (type == QR_CODE_SCAN_TYPE_TBKT_OTHER) {
						// 其他二维码
						url = str_result + "?token=" + token;
					}
					// For the other-link type, the scanned text itself is opened with the token
					// appended as its query.
					IntentHelper.openWebView(this, "", url, 0);
				} else if (requestCode.equals("101000")) {
					// 扫一扫登录
					Bundle bundle = new Bundle();
					// 获取uuid
					String uuid = JsonParser.getValue(str_result, "uuid");
					bundle.putString("uuid", uuid);
					IntentHelper
							.startActivityWithBundle(this,
									SweepAuthActivity.class,
									bundle);
				}
			} else {
				// 提交失败
				String msg = entity.getString("msg");
				// A failed login reply still opens SweepAuthActivity, passing msg in place of a
				// uuid; the toast below is shown for every failure.
				if (requestCode.equals("101000")) {
					// 扫一扫登录
					Bundle bundle = new Bundle();
					bundle.putString("msg", msg);
					IntentHelper
							.startActivityWithBundle(this,
									SweepAuthActivity.class,
									bundle);
				}
				ToastUtil.showToast(this, msg);
			}
		}
	}
}
