/*
 * Draws a 24-hour circular sleep chart. setData turns rows of "timestamp&stage" strings into
 * colored pie wedges. onLayout sizes the circles from the view bounds and the text width, and
 * onDraw then paints the background rings, wedges, hour ticks with labels and a center icon, in
 * that order. The points list is the state shared between setData and onDraw: setData rebuilds it
 * and calls invalidate. Angles follow the Canvas convention of clockwise degrees from three
 * o'clock, with midnight rotated to the top, and all radii and the wedge bounds exist only after
 * onLayout has run.
 */
package cn.torromex.appscomm.pedometer.view.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityDetailSleepDayDataChart extends View {

	private static final Class TAG = ActivityDetailSleepDayDataChart.class;

	/**
	 * Color resources are resolved through the application instance rather than through the view's
	 * own context.
	 */
	private Context context = GlobalApp.getInstance();

	private Paint paintBackground;
	private Paint paintText;
	private Paint paintScale;
	private Paint paintChart;

	private final int totalHour = 24;
	//度每秒(360度一天)
	private float unitDegreePerSec = 0.004166667f;

	private float layoutWidth;
	private float layoutHeight;
	private float circleX, circleY;
	/**
	 * Bounding box for the wedges, set in onLayout and null until then.
	 */
	private RectF insideCircleRectF;
	private float scalelength = MiscUtils.dpToPx(5);
	private float outsideCircleRadius, insideCircleRadius;
	private float textWidth;
	/**
	 * Filled by getDrawingRect in onLayout; drawNum uses its left edge for the 18 o'clock label.
	 */
	private Rect layoutRect = new Rect();

	/**
	 * Wedges built by setData and drawn by drawChart.
	 */
	private List<MyPoint> points = new ArrayList<>();

	public ActivityDetailSleepDayDataChart(Context context) {
		super(context);

		paintBackground = new Paint();
		paintBackground.setAntiAlias(true);
		paintBackground.setDither(true);

		paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setDither(true);
		paintText.setColor(Color.parseColor("#FFFFFF"));
		paintText.setTextSize(MiscUtils.spToPx(getContext(), 10));

		paintScale = new Paint();
		paintScale.setAntiAlias(true);
		paintScale.setDither(true);
		paintScale.setColor(Color.parseColor("#FFFFFF"));
		paintScale.setStrokeWidth(MiscUtils.dpToPx(2));
		paintScale.setTextSize(MiscUtils.spToPx(getContext(), 8));

		paintChart = new Paint();
		paintChart.setAntiAlias(true);
		paintChart.setDither(true);
	}

	/**
	 * 设置数据
	 *
	 * @param data
	 */
	public void setData(List<List<String>> data) {
		LogUtil.infoClass(TAG, "准备设置数据:" + (data != null));
		// Clearing first means a null argument empties the chart instead of keeping the old
		// wedges.
		points.clear();
		if (data != null) {
			countPoints(data);
		}
		invalidate();
	}

	/**
	 * Walks each row in time order and keeps the start time and stage of the current run, emitting
	 * one wedge each time the stage changes.
	 */
	private void countPoints(List<List<String>> data) {
		for (List<String> row : data) {
			// Sorts the caller's row in place by the number before the first '&', so change points
			// are found in time order.
			Collections.sort(row, myComparator);
			String beforeTimestamp = "";
			String beforeValue = "";
			for (String point : row) {
				String timestamp = point.split("&")[0];
				// BEGIN entries count as awake, so a BEGIN followed by AWAKE forms no boundary.
				String value = point.split("&")[1].replace("BEGIN", "AWAKE");

				// On the first entry both trackers take that entry's values, so it opens the first
				// run.
				if (TextUtils.isEmpty(beforeTimestamp)) {
					beforeTimestamp = timestamp;
				}
				if (TextUtils.isEmpty(beforeValue)) {
					beforeValue = value;
				}

				// Entries sharing the run's start timestamp overwrite its stage instead of forming
				// a zero-length wedge; the last one at that time wins.
				if (beforeTimestamp.equals(timestamp)) {
					beforeValue = value;
				} else {
					if (beforeValue.equals(value)) {
						//类型相同, 跳过
					} else {
						// Seconds since midnight times 360/86400 degrees, plus 270 so that
						// midnight sits at the top. For 06:00: 21600 * 0.004166667 = 90, plus 270
						// = 360, mod 360 = 0, the three o'clock position.
						float startAngle = (getSec(beforeTimestamp) * unitDegreePerSec + 270) % 360;
						// The interval comes in milliseconds, hence the division by 1000; a 2-hour
						// run is 7,200,000 ms, giving 7200 * 0.004166667 = 30 degrees.
						float sweepAngle = getIntervalTimestamp(beforeTimestamp, timestamp) * unitDegreePerSec / 1000;
						// A stage name outside the three cases falls back to the awake color; the
						// wedge takes the stage of the run that just ended.
						int colorId = R.color.color_activity_detail_sleep_chart_awake_bg;
						switch (beforeValue) {
							case "AWAKE":
								colorId = R.color.color_activity_detail_sleep_chart_awake_bg;
								break;
							case "LIGHT":
								colorId = R.color.color_activity_detail_sleep_chart_light_bg;
								break;
							case "DEEP":
								colorId = R.color.color_activity_detail_sleep_chart_deep_bg;
								break;
						}
						points.add(new MyPoint(startAngle, sweepAngle, colorId));

						LogUtil.infoClass(TAG, "上次时间:" + beforeTimestamp + " 这次时间:" + timestamp + " 上次类型: " + beforeValue + " 颜色:" + colorId);
						LogUtil.infoClass(TAG, "开始角度：" + startAngle + " 旋转度数:" + sweepAngle);

						// The next run starts at this change point.
						beforeValue = value;
						beforeTimestamp = timestamp;
					}
				}

			}
		}
	}

	/**
	 * Orders entries by the integer before the first '&'. Any non-String argument throws
	 * ClassCastException, and a pair whose timestamps fail Integer parsing compares as equal.
	 */
	Comparator myComparator = new Comparator() {
		@Override
		public int compare(Object lhs, Object rhs) {
			if (!lhs.getClass().equals(String.class) || !rhs.getClass().equals(String.class)) {
				//不是两个string无法比较
				throw new ClassCastException("不是两个string无法比较");
			} else {
				String lhsString = (String) lhs;
				String rhsString = (String) rhs;
				try {
					Integer lhsTimestamp = Integer.valueOf(lhsString.split("&")[0]);
					Integer rhsTimestamp = Integer.valueOf(rhsString.split("&")[0]);
					return lhsTimestamp.compareTo(rhsTimestamp);
				} catch (Exception e) {
					//ignore
				}
			}
			return 0;
		}
	};

	/**
	 * One wedge: start angle and sweep in Canvas degrees, plus a color resource id resolved at
	 * draw time.
	 */
	class MyPoint {
		public float startAngle; //开始的角度
		public float sweepAngle; //旋转的度数
		public int colorId; //颜色资源id

		public MyPoint(float startAngle, float sweepAngle, int colorId) {
			this.startAngle = startAngle;
			this.sweepAngle = sweepAngle;
			this.colorId = colorId;
		}
	}

	/**
	 * The call order sets the layering: wedges cover the inner disc, ticks and labels sit above
	 * the wedges, and the icon is painted last in the center.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);
		drawChart(canvas);
		drawScale(canvas);
		drawIcon(canvas);
	}

	//画背景
	private void drawBackground(Canvas canvas) {
		//画外面的圆
		paintBackground.setColor(Color.parseColor("#FFFFFF"));
		// The white outer disc, drawn first, shows as a ring between the outer and inner radii.
		canvas.drawCircle(circleX, circleY, outsideCircleRadius, paintBackground);

		//画里面的圆
		paintBackground.setColor(context.getResources().getColor(R.color.color_activity_detail_sleep_chart_bg));
		canvas.drawCircle(circleX, circleY, insideCircleRadius, paintBackground);
	}

	//画图表
	private void drawChart(Canvas canvas) {
		if (points != null) {
			for (MyPoint point : points) {
				LogUtil.infoClass(TAG, "start : " + point.startAngle + " sw : " + point.sweepAngle);
				paintChart.setColor(context.getResources().getColor(point.colorId));
				// With useCenter set to true, each arc is filled as a pie slice from the center to
				// the inner circle's rim.
				canvas.drawArc(insideCircleRectF, point.startAngle, point.sweepAngle, true, paintChart);
			}
		}
	}

	//画刻度
	private void drawScale(Canvas canvas) {
		//按角度画点坐标
		int i = 0;//记录画到几了
		// Twelve ticks at 30-degree steps, each running inward from the inner circle by
		// scalelength, with one label per tick.
		for (float j = 0; j < 360; j += 30, i = i + 2) {
			//开始点坐标
			float startX = (float) (circleX + insideCircleRadius * Math.cos(j * Math.PI / 180));
			float startY = (float) (circleY + insideCircleRadius * Math.sin(j * Math.PI / 180));
			//结束点坐标
			float stopX = (float) (circleX + (insideCircleRadius - scalelength) * Math.cos(j * Math.PI / 180));
			float stopY = (float) (circleY + (insideCircleRadius - scalelength) * Math.sin(j * Math.PI / 180));

			//画线
			canvas.drawLine(startX, startY, stopX, stopY, paintScale);
			drawNum(canvas, j, 30);
		}
	}

	//画数字
	private void drawNum(Canvas canvas, float j, float split) {
		//画数字时 目标点坐标
		float targetX = (float) (circleX + (outsideCircleRadius + getOneTextWidth()) * Math.cos(j * Math.PI / 180));
		float targetY = (float) (circleY + (outsideCircleRadius + getOneTextWidth()) * Math.sin(j * Math.PI / 180));
		paintText.setColor(Color.parseColor("#FFFFFF"));
		if (0 < j && j < 90) {
			targetY += getTextHeight();
		} else if (90 < j && j < 180) {
			targetX -= MiscUtils.dpToPx(8);
			targetY += getTextHeight();
		} else if (180 < j && j < 270) {
			targetX -= MiscUtils.dpToPx(10);
			targetY += getTextHeight() * 0.5f;
		} else if (270 < j && j < 360) {
			targetY += MiscUtils.dpToPx(3);
		} else if (j == 0) {
			targetX = layoutWidth - 2 * getOneTextWidth();
			targetY = circleY + 0.5f * getTextHeight();
		} else if (j == 90) {
			targetX = circleX - 0.5f * getOneTextWidth();
			targetY = layoutHeight;
		} else if (j == 180) {
			targetX = layoutRect.left;
			targetY = circleY + 0.5f * getTextHeight();
		} else if (j == 270) {
			targetX = circleX - getOneTextWidth();
		}

		// Angles 60, 90 and 120 carry the 10, 12 and 14 labels, which are drawn grey.
		if ((int) j == 60 || (int) j == 90 || (int) j == 120) {
			paintText.setColor(Color.parseColor("#C5C5C5"));
		}
		//画数字
		int i = (int) (6 + 2 * (j / split));
		canvas.drawText(i >= 24 ? i - 24 + "" : i + "", targetX, targetY, paintText);
	}

	//画中间的图标
	private void drawIcon(Canvas canvas) {
		// The bitmap is decoded on every draw and centered on the circle.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.activity_detail_middle);
		canvas.drawBitmap(bitmap, circleX - bitmap.getWidth() * 0.5f, circleY - bitmap.getHeight() * 0.5f, new Paint());
	}

	//布局的回调,获取宽高
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		getDrawingRect(layoutRect);
		// The center is half the width and height. textWidth is three '0' widths; the wedge box
		// and inner radius are inset 1.5 textWidth and the outer radius 1 textWidth. Example:
		// width 300 with textWidth 30 gives center 150, outer radius 120 and inner radius 105,
		// leaving a 15 px white ring.
		layoutWidth = layoutRect.right - layoutRect.left;
		layoutHeight = layoutRect.bottom - layoutRect.top;

		//圆心坐标
		circleX = layoutWidth / 2;
		circleY = layoutHeight / 2;

		//三个字符的宽度
		textWidth = 3 * getOneTextWidth();
		//里面圆 矩阵
		insideCircleRectF = new RectF(layoutRect.left + textWidth * 1.5f, layoutRect.top + textWidth * 1.5f, layoutRect.right - textWidth * 1.5f, layoutRect.bottom - textWidth * 1.5f);

		//外圆半径
		outsideCircleRadius = circleX - textWidth;
		//圆圈里的半径
		insideCircleRadius = circleX - textWidth * 1.5f;
		LogUtil.infoClass(TAG, "秒每度 ：" + unitDegreePerSec);
	}

	//获取字体高度  - 2是偏移量
	private float getTextHeight() {
		Paint.FontMetrics fm = paintText.getFontMetrics();
		// Full line height rounded up, minus a fixed 2 px.
		return (float) Math.ceil(fm.descent - fm.ascent) - 2;
	}

	//获取字体宽度
	private float getTextWidth(String text) {
		return paintText.measureText(text);
	}

	private float getOneTextWidth() {
		// The width of a single '0' is the base unit for the label offsets and the circle insets.
		return getTextWidth("0");
	}

	/**
	 * 获取时间 秒
	 *
	 * @param timestamp
	 * @return
	 */
	private int getSec(String timestamp) {
		// The string formatted with type 16 must split on ':' into hours, minutes and seconds,
		// which are summed into seconds since midnight, e.g. 01:02:03 gives 3723.
		long localTimestamp = MiscUtils.parseTimestamp(timestamp, 14);
		String time = MiscUtils.formatTimestampByType(localTimestamp, 16);
		return Integer.parseInt(time.split(":")[0]) * 60 * 60 + Integer.parseInt(time.split(":")[1]) * 60 + Integer.parseInt(time.split(":")[2]);
	}

	/**
	 * 获取两个时间差 毫秒
	 *
	 * @param timestamp1
	 * @param timestamp2
	 * @return
	 */
	private long getIntervalTimestamp(String timestamp1, String timestamp2) {
		long localTimestamp1 = MiscUtils.parseTimestamp(timestamp1, 14);
		long localTimestamp2 = MiscUtils.parseTimestamp(timestamp2, 14);
		// The absolute difference makes argument order irrelevant; the result is in milliseconds.
		return Math.abs(localTimestamp2 - localTimestamp1);
	}

}
