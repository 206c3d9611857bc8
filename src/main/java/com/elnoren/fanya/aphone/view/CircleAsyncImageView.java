/*
 * AsyncImageView variant that loads through Universal Image Loader with rounded corners, caching
 * in memory and on disc and decoding as RGB_565. It registers itself as the loading listener, and
 * those callbacks are empty in the parent.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.elnoren.android.log.LogFacade;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class CircleAsyncImageView extends AsyncImageView {
	public CircleAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public void loadImage(String imageUrl, int defaultImg) {
        // Unlike the parent, -1 means no placeholder here. The inherited setImageUrl passes 0,
        // which this branch treats as a placeholder id.
        if (defaultImg !=-1)
            this.setImageResource(defaultImg);
        else
            this.setImageBitmap(null);

        try {
            DisplayImageOptions.Builder cfg = new DisplayImageOptions.Builder()
                    .cacheInMemory().cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565);

            if (defaultImg != -1) {
                cfg.showStubImage(defaultImg).showImageForEmptyUri(defaultImg)
                        .showImageOnFail(defaultImg);
            }
            // Corners are rounded with a 90 pixel radius.
            cfg.displayer(new RoundedBitmapDisplayer(90));
            DisplayImageOptions options = cfg.build();
            imageLoader.displayImage(imageUrl, this, options, this);

        } catch (Throwable e) {
            LogFacade.createWriter().error(null, e);
        }
    }

}
