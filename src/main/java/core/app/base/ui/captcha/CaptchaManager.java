/*
 * A lazily created singleton keeps one Random and the text of the last captcha picture.
 * createBitmap draws new characters, stores them, then paints them with random colours and noise
 * lines. getCode is null before the first createBitmap, and each later createBitmap replaces the
 * code the user is answering.
 */
package core.app.base.ui.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：生成随机字符并画成图片；{@link #getCode()} 返回最近一次图片上的字符。
 * 也提供随机颜色（头像占位底色等）。
 */
public class CaptchaManager {

	private static final char[] CHARS = {
			'2', '3', '4', '5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't',
			'u', 'v', 'w', 'x', 'y', 'z',
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S',
			'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	private static final int CODE_LENGTH = 4;
	private static final int LINE_COUNT = 3;
	private static final int WIDTH = 140;
	private static final int HEIGHT = 60;
	private static final int FONT_SIZE = 42;

	private static CaptchaManager instance;

	private final Random random = new Random();
	private String code;

	public static synchronized CaptchaManager getInstance() {
		if (instance == null) {
			instance = new CaptchaManager();
		}
		return instance;
	}

	/** 生成新验证码并画成图片 */
	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		// code is set before drawing, so getCode always matches the bitmap returned last.
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		// Example: 140 / (4 + 1) gives a slot width of 28 pixels per character.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			// Each character starts at 14 + i*28 plus 0 to 13 pixels of jitter, e.g. the fourth at
			// x 98 to 111, which stays inside the 140-pixel width.
			float x = step / 2f + i * step + random.nextInt(step / 2);
			// The baseline is 30 + 14 plus 0 to 9 pixels, so y lies between 44 and 53 inside the
			// 60-pixel height.
			float y = HEIGHT / 2f + FONT_SIZE / 3f + random.nextInt(HEIGHT / 6);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			// Line endpoints fall anywhere in the image, and the lines are drawn after the text so
			// they cross over it.
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	/** 随机颜色，形如 "#3A7FC2" */
	public String randomHexColor() {
		// Masking with 0xFFFFFF drops the alpha byte that Color.rgb sets to full, so %06X prints
		// exactly six hex digits.
		return String.format("#%06X", randomColor() & 0xFFFFFF);
	}

	/** Darker channels (0..199) so the colour stands out on white. */
	private int randomColor() {
		return Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200));
	}
}
