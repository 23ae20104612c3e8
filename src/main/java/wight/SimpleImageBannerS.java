/*
 * Builds each banner page as a center-cropped ImageView that Glide fills from the item's
 * imgstringUrl; mDatas is the base class's item list, indexed by page position. A tap on a page
 * passes that same position to one optional listener. The listener is read at tap time, so setting
 * it after the pages are built still works.
 */
package wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.flyco.banner.widget.Banner.BaseIndicatorBanner;

/**
 * Image banner over the FlycoBanner base: each page shows BannerItem.imgstringUrl through Glide,
 * and a tap reports the page's index in the source list.
 */
public class SimpleImageBannerS extends BaseIndicatorBanner<BannerItem, SimpleImageBannerS> {
    private OnSimpleImageBannerClickListener listener;

    public interface OnSimpleImageBannerClickListener {
        void simpleImageBannerClickListener(int position);
    }

    public SimpleImageBannerS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSimpleImageBannerClickListener(OnSimpleImageBannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateItemView(final int position) {
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // position indexes mDatas directly, so the number reported on a tap is the item's index in
        // the source list.
        Glide.with(getContext()).load(mDatas.get(position).imgstringUrl).into(iv);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.simpleImageBannerClickListener(position);
                }
            }
        });
        return iv;
    }
}
