/*
 * Draws twelve monthly bars over a baseline with month labels, each bar scaled from a progress
 * value on a 0 to 10000 range. setProgress stores the values and starts a short animation whose
 * applyTransformation grows aniProgress toward them and redraws; onDraw reads only aniProgress.
 * setText chooses which bar index shows its value from progressvalue above the bar.
 */
package com.drarevan.merchantcitycar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 描述 ： 年统计的自定义view，每月一根柱子，同 WeekHistogramView 的画法
 */
public class YearHistogramView extends View {
	private String[] xMonths;
	//柱形图的值
	private Double[] progressvalue;
	private Paint xLinePaint, titlePaint, paint;
	//柱形图显示的范围 0-10000
	private int[] progress;
	/**
	 * What onDraw actually paints; it starts at zero and reaches progress by the end of the
	 * animation.
	 */
	private int[] aniProgress;
	//显示数值的柱子
	private int index;
	private HistogramAnimation ani;

	public YearHistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		xMonths = new String[]{"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
		aniProgress = new int[xMonths.length];
		ani = new HistogramAnimation();
		// 100 ms, so the bars grow almost immediately.
		ani.setDuration(100);
		xLinePaint = new Paint();
		titlePaint = new Paint();
		paint = new Paint();
		xLinePaint.setColor(Color.argb(255, 253, 78, 94));
		titlePaint.setColor(Color.argb(255, 58, 58, 58));
		titlePaint.setTextSize(24);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(24);
		paint.setColor(Color.parseColor("#fd4e5e"));
	}

	//柱形图的文字显示：只显示第 index 根柱子的数值
	public void setText(int[] text, int index) {
		this.index = index;
		postInvalidate();
	}

	public void setProgress(int[] progress, Double[] progressvalue) {
		this.progress = progress;
		this.progressvalue = progressvalue;
		startAnimation(ani);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int viewWidth = getWidth();
		// A 50 px strip at the bottom is kept for the month labels.
		int viewHeight = getHeight() - 50;
		//画一条横线
		canvas.drawLine(15, viewHeight, viewWidth - 15, viewHeight, xLinePaint);
		int maxDrawHeight = viewHeight - 20;
		// 十三格放十二个月，第一格留作左边距
		int xItemWidth = (viewWidth - 30) / (xMonths.length + 1);
		for (int i = 0; i < xMonths.length; i++) {
			canvas.drawText(xMonths[i], xItemWidth * (i + 1), viewHeight + 40, titlePaint);
		}
		for (int i = 0; i < aniProgress.length; i++) {
			// Example: maxDrawHeight 300 and value 5000 give top 150; the bar then starts 20 px
			// lower, leaving room for the value text drawn at top + 10.
			int top = (int) (maxDrawHeight - (aniProgress[i] / 10000.0) * maxDrawHeight);
			int left = xItemWidth * (i + 1);
			canvas.drawRect(left, top + 20, left + xItemWidth / 2, viewHeight, paint);
			if (index == i) {
				canvas.drawText("" + progressvalue[i], left, top + 10, paint);
			}
		}
	}

	private class HistogramAnimation extends Animation {
		//按动画进度逐步增长柱形高度，结束时显示最终结果
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation transformation) {
			super.applyTransformation(interpolatedTime, transformation);
			for (int i = 0; i < aniProgress.length; i++) {
				// At the end the exact values are copied, so truncating the product never leaves a
				// bar short.
				aniProgress[i] = interpolatedTime < 1 ? (int) (progress[i] * interpolatedTime) : progress[i];
			}
			postInvalidate();
		}
	}
}
