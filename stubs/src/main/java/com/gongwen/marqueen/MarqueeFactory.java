// Stand-in for MarqueeView (com.gongwen.marqueen.MarqueeFactory): turns each data item into one marquee item view.
package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class MarqueeFactory<T extends View, E> {
    final List<T> mViews = new ArrayList<>();
    MarqueeView mMarqueeView;

    /**
     * The context is dropped here. The library keeps it in a field that subclasses can use.
     */
    public MarqueeFactory(Context mContext) {
    }

    public abstract T generateMarqueeItemView(E data);

    public void setData(List<E> datas) {
        mViews.clear();
        for (E data : datas) {
            mViews.add(generateMarqueeItemView(data));
        }
        if (mMarqueeView != null) {
            mMarqueeView.setMarqueeFactory(this);
        }
    }
}
