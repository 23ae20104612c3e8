// Stand-in for MagicProgressWidget (com.liulishuo.magicprogresswidget.MagicProgressBar): a rounded bar filled to
// the percent (0..1) set by setPercent.
package com.liulishuo.magicprogresswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MagicProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mPercent;

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(float percent) {
        mPercent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = h / 2;
        mRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        // Both colours are fixed in this stub. The library takes the background and fill colours
        // from XML attributes and setters.
        mPaint.setColor(Color.parseColor("#E6E6E6"));
        canvas.drawRoundRect(mRect, r, r, mPaint);
        if (mPercent > 0) {
            mRect.right = getPaddingLeft() + Math.max(h, w * mPercent);
            mPaint.setColor(Color.parseColor("#0095D7"));
            canvas.drawRoundRect(mRect, r, r, mPaint);
        }
    }
}
