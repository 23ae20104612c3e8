// Stand-in for FlycoBanner (com.flyco.banner.widget.Banner.base.BaseBanner): a ViewPager of the subclass's item
// views over the source list, a bottom bar holding the indicator, and a Handler that flips pages every 5 seconds.
package com.flyco.banner.widget.Banner.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {
    private static final long PERIOD = 5000;
    protected List<E> mDatas = new ArrayList<>();
    private final ViewPager mViewPager;
    private final LinearLayout mBottomBar;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mScrolling;
    private final Runnable mFlip = new Runnable() {
        @Override
        public void run() {
            if (mDatas.size() > 1) {
                // The stub wraps from the last page back to 0 with setCurrentItem, which scrolls
                // back across every page. The library, with looping on, keeps moving forward
                // through a wrapped adapter.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mDatas.size());
            }
        }
    };

    public BaseBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBottomBar = new LinearLayout(context);
        mBottomBar.setGravity(android.view.Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(mBottomBar, lp);
        // Touches do not pause or resume the timer in this stub. The library pauses auto-scroll
        // while the banner is touched.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentIndicator(position);
                schedule();
            }
        });
    }

    /** The view shown for mDatas.get(position). */
    public abstract View onCreateItemView(int position);

    /** The indicator for the current mDatas, placed in the bottom bar. */
    public abstract View onCreateIndicator();

    public abstract void setCurrentIndicator(int position);

    protected int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @SuppressWarnings("unchecked")
    public T barPadding(float left, float top, float right, float bottom) {
        mBottomBar.setPadding(dp2px(left), dp2px(top), dp2px(right), dp2px(bottom));
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setSource(List<E> list) {
        mDatas = new ArrayList<>(list);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = onCreateItemView(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mBottomBar.removeAllViews();
        mBottomBar.addView(onCreateIndicator());
        if (!mDatas.isEmpty()) {
            setCurrentIndicator(0);
        }
        return (T) this;
    }

    public void startScroll() {
        mScrolling = true;
        schedule();
    }

    private void schedule() {
        mHandler.removeCallbacks(mFlip);
        if (mScrolling && mDatas.size() > 1) {
            mHandler.postDelayed(mFlip, PERIOD);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mFlip);
    }
}
