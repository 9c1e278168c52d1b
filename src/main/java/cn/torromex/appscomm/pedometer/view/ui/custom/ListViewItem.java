/*
 * A settings-style list row: a RelativeLayout that inflates a layout holding a delete icon, a
 * leading icon, four text slots, a next arrow and a toggle switch. Each piece is then shown or
 * hidden from custom XML attributes. The two-argument constructor runs initView before initAttrs,
 * because the setters that initAttrs calls write into the child views bound there. Public setters
 * and getters change the same pieces after inflation, and the switch and delete icon are exposed
 * so callers can attach listeners.
 */
package cn.torromex.appscomm.pedometer.view.ui.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

public class ListViewItem extends RelativeLayout {
    private static final String TAG = "ListViewItem";

    /**
     * Does not inflate the row layout, so none of the child view fields are assigned.
     */
    public ListViewItem(Context context) {
        super(context);
    }

    /**
     * Inflation must come before attribute reading, since every setter dereferences the child
     * views bound in initView.
     */
    public ListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
        initAttrs(attrs);
    }

    private ImageView iv_lv_del;
    private ImageView iv_lv_icon;
    private ImageView iv_lv_next;
    private TextView tv_lv_text_left;
    private TextView tv_lv_text_top;
    private TextView tv_lv_text_bottom;
    private TextView tv_lv_text_right;
    private ToggleButton tb_lv_switch;

    /**
     * Stores a non-negative id as the switch's tag and returns the switch. A negative id leaves
     * the tag untouched and returns null.
     */
    public ToggleButton setToggleButtonIdByTag(int id) {
        if (id >= 0) {
            tb_lv_switch.setTag(id);
            return tb_lv_switch;
        }
        return null;
    }

    public ImageView getDelImageView() {
        return iv_lv_del;
    }

    public ToggleButton getSwitchToggleButton() {
        return tb_lv_switch;
    }

    private void initView(Context context) {
        // Inflating with this row as root attaches the layout's children to it, so the lookups
        // below search within the row.
        View view = View.inflate(context, R.layout.custom_listview_item, this);
        iv_lv_del = (ImageView) view.findViewById(R.id.iv_lv_del);
        iv_lv_icon = (ImageView) view.findViewById(R.id.iv_lv_icon);
        tv_lv_text_left = (TextView) view.findViewById(R.id.tv_lv_text_left);
        tv_lv_text_top = (TextView) view.findViewById(R.id.tv_lv_text_top);
        tv_lv_text_bottom = (TextView) view.findViewById(R.id.tv_lv_text_bottom);
        tv_lv_text_right = (TextView) view.findViewById(R.id.tv_lv_text_right);
        iv_lv_next = (ImageView) view.findViewById(R.id.iv_lv_next);
        tb_lv_switch = (ToggleButton) view.findViewById(R.id.tb_lv_switch);
    }

    /**
     * 初始化自定义对象属性
     *
     * @param attrs
     */
    private void initAttrs(AttributeSet attrs) {
        //下面这几个 get的 是自己声明的属性名
        //是通过xml中声明的值 方式取值
        int XML_TL = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "textLeft", -1);
        int XML_TT = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "textTop", -1);
        String XML_TB = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "textBottom");
        String XML_TR = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "textRight");
        int XML_TRC = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "textRightColor", -1);
        boolean XML_IN = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "isShowNext", false);
        boolean XML_SS = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "isShowSwitch", false);
        boolean XML_SC = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "switchChecked", false);
        int XML_IC = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "iconSrc", -1);

        // textLeft, textTop, textRightColor and iconSrc are read as resource ids with -1 meaning
        // absent, while textBottom and textRight are literal strings, null when absent. Each text
        // view is shown only when its attribute is present, and the int overload of
        // setTextLeftView is the one chosen here.
        setTextLeftView(XML_TL != -1, XML_TL);
        // Resolved here because setTextTopView takes only a String; an absent attribute becomes an
        // empty string.
        setTextTopView(XML_TT != -1, XML_TT == -1 ? "" : getContext().getString(XML_TT));
        setTextBottomView(!TextUtils.isEmpty(XML_TB), XML_TB);
        setTextRightView(!TextUtils.isEmpty(XML_TR), XML_TR);
        setTextRightColor(XML_TRC);
        setNextView(XML_IN);
        // The checked state from switchChecked is applied even when isShowSwitch is false.
        setSwitchViewAndChecked(XML_SS, XML_SC);
        setIconView(XML_IC);
    }

    /**
     * -1 keeps the color given by the layout.
     */
    private void setTextRightColor(int res) {
        if (res != -1) {
            tv_lv_text_right.setTextColor(getResources().getColor(res));
        }
    }

    /**
     * -1 hides the icon; any other value is applied as the background resource, not as the image
     * source.
     */
    public void setIconView(int res) {
        if (res == -1) {
            iv_lv_icon.setVisibility(View.GONE);
        } else {
            iv_lv_icon.setVisibility(View.VISIBLE);
            iv_lv_icon.setBackgroundResource(res);
        }
    }

    public void setDelView(boolean show) {
        iv_lv_del.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTextLeftView(boolean show, String str) {
        tv_lv_text_left.setVisibility(show ? View.VISIBLE : View.GONE);
        // Null or empty text is shown as an empty string; the other text setters follow the same
        // rule.
        tv_lv_text_left.setText(TextUtils.isEmpty(str) ? "" : str);
    }

    /**
     * -1 hides the view whatever show is, so the flag only matters for a real resource id.
     */
    public void setTextLeftView(boolean show, int res) {
        if (res == -1) {
            tv_lv_text_left.setVisibility(View.GONE);
        } else {
            tv_lv_text_left.setVisibility(show ? View.VISIBLE : View.GONE);
            tv_lv_text_left.setText(getContext().getString(res));
            // Text over 30 characters is shrunk to 5sp, passed as pixels.
            if (tv_lv_text_left.getText().toString().length() > 30) {
                tv_lv_text_left.setTextSize(TypedValue.COMPLEX_UNIT_PX, MiscUtils.spToPx(getContext(), 5));
            }
        }
    }

    /**
     * The int is widened to float, and TextView.setTextSize(float) reads it in sp.
     */
    public void setTextLeftViewSize(int size) {
        tv_lv_text_left.setTextSize(size);
    }

    public void setTextTopView(boolean show, String str) {
        tv_lv_text_top.setVisibility(show ? View.VISIBLE : View.GONE);
        tv_lv_text_top.setText(TextUtils.isEmpty(str) ? "" : str);
    }

    public void setTextBottomView(boolean show, String str) {
        tv_lv_text_bottom.setVisibility(show ? View.VISIBLE : View.GONE);
        tv_lv_text_bottom.setText(TextUtils.isEmpty(str) ? "" : str);
    }

    public void setTextRightView(boolean show, String str) {
        tv_lv_text_right.setVisibility(show ? View.VISIBLE : View.GONE);
        tv_lv_text_right.setText(TextUtils.isEmpty(str) ? "" : str);
    }

    public void setTextRightParameter(boolean singleLine, int length) {
        // length is a maximum width in pixels; singleLine caps the view at one line, otherwise at
        // three.
        tv_lv_text_right.setMaxWidth(length);
        tv_lv_text_right.setSingleLine(singleLine);
        tv_lv_text_right.setMaxLines(singleLine ? 1 : 3);
    }

    public String getTextRightValue() {
        // Trimmed, so leading and trailing spaces in the shown text are not returned.
        return tv_lv_text_right.getText().toString().trim();
    }

    public void setNextView(boolean show) {
        iv_lv_next.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setSwitchViewAndChecked(boolean show, boolean checked) {
        tb_lv_switch.setVisibility(show ? View.VISIBLE : View.GONE);
        // setChecked can fire a check-change listener already attached to the switch, even when
        // the switch is hidden.
        tb_lv_switch.setChecked(checked);
    }

    public void setSwitchView(boolean show) {
        tb_lv_switch.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean getSwitchChecked() {
        return tb_lv_switch.isChecked();
    }
}
