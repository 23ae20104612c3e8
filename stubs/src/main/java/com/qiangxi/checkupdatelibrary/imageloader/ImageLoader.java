// Stand-in for CheckUpdateLibrary (com.qiangxi.checkupdatelibrary.imageloader.ImageLoader): loads the update
// dialog's picture.
package com.qiangxi.checkupdatelibrary.imageloader;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);
}
