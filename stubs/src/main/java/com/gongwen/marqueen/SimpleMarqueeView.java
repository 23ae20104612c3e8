// Stand-in for MarqueeView (com.gongwen.marqueen.SimpleMarqueeView): the text flavour of MarqueeView.
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleMarqueeView extends MarqueeView {

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
