package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.chat.util.SmileUtils;

import java.util.List;

/**
 * One page of the small emoji grid: each cell shows an emoji's image; the item is the emoji
 * (its code goes into the text). type is the panel's kind of emoji (1: the small ones).
 */
public class EmojiGridAdapter extends BaseAdapter {
    public final Context context;
    public final int type;
    public final List<SmileUtils.SmileData> smiles;

    public EmojiGridAdapter(Context context, int type, List<SmileUtils.SmileData> smiles) {
        this.context = context;
        this.type = type;
        this.smiles = smiles;
    }

    @Override
    public int getCount() {
        return smiles == null ? 0 : smiles.size();
    }

    @Override
    public SmileUtils.SmileData getItem(int position) {
        return smiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = (int) DimensionUtils.dpToPx(context, 32);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        SmileUtils.SmileData smile = getItem(position);
        imageView.setImageResource(smile.resId);
        imageView.setContentDescription(smile.code);
        return imageView;
    }
}
