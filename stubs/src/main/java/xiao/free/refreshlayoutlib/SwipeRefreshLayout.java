// Stand-in for the RefreshLayout library (xiao.free.refreshlayoutlib.SwipeRefreshLayout): pull down on the
// swipe_target child calls onRefresh, pull up at its end calls onLoadMore; the status is drawn in the gap.
package xiao.free.refreshlayoutlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import xiao.free.refreshlayoutlib.base.OnLoadMoreListener;
import xiao.free.refreshlayoutlib.base.OnRefreshListener;

public class SwipeRefreshLayout extends FrameLayout {
    private static final int NONE = 0, DOWN = 1, UP = 2;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing, mLoadingMore;
    private final int mTouchSlop;
    private final float mTrigger;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownY, mOffset;
    private int mMode = NONE;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = 50 * density;
        mPaint.setColor(Color.GRAY);
        mPaint.setTextSize(14 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing == mRefreshing) {
            return;
        }
        mRefreshing = refreshing;
        setOffset(refreshing ? mTrigger : 0);
        if (refreshing && mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore == mLoadingMore) {
            return;
        }
        mLoadingMore = loadingMore;
        setOffset(loadingMore ? -mTrigger : 0);
        if (loadingMore && mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    /** The child with id swipe_target, else the first child. */
    private View target() {
        int id = getResources().getIdentifier("swipe_target", "id", getContext().getPackageName());
        View v = id == 0 ? null : findViewById(id);
        return v != null ? v : getChildAt(0);
    }

    private int modeFor(float dy) {
        View t = target();
        if (t == null || mRefreshing || mLoadingMore) {
            return NONE;
        }
        if (dy > mTouchSlop && mRefreshListener != null && !t.canScrollVertically(-1)) {
            return DOWN;
        }
        if (dy < -mTouchSlop && mLoadMoreListener != null && !t.canScrollVertically(1)) {
            return UP;
        }
        return NONE;
    }

    private void setOffset(float offset) {
        mOffset = offset;
        View t = target();
        if (t != null) {
            t.setTranslationY(offset);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mMode = NONE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mMode == NONE) {
            mMode = modeFor(ev.getY() - mDownY);
        }
        return mMode != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mMode = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == NONE) {
                    mMode = modeFor(dy);
                }
                if (mMode == DOWN) {
                    setOffset(Math.max(0, dy / 2));
                } else if (mMode == UP) {
                    setOffset(Math.min(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int mode = mMode;
                mMode = NONE;
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (release && mode == DOWN && mOffset >= mTrigger) {
                    setRefreshing(true);
                } else if (release && mode == UP && -mOffset >= mTrigger) {
                    setLoadingMore(true);
                } else if (!mRefreshing && !mLoadingMore) {
                    setOffset(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View t = target();
        if (t == null || mOffset == 0) {
            return;
        }
        boolean ready = Math.abs(mOffset) >= mTrigger;
        String text;
        float y;
        if (mOffset > 0) {
            text = mRefreshing ? "正在刷新..." : ready ? "释放立即刷新" : "下拉刷新";
            y = t.getTop() + mOffset / 2;
        } else {
            text = mLoadingMore ? "正在加载..." : ready ? "释放加载更多" : "上拉加载更多";
            y = t.getBottom() + mOffset / 2;
        }
        canvas.drawText(text, getWidth() / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
    }
}
