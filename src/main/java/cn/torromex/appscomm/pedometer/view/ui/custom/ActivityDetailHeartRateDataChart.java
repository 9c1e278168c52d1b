/*
 * Draws one day's heart rate readings as a line chart. setData keeps only the readings inside the
 * given day, sorts them by time and stores them as parallel arrays of seconds since midnight and
 * rates, together with the min and max limits read from SharedPrefs. onLayout derives the plot
 * areas from the text size, and getX and getY map a second and a rate into them, so drawing needs
 * a layout pass first. onDraw paints the hour labels, the rate ticks and the two limit lines, then
 * the readings. A touch selects the nearest reading through currentIndex, which drawChart marks
 * with a line and a label.
 */
package cn.torromex.appscomm.pedometer.view.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.contact.HeartRateData;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Line chart of one day's heart rate: readings by time of day on a 0-24 h axis, the fixed rate
 * ticks of the sport chart and the user's min and max limits as dotted lines. Touching the chart
 * shows the reading nearest to the touch.
 */
public class ActivityDetailHeartRateDataChart extends View {

    private static final Class TAG = ActivityDetailHeartRateDataChart.class;
    private static final int X_BORDER_HEIGHT = 5;
    /**
     * Top of the rate scale: getY maps this rate to the top of the plot area, and it is also the
     * highest tick.
     */
    private static final int MAX_RATE = 220;
    /**
     * Length of the x axis in seconds; setData also uses it as the width of the accepted time
     * window.
     */
    private static final int DAY_SECONDS = 24 * 60 * 60;
    /** Readings further apart than this are not joined by the line. */
    private static final int LINE_GAP_SECONDS = 15 * 60;

    /***
     * container Rect
     */
    private Rect layoutRect = new Rect();
    /**
     * Size of the drawing rect, set in onLayout and read by getX, getY and the draw methods.
     */
    private float layoutWidth, layoutHeight;

    /***
     * work area
     */
    private float xAxisHeight, yAxisHeight, bankHeight;
    /**
     * yAxisWidth is the label column left of the plot; chartWidth is the width that getX spreads
     * the 24 hours over.
     */
    private float yAxisWidth, chartWidth;

    /***
     * X Y Axis
     */
    private String[] dayXText = {"0", "2", "4", "6", "8", "10", "12", "14", "16", "18", "20", "22"};
    /**
     * Tick rates drawn as solid lines with labels; the last equals MAX_RATE, so the top line marks
     * the top of the plot.
     */
    private int[] yRates = {55, 110, 165, MAX_RATE};
    /**
     * Limit values drawn as dotted lines by drawLimitLine; they are read again on every setData
     * call.
     */
    private int minHeartRate, maxHeartRate;

    /***
     * data: seconds of the day and rates, in time order
     */
    private int[] seconds = new int[0];
    private int[] rates = new int[0];
    /**
     * Index into seconds and rates of the selected reading, or -1 for none; setData resets it
     * because the arrays are replaced.
     */
    private int currentIndex = -1;

    /**
     * Reused and reset before each draw rather than allocated per frame.
     */
    private Path linePath = new Path();
    private Path dottedPath = new Path();
    /**
     * Dashes of 8 px on and 5 px off for the limit lines.
     */
    PathEffect heartrateEffects = new DashPathEffect(new float[]{8, 5}, 1);

    /***
     * paint
     */
    private Paint paintXBackground;
    private Paint paintTextBackground;
    private Paint paintSolidLineBackground;
    /**
     * Shared by the min and max lines; drawLimitLine sets its colour before each use.
     */
    private Paint paintHeartRateLineBackground;
    private Paint paintHeartRateTextBackground;
    private Paint paintChartLine;
    private Paint paintChartPoint;

    /**
     * The text paint's size set here drives getTextHeight and getOneTextWidth, and through them
     * the whole layout.
     */
    public ActivityDetailHeartRateDataChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        paintXBackground = new Paint();
        paintXBackground.setAntiAlias(true);
        paintXBackground.setColor(getResources().getColor(R.color.color_activity_detail_chart_x_bg));

        paintTextBackground = new Paint();
        paintTextBackground.setAntiAlias(true);
        paintTextBackground.setTextSize(MiscUtils.spToPx(getContext(), 8));
        paintTextBackground.setColor(getResources().getColor(R.color.color_activity_detail_chart_XYtext_bg));

        paintSolidLineBackground = new Paint();
        paintSolidLineBackground.setAntiAlias(true);
        paintSolidLineBackground.setColor(getResources().getColor(R.color.color_activity_detail_solid_line_bg));

        paintHeartRateLineBackground = new Paint();
        paintHeartRateLineBackground.setAntiAlias(true);
        paintHeartRateLineBackground.setPathEffect(heartrateEffects);
        paintHeartRateLineBackground.setStyle(Paint.Style.STROKE);
        paintHeartRateLineBackground.setStrokeWidth(1);

