/*
 * ImageView that loads its picture from a URL and can size itself to a fixed width-to-height ratio
 * set in layout XML. The constructor parses the optional width_height_ratio and ratio_reference
 * attributes. onMeasure then uses them to derive one side from the other. loadImage shows the
 * placeholder or clears the view, then passes the URL and placeholder to ImageLoader2.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.android.log.LogFacade;
import com.gartetor.util.ImageLoader2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AsyncImageView extends ImageView implements ImageLoadingListener {
    public ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Width divided by height. 0 means no fixed ratio, and onMeasure keeps the measured size.
     */
    public float ratio = 0;
    
    /**
     * 0 derives height from width and 1 derives width from height. It is read only when ratio is
     * non-zero.
     */
    public int ratioReference = 0;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both attributes are read with a null namespace, so the layout must write them without a
        // prefix.
        String strRatio = attrs.getAttributeValue(null, "width_height_ratio");
        if (strRatio != null) {
            try {
                ratio = Float.parseFloat(strRatio);
            } catch (NumberFormatException e) {
                // An unparsable ratio falls back to 0, which turns ratio sizing off instead of
                // failing inflation.
                ratio = 0;
                LogFacade.createWriter().error("width_height_ratio must be float:", e);
            }
        }
        
        if(ratio != 0){
            String cmd = attrs.getAttributeValue(null, "ratio_reference");
            if("width".equalsIgnoreCase(cmd)){
                ratioReference = 0;
            }else if("height".equalsIgnoreCase(cmd)){
                ratioReference = 1;
            }else{
                // A missing or unknown ratio_reference falls back to width and is logged.
                ratioReference = 0;
                LogFacade.createWriter().warn("ratio_reference must be width or heigth:ratio_reference=\"" + cmd + "\"");
            }
        }
        
    }

    /**
     * Loads imageUrl into this view
     *
     * @param imageUrl
     * @param defaultImg
     */
    public void loadImage(String imageUrl, int defaultImg) {
        // A defaultImg of 0 means no placeholder, so the previous bitmap is cleared while the new
        // one loads.
        if (defaultImg != 0) {
            this.setImageResource(defaultImg);
        } else {
            this.setImageBitmap(null);
        }
        try {
            DisplayImageOptions.Builder cfg = new DisplayImageOptions.Builder()
                    .cacheInMemory().cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565);

            if (defaultImg != 0) {
                cfg.showStubImage(defaultImg).showImageForEmptyUri(defaultImg)
                        .showImageOnFail(defaultImg);
            }
            cfg.build();

            ImageLoader2.loadImage(getContext(),imageUrl,this,defaultImg);

        } catch (Throwable e) {
            // Any Throwable is only logged, so a load failure never propagates to the caller.
            LogFacade.createWriter().error(null, e);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize with -1 returns the spec size for AT_MOST and EXACTLY, and -1 for
        // UNSPECIFIED, which the positive checks below skip.
        int width = ImageView.getDefaultSize(-1, widthMeasureSpec);
        int height = ImageView.getDefaultSize(-1, heightMeasureSpec);
        
       if(ratio != 0){
           int paddingLeft = getPaddingLeft();
           int paddingRight = getPaddingRight();
           int paddingTop = getPaddingTop();
           int paddingBottom = getPaddingBottom();
           // The ratio applies to the area inside the padding. With width 220, side padding 10
           // each, no vertical padding and ratio 2, height is (220-20)/2 = 100. If the reference
           // is width but width is not positive, the height branch runs instead.
           if(ratioReference == 0 && width > 0){
               height = (int)((width - paddingLeft - paddingRight)/ratio) + paddingTop + paddingBottom;
           }else if(height > 0){
               width = (int)((height - paddingTop - paddingBottom) * ratio) + paddingLeft + paddingRight;
           }
       }
        
        this.setMeasuredDimension(width, height);
    }
    
    /**
     * Loads imageUrl into this view
     * @param imageUrl
     */
    public void setImageUrl(String imageUrl) {
        loadImage(imageUrl, 0);
    }
}
