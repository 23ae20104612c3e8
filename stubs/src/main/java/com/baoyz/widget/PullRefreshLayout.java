// Stand-in for android-PullRefreshLayout (com.baoyz.widget.PullRefreshLayout): pulling its single child down
// past the trigger calls onRefresh; a ring (the style the app sets) is drawn in the gap until setRefreshing(false).
package com.baoyz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullRefreshLayout extends FrameLayout {
    private OnRefreshListener mListener;
    private boolean mRefreshing, mDragging;
    private final int mTouchSlop;
    private final float mTrigger;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownY, mOffset;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = 64 * density;
        mPaint.setColor(Color.parseColor("#0095D7"));
        mPaint.setStrokeWidth(3 * density);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * The style is ignored here and a ring is always drawn, unlike the library, which swaps its
     * refresh drawable for the chosen style.
     */
    public void setRefreshStyle(int style) {
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        // The child jumps straight to the trigger offset or back to zero here, where the library
        // animates the move.
        setOffset(refreshing ? mTrigger : 0);
    }

    private void setOffset(float offset) {
        mOffset = offset;
        View t = getChildAt(0);
        if (t != null) {
            t.setTranslationY(offset);
        }
        invalidate();
    }

    private boolean canPull(float dy) {
        View t = getChildAt(0);
        return t != null && !mRefreshing && mListener != null && dy > mTouchSlop && !t.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            mDragging = canPull(ev.getY() - mDownY);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    mDragging = canPull(dy);
                }
                if (mDragging) {
                    setOffset(Math.max(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean fire = mDragging && ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= mTrigger;
                mDragging = false;
                if (fire) {
                    setRefreshing(true);
                    mListener.onRefresh();
                } else if (!mRefreshing) {
                    setOffset(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mOffset <= 0) {
            return;
        }
        float progress = Math.min(1f, mOffset / mTrigger);
        float r = mTrigger / 4 * progress;
        float cx = getWidth() / 2f;
        float cy = getPaddingTop() + mOffset / 2;
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), -90, mRefreshing ? 300 : 300 * progress, false, mPaint);
    }
}
