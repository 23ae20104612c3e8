/*
 * Draws a circular progress gauge entirely in onDraw. It paints a light disc, then a wave-topped
 * fill clipped to that disc whose level rises with progress, then the percentage text in the
 * centre. setProgress clamps the value and redraws. The wave's phase comes from progress, so the
 * wave shifts only when progress changes and never animates by itself.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A round progress view: water with a wave rises to the progress (0-100), the percentage in the middle. */
public class WaveProgressBars extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private int progress;

    public WaveProgressBars(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.parseColor("#E8F0FE"));
        wavePaint.setColor(Color.parseColor("#4286FD"));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, e.g. 150 shows as 100%.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float r = Math.min(w, h) / 2f;
        float cx = w / 2f, cy = h / 2f;
        canvas.drawCircle(cx, cy, r, circlePaint);
        clipPath.reset();
        clipPath.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        // The clip keeps the square wave path inside the round outline; restore removes it before
        // the text is drawn.
        canvas.clipPath(clipPath);
        // The level runs from the circle's bottom at 0% to its top at 100%, e.g. with r = 100 and
        // cy = 100, 25% gives y = 150.
        float level = cy + r - 2 * r * progress / 100f;
        float amp = r / 12f;
        float phase = progress * 0.3f;
        wavePath.reset();
        wavePath.moveTo(cx - r, cy + r);
        for (float x = cx - r; x <= cx + r; x += 4) {
            wavePath.lineTo(x, level + amp * (float) Math.sin((x - cx + r) / r * Math.PI * 2 + phase));
        }
        wavePath.lineTo(cx + r, cy + r);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        textPaint.setTextSize(r / 2.5f);
        // Adding a third of the text size lowers the baseline so the digits sit roughly centred
        // vertically.
        canvas.drawText(progress + "%", cx, cy + textPaint.getTextSize() / 3f, textPaint);
    }
}
