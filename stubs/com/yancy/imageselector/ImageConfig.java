/* Stand-in for ImageSelector (com.yancy.imageselector, not served). Only what the code calls. */
package com.yancy.imageselector;

import android.content.Context;

import java.io.Serializable;

/** What the selector may pick (one image or up to a number) and how it looks. */
public class ImageConfig implements Serializable {
    /** Not carried in the intent: a caller's loader may hold its activity, which can not be serialized. */
    public final transient ImageLoader loader;
    public final boolean mutiSelect;
    public final int maxSize;
    public final int steepToolBarColor;
    public final int titleBgColor;
    public final int titleSubmitTextColor;
    public final int titleTextColor;

    private ImageConfig(Builder b) {
        loader = b.loader;
        mutiSelect = b.mutiSelect;
        maxSize = b.maxSize;
        steepToolBarColor = b.steepToolBarColor;
        titleBgColor = b.titleBgColor;
        titleSubmitTextColor = b.titleSubmitTextColor;
        titleTextColor = b.titleTextColor;
    }

    public static class Builder {
        private final ImageLoader loader;
        private boolean mutiSelect;
        private int maxSize = 9;
        private int steepToolBarColor;
        private int titleBgColor;
        private int titleSubmitTextColor;
        private int titleTextColor;

        public Builder(ImageLoader loader) {
            this.loader = loader;
        }

        public Builder steepToolBarColor(int color) {
            steepToolBarColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            titleSubmitTextColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            titleTextColor = color;
            return this;
        }

        public Builder mutiSelect() {
            mutiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int max) {
            maxSize = max;
            return this;
        }

        public ImageConfig build(Context context) {
            return new ImageConfig(this);
        }
    }
}
