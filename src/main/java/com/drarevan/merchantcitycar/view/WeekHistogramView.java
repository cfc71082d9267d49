/*
 * Draws an animated bar chart with seven fixed one-character labels and one stretched bitmap bar
 * per label, where a value of 10000 fills the plot height. setProgress stores the target heights
 * and the display values and starts a 100 ms animation, which fills aniProgress and asks for
 * redraws. onDraw reads aniProgress and draws the value of the bar chosen by setText above that
 * bar. The seven-entry arrays are fixed in init, so progress and progressvalue must each hold at
 * least seven entries.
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
 * 描述 ： 周统计的自定义view
 */
public class WeekHistogramView extends View {
	//步数分割  数据  文字显示
	private String[] ySteps, xWeeks;
	//柱形图的值
	private Double[] progressvalue;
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

	public WeekHistogramView(Context context) {
		super(context);
		init(context, null);
	}


	public WeekHistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	//初始化 动画  画笔  设置画笔的颜色
	private void init(Context context, AttributeSet attrs) {
		// The seven labels set the slot count, and aniProgress is sized to match.
		xWeeks = new String[]{"一", "二", "三", "四", "五", "六", "日"};
		text = new int[]{0, 0, 0, 0, 0, 0, 0};
		aniProgress = new int[]{0, 0, 0, 0, 0, 0, 0};
		ani = new HistogramAnimation();
		ani.setDuration(100);
		xLinePaint = new Paint();
		titlePaint = new Paint();
		paint = new Paint();
		xLinePaint.setColor(Color.argb(255, 253, 78, 94));
		titlePaint.setColor(Color.argb(255, 58, 58, 58));
		titlePaint.setTextSize(30);
	}

	//柱形图的文字显示
	public void setText(int[] text,int index) {
		this.index = index;
		this.text = text;
		postInvalidate();
	}

	/**
	 * Leaves aniProgress as it is; the animation overwrites every entry from progress, starting at
	 * zero scale.
	 */
	public void setProgress(int[] progress,Double[] progressvalue) {
		this.progress = progress;
		this.progressvalue = progressvalue;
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
		int viewHeight = getHeight() - 50;
		//50dp  自定义转px
		int XPointText = dip2px(getContext(), 50);
		int YPointText = dip2px(getContext(), 10);
		int YHeadPointText = dip2px(getContext(), 50);
		int y = dip2px(getContext(), 320);
		//画一条横线
		canvas.drawLine(15, viewHeight, viewWidth - 15, viewHeight, xLinePaint);
		int maxDrawHeight = viewHeight - 20;
		int yItemHeight = maxDrawHeight / 4;
		//最大宽度
		int maxDrawXAxisWidth = viewWidth - 30;
		// Eight slots for seven bars, the first left empty: width 1110 px minus 30 is 1080, and
		// 1080 / 8 gives 135 px per slot.
		int xItemWidth = maxDrawXAxisWidth / (xWeeks.length + 1);
		//画文字显示周一到周日
		for (int i = 0; i < xWeeks.length; i++) {
			// Each label starts 20 px into its slot.
			canvas.drawText(xWeeks[i], xItemWidth * (i + 1) + 20, viewHeight + 40, titlePaint);
		}
		//循环画图
		if (aniProgress != null && progressvalue != null && aniProgress.length > 0) {
			for (int i = 0; i < aniProgress.length; i++) {
				int step = aniProgress[i];	//获得 下面的 数字
				double stepScore = progressvalue[i];
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(30);
				paint.setColor(Color.parseColor("#fd4e5e"));

				Rect dst = new Rect();
				//画柱形图的范围

				dst.left = xItemWidth * (i + 1) + 30-30;
				// The bar runs from the slot boundary to 60 px past it.
				dst.right = xItemWidth * (i + 1) + 30+30;
				// Example: step 2500 with maxDrawHeight 400 gives top 300 and dst.top 320, so the
				// bar is 100 px tall, a quarter of the plot.
				int top = (int) (maxDrawHeight - (step / 10000.0) * maxDrawHeight);//上方Top的预留部分
				dst.top = top+20;
				dst.bottom = viewHeight;
				// The bitmap is stretched into dst, so only dst sets the bar size.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.red_historm);
				canvas.drawBitmap(bitmap, null, dst, paint);

				if (index==i) {
					// The value is drawn at the bar's left edge, 10 px above its top.
					canvas.drawText(""+stepScore ,xItemWidth*(i+1) + 30-30,top+10,paint);
				}
			}
		}
	}


	/**
	 * 根据手机的分辨率从dp 的单位 转成为px
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as the month chart: 10 dp at density 1.5 gives 15 + 0.5, which becomes 15
		// px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Grows each bar in proportion to interpolatedTime and sets the exact targets once the time
	 * reaches 1.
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
			postInvalidate();
		}
	}

}
