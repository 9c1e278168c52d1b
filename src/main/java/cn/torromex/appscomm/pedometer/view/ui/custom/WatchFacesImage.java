package cn.torromex.appscomm.pedometer.view.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * A watch face preview (its picture comes from android:src) that draws a frame round itself while
 * it is the chosen face.
 */
public class WatchFacesImage extends ImageView {

    /**
     * The frame is off until setChecked(true).
     */
    private boolean checked;
    private Paint paintFrame = new Paint();

    public WatchFacesImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintFrame.setAntiAlias(true);
        paintFrame.setStyle(Paint.Style.STROKE);
        paintFrame.setStrokeWidth(MiscUtils.dpToPx(3));
        paintFrame.setColor(getResources().getColor(R.color.color_button_bg));
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Redraws at once so the frame appears or disappears immediately.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The picture is drawn first, so the frame lies on top of it.
        super.onDraw(canvas);
        if (checked) {
            // The stroke is centred on the rectangle, so it is inset by half its width.
            float inset = paintFrame.getStrokeWidth() * 0.5f;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paintFrame);
        }
    }
}
