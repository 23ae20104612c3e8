/*
 * A GridView that is measured with an effectively unbounded AT_MOST height, so it takes the height
 * of all its rows.
 */
package wight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class EleGridView extends GridView {
    public EleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EleGridView(Context context) {
        super(context);
    }

    public EleGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs keep their mode in the top two bits, so the size must fit in the remaining
        // 30; MAX_VALUE >> 2 is within that limit.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Adding 50 raises only the size part by 50; the AT_MOST mode bits stay unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec + 50);
    }
}
