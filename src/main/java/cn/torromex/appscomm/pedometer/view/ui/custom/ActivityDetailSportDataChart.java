/*
 * Draws a bar chart of activity values across a day, week or month, with an x label strip,
 * horizontal y ticks, a dashed goal line with its caption, rounded-top bars, and a callout bubble
 * above the selected bar. The constructor prepares the paints. Each layout pass measures the
 * working area and places the x labels. setData stores the values, builds the y ticks (rescaling
 * the maximum per sport type) and the bar rectangles, then redraws. onDraw paints whichever arrays
 * exist, and touches pick the bar under the finger. setData scales by sizes measured during
 * layout, so it has to run after the view has been laid out.
 */
package cn.torromex.appscomm.pedometer.view.ui.custom;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityDetailSportDataChart extends View {

    /**
     * One axis label: x and y are the text baseline origin handed to drawText, and text is the
     * label itself.
     */
    public class ChartPoint {
        public float x, y;
        public String text;

        @Override
        public String toString() {
            return "ChartPoint{" +
                    "x=" + x +
                    ", y=" + y +
                    ", text='" + text + '\'' +
                    '}';
        }
    }

    /**
     * The date type fixes the number of columns: 24, 7 or 31 bars, which become 49, 15 or 63 width
     * units in initData.
     */
    public static final int DATE_TYPE_DAY = 0;
    public static final int DATE_TYPE_WEEK = 1;
    public static final int DATE_TYPE_MONTH = 2;

    /**
     * The sport type chooses the y tick rules and the axis units in countYPoint, and how values
     * are formatted in countDataRect.
     */
    public static final int SPORT_TYPE_STEP = 0;
    public static final int SPORT_TYPE_DISTANCE = 1;
    public static final int SPORT_TYPE_CALORIES = 2;
    public static final int SPORT_TYPE_HEART_RATE = 3;
    public static final int SPORT_TYPE_SLEEP = 4;
    public static final int SPORT_TYPE_SPORTTIME = 5;
    private static final Class TAG = ActivityDetailSportDataChart.class;
    /**
     * Pixel height of the border band above the x labels; it is added into xAxisHeight.
     */
    private static final int X_BORDER_HEIGHT = 5;

    /**
     * Field initializers run before the constructor body, so this application context is already
     * set when weekXText reads strings from it.
     */
    private Context context = GlobalApp.getInstance();

    /***
     * container Rect
     */
    private Rect layoutRect = new Rect();
    private float layoutWidth, layoutHeight;

    /***
     * work area
     */
    private float xAxisHeight, yAxisHeight, bankHeight;
    /**
     * yAxisWidth is eight digit widths and is reserved on the left for the tick labels.
     */
    private float yAxisWidth;
    /**
     * setData stores the raw maximum here, and countDataRect then turns it into a pixel y
     * position.
     */
    private float maxLineY;
    /**
     * Width of one column unit: each bar is one unit wide, bars are two units apart, and a
     * one-unit margin comes before the first bar.
     */
    private float oneTextWidth;

    /***
     * max value
     */
    private int maxValue;
    /**
     * Goal in axis units, read from preferences; drawYAxis finds the goal tick by comparing its
     * label text with this value.
     */
    private int goalValue;

    /***
     * X Y Axis
     */
    private String[] dayXText = {"0", "2", "4", "6", "8", "10", "12", "14", "16", "18", "20", "22"};
    /**
     * Indexed by bar position, both for the axis labels and for the weekday shown in the callout.
     */
    private String[] weekXText = {
            context.getString(R.string.s_activity_detail_mon),
            context.getString(R.string.s_activity_detail_tues),
            context.getString(R.string.s_activity_detail_wed),
            context.getString(R.string.s_activity_detail_thu),
            context.getString(R.string.s_activity_detail_fri),
            context.getString(R.string.s_activity_detail_sat),
            context.getString(R.string.s_activity_detail_sun)
    };
    /**
     * Labels fall every six days; initXPoint moves the last one back one column so it sits over
     * day 30.
     */
    private String[] monthXText = {"1", "7", "13", "19", "25", "30"};
    /**
     * Both stay null until layout and setData fill them, and onDraw skips any part whose array is
     * still null.
     */
    private ChartPoint[] xPoints = null;
    private ChartPoint[] yPoints = null;

    /*** chart Rect */
    private RectF[] dataRect = null;
    /**
     * Bounds of the ellipse whose upper half forms the rounded cap of each bar.
     */
    private RectF[] arcRect = null;
    /**
     * Reused on every draw, along with the triangle path and its points, so drawing does not
     * allocate new geometry.
     */
    private RectF textRectF = new RectF();

    /***
     * Path
     */
    private PointF[] trianglePoints = {new PointF(), new PointF(), new PointF()};
    private Path trianglePath = new Path();
    private Path dottedPath = new Path();

    /***
     * PathEffect
     */
    PathEffect goalEffects = new DashPathEffect(new float[]{2, 5}, 1);//(虚线长度，空格长度)
    /**
     * Heart-rate limit lines use longer dashes (8 on, 5 off) than the goal line.
     */
    PathEffect heartrateEffects = new DashPathEffect(new float[]{8, 5}, 1);

    /***
     * paint
     */
    private Paint paintXBackground = new Paint();
    private Paint paintXBorderBackground;
    private Paint paintTextBackground;
    private Paint paintSolidLineBackground;
    private Paint paintGoalLineBackground;
    private Paint paintGoalImg;
    private Paint paintChartBackground;
    private Paint paintRoundRectBackground;
    private Paint paintRoundRectText;
    private Paint paintHeartRateLineBackground;
    private Paint paintHeartRateTextBackground;

    /***
     * other data..
     */
    private String lineSportType;
    /**
     * Starts as numeric strings from setData; for distance, calories and sleep, countDataRect
     * swaps them for display strings, which is what the callout shows.
     */
    private String[] datas;
    /**
     * Float index of the highlighted bar; drawChart compares it with the int loop index, and
     * onTouchEvent uses -1 as its starting count.
     */
    private float currentIndex;
    /**
     * Last selected index, so a touch only redraws when the selection actually changes.
     */
    private float lastIndex;

    private int dateType;
    private int sportType;

    private int maxHeartRate, minHeartRate;

    /**
     * barColor is a color resource id that is resolved through getColor and used for the bars, the
     * caps, the goal value text and the selection line.
     */
    public ActivityDetailSportDataChart(Context context, int dateType, int sportType, int barColor, String lineSportType) {
        super(context);

        paintXBackground.setAntiAlias(true);
        paintXBackground.setDither(true);
        paintXBackground.setColor(getResources().getColor(R.color.color_activity_detail_chart_x_bg));

        paintXBorderBackground = new Paint();
        paintXBorderBackground.setAntiAlias(true);
        paintXBorderBackground.setDither(true);
        paintXBorderBackground.setColor(getResources().getColor(R.color.color_activity_detail_border_bg));

        paintTextBackground = new Paint();
        paintTextBackground.setAntiAlias(true);
        paintTextBackground.setDither(true);
        paintTextBackground.setTextSize(MiscUtils.spToPx(getContext(), 8));
        paintTextBackground.setColor(getResources().getColor(R.color.color_activity_detail_chart_XYtext_bg));

        paintSolidLineBackground = new Paint();
        paintSolidLineBackground.setAntiAlias(true);
        paintSolidLineBackground.setDither(true);
        paintSolidLineBackground.setColor(getResources().getColor(R.color.color_activity_detail_solid_line_bg));

        paintGoalLineBackground = new Paint();
        paintGoalLineBackground.setAntiAlias(true);
        paintGoalLineBackground.setDither(true);
        paintGoalLineBackground.setColor(getResources().getColor(R.color.color_activity_detail_goal));
        paintGoalLineBackground.setPathEffect(goalEffects);
        paintGoalLineBackground.setStyle(Paint.Style.STROKE);
        paintGoalLineBackground.setStrokeWidth(1);

        paintGoalImg = new Paint();
        paintGoalImg.setAntiAlias(true);
        paintGoalImg.setDither(true);

        paintChartBackground = new Paint();
        paintChartBackground.setAntiAlias(true);

        paintRoundRectBackground = new Paint();
        paintRoundRectBackground.setAntiAlias(true);
        paintRoundRectBackground.setColor(getResources().getColor(R.color.color_activity_detail_round_rect_bg));

        paintRoundRectText = new Paint();
        paintRoundRectText.setAntiAlias(true);
        paintRoundRectText.setTextSize(MiscUtils.spToPx(getContext(), 8));
        paintRoundRectText.setColor(getResources().getColor(R.color.color_activity_detail_round_rect_text_bg));

        paintHeartRateLineBackground = new Paint();
        paintHeartRateLineBackground.setAntiAlias(true);
        paintHeartRateLineBackground.setDither(true);
        paintHeartRateLineBackground.setPathEffect(heartrateEffects);
        paintHeartRateLineBackground.setStyle(Paint.Style.STROKE);
        paintHeartRateLineBackground.setStrokeWidth(1);

        paintHeartRateTextBackground = new Paint();
        paintHeartRateTextBackground.setAntiAlias(true);
        paintHeartRateTextBackground.setDither(true);
        paintHeartRateTextBackground.setTextSize(MiscUtils.spToPx(getContext(), 8));

        this.dateType = dateType;
        this.sportType = sportType;
        this.lineSportType = lineSportType;

        paintChartBackground.setColor(getResources().getColor(barColor));//图形颜色
    }

    /**
     * Unit label added after the callout value and the goal value; it does not invalidate, so it
     * shows from the next draw on.
     */
    public void setLineSportType(String lineSportType) {
        this.lineSportType = lineSportType;
    }

    /**
     * Order matters: maxLineY keeps the raw maximum before countYPoint rewrites this.maxValue into
     * its rounded-up raw ceiling, and countDataRect then scales the bars by that rewritten
     * ceiling.
     */
    public void setData(int maxValue, String[] datas, int currentIndex) {
        this.maxValue = maxValue;
        this.datas = datas;
        this.currentIndex = currentIndex;
        this.lastIndex = currentIndex;

        maxLineY = maxValue;
        countYPoint();
        countDataRect();
        invalidate();
    }

    /**
     * On each layout pass the area is measured again and the x labels are placed again; y ticks
     * and bars are built only in setData, so they keep the sizes that were in effect when setData
     * last ran.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        initData();
        countXPoint();
    }

    private void initData() {
        // Every area measure below comes from the 8sp axis font. bankHeight keeps ten text lines
        // free above the chart for the goal caption and the callout, and yAxisHeight is the plot
        // height left over.
        getDrawingRect(layoutRect);

        yAxisWidth = getOneTextWidth() * 8;
        xAxisHeight = getTextHeight() * 2 + X_BORDER_HEIGHT;
        bankHeight = getTextHeight() * 10;

        layoutWidth = layoutRect.right - layoutRect.left;
        layoutHeight = layoutRect.bottom - layoutRect.top;
        yAxisHeight = layoutHeight - xAxisHeight - bankHeight;

        // n bars take 2n+1 units (n bars, n-1 gaps, and a margin on each side). For example, width
        // 500 and yAxisWidth 40 give a day unit of 460/49 ≈ 9.39 px. Any other date type leaves
        // the unit at its previous value.
        switch (dateType) {
            case DATE_TYPE_DAY:
                oneTextWidth = (layoutWidth - yAxisWidth) / 49;
                break;
            case DATE_TYPE_WEEK:
                oneTextWidth = (layoutWidth - yAxisWidth) / 15;
                break;
            case DATE_TYPE_MONTH:
                oneTextWidth = (layoutWidth - yAxisWidth) / 63;
                break;
        }
    }


    /**
     * The second argument is the number of columns between labels: every 2 hours, every day, or
     * every 6 days.
     */
    private void countXPoint() {
        switch (dateType) {
            case DATE_TYPE_DAY:
                xPoints = new ChartPoint[dayXText.length];
                initXPoint(2, dayXText);
                break;
            case DATE_TYPE_WEEK:
                xPoints = new ChartPoint[weekXText.length];
                initXPoint(1, weekXText);
                break;
            case DATE_TYPE_MONTH:
                xPoints = new ChartPoint[monthXText.length];
                initXPoint(6, monthXText);
                break;
        }
    }

    /**
     * Bar i is centred at yAxisWidth + 1.5u + 2u·i, so each label is shifted left by half its
     * width to centre it. With u=10, yAxisWidth=40 and a label 8 px wide, the label at index 2
     * starts at 40+15-4+40 = 91.
     */
    private void initXPoint(int addIndex, String[] xText) {
        int index = 0;
        // The baseline sits half a text height above the bottom edge, inside the two-line label
        // strip.
        float y = layoutRect.bottom - getTextHeight() * 0.5f;
        for (int i = 0; i < xPoints.length; i++) {
            xPoints[i] = new ChartPoint();
            float x = 1.5f * oneTextWidth - getTextWidth(xText[i]) * 0.5f + yAxisWidth;
            if (dateType == DATE_TYPE_MONTH && i == (xPoints.length - 1)) {
                index--;//月份: last label shifted back to align with the last column
            }
            xPoints[i].x = x + oneTextWidth * 2 * index;
            xPoints[i].y = y;
            xPoints[i].text = xText[i];
            index += addIndex;
        }
    }

    /**
     * Builds candidate ticks in axis units for each sport, thins them to five or fewer, merges in
     * the goal, sorts them and turns them into pixel positions. For steps with max 7300 and goal
     * 10000, the candidates 1000..10000 thin to 2000, 4000, 6000, 8000, 10000, and 10000 is
     * replaced by the goal itself.
     */
    private void countYPoint() {

        List<Integer> yPoints = new ArrayList<Integer>();
        List<Integer> maxValues = new ArrayList<Integer>();
        int maxValue = this.maxValue;
        int maxRate = 220;

        LogUtil.infoClass(TAG, "计算y坐标各个点...");

        switch (sportType) {
            case SPORT_TYPE_STEP://步
                goalValue = (Integer) SharedPrefs.get("goal_step", 2);
                maxValue = maxValue < goalValue ? goalValue : maxValue;
                for (int i = 1 * 1000; i <= maxValue; i += 1 * 1000) {
                    maxValues.add(i);
                }
                yPoints = getYRealPoints(maxValues);
                if (!isReplacePoint(yPoints)) {
                    yPoints.add(goalValue);
                }
                this.maxValue = maxValue;
                break;
            case SPORT_TYPE_DISTANCE://距离
                goalValue = (Integer) SharedPrefs.get("goal_distance", 2);
                // For the preferred unit 0, the axis is in converted miles: a positive converted
                // value is truncated and one is added, so it always goes up by a step, even on
                // whole numbers. Otherwise meters are rounded up to whole thousands, for example
                // 2500 becomes 3.
                if ((Integer) SharedPrefs.get("unit", 2) == 0) {
                    maxValue = MiscUtils.metersToMiles(maxValue) > 0 ? (int) MiscUtils.metersToMiles(maxValue) + 1 : (int) MiscUtils.metersToMiles(maxValue);
                } else {
                    maxValue = maxValue % 1000 == 0 ? maxValue / 1000 : maxValue / 1000 + 1;
                }
                maxValue = maxValue < goalValue ? goalValue : maxValue;
                for (int i = 1; i <= maxValue; i += 1) {
                    maxValues.add(i);
                }
                yPoints = getYRealPoints(maxValues);
                if (!isReplacePoint(yPoints)) {
                    yPoints.add(goalValue);
                }
                // Scaled back by 1000 so the bars, whose data is in the same thousandfold units,
                // share this ceiling.
                this.maxValue = maxValue * 1000;
                break;
            case SPORT_TYPE_CALORIES://卡
                goalValue = (Integer) SharedPrefs.get("goal_calories", 2);
                maxValue = maxValue % 1000 == 0 ? maxValue / 1000 : maxValue / 1000 + 1;
                maxValue = maxValue < goalValue ? goalValue : maxValue;
                LogUtil.infoClass(TAG, "max : " + maxValue);
                // Candidates come every 50, but only hundreds, the top value and the goal are
                // kept. Max 350 with goal 300 gives 100, 200, 300 and 350.
                for (int i = 50; i <= maxValue; i += 50) {
                    if (i % 100 == 0 || i == maxValue || i == goalValue) {
                        maxValues.add(i);
                    }
                }
                yPoints = getYRealPoints(maxValues);
                if (!isReplacePoint(yPoints)) {
                    yPoints.add(goalValue);
                }
                this.maxValue = maxValue * 1000;
                break;
            case SPORT_TYPE_HEART_RATE://心率
                // Heart rate uses fixed ticks on a 0–220 scale. If a stored limit equals one of
                // the fixed ticks, that value shows up twice after sorting.
                minHeartRate = (Integer) SharedPrefs.get("heartrate_min", 2);
                maxHeartRate = (Integer) SharedPrefs.get("heartrate_max", 2);

                yPoints.add(minHeartRate);//最低心率
                yPoints.add(maxHeartRate);//最高心率
                yPoints.add(55);

                //固定坐标
                yPoints.add(110);
                yPoints.add(165);
                yPoints.add(maxRate);

                this.maxValue = maxRate;
                maxValue = maxRate;
                break;
            case SPORT_TYPE_SLEEP://睡眠
                goalValue = (Integer) SharedPrefs.get("goal_sleep", 2);
                // Minutes are rounded up to whole hours, and then only even hours and the top hour
                // become candidates; the ceiling goes back into minutes afterwards.
                maxValue = maxValue % 60 == 0 ? maxValue / 60 : maxValue / 60 + 1;
                maxValue = maxValue < goalValue ? goalValue : maxValue;
                for (int i = 1; i <= maxValue; i++) {
                    if (i % 2 == 0 || i == maxValue) {
                        maxValues.add(i);
                    }
                }
                yPoints = getYRealPoints(maxValues);
                if (!isReplacePoint(yPoints)) {
                    yPoints.add(goalValue);
                }
                this.maxValue = maxValue * 60;
                break;
            case SPORT_TYPE_SPORTTIME:
                goalValue = (Integer) SharedPrefs.get("goal_sporttime", 2);
                maxValue = maxValue < goalValue ? goalValue : maxValue;
                // Sport time uses ticks every 15 units and keeps its ceiling in raw units.
                for (int i = 15; i <= maxValue; i += 15) {
                    maxValues.add(i);
                }
                yPoints = getYRealPoints(maxValues);
                if (!isReplacePoint(yPoints)) {
                    yPoints.add(goalValue);
                }
                this.maxValue = maxValue;
                break;
        }

        // Sorting puts any goal that was appended at the end back into order among the ticks.
        Integer[] yText = new Integer[yPoints.size()];
        yPoints.toArray(yText);
        Arrays.sort(yText);
        LogUtil.infoClass(TAG, "yText : " + Arrays.toString(yText));

        this.yPoints = new ChartPoint[yText.length];
        // The baseline is the value's pixel height above the chart bottom plus half a text height,
        // so the label is vertically centred on the value; drawYAxis takes that half height off
        // again when it draws the grid line.
        float scale = yAxisHeight / maxValue;
        for (int i = 0; i < this.yPoints.length; i++) {
            this.yPoints[i] = new ChartPoint();
            this.yPoints[i].x = layoutRect.left + getOneTextWidth() * 2;
            this.yPoints[i].y = layoutHeight - xAxisHeight - scale * yText[i] + getTextHeight() * 0.5f;
            this.yPoints[i].text = yText[i] + "";
        }
    }


    /**
     * Puts the goal in place of the first tick that lies within ±10% of it, so a nearby tick
     * cannot crowd it. With goal 7500, tick 8000 (range 7200..8800) is replaced. It returns false
     * when no tick matches, and the caller then appends the goal.
     */
    private boolean isReplacePoint(List<Integer> yPoints) {
        boolean isReplace = false;
        for (int i = 0; i < yPoints.size(); i++) {
            if (goalValue >= yPoints.get(i) * 0.9f && goalValue <= yPoints.get(i) * 1.1f) {
                yPoints.remove(i);
                yPoints.add(i, goalValue);
                isReplace = true;
                break;
            }
        }
        return isReplace;
    }

    /***
     * 处理多余坐标点
     */
    private List<Integer> getYRealPoints(List<Integer> maxValues) {
        // When there are more than five candidates, every stepth one is taken, starting at index
        // step-1, up to five values. The step is size/5, plus one when the remainder is 3 or more.
        // With 13 candidates the step is 3, which picks indices 2, 5, 8 and 11.
        List<Integer> resultValues = new ArrayList<Integer>();
        if (maxValues.size() > 5) {
            int stepUtil = maxValues.size() / 5;
            stepUtil = maxValues.size() % 5 >= 3 ? ++stepUtil : stepUtil;
            LogUtil.infoClass(TAG, "stepUtil : " + stepUtil);
            int start = stepUtil - 1;
            while (start < maxValues.size()) {
                resultValues.add(maxValues.get(start));
                if (resultValues.size() >= 5) {
                    break;
                }
                start += stepUtil;
            }
        } else {
            resultValues.addAll(maxValues);
        }
        return resultValues;
    }

    private void countDataRect() {
        int unit = (Integer) SharedPrefs.get("unit", 2);
        String[] chartDatas = new String[datas.length];
        dataRect = new RectF[datas.length];
        arcRect = new RectF[datas.length];
        // Uses the same plot height as the y axis, but divides by the raw ceiling that countYPoint
        // stored in this.maxValue.
        float scale = (layoutHeight - xAxisHeight - bankHeight) / maxValue;

        LogUtil.infoClass(TAG, "maxLineY : " + maxLineY + " maxValue : " + maxValue);

        if (unit == 0 && sportType == SPORT_TYPE_DISTANCE) {
            // For miles the raw maximum plus 500 is converted and multiplied by 1000 to match the
            // scale; for everything else 5 is added to the raw value.
            maxLineY = layoutHeight - xAxisHeight - (MiscUtils.metersToMiles(maxLineY + 500) * scale * 1000);
        } else {
            maxLineY = layoutHeight - xAxisHeight - (maxLineY + 5) * scale;
        }
        for (int i = 0; i < dataRect.length; i++) {
            float data = Float.parseFloat(datas[i]);
            // The default display divides by 1000 and truncates to two decimals, so 2345 becomes
            // 234 and then 2.34.
            chartDatas[i] = "" + ((int) (data / 10)) / 100f;
            if (unit == 0 && sportType == SPORT_TYPE_DISTANCE) {
                chartDatas[i] = MiscUtils.metersToMiles(data) + "";
                // For miles the label shows the converted value, and the bar height uses it times
                // 1000 to match the miles ceiling.
                data = MiscUtils.metersToMiles(data) * 1000;
            }
            if (sportType == SPORT_TYPE_SLEEP) {
                chartDatas[i] = (int) data / 60 + getContext().getString(R.string.s_activity_detail_unit_h) + (int) data % 60 + getContext().getString(R.string.s_activity_unit_min);
            }
            float dataHeight = scale * data;
            float left = yAxisWidth + oneTextWidth + i * oneTextWidth * 2;
            // The bar top is pushed down half a unit so that the rounded cap, which starts at the
            // true value line, fills that half unit.
            float top = layoutHeight - xAxisHeight - dataHeight + oneTextWidth * 0.5f;
            float right = left + oneTextWidth;
            float bottom = layoutHeight - xAxisHeight;
            dataRect[i] = new RectF(left, top, right, bottom);
            top -= oneTextWidth * 0.5f;
            // Usually the cap box runs from the value line down one unit plus a pixel, so the
            // ellipse is about a unit square. For a bar shorter than one unit, the box runs from
            // the value line to dataHeight below the baseline instead, which flattens the cap.
            bottom = oneTextWidth > dataHeight ? dataHeight + bottom : bottom - dataHeight + oneTextWidth + 1;
            arcRect[i] = new RectF(left, top, right, bottom);
        }

        // Steps, heart rate and sport time keep their raw strings; these three types switch to the
        // formatted ones.
        if (sportType == SPORT_TYPE_DISTANCE || sportType == SPORT_TYPE_CALORIES || sportType == SPORT_TYPE_SLEEP) {
            datas = chartDatas;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        /***
         * 绘制x轴坐标
         */
        if (xPoints != null) {
            drawXAxis(canvas);
        }
        /***
         * 绘制y轴坐标
         */
        if (yPoints != null) {
            drawYAxis(canvas);
        }
        /***
         * 绘制数据
         */
        if (dataRect != null && arcRect != null) {
            drawChart(canvas);
        }
    }

    /**
     * Draws the label strip, two text heights tall at the bottom, then the border band of
     * X_BORDER_HEIGHT just above it.
     */
    private void drawXAxis(Canvas canvas) {
        /***
         * X Axis Background
         */
        canvas.drawRect(layoutRect.left, layoutRect.bottom - getTextHeight() * 2,
                layoutRect.right, layoutRect.bottom, paintXBackground);

        /***
         * X Text Text Background
         */
        for (int i = 0; i < xPoints.length; i++) {
            canvas.drawText(xPoints[i].text, xPoints[i].x, xPoints[i].y, paintTextBackground);
        }

        /***
         * X border Background
         */
        canvas.drawRect(layoutRect.left, layoutRect.bottom - xAxisHeight,
                layoutRect.right, layoutRect.bottom - getTextHeight() * 2, paintXBorderBackground);
    }

    private void drawYAxis(Canvas canvas) {
        /***
         * Y Axis
         */
        for (int i = 0; i < yPoints.length; i++) {
            /*** 心率坐标特殊处理 */
            if (sportType == SPORT_TYPE_HEART_RATE) {
                LogUtil.infoClass(TAG, "text : " + yPoints[i].text + " min : " + minHeartRate + " max : " + maxHeartRate);
                if (yPoints[i].text.equals("" + minHeartRate)) {////最低心率
                    paintHeartRateLineBackground.setColor(context.getResources().getColor(R.color.color_activity_detail_heart_rate_min));
                    paintHeartRateTextBackground.setColor(context.getResources().getColor(R.color.color_activity_detail_heart_rate_min));
                    drawDottedLine(canvas, yPoints[i].x, yPoints[i].y, layoutRect.right, paintHeartRateLineBackground);
                    // Min and Max labels sit 90 and 180 px to the right of the tick so they do not
                    // overlap when the limits are close; continue skips the usual grid line and
                    // number for these ticks.
                    canvas.drawText("Min", yPoints[i].x + 90f, yPoints[i].y - getTextHeight() * 0.5f, paintHeartRateTextBackground);
                    continue;
                } else if (yPoints[i].text.equals("" + maxHeartRate)) {//最高心率
                    paintHeartRateLineBackground.setColor(context.getResources().getColor(R.color.color_activity_detail_heart_rate_max));
                    paintHeartRateTextBackground.setColor(context.getResources().getColor(R.color.color_activity_detail_heart_rate_max));
                    drawDottedLine(canvas, yPoints[i].x, yPoints[i].y, layoutRect.right, paintHeartRateLineBackground);
                    canvas.drawText("Max", yPoints[i].x + 180f, yPoints[i].y - getTextHeight() * 0.5f, paintHeartRateTextBackground);
                    continue;
                }
            }

            if (yPoints[i].text.equals("" + goalValue)) {
                // draw goal dotted
                float left = layoutRect.left + yAxisWidth + 10;
                // The goal line is placed at the tick, but the icon and caption are drawn at fixed
                // heights near eight text lines down, inside the band kept free above the chart.
                drawDottedLine(canvas, left, yPoints[i].y - getTextHeight() * 0.5f, layoutRect.right - 10, paintGoalLineBackground);
                left += MiscUtils.dpToPx(1);
                //draw goal img
                canvas.drawBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.activity_detail_goal)
                        , left, getTextHeight() * 8 - MiscUtils.dpToPx(25), paintGoalImg);
                left += MiscUtils.dpToPx(20);
                //draw goal text
                setTextBackgroundPaint(1);
                canvas.drawText(context.getString(R.string.s_activity_detail_daily_goal) + " "
                        , left, getTextHeight() * 8 - MiscUtils.dpToPx(10), paintTextBackground);
                left += getTextWidth(context.getString(R.string.s_activity_detail_daily_goal) + " ") + MiscUtils.dpToPx(5);

                /***
                 * draw point text
                 */

                paintChartBackground.setTextSize(MiscUtils.spToPx(getContext(), 16));
                paintChartBackground.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText(yPoints[i].text, left, getTextHeight() * 8 - MiscUtils.dpToPx(10), paintChartBackground);
                left += getTextWidth(yPoints[i].text, paintChartBackground) + MiscUtils.dpToPx(5);
                //unit text
                canvas.drawText(lineSportType, left, getTextHeight() * 8 - MiscUtils.dpToPx(10), paintTextBackground);
                // The axis paint goes back to its default style so the tick numbers drawn after
                // this are not bold.
                setTextBackgroundPaint(0);
            } else {
                /***
                 * draw solid line
                 */
                canvas.drawLine(layoutRect.left + yAxisWidth + 10, yPoints[i].y - getTextHeight() * 0.5f,
                        layoutRect.right - 10, yPoints[i].y - getTextHeight() * 0.5f, paintSolidLineBackground);
            }

            /***
             * draw Text
             */
            canvas.drawText(yPoints[i].text, yPoints[i].x, yPoints[i].y, paintTextBackground);
        }
    }


    /**
     * A horizontal line from startX to stopX at startY, drawn as a path so that the paint's dash
     * effect is applied.
     */
    private void drawDottedLine(Canvas canvas, float startX, float startY, float stopX, Paint paint) {
        dottedPath.reset();
        dottedPath.moveTo(startX, startY);
        dottedPath.lineTo(stopX, startY);
        canvas.drawPath(dottedPath, paint);
    }

    private void drawChart(Canvas canvas) {
        for (int i = 0; i < dataRect.length; i++) {
            // Starting at 180° and sweeping 180° traces the upper half of the ellipse, from the
            // left edge over the top to the right edge, which gives the rounded cap.
            canvas.drawArc(arcRect[i], 180, 180, false, paintChartBackground);
            // Adding the half unit back gives dataHeight, so the body is drawn only for bars at
            // least one unit tall; shorter bars show only the flattened cap.
            float chartHeight = (dataRect[i].bottom - dataRect[i].top) + oneTextWidth * 0.5f;
            if (oneTextWidth <= chartHeight) {
                canvas.drawRect(dataRect[i], paintChartBackground);
            }
            /***
             * draw round text and round run
             */
            if (i == this.currentIndex) {
                drawTextRect(canvas, i);
            }
        }
    }

    private void drawTextRect(Canvas canvas, int index) {

        // The bubble is 15 digit widths wide, centred on the bar, and spans from 4.5 to 1 text
        // heights above y, which is five text heights from the top; the pointer tip rests at y.
        float y = getTextHeight() * 5;
        /***
         * draw the round Rect
         */
        String text = datas[index] + (sportType == SPORT_TYPE_SLEEP ? "" : " " + lineSportType);
        float textWidth = getOneTextWidth() * 15;
        float textLeft = dataRect[index].left + ((dataRect[index].right - dataRect[index].left) * 0.5f) - textWidth / 2;
        float textRight = dataRect[index].left + ((dataRect[index].right - dataRect[index].left) * 0.5f) + textWidth / 2;
        float textBottom = y - getTextHeight();
        float textTop = y - (getTextHeight() * 4.5f);
        textRectF.set(textLeft, textTop, textRight, textBottom);
        canvas.drawRoundRect(textRectF, MiscUtils.dpToPx(16), MiscUtils.dpToPx(16), paintRoundRectBackground);

        /***
         * draw the value
         */
        paintRoundRectText.setTextSize(MiscUtils.spToPx(getContext(), 10));
        paintRoundRectText.setFakeBoldText(true);
        // The value line is 1.5 text heights above y and the time line is 3; the value is set at
        // 10sp bold, and the paint goes back to 8sp plain for the time.
        canvas.drawText(text, textLeft + (textWidth * 0.5f) - getTextWidth(text) * 0.6f, y - getTextHeight() * 1.5f, paintRoundRectText);
        /***
         * draw time Text
         */
        String timeText = "";
        switch (this.dateType) {
            case DATE_TYPE_DAY:
                // A day shows the bar index with the hour unit, a week shows the weekday name, and
                // a month shows index+1 with the day unit.
                timeText = index + getContext().getString(R.string.s_activity_detail_unit_h);
                break;
            case DATE_TYPE_WEEK:
                timeText = weekXText[index];
                break;
            case DATE_TYPE_MONTH:
                timeText = (index + 1) + getContext().getString(R.string.s_activity_detail_unit_d);
                break;
        }
        paintRoundRectText.setTextSize(MiscUtils.spToPx(getContext(), 8));
        paintRoundRectText.setFakeBoldText(false);
        canvas.drawText(timeText, textLeft + (textWidth * 0.5f) - (getTextWidth(timeText) * 0.5f), y - getTextHeight() * 3, paintRoundRectText);

        /***
         * draw the triangle
         */
        float oneSlidePx = textWidth / 5f;
        trianglePoints[0].set(textLeft + textWidth * 0.5f - oneSlidePx * 0.5f, y - getTextHeight() - 1);
        trianglePoints[1].set(textLeft + textWidth * 0.5f + oneSlidePx * 0.5f, y - getTextHeight() - 1);
        trianglePoints[2].set(textLeft + textWidth * 0.5f, y);

        trianglePath.reset();
        trianglePath.moveTo(trianglePoints[0].x, trianglePoints[0].y);
        trianglePath.quadTo(trianglePoints[0].x, trianglePoints[0].y, trianglePoints[1].x, trianglePoints[1].y);
        trianglePath.quadTo(trianglePoints[1].x, trianglePoints[1].y, trianglePoints[2].x, trianglePoints[2].y);
        canvas.drawPath(trianglePath, paintRoundRectBackground);

        /***
         * draw the currentRun
         */
        canvas.drawLine(textLeft + textWidth * 0.5f, layoutHeight - xAxisHeight, textLeft + textWidth * 0.5f,
                y, paintChartBackground);

    }

    /***
     * Switches the axis text paint: 0 default style, otherwise bold goal style
     */
    private void setTextBackgroundPaint(int type) {
        // Any value other than 0 selects the bold goal style.
        if (type == 0) {
            //默认0
            paintTextBackground.setTypeface(Typeface.DEFAULT);
            paintTextBackground.setColor(getResources().getColor(R.color.color_activity_detail_chart_XYtext_bg));
        } else {
            //加粗1
            paintTextBackground.setTypeface(Typeface.DEFAULT_BOLD);
            paintTextBackground.setColor(getResources().getColor(R.color.color_activity_detail_chart_linetext_bg));
        }
    }

    /**
     * Line height of the 8sp axis font, rounded up and reduced by 2 px; most vertical layout is
     * expressed in multiples of it.
     */
    private float getTextHeight() {
        Paint.FontMetrics fm = paintTextBackground.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent) - 2f;
    }

    private float getTextWidth(String text, Paint paint) {
        return paint.measureText(text);
    }

    private float getTextWidth(String text) {
        return paintTextBackground.measureText(text);
    }

    /**
     * The width of the digit 0 in the axis font sets the y label column and the bubble width.
     */
    private float getOneTextWidth() {
        return getTextWidth("0");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The count starts at -1 and goes up once for each bar whose left edge is at or before the
        // touch, which leaves the last such bar. With bar lefts 50, 70, 90, a touch at 75 selects
        // 1, and a touch at 30 gives -1, which is clamped to 0.
        currentIndex = -1;

        if (dataRect != null) {
            for (RectF ir : dataRect) {
                if (ir.left > event.getX()) {
                    break;
                }
                currentIndex++;
            }
            if (currentIndex > dataRect.length - 1) {
                currentIndex = dataRect.length - 1;
            } else if (currentIndex < 0) {
                currentIndex = 0;
            }

            if (lastIndex != currentIndex) {
                lastIndex = currentIndex;
                invalidate();
            }
        }
        // Returning true for every event keeps the move events coming, so dragging moves the
        // selection.
        return true;
    }
}
