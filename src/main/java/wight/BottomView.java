/*
 * Draws a bottom bar with a scan image in the middle and four tab images in the quadrants to its
 * left and right, and turns touches into callbacks. onSizeChanged derives the margins from the
 * height; onDraw uses them to build the scan rectangle and the four tab rectangles, and
 * onTouchEvent hit-tests against the rectangles from the last draw. Four boolean flags record the
 * selected tab, and each flag picks between two drawables per tab. setseleter changes the flags
 * and requests a redraw, and a touch on an unselected tab goes through it before the listener is
 * told.
 */
package wight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import comcom.traffic.R;

public class BottomView extends View {


    private Rect rect;
    private Bitmap bitmap;
    /**
     * Holds 20 until the first onSizeChanged replaces it with a value derived from the height.
     */
    private float margin = 20.0F;
    /**
     * Horizontal gap on each side of the centre line that the tab rectangles leave free around the
     * scan image.
     */
    private float margin2;

    public BottomView(Context context) {
        this(context, null);
    }

    public BottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default scan image; setscanbit can replace it later.
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.scan);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For a height of 140 this gives a margin of 5, so the scan image spans y 5 to 135.
        margin = (float) getHeight() / 28;
        // For that margin of 5 this gives 24, so the left tabs end at x 540 - 24 = 516 and the
        // right tabs start at x 564 on a 1080-wide view.
        margin2 = margin * 4.8f;
    }

    public float getmargin() {
        return margin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // sideRatio times the width equals height minus twice the margin, so the scan image is a
        // square of that side, centred horizontally. For a 1080x140 view it spans x 475 to 605 and
        // y 5 to 135.
        float sideRatio = (getHeight() - margin * 2) / getWidth();


        rect = new Rect((int) (getWidth() / 2 - getWidth() * sideRatio / 2), (int) margin,
                (int) (getWidth() / 2 + getWidth() * sideRatio / 2), (int) (getHeight() - margin));


        // The whole source bitmap is scaled into the square, whatever its own proportions.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, null);

        //home
        Bitmap tab_home;
        // Each draw decodes the tab image again from resources; the flag picks the variant ending
        // in _l when set.
        if (!homeb) {
            tab_home = BitmapFactory.decodeResource(getResources(), R.drawable.home);
        } else {
            tab_home = BitmapFactory.decodeResource(getResources(), R.drawable.home_l);
        }
        // Top-left quadrant up to the gap: x 0 to 516 and y 0 to 70 for a 1080x140 view.
        homerect = new Rect(0, 0, (int) (getWidth() / 2 - margin2), getHeight() / 2);
        canvas.drawBitmap(tab_home, new Rect(0, 0, tab_home.getWidth(), tab_home.getHeight()), homerect, null);

        Bitmap tab_yuan;
        if (!yuanb) {
            tab_yuan = BitmapFactory.decodeResource(getResources(), R.drawable.yuan);
        } else {
            tab_yuan = BitmapFactory.decodeResource(getResources(), R.drawable.yuan_l);
        }

        //yuan
        yuanrect = new Rect(0, getHeight() / 2, (int) (getWidth() / 2 - margin2), getHeight());
        canvas.drawBitmap(tab_yuan, new Rect(0, 0, tab_yuan.getWidth(), tab_yuan.getHeight()), yuanrect, null);

        //quan
        Bitmap tab_quan;
        if (!quanb) {
            tab_quan = BitmapFactory.decodeResource(getResources(), R.drawable.quan);
        } else {
            tab_quan = BitmapFactory.decodeResource(getResources(), R.drawable.quan_l);
        }
        // Top-right quadrant from the gap to the right edge: x 564 to 1080 and y 0 to 70 for a
        // 1080x140 view.
        quanrect = new Rect((int) (getWidth() / 2 + margin2), 0, getWidth(), getHeight() / 2);
        canvas.drawBitmap(tab_quan, new Rect(0, 0, tab_quan.getWidth(), tab_quan.getHeight()), quanrect, null);

        //me
        Bitmap tab_me;
        if (!meb) {
            tab_me = BitmapFactory.decodeResource(getResources(), R.drawable.me);
        } else {
            tab_me = BitmapFactory.decodeResource(getResources(), R.drawable.me_l);
        }

        merect = new Rect((int) (getWidth() / 2 + margin2), getHeight() / 2, getWidth(), getHeight());
        canvas.drawBitmap(tab_me, new Rect(0, 0, tab_me.getWidth(), tab_me.getHeight()), merect, null);
    }

    /**
     * postInvalidate queues the redraw, so this can be called from a thread other than the UI
     * thread.
     */
    public void setscanbit(Bitmap b) {
        this.bitmap = b;
        postInvalidate();
    }

    /**
     * Home starts selected; after setseleter(1 to 4) exactly one flag is true.
     */
    private boolean yuanb, homeb = true, quanb, meb;
    private Rect homerect;
    private Rect yuanrect;
    private Rect quanrect;
    private Rect merect;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();
                float downY = event.getY();
                // All five rectangles come from the last onDraw, so hit testing depends on the
                // view having been drawn at least once.
                boolean scan = rect.contains((int) downX, (int) downY);
                Log.e("TAG", "onTouchEvent: " + scan);

                boolean home = homerect.contains((int) downX, (int) downY);
                boolean yuan = yuanrect.contains((int) downX, (int) downY);
                boolean quan = quanrect.contains((int) downX, (int) downY);
                boolean me = merect.contains((int) downX, (int) downY);

                // The scan square can overlap the tab rectangles: at x 500 and y 30 on a 1080x140
                // view, both the scan square and home contain the point, and checking scan first
                // makes the scan callback win.
                if (scan) {
                    if (bottomDownListener != null) {
                        bottomDownListener.ScanClicklistener();
                    }
                } else {
                    // A tap on the tab that is already selected is ignored. The listener gets a
                    // zero-based index, one less than the setseleter code.
                    if (home && !homeb) {
                        Log.e("TAG", "onTouchEvent: 1");
                        setseleter(1);
                        if (bottomDownListener != null) {
                            bottomDownListener.itempostion(0);
                        }
                    }
                    if (yuan && !yuanb) {
                        Log.e("TAG", "onTouchEvent: 2");
                        setseleter(2);
                        if (bottomDownListener != null) {
                            bottomDownListener.itempostion(1);
                        }
                    }
                    if (quan && !quanb) {
                        Log.e("TAG", "onTouchEvent: 3");
                        setseleter(3);
                        if (bottomDownListener != null) {
                            bottomDownListener.itempostion(2);
                        }
                    }
                    if (me && !meb) {
                        Log.e("TAG", "onTouchEvent: 4");
                        setseleter(4);
                        if (bottomDownListener != null) {
                            bottomDownListener.itempostion(3);
                        }
                    }
                }
                // Returning true on DOWN claims the gesture, so this view keeps getting the later
                // events of the touch.
                return true;
            case MotionEvent.ACTION_UP:
                return false;
        }
        // Events other than DOWN and UP go to the default View handling.
        return super.onTouchEvent(event);
    }

    /**
     * Codes 1 to 4 select home, yuan, quan and me; any other code leaves the flags as they are but
     * still triggers a redraw.
     */
    public void setseleter(int i) {
        switch (i) {
            case 1:
                homeb = true;
                yuanb = false;
                quanb = false;
                meb = false;
                break;
            case 2:
                yuanb = true;
                homeb = false;
                quanb = false;
                meb = false;
                break;
            case 3:
                quanb = true;
                yuanb = false;
                homeb = false;
                meb = false;
                break;
            case 4:
                meb = true;
                yuanb = false;
                quanb = false;
                homeb = false;
                break;
        }
        postInvalidate();
    }

    private BottomDownListener bottomDownListener;

    public void setBottomDownListener(BottomDownListener bottomDownListener) {
        this.bottomDownListener = bottomDownListener;
    }

    /**
     * ScanClicklistener fires when the scan square is touched; itempostion gets 0 to 3 for a newly
     * selected tab.
     */
    public interface BottomDownListener {
        void ScanClicklistener();

        void itempostion(int i);
    }
}
