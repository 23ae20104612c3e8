/*
 * Animates a wave-topped fill with a self-rescheduling Runnable. Every 40 ms the tick advances the
 * wave phase and eases the drawn level toward the target from setwaterheight. It fires the
 * listener the first time the level reaches 1, then redraws. The tick is posted on attach and by
 * recover, and removed on stop and detach; running decides whether it reschedules. onDraw builds
 * the filled path from the current level and phase.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The charging water: a moving wave whose level follows setwaterheight (0..1). stop() freezes
 * the wave, recover() starts it again; the listener hears once when the water is full.
 */
public class WaterView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float target;
    private float level;
    private float phase;
    private volatile boolean running = true;
    /**
     * Latched when the level reaches 1 so finish fires only once; cleared whenever the target
     * drops below 1.
     */
    private boolean full;
    private Listener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            phase += 0.25f;
            // Each tick moves the level 20% of the remaining gap, e.g. from 0 toward 0.5 it goes
            // 0.1, 0.18, 0.244 and so on.
            level += (target - level) * 0.2f;
            // Without this snap the level would only approach 1 and never equal it, so the full
            // check could never pass.
            if (Math.abs(target - level) < 0.002f) {
                level = target;
            }
            if (!full && level >= 1f) {
                full = true;
                if (listener != null) {
                    listener.finish();
                }
            }
            invalidate();
            postDelayed(this, 40);
        }
    };

    public WaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#804286FD"));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Clamped to 0..1, e.g. 1.3 becomes 1 and -0.2 becomes 0.
     */
    public void setwaterheight(float height) {
        target = Math.max(0f, Math.min(1f, height));
        if (target < 1f) {
            full = false;
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    /**
     * The running check stops a second tick chain from being posted while the animation is already
     * going.
     */
    public void recover() {
        if (!running) {
            running = true;
            post(tick);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending tick ends the loop; running stays true, so a later attach restarts
        // it.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float top = h * (1 - level);
        // When the view is empty or full the wave is flat at the bottom or top; otherwise its
        // amplitude is 1/40 of the height.
        float amp = level > 0 && level < 1 ? h / 40f : 0;
        path.reset();
        path.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            // One sine period spans the width; Math.max avoids dividing by zero before layout.
            path.lineTo(x, top + amp * (float) Math.sin(x * 2 * Math.PI / Math.max(w, 1) + phase));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }

    public interface Listener {
        void finish();
    }
}
