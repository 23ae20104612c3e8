// Stand-in for FlycoBanner (com.flyco.banner.widget.Banner.BaseIndicatorBanner): a BaseBanner whose indicator is a
// row of rounded dots in the select/unselect colours; the selected dot plays the select animation.
package com.flyco.banner.widget.Banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.banner.anim.BaseAnimator;
import com.flyco.banner.widget.Banner.base.BaseBanner;

public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends BaseBanner<E, T> {
    private int mIndicatorWidth, mIndicatorHeight, mIndicatorGap, mCornerRadius;
    private int mSelectColor, mUnselectColor;
    private Class<? extends BaseAnimator> mSelectAnimClass;
    private LinearLayout mIndicators;

    /**
     * Unset sizes, gap and colours stay 0 in this stub, so the dots have no size and no colour
     * until the setters are called. The library takes defaults from its XML attributes.
     */
    public BaseIndicatorBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public T setIndicatorWidth(float indicatorWidth) {
        mIndicatorWidth = dp2px(indicatorWidth);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setIndicatorHeight(float indicatorHeight) {
        mIndicatorHeight = dp2px(indicatorHeight);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setIndicatorGap(float indicatorGap) {
        mIndicatorGap = dp2px(indicatorGap);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setIndicatorSelectColor(int selectColor) {
        mSelectColor = selectColor;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setIndicatorUnselectColor(int unselectColor) {
        mUnselectColor = unselectColor;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setIndicatorCornerRadius(float cornerRadius) {
        mCornerRadius = dp2px(cornerRadius);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setSelectAnimClass(Class<? extends BaseAnimator> selectAnimClass) {
        mSelectAnimClass = selectAnimClass;
        return (T) this;
    }

    @Override
    public View onCreateIndicator() {
        mIndicators = new LinearLayout(getContext());
        for (int i = 0; i < mDatas.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mIndicatorWidth, mIndicatorHeight);
            lp.leftMargin = i == 0 ? 0 : mIndicatorGap;
            mIndicators.addView(new View(getContext()), lp);
        }
        return mIndicators;
    }

    @Override
    public void setCurrentIndicator(int position) {
        for (int i = 0; i < mIndicators.getChildCount(); i++) {
            View dot = mIndicators.getChildAt(i);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(mCornerRadius);
            bg.setColor(i == position ? mSelectColor : mUnselectColor);
            dot.setBackground(bg);
            dot.setScaleX(1f);
            dot.setScaleY(1f);
            if (i == position) {
                try {
                    mSelectAnimClass.newInstance().playOn(dot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
