/*
 * A RecyclerView view holder that looks up each child view by id once, caches it in a SparseArray,
 * and offers setters that each return the holder so calls can be chained. Every setter goes
 * through requireView, which fills the cache on first use. The context kept from construction
 * resolves colour resources. Instances come from the constructor, from of, or from inflate2, which
 * inflates a layout against a parent without attaching it.
 */
package com.elnoren.mobile.note.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Cache of child views keyed by view id, filled lazily by requireView.
     */
    public SparseArray<View> views;
    public Context context;
    public View rootView;

    public RecycleViewHolder(Context context, View itemView)
    {
        super(itemView);
        this.context = context;
        rootView = itemView;
        views = new SparseArray<>();
    }

    public static RecycleViewHolder of(Context context, View itemView)
    {
        return new RecycleViewHolder(context, itemView);
    }

    public static RecycleViewHolder inflate2(Context context, ViewGroup parent, int resId)
    {
        // attachToRoot false lets the parent supply layout params while leaving attachment to the
        // RecyclerView, which rejects item views that already have a parent.
        View itemView = LayoutInflater.from(context).inflate(resId, parent, false);
        return new RecycleViewHolder(context, itemView);
    }

    public RecycleViewHolder setProgressAndMax(int viewId, int progress, int max)
    {
        // Max is set before progress because ProgressBar clamps progress to the current max: with
        // an old max of 100 and a new max of 200, progress 150 would otherwise become 100.
        ProgressBar progressBar = this.requireView(viewId);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        return this;
    }

    public RecycleViewHolder setRating2(int viewId, float rating)
    {
        RatingBar ratingBar = this.requireView(viewId);
        ratingBar.setRating(rating);
        return this;
    }

    public RecycleViewHolder setRatingAndMax(int viewId, float rating, int max)
    {
        // Max is set first for the same reason, so the new rating is not limited by the old
        // maximum.
        RatingBar ratingBar = this.requireView(viewId);
        ratingBar.setMax(max);
        ratingBar.setRating(rating);
        return this;
    }

    public RecycleViewHolder setKeyedTag(int viewId, int key, Object tag)
    {
        // Android requires key to be an application resource id; any other key throws
        // IllegalArgumentException.
        View view = this.requireView(viewId);
        view.setTag(key, tag);
        return this;
    }

    public RecycleViewHolder setViewTag(int viewId, Object tag)
    {
        View view = this.requireView(viewId);
        view.setTag(tag);
        return this;
    }

    public RecycleViewHolder setText3(int viewId, String text)
    {
        TextView textView = (TextView) this.requireView(viewId);
        textView.setText(text);
        return this;
    }

    public RecycleViewHolder setTextColor2(int viewId, int textColor)
    {
        TextView textView = (TextView) this.requireView(viewId);
        textView.setTextColor(textColor);
        return this;
    }

    public RecycleViewHolder setTextColorRes(int viewId, int textColorResId)
    {
        TextView textView = (TextView) this.requireView(viewId);
        // The colour resource is resolved through the context given at construction.
        textView.setTextColor(context.getResources().getColor(textColorResId));
        return this;
    }

    public RecycleViewHolder setTypefaceOf(Typeface typeface, int... ids)
    {
        for (int viewId : ids)
        {
            TextView textView = (TextView) this.requireView(viewId);
            textView.setTypeface(typeface);
            // The subpixel flag is ORed in, so existing paint flags such as underline are kept.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    public RecycleViewHolder setVisible(int viewId, boolean visible)
    {
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        requireView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public View getRootView()
    {
        return rootView;
    }

    /**
     * The first call for an id runs findViewById and caches the result. A missing id caches null,
     * so each later call searches again and the setters then throw NullPointerException. The
     * unchecked cast means a wrong target type fails with ClassCastException at the caller's
     * assignment.
     */
    public <T extends View> T requireView(int viewId)
    {
        View view = views.get(viewId);
        if (view == null)
        {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public RecycleViewHolder addLinks(int viewId)
    {
        TextView textView = (TextView) this.requireView(viewId);
        // Linkify.ALL turns web, email, phone and map-address matches into links.
        Linkify.addLinks(textView, Linkify.ALL);
        return this;
    }

    @SuppressLint("NewApi")
    public RecycleViewHolder setAlpha2(int viewId, float value)
    {
        this.requireView(viewId).setAlpha(value);
        return this;
    }

    public RecycleViewHolder setBackgroundColor2(int viewId, int backgroundColor)
    {
        this.requireView(viewId).setBackgroundColor(backgroundColor);
        return this;
    }

    public RecycleViewHolder setBackgroundRes(int viewId, int backgroundRes)
    {
        this.requireView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public RecycleViewHolder setChecked2(int viewId, boolean value)
    {
        // The view must implement Checkable, or the cast throws ClassCastException.
        Checkable view = (Checkable) this.requireView(viewId);
        view.setChecked(value);
        return this;
    }

    public RecycleViewHolder setImageBitmap2(int viewId, Bitmap bitmap)
    {
        ImageView imageView = this.requireView(viewId);
        imageView.setImageBitmap(bitmap);
        return this;
    }

    public RecycleViewHolder setImageDrawable2(int viewId, Drawable drawable)
    {
        ImageView imageView = this.requireView(viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }

    public RecycleViewHolder setImageResource2(int viewId, int imageResId)
    {
        ImageView imageView = this.requireView(viewId);
        imageView.setImageResource(imageResId);
        return this;
    }

    public RecycleViewHolder setProgressMax(int viewId, int max)
    {
        ProgressBar progressBar = this.requireView(viewId);
        progressBar.setMax(max);
        return this;
    }

    public RecycleViewHolder setOnClick(int viewId, View.OnClickListener listener)
    {
        this.requireView(viewId).setOnClickListener(listener);
        return this;
    }

    public RecycleViewHolder setOnLongClick(int viewId, View.OnLongClickListener listener)
    {
        this.requireView(viewId).setOnLongClickListener(listener);
        return this;
    }

    public RecycleViewHolder setOnTouch(int viewId, View.OnTouchListener listener)
    {
        this.requireView(viewId).setOnTouchListener(listener);
        return this;
    }

    public RecycleViewHolder setProgress2(int viewId, int progress)
    {
        ProgressBar progressBar = this.requireView(viewId);
        progressBar.setProgress(progress);
        return this;
    }
}
