/*
 * Process-wide static slot for a GalleryHost, null until setLoader is called.
 */
package com.elnoren.gallery;

import gallery.GalleryHost;

public class GalleryHolder {
    public static GalleryHost loader;

    public static GalleryHost getLoader() {
        return loader;
    }

    public static void setLoader(GalleryHost loader) {
        GalleryHolder.loader = loader;
    }

}
