/*
 * Builds a custom View that draws concentric value rings with a legend list beneath them.
 * executeView only wraps the inputs in DoughnutView. onMeasure reserves a 16dp top margin, a 160dp
 * ring area, a 12dp gap and 22dp per legend row, and onDraw paints into those same bands, so the
 * two methods must change together.
 */
package cn.teltaren.xxt.ui.homework.report.doughnutchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

/**
 * 环形图：每组数值画成一个圆环，各分块按数值占比分配角度；圆环下方列出各分块的颜色和标签。
 */
public class BudgetDoughnutChart implements IDemoChart {

	@Override
	public View executeView(Context context, List<String[]> labels, List<double[]> values, int[] colors) {
		return new DoughnutView(context, labels, values, colors);
	}

	private static class DoughnutView extends View {
		private final List<String[]> labels;
		private final List<double[]> values;
		private final int[] colors;
		private final float density;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF oval = new RectF();

		DoughnutView(Context context, List<String[]> labels, List<double[]> values, int[] colors) {
			super(context);
			this.labels = labels;
			this.values = values;
			this.colors = colors;
			// Cached once so dp() can turn layout sizes into pixels.
			this.density = context.getResources().getDisplayMetrics().density;
		}

		private float dp(float value) {
			return value * density;
		}

		private int colorAt(int index) {
			if (colors == null || colors.length == 0) {
				return Color.GRAY;
			}
			// Colours wrap by slice index: with 3 colours, slice 3 reuses colour 0.
			return colors[index % colors.length];
		}

		private int legendCount() {
			int count = 0;
			if (labels != null) {
				for (String[] series : labels) {
					count += series == null ? 0 : series.length;
				}
			}
			return count;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = resolveSize((int) dp(240), widthMeasureSpec);
			// For example, 5 legend entries at density 2 give (16 + 160 + 12 + 5 × 22) × 2 = 596
			// px.
			int height = (int) (dp(16) + dp(160) + dp(12) + legendCount() * dp(22));
			setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			float diameter = dp(160);
			float left = (getWidth() - diameter) / 2f;
			float top = dp(16);
			int ringCount = values == null ? 0 : values.size();
			if (ringCount > 0) {
				// 多组数值时由外向内画同心圆环
				float ringWidth = diameter / 2f * 0.45f / ringCount;
				paint.setStyle(Paint.Style.STROKE);
				// Each ring gets an equal share of 45% of the radius. With a 160dp diameter and 2
				// series, each ring is 18dp thick, so together they fill the outer 36dp of the
				// 80dp radius.
				paint.setStrokeWidth(ringWidth);
				for (int r = 0; r < ringCount; r++) {
					double[] series = values.get(r);
					if (series == null) {
						continue;
					}
					double sum = 0;
					for (double v : series) {
						sum += v;
					}
					// An empty or all-zero series is skipped so there is no division by zero; its
					// slot stays blank because inset still depends on r.
					if (sum <= 0) {
						continue;
					}
					// Inset by half a stroke keeps the stroke inside the square, and each further
					// ring moves one ring width inward.
					float inset = ringWidth / 2f + r * ringWidth;
					oval.set(left + inset, top + inset, left + diameter - inset, top + diameter - inset);
					// -90 degrees is the top of the circle; arcs then run clockwise.
					float start = -90f;
					for (int i = 0; i < series.length; i++) {
						// For example, series {1, 3} has sum 4 and gives sweeps of 90 and 270
						// degrees.
						float sweep = (float) (series[i] / sum * 360d);
						paint.setColor(colorAt(i));
						canvas.drawArc(oval, start, sweep, false, paint);
						start += sweep;
					}
				}
			}
			// 图例
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(dp(13));
			float y = top + diameter + dp(12);
			if (labels != null) {
				for (String[] series : labels) {
					if (series == null) {
						continue;
					}
					for (int i = 0; i < series.length; i++) {
						// The legend colour uses the index within each label array, so it matches
						// slice i in every ring.
						paint.setColor(colorAt(i));
						canvas.drawRect(left, y + dp(4), left + dp(12), y + dp(16), paint);
						paint.setColor(Color.DKGRAY);
						canvas.drawText(series[i] == null ? "" : series[i], left + dp(18), y + dp(15), paint);
						y += dp(22);
					}
				}
			}
		}
	}
}
