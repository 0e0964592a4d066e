/*
 * Gives a button a background built from one base colour. The constructor takes that colour from
 * an XML ColorDrawable background, or white for any other background. Each setter rebuilds a
 * StateListDrawable of GradientDrawables sharing the optional corner radii: half-transparent when
 * disabled, darker when pressed, the base colour otherwise.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按状态换背景的按钮：背景是一块可带圆角的纯色，按下时颜色加深，不可用时变淡。
 */
public class StateButton extends Button {

	private int mNormalBackgroundColor;
	private float[] mRadii;

	public StateButton(Context context) {
		this(context, null);
	}

	public StateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Drawable background = getBackground();
		// The XML background stays in place until a setter calls updateBackground.
		mNormalBackgroundColor = background instanceof ColorDrawable
				? ((ColorDrawable) background).getColor() : Color.WHITE;
	}

	/** 正常状态的背景色；按下、不可用状态的颜色由它推出。 */
	public void setNormalBackgroundColor(int color) {
		mNormalBackgroundColor = color;
		updateBackground();
	}

	/** 四个角的圆角半径，8 个值：左上、右上、右下、左下各 (x, y)。 */
	public void setRadius(float[] radii) {
		mRadii = radii;
		updateBackground();
	}

	private void updateBackground() {
		StateListDrawable states = new StateListDrawable();
		// A StateListDrawable uses the first entry that matches, so the disabled entry comes first
		// and the empty set, which matches every state, comes last. The mask keeps RGB and forces
		// alpha to 0x80, so 0xFF3366CC becomes 0x803366CC.
		states.addState(new int[]{-android.R.attr.state_enabled},
				shape((mNormalBackgroundColor & 0x00FFFFFF) | 0x80000000));
		states.addState(new int[]{android.R.attr.state_pressed}, shape(darker(mNormalBackgroundColor)));
		states.addState(new int[]{}, shape(mNormalBackgroundColor));
		setBackground(states);
	}

	private GradientDrawable shape(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		if (mRadii != null) {
			drawable.setCornerRadii(mRadii);
		}
		return drawable;
	}

	private static int darker(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Only the HSV value is scaled; hue, saturation and the original alpha are kept. A value
		// of 1.0 becomes 0.8.
		hsv[2] *= 0.8f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
