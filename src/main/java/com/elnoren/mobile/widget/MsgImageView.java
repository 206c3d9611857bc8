/*
 * A composite view that inflates an image plus progress bar layout into itself and exposes the
 * circular image inside it. It forwards bitmap, resource and maximum size calls to that image and
 * lets callers show or hide the progress bar.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.gartetor.widget.CircleImageView;

public class MsgImageView extends RelativeLayout {

    public CircleImageView imageView;
    public ProgressBar progressBar;

    /**
     * This constructor inflates the layout; the setters below need imageView and progressBar
     * from it.
     */
    public MsgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.msg_imageview, this);
        imageView = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Delegates to the two-argument constructor so the layout is inflated.
     */
    public MsgImageView(Context context) {
        this(context, null);
    }

    /**
     * ImageView honours these limits only when adjustViewBounds is enabled on it, which depends on
     * the inflated layout.
     */
    public void setMaxSize(int maxWidth, int maxHeight) {
        imageView.setMaxWidth(maxWidth);
        imageView.setMaxHeight(maxHeight);
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE and applies it to the progress bar only,
     * leaving the image as is.
     */
    public void setProgressBarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

}
