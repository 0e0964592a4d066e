/*
 * Maps emoji codes from EmojiTable to drawables and builds spannable markup for them. getImg finds
 * the code's index, sizes a drawable through getDrawable, and wraps the literal tag in an
 * ImageSpan, so the text shows an image but still carries the tag. The drawable comes from the
 * resource named in mStrs, or from a generated bitmap when that resource is missing.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import cn.teltaren.xxt.util.EmojiTable;

/**
 * 表情：编号（EmojiTable.codes 中的三位数字）对应的图片。文字里表情写作 "&lt;f编号&gt;"，
 * getImg 返回这段标记文字并用 ImageSpan 显示成图片。
 * 图片取 drawable 资源 "f编号"；没有该资源时画一个写着表情名称的小图代替。
 */
public class emoji {

	/** 每个表情的图片资源名，顺序与 EmojiTable.codes 相同。 */
	public static final String[] mStrs = new String[EmojiTable.codes.length];

	static {
		for (int i = 0; i < EmojiTable.codes.length; i++) {
			// Filled once at class load. EmojiTable.names needs at least as many entries as codes,
			// because getDrawable indexes both arrays with the same index.
			mStrs[i] = "f" + EmojiTable.codes[i];
		}
	}

	/** 图片边长的单位（dp），getImg(context, code) 用 2 个单位。 */
	private static final int SIZE_UNIT_DP = 12;

	public static SpannableString getImg(Context context, String code) {
		return getImg(context, code, 2);
	}

	/**
	 * 编号 code 的表情，图片边长为 scale × 12dp；code 不是表情编号时返回 null。
	 */
	public static SpannableString getImg(Context context, String code, int scale) {
		int index = indexOf(code);
		if (index < 0) {
			return null;
		}
		// Scale 2 means 24dp, for example 72px on a screen with density 3.0.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SIZE_UNIT_DP * scale,
				context.getResources().getDisplayMetrics());
		Drawable drawable = getDrawable(context, index, size);
		String tag = "<f" + code + ">";
		SpannableString span = new SpannableString(tag);
		// The span covers the whole tag, so copying or sending the text keeps the tag while the
		// view shows the image.
		span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, tag.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/** 第 index 个表情的图片，边长 size 像素。 */
	public static Drawable getDrawable(Context context, int index, int size) {
		// Looked up by name at runtime; 0 means no such resource exists and selects the drawn
		// fallback.
		int resId = context.getResources().getIdentifier(mStrs[index], "drawable", context.getPackageName());
		Drawable drawable;
		if (resId != 0) {
			drawable = context.getResources().getDrawable(resId);
		} else {
			drawable = new BitmapDrawable(context.getResources(), drawName(EmojiTable.names[index], size));
		}
		// The bounds are forced to size×size whatever the resource's own size, because ImageSpan
		// uses them for layout.
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}

	private static int indexOf(String code) {
		for (int i = 0; i < EmojiTable.codes.length; i++) {
			// Linear scan; a null code never matches and gives -1.
			if (EmojiTable.codes[i].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	/** 没有表情图片时的代替图：黄色圆形上写表情名称。 */
	private static Bitmap drawName(String name, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0xFF, 0xCC, 0x33));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text shrinks as names get longer: a 72px image and a 4-character name give 18px
		// text, and names shorter than 2 characters use size/2.
		paint.setTextSize(size / (float) Math.max(2, name.length()));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Subtracting half of ascent plus descent centres the glyphs vertically on the circle's
		// centre.
		canvas.drawText(name, size / 2f, size / 2f - (fm.ascent + fm.descent) / 2, paint);
		return bitmap;
	}
}