        paintHeartRateTextBackground = new Paint();
        paintHeartRateTextBackground.setAntiAlias(true);
        paintHeartRateTextBackground.setTextSize(MiscUtils.spToPx(getContext(), 8));

        paintChartLine = new Paint();
        paintChartLine.setAntiAlias(true);
        paintChartLine.setStyle(Paint.Style.STROKE);
        paintChartLine.setStrokeWidth(MiscUtils.dpToPx(2));
        paintChartLine.setColor(getResources().getColor(R.color.color_activity_detail_heart_rate));

        paintChartPoint = new Paint();
        paintChartPoint.setAntiAlias(true);
        paintChartPoint.setTextSize(MiscUtils.spToPx(getContext(), 10));
        paintChartPoint.setFakeBoldText(true);
        paintChartPoint.setColor(getResources().getColor(R.color.color_activity_detail_heart_rate));
    }

    /**
     * Takes the readings of the given day (timestamps in seconds). They are copied, so the caller
     * may clear its list afterwards; readings outside the day are left out.
     */
    public void setData(List<HeartRateData> data, Calendar day) {
        // Works on a copy so the caller's Calendar is not changed; clearing hour, minute, second
        // and millisecond gives local midnight of that day.
        Calendar dayStart = (Calendar) day.clone();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        // Timestamps are in seconds, so midnight's milliseconds are divided by 1000.
        long startSecond = dayStart.getTimeInMillis() / 1000L;

        List<HeartRateData> dayData = new ArrayList<>();
        for (HeartRateData item : data) {
            // Half-open window from midnight to midnight + 86400: a reading at exactly the next
            // midnight belongs to the next day.
            if (item.timestamp >= startSecond && item.timestamp < startSecond + DAY_SECONDS) {
                dayData.add(item);
            }
        }
        // The day page appends submitted readings after the synced ones, so they are put in time
        // order here.
        Collections.sort(dayData, new Comparator<HeartRateData>() {
            @Override
            public int compare(HeartRateData lhs, HeartRateData rhs) {
                return Long.compare(lhs.timestamp, rhs.timestamp);
            }
        });
        // Arrays are rebuilt at the exact size; with no readings both are empty and drawChart
        // draws nothing.
        seconds = new int[dayData.size()];
        rates = new int[dayData.size()];
        for (int i = 0; i < seconds.length; i++) {
            // Fits in an int because the filter keeps the offset below 86400; a reading at
            // 12:34:56 gives 45296.
            seconds[i] = (int) (dayData.get(i).timestamp - startSecond);
            rates[i] = dayData.get(i).heartRate;
        }
        currentIndex = -1;

        minHeartRate = (Integer) SharedPrefs.get("heartrate_min", 2);
        maxHeartRate = (Integer) SharedPrefs.get("heartrate_max", 2);
        LogUtil.infoClass(TAG, "心率点数 : " + seconds.length + " min : " + minHeartRate + " max : " + maxHeartRate);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // getDrawingRect includes the scroll offset, so layoutRect may not start at 0; getX and
        // getY add its left and top.
        getDrawingRect(layoutRect);
        layoutWidth = layoutRect.right - layoutRect.left;
        layoutHeight = layoutRect.bottom - layoutRect.top;

        // As in the sport chart: an axis column eight "0" glyphs wide, a label strip at the
        // bottom and a band at the top for the selected reading.
        yAxisWidth = getOneTextWidth() * 8;
        // Two text lines plus X_BORDER_HEIGHT pixels; drawXAxis fills only the two-line strip, so
        // the border is a gap above it.
        xAxisHeight = getTextHeight() * 2 + X_BORDER_HEIGHT;
        bankHeight = getTextHeight() * 4;
        yAxisHeight = layoutHeight - xAxisHeight - bankHeight;
        // Two glyph widths are left free at the right.
        chartWidth = layoutWidth - yAxisWidth - getOneTextWidth() * 2;
    }

    private float getX(int second) {
        // Linear over the day: second 43200 (noon) lands at left + yAxisWidth + chartWidth / 2,
        // and second 0 at the plot's left edge.
        return layoutRect.left + yAxisWidth + chartWidth * second / DAY_SECONDS;
    }

    private float getY(int rate) {
        // Rate 0 sits on top of the label strip and MAX_RATE yAxisHeight above it; rate 110 is
        // halfway up.
        return layoutRect.top + layoutHeight - xAxisHeight - yAxisHeight * rate / MAX_RATE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The axes and limit lines are painted first so the readings lie on top of them.
        drawXAxis(canvas);
        drawYAxis(canvas);
        drawChart(canvas);
    }

    private void drawXAxis(Canvas canvas) {
        canvas.drawRect(layoutRect.left, layoutRect.bottom - getTextHeight() * 2,
                layoutRect.right, layoutRect.bottom, paintXBackground);
        float y = layoutRect.bottom - getTextHeight() * 0.5f;
        for (int i = 0; i < dayXText.length; i++) {
            // Label i stands for hour 2i, placed at second i * 7200 and shifted left by half its
            // width to centre it.
            float x = getX(i * 2 * 60 * 60) - getTextWidth(dayXText[i]) * 0.5f;
            canvas.drawText(dayXText[i], x, y, paintTextBackground);
        }
    }

    private void drawYAxis(Canvas canvas) {
        for (int rate : yRates) {
            float y = getY(rate);
            canvas.drawLine(layoutRect.left + yAxisWidth, y, layoutRect.right - 10, y, paintSolidLineBackground);
            // Baseline half a text height below the line, so the label sits roughly centred on it.
            canvas.drawText(rate + "", layoutRect.left + getOneTextWidth() * 2, y + getTextHeight() * 0.5f, paintTextBackground);
        }
        drawLimitLine(canvas, minHeartRate, "Min", R.color.color_activity_detail_heart_rate_min);
        drawLimitLine(canvas, maxHeartRate, "Max", R.color.color_activity_detail_heart_rate_max);
    }

    private void drawLimitLine(Canvas canvas, int rate, String text, int colorId) {
        float y = getY(rate);
        // Both shared paints are recoloured on each call so min and max keep their own colours.
        paintHeartRateLineBackground.setColor(getResources().getColor(colorId));
        paintHeartRateTextBackground.setColor(getResources().getColor(colorId));
        dottedPath.reset();
        dottedPath.moveTo(layoutRect.left + yAxisWidth, y);
        dottedPath.lineTo(layoutRect.right - 10, y);
        canvas.drawPath(dottedPath, paintHeartRateLineBackground);
        // Text is right-aligned to the line's end and raised half a text height above it.
        canvas.drawText(text + " " + rate, layoutRect.right - 10 - getTextWidth(text + " " + rate), y - getTextHeight() * 0.5f, paintHeartRateTextBackground);
    }

    private void drawChart(Canvas canvas) {
        linePath.reset();
        for (int i = 0; i < seconds.length; i++) {
            float x = getX(seconds[i]);
            float y = getY(rates[i]);
            // A new subpath starts at the first reading and after any gap over LINE_GAP_SECONDS;
            // readings 1200 s apart stay unjoined, though each still gets its dot.
            if (i == 0 || seconds[i] - seconds[i - 1] > LINE_GAP_SECONDS) {
                linePath.moveTo(x, y);
            } else {
                linePath.lineTo(x, y);
            }
            canvas.drawCircle(x, y, MiscUtils.dpToPx(2), paintChartPoint);
        }
        canvas.drawPath(linePath, paintChartLine);

        // Nothing is marked until a touch has selected a reading.
        if (currentIndex >= 0 && currentIndex < seconds.length) {
            float x = getX(seconds[currentIndex]);
            canvas.drawLine(x, layoutRect.top + bankHeight, x, layoutHeight - xAxisHeight, paintChartPoint);
            String text = rates[currentIndex] + " " + getContext().getString(R.string.s_activity_detail_unit_bpm) + "  "
                    + MiscUtils.padTwoDigits(seconds[currentIndex] / 3600) + ":" + MiscUtils.padTwoDigits(seconds[currentIndex] / 60 % 60);
            // Centred on the marker, then clamped so the text neither starts left of the view nor
            // runs past its right edge.
            float textX = Math.max(layoutRect.left, Math.min(x - paintChartPoint.measureText(text) * 0.5f,
                    layoutRect.right - paintChartPoint.measureText(text)));
            canvas.drawText(text, textX, layoutRect.top + bankHeight - getTextHeight(), paintChartPoint);
        }
    }

    private float getTextHeight() {
        Paint.FontMetrics fm = paintTextBackground.getFontMetrics();
        // Rounded-up font height minus 2 px; this one value scales the label strip, the top band
        // and the label offsets.
        return (float) Math.ceil(fm.descent - fm.ascent) - 2f;
    }

    private float getTextWidth(String text) {
        return paintTextBackground.measureText(text);
    }

    private float getOneTextWidth() {
        return getTextWidth("0");
    }

    /**
     * Selects the reading nearest in time to the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the view keeps getting the rest of the gesture; with no
        // readings nothing is selected.
        if (seconds.length > 0) {
            int nearestIndex = 0;
            for (int i = 1; i < seconds.length; i++) {
                // Compares screen x only; on a tie the earlier reading is kept because the test is
                // strict.
                if (Math.abs(getX(seconds[i]) - event.getX()) < Math.abs(getX(seconds[nearestIndex]) - event.getX())) {
                    nearestIndex = i;
                }
            }
            // Redraws only when the selection changes, so moving within one reading's area causes
            // no redraw.
            if (nearestIndex != currentIndex) {
                currentIndex = nearestIndex;
                invalidate();
            }
        }
        return true;
    }
}
