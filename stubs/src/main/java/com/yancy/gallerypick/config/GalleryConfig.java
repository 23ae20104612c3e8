// Stand-in for GalleryPick (com.yancy.gallerypick.config.GalleryConfig): the gallery settings, read through
// their Builder so that getBuilder().pathList(..) changes the preselection of a built config.
package com.yancy.gallerypick.config;

import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.inter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GalleryConfig {
    private final Builder builder;

    private GalleryConfig(Builder builder) {
        this.builder = builder;
    }

    public Builder getBuilder() {
        return builder;
    }

    public static class Builder {
        ImageLoader imageLoader;
        IHandlerCallBack iHandlerCallBack;
        final List<String> pathList = new ArrayList<>();
        int maxSize;

        public Builder imageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder iHandlerCallBack(IHandlerCallBack iHandlerCallBack) {
            this.iHandlerCallBack = iHandlerCallBack;
            return this;
        }

        /** Accepted for the caller; this stand-in hands back paths, not content URIs. */
        public Builder provider(String provider) {
            return this;
        }

        /** Keeps a copy of the already chosen paths. */
        public Builder pathList(List<String> pathList) {
            this.pathList.clear();
            this.pathList.addAll(pathList);
            return this;
        }

        /** The app always picks several; maxSize caps them. */
        public Builder multiSelect(boolean multiSelect, int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        /** Accepted for the caller; this stand-in offers no cropping. */
        public Builder crop(boolean isCrop, float aspectRatioX, float aspectRatioY, int maxWidth, int maxHeight) {
            return this;
        }

        /** Accepted for the caller; this stand-in offers no camera tile. */
        public Builder isShowCamera(boolean isShowCamera) {
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}
