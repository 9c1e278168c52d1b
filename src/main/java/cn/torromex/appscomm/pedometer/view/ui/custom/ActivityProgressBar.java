package cn.torromex.appscomm.pedometer.view.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * One day's progress of one sport value towards its goal: an optional icon, the value text on the
 * left, the goal text on the right and a bar filled by value / goal below them. The goal maximum
 * and the value are in the same unit (metres, minutes, ...), the texts are shown as given.
 */
public class ActivityProgressBar extends View {

    /**
     * A goal of 0 or less leaves the bar empty and never counts as achieved.
     */
    private int sportGoalMax;
    private int sportValue;
    private String sportGoalShow = "";
    private String sportValueShow = "";

    private Drawable icon;
    private Paint paintValueText;
    private Paint paintGoalText;
    private Paint paintBarBackground;
    private Paint paintBar;
    private RectF barRectF = new RectF();

    private float barHeight = MiscUtils.dpToPx(8);
    private float spaceWidth = MiscUtils.dpToPx(8);

    public ActivityProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        //是通过xml中声明的值 方式取值
        int XML_PC = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "progressColor", R.color.color_activity_detail_step);
        // A value of -1 means iconSrc is absent, and then no icon is drawn.
        int XML_IC = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "iconSrc", -1);

        if (XML_IC != -1) {
            icon = getResources().getDrawable(XML_IC);
        }

        paintValueText = new Paint();
        paintValueText.setAntiAlias(true);
        paintValueText.setTextSize(MiscUtils.spToPx(context, 16));
        paintValueText.setFakeBoldText(true);
        paintValueText.setColor(getResources().getColor(XML_PC));

        paintGoalText = new Paint();
        paintGoalText.setAntiAlias(true);
        paintGoalText.setTextSize(MiscUtils.spToPx(context, 12));
        paintGoalText.setColor(getResources().getColor(R.color.color_activity_detail_chart_XYtext_bg));

        paintBarBackground = new Paint();
        paintBarBackground.setAntiAlias(true);
        paintBarBackground.setColor(getResources().getColor(R.color.color_activity_detail_chart_x_bg));

        paintBar = new Paint();
        paintBar.setAntiAlias(true);
        paintBar.setColor(getResources().getColor(XML_PC));
    }

    /**
     * The goal is both the bar's maximum and, followed by the unit, the goal text.
     */
    public void setSportGoal(int goal, String unit) {
        setSportGoalMax(goal);
        // A goal of 5000 with unit "m" shows "5000 m". An empty or null unit shows "5000".
        setSportGoalShow(goal + (TextUtils.isEmpty(unit) ? "" : " " + unit));
    }

    public void setSportGoalMax(int max) {
        sportGoalMax = max;
        invalidate();
    }

    public void setSportGoalShow(String text) {
        sportGoalShow = text;
        invalidate();
    }

    public void setSportValue(int value, String text) {
        sportValue = value;
        sportValueShow = text;
        invalidate();
    }

    /**
     * True once the value reaches a set goal.
     */
    public boolean checkIsAchievementGoal() {
        return sportGoalMax > 0 && sportValue >= sportGoalMax;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the value text, the gap and the bar plus padding. The width is taken from
        // the spec.
        int height = (int) (getPaddingTop() + getTextHeight(paintValueText) + spaceWidth + barHeight + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();

        // The icon is a square as high as the content, left of the texts and the bar.
        if (icon != null) {
            // The icon's width equals the content height, and the texts and bar start after it
            // plus one gap.
            icon.setBounds((int) left, (int) top, (int) (left + bottom - top), (int) bottom);
            icon.draw(canvas);
            left += bottom - top + spaceWidth;
        }

        // The baseline is placed so the value text's descent ends one text height below the top.
        float textBaseline = top + getTextHeight(paintValueText) - paintValueText.getFontMetrics().descent;
        canvas.drawText(sportValueShow, left, textBaseline, paintValueText);
        canvas.drawText(sportGoalShow, right - paintGoalText.measureText(sportGoalShow), textBaseline, paintGoalText);

        barRectF.set(left, bottom - barHeight, right, bottom);
        canvas.drawRoundRect(barRectF, barHeight * 0.5f, barHeight * 0.5f, paintBarBackground);
        // Nothing is filled for a value of 0 or less, only the background track shows.
        if (sportGoalMax > 0 && sportValue > 0) {
            // A value of 2500 against a goal of 5000 fills half the bar. A value of 7500 is capped
            // to a full bar.
            float rate = Math.min(1f, sportValue / (float) sportGoalMax);
            barRectF.right = left + (right - left) * rate;
            canvas.drawRoundRect(barRectF, barHeight * 0.5f, barHeight * 0.5f, paintBar);
        }
    }

    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }
}
