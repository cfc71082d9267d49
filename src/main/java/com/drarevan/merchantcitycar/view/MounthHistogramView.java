/*
 * Draws an animated bar chart with one bar per label, each bar a bitmap stretched so that a value
 * of 10000 fills the plot height. setProgress stores the target heights, the numbers to display
 * and the labels, sizes the working arrays from the labels, and starts a short animation. The
 * animation writes growing heights into aniProgress and asks for redraws, and onDraw reads them.
 * setText chooses which bar shows its number above it.
 */
package com.drarevan.merchantcitycar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.drarevan.merchantcitycar.R;

/**
 * 描述 ： 每月统计的自定义view
 */
public class MounthHistogramView extends View {
	//步数分割  数据  文字显示
	private String[] ySteps, xWeeks;
	//柱形图的值
	private Double[] progressvalue;
	private String[] timeStr;
	//背景颜色  画笔
	private Paint xLinePaint, titlePaint, paint;
	//点击不同的数据条  下面文字显示不同的步数
	private int[] text;
	//柱形图显示的范围
	private int[] progress;
	private final int TRUE = 0x01;
	private HistogramAnimation ani;
	private int[] aniProgress;
	private int index;

	public MounthHistogramView(Context context) {
		super(context);
		init(context, null);
	}


	public MounthHistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	//初始化 动画  画笔  设置画笔的颜色
	private void init(Context context, AttributeSet attrs) {
		// With no labels, onDraw draws only the axis line until setProgress supplies them.
		xWeeks = new String[0];
		ani = new HistogramAnimation();
		// At 100 ms the bars reach full height almost at once.
		ani.setDuration(100);
		xLinePaint = new Paint();
		titlePaint = new Paint();
		paint = new Paint();
		xLinePaint.setColor(Color.argb(255, 253, 78, 94));
		titlePaint.setColor(Color.argb(255, 58, 58, 58));
		titlePaint.setTextSize(30);
	}

	//柱形图的文字显示
	public void setText(int[] text, int index) {
		// A bar shows its number only when its index equals this value, so an index outside 0 to
		// count-1 shows none.
		this.index = index;
		this.text = text;
		postInvalidate();
	}

	public void setProgress(int[] progress, Double[] progressvalue, String[] timeStr) {
		this.progress = progress;
		this.progressvalue = progressvalue;
		this.xWeeks = timeStr;
		// Both arrays are sized from timeStr, so progress and progressvalue must hold at least
		// that many entries for the animation and onDraw.
		text = new int[xWeeks.length];
		aniProgress = new int[xWeeks.length];
		//加一个动画  的开始
		startAnimation(ani);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//获取高度  宽度
		int viewWidth = getWidth();
		// Keeps the bottom 50 px for the labels, which are drawn 40 px below the axis.
		int viewHeight = getHeight() - 50;
		//50dp  自定义转px
		int XPointText = dip2px(getContext(), 50);
		int YPointText = dip2px(getContext(), 10);
		int YHeadPointText = dip2px(getContext(), 50);
		int y = dip2px(getContext(), 320);
		//画一条横线
		canvas.drawLine(15, viewHeight, viewWidth - 15, viewHeight, xLinePaint);
		// Leaves 20 px of headroom above a full-height bar.
		int maxDrawHeight = viewHeight - 20;
		int yItemHeight = maxDrawHeight / 4;
		//最大宽度
		int maxDrawXAxisWidth = viewWidth - 30;
		// Dividing by the count + 1 leaves one empty slot at the left. For example, 1020 px width
		// minus 30 = 990, and 990 / (10 + 1) = 90 px per bar. Before setProgress runs, xWeeks is
		// empty and only the axis line is drawn.
		int xItemWidth = maxDrawXAxisWidth / (xWeeks.length + 1);
		//画x轴的时间文字
		for (int i = 0; i < xWeeks.length; i++) {
			// Each label starts 5 px to the right of its slot boundary.
			canvas.drawText(xWeeks[i], xItemWidth * (i + 1) + 5, viewHeight + 40, titlePaint);
		}
		//循环画图
		if (aniProgress != null && aniProgress.length > 0) {
			for (int i = 0; i < aniProgress.length; i++) {
				System.out.println(aniProgress.length);
				// The animated height, between 0 and the target in progress.
				int step = aniProgress[i];
				//获得 下面的 数字
				double stepScore = progressvalue[i];
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(30);
				paint.setColor(Color.parseColor("#fd4e5e"));
				Rect dst = new Rect();
				//画柱形图的范围
				// 大 柱形图矩形
				dst.left = xItemWidth * (i + 1) + 40 - 30;
				// The bar runs from 10 px to 25 px past the slot boundary, so it is 15 px wide
				// whatever the slot width.
				dst.right = xItemWidth * (i + 1) + 25;
				// Example: step 5000 with maxDrawHeight 500 gives top 250 and dst.top 270; step
				// 10000 gives top 0 and a bar exactly maxDrawHeight tall; a value above 10000
				// makes top negative.
				int top = (int) (maxDrawHeight - (step / 10000.0) * maxDrawHeight);//上方Top的预留部分
				dst.top = top + 20;
				dst.bottom = viewHeight;
				// The bitmap is stretched into dst, so its own size has no effect on the bar.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mounth_red);
				canvas.drawBitmap(bitmap, null, dst, paint);

				if (index == i) {
					// The baseline sits at top + 10, 10 px above the bar's drawn top of top + 20.
					canvas.drawText("" + stepScore ,xItemWidth*(i+1) + 20-30,top+10,paint);
				}
			}
		}

	}


	/**
	 * 根据手机的分辨率从dp 的单位 转成为px
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds by adding 0.5 before truncating: 50 dp at density 2.75 gives 137.5 + 0.5, which
		// becomes 138 px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Scales each target by interpolatedTime, so 8000 at 0.25 becomes 2000; at 1 it copies the
	 * targets as they are, so the final heights lose nothing to truncation.
	 */
	private class HistogramAnimation extends Animation {
		//按动画进度逐步增长柱形高度
		@Override
		protected void applyTransformation(float interpolatedTime,
										   Transformation transformation) {
			super.applyTransformation(interpolatedTime, transformation);
			if (interpolatedTime < 1) {
				for (int i = 0; i < aniProgress.length; i++) {
					aniProgress[i] = (int) (progress[i] * interpolatedTime);
				}
			} else {
				//动画结束时显示最终结果
				for (int i = 0; i < aniProgress.length; i++) {
					aniProgress[i] = progress[i];
				}
			}
			// A redraw on every animation step lets onDraw pick up the new heights.
			postInvalidate();
		}
	}

}
