/*
 * TextView that inserts explicit line breaks before measuring, so every line is filled character
 * by character. onMeasure keeps the unbroken text in mRawText and the broken version's string in
 * mSplitText. When getText still matches mSplitText, it re-splits the raw text for the new width;
 * otherwise it treats the current text as fresh input.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按字符而不是按单词换行的 TextView：测量时按可用宽度把文字逐字断行，
 * 避免中英文、数字、链接混排时整段被挤到下一行而右侧留白。
 */
public class AutoSplitTextView extends TextView {

	/** 断行前的原文（保留链接等样式）。 */
	private CharSequence mRawText;
	/** 最近一次断行的结果，用来判断 getText() 是否已被外部换掉。 */
	private String mSplitText;

	public AutoSplitTextView(Context context) {
		super(context);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
			CharSequence current = getText();
			CharSequence raw = current.toString().equals(mSplitText) ? mRawText : current;
			List<Integer> breaks = findBreaks(raw.toString(), getPaint(), width);
			SpannableStringBuilder split = new SpannableStringBuilder(raw);
			// Inserts from the end so the earlier break offsets stay valid.
			for (int i = breaks.size() - 1; i >= 0; i--) {
				split.insert(breaks.get(i), "\n");
			}
			mRawText = raw;
			mSplitText = split.toString();
			// setText runs only when the result differs, so re-measuring the same text does not
			// trigger yet another layout pass.
			if (!mSplitText.equals(current.toString())) {
				setText(split);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** 逐字累加宽度，返回需要插入换行的位置（升序）。 */
	private static List<Integer> findBreaks(String text, Paint paint, float width) {
		List<Integer> breaks = new ArrayList<Integer>();
		float lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\n') {
				lineWidth = 0;
				continue;
			}
			float w = paint.measureText(String.valueOf(ch));
			// The lineWidth > 0 check keeps at least one character on every line, even when a
			// single glyph is wider than the row.
			if (lineWidth + w > width && lineWidth > 0) {
				breaks.add(i);
				lineWidth = 0;
			}
			lineWidth += w;
		}
		return breaks;
	}
}
