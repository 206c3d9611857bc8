/* Stand-in for ImageSelector (com.yancy.imageselector, not served). Only what the code calls. */
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/** How the selector shows an image file. */
public interface ImageLoader extends Serializable {
    void displayImage(Context context, String path, ImageView imageView);
}
