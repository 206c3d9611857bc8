package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ExpressionInfo;

import java.util.List;

/**
 * One page of the expression panel's grid: a cell per expression showing its picture. imageType 1
 * shows the still item picture (itemResId), any other value the full picture (resId).
 */
public class CataAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int imageType;
    private final List<ExpressionInfo> expressions;

    public CataAdapter(Context context, int imageType, List<ExpressionInfo> expressions) {
        this.inflater = LayoutInflater.from(context);
        this.imageType = imageType;
        this.expressions = expressions;
    }

    @Override
    public int getCount() {
        return expressions == null ? 0 : expressions.size();
    }

    @Override
    public ExpressionInfo getItem(int position) {
        return expressions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_elnoren_big_emoji, parent, false);
        }
        ExpressionInfo info = getItem(position);
        ImageView imageView = convertView.findViewById(R.id.iv_expression);
        imageView.setImageResource(imageType == 1 ? info.getItemResId() : info.getResId());
        imageView.setContentDescription(info.getDescription());
        return convertView;
    }
}
