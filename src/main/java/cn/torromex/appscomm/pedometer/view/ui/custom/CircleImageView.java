/*
 * Clips the ImageView's own drawing to a circle whose diameter is the view's smaller side, centred
 * in the view; CENTER_CROP fills the view so the circle has no empty edge.
 */
package cn.torromex.appscomm.pedometer.view.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cropped to the largest centred circle, used for the avatar.
 */
public class CircleImageView extends ImageView {

    private Path circlePath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circlePath.reset();
        circlePath.addCircle(getWidth() * 0.5f, getHeight() * 0.5f, Math.min(getWidth(), getHeight()) * 0.5f, Path.Direction.CW);
        // Save and restore keep the clip to the picture drawn by super.onDraw.
        canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
