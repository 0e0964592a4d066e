package cn.teltaren.xxt.constants;

/**
 * 主题颜色（与 colors.xml 的 main_Color 相同）。
 */
public class ThemeColors {

	/** 图标着色 */
	public static final int ICON_TINT_COLOR = 0xFF2F8CDB;
}
