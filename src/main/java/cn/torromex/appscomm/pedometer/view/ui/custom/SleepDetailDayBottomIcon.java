/*
 * A compound row of an icon, a label and a time text, filled from custom XML attributes at
 * inflation and updated later through the setText overloads. The constructor inflates the layout
 * before reading attributes, because the setters write into the views bound in initView.
 */
package cn.torromex.appscomm.pedometer.view.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;

public class SleepDetailDayBottomIcon extends LinearLayout {

	public SleepDetailDayBottomIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initAttrs(attrs);
	}

	private ImageView iv_activity_detail_sleep_day_bottom_icon;
	private TextView tv_activity_detail_sleep_day_bottom_text;
	private TextView tv_activity_detail_sleep_day_bottom_time;

	private void initView(Context context) {
		View view = View.inflate(context, R.layout.custom_sleep_detail_day_icon, this);
		iv_activity_detail_sleep_day_bottom_icon = (ImageView) view.findViewById(R.id.iv_activity_detail_sleep_day_bottom_icon);
		tv_activity_detail_sleep_day_bottom_text = (TextView) view.findViewById(R.id.tv_activity_detail_sleep_day_bottom_text);
		tv_activity_detail_sleep_day_bottom_time = (TextView) view.findViewById(R.id.tv_activity_detail_sleep_day_bottom_time);
	}

	/**
	 * 初始化自定义对象属性
	 *
	 * @param attrs
	 */
	private void initAttrs(AttributeSet attrs) {
		//下面这几个 get的 是自己声明的属性名
		//是通过xml中声明的值 方式取值
		int XML_SLEEP_DAY_TEXT = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "sleepDayText", -1);
		//是通过xml中声明的值 方式取值
		String XML_SLEEP_DAY_TIME = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "sleepDayTime");
		//是通过xml中声明的值 方式取值
		int XML_SLEEP_DAY_ICON = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "sleepDayIcon", -1);

		// sleepDayText must name a string resource: its id, -1 when absent, goes straight to
		// getString.
		setSleepDayText(XML_SLEEP_DAY_TEXT);
		setSleepDayTime(XML_SLEEP_DAY_TIME);
		setSleepDayIcon(XML_SLEEP_DAY_ICON);
	}

	private void setSleepDayIcon(int res) {
		// The same resource is set as both the background and the image.
		iv_activity_detail_sleep_day_bottom_icon.setBackgroundResource(res);
		iv_activity_detail_sleep_day_bottom_icon.setImageResource(res);
	}

	private void setSleepDayText(int res) {
		tv_activity_detail_sleep_day_bottom_text.setText(getContext().getString(res));
	}

	private void setSleepDayTime(String text) {
		tv_activity_detail_sleep_day_bottom_time.setText(text);
	}

	/**
	 * Splits minutes into whole hours and a remainder, leaving out the hour part when it is zero.
	 * Example: 135 gives 2 plus the hour unit followed by 15 plus the minute unit, while 45 gives
	 * only 45 plus the minute unit.
	 */
	public void setText(int time_min) {
		int h = time_min / 60;
		int m = time_min % 60;

		String text = (h == 0 ? "" : (h + getContext().getString(R.string.s_activity_detail_unit_h))) + m + "" + getContext().getString(R.string.s_activity_detail_unit_min);
		tv_activity_detail_sleep_day_bottom_time.setText(text);
	}

	/**
	 * Shows the given text unchanged, for callers that format the time themselves.
	 */
	public void setText(String text) {
		tv_activity_detail_sleep_day_bottom_time.setText(text);
	}
}
