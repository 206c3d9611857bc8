/*
 * Caches a row's inflated view and its looked-up children, so recycled rows skip inflation and
 * repeated findViewById calls. get reuses the holder stored in a recycled view's tag and only
 * updates its position; otherwise a new holder inflates the layout. The setters return this so a
 * bindItem can chain them.
 */
package com.torsavel.mobile.ui.adapter.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.intelligentclassroomfeitu.feituutils.ImageLoader;

/** One row of a BaseListAdapter: its view (kept as the view's tag for reuse), the row's position and its child views by id. */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private int position;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        // attachToRoot is false because the ListView adds the row itself, while parent still
        // supplies the layout params for the root.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A recycled view whose tag is something else is not reused, and a new row is inflated
        // instead.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        // A miss caches whatever findViewById returns. A null result, such as an id not in the
        // layout, is looked up again on the next call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // This is an unchecked cast, so the caller's expected type must match the real view. A
        // mismatch fails where the result is assigned.
        return (V) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /** Shows the picture file at path (loaded off the main thread). */
    public ViewHolder setImagePath(int viewId, String path) {
        ImageView view = getView(viewId);
        // A null or empty path makes no load call and leaves the view's current image in place.
        if (!TextUtils.isEmpty(path)) {
            ImageLoader.getInstance().displayImage(path, view);
        }
        return this;
    }
}
