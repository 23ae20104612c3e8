/*
 * Implements the gallery's image loader with Glide, loading each path center-cropped and resized
 * to the cell size. It keeps the application context from the last draw so clearMemoryCache can
 * empty Glide's memory cache.
 */
package utils;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.yancy.gallerypick.inter.ImageLoader;
import com.yancy.gallerypick.widget.GalleryImageView;

/**
 * Draws the gallery's image files through Glide 3, cropped to the cell size.
 */
public class GlideImageLoader implements ImageLoader {
    private transient Context context;

    @Override
    public void displayImage(Activity activity, Context context, String path, GalleryImageView galleryImageView, int width, int height) {
        this.context = context.getApplicationContext();
        Glide.with(context).load(path).centerCrop().override(width, height).into(galleryImageView);
    }

    @Override
    public void clearMemoryCache() {
        // Before any image has been drawn there is no context, so clearing is skipped.
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }
}
