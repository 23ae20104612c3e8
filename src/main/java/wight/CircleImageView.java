/*
 * Clips the ImageView's normal drawing to a circle centred in the view whose diameter is the
 * shorter side. Center-crop scaling makes the picture fill that circle.
 */
package wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that shows its picture cropped to a circle. */
public class CircleImageView extends ImageView {
    private final Path path = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        path.reset();
        path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.save();
        // save and restore limit the clip to this draw, so later drawing on the canvas is not cut.
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
