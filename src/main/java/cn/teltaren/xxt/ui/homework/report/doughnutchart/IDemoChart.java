package cn.teltaren.xxt.ui.homework.report.doughnutchart;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 统计图表：根据标签、数值和颜色生成图表视图。
 */
public interface IDemoChart {

	/**
	 * @param labels 每一环各分块的标签
	 * @param values 每一环各分块的数值，与 labels 按下标对应
	 * @param colors 分块颜色，按分块下标取用
	 * @return 图表视图
	 */
	View executeView(Context context, List<String[]> labels, List<double[]> values, int[] colors);
}
