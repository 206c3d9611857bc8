/*
 * Lists resource-sending options, each row an icon and a label. The option strings serve both as
 * labels and as keys into the options map, whose values are drawable resource ids. getView reuses
 * rows through ResourceOptionViewHolder and binds each through bindOption.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.mobile.R;

import java.util.List;
import java.util.Map;

/**
 * 发送资源选项的 适配器
 */
public class ResourceOptionAdapter extends ArrayAdapter<String> {

    public LayoutInflater inflater;
    public List<String> optionKeys;
    public Map<String, Integer> options;

    public ResourceOptionAdapter(Context context, List<String> optionKeys, Map<String, Integer> options) {
        super(context, R.layout.item_resource_selector_option, optionKeys);
        this.optionKeys = optionKeys;
        this.options = options;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Every label must have an entry in the map: a missing key yields null, and unboxing it for
     * setImageResource throws a NullPointerException.
     */
    public final void bindOption(ResourceOptionViewHolder holder, String optionValue) {
        holder.icon.setImageResource(options.get(optionValue));
        holder.label.setText(optionValue);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResourceOptionViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_resource_selector_option, null);
            holder = new ResourceOptionViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.label = (TextView) convertView.findViewById(R.id.tv_option);

            convertView.setTag(holder);
        } else {
            holder = (ResourceOptionViewHolder) convertView.getTag();
        }

        // getItem reads from the list passed to the superclass, which is the same optionKeys list.
        String opt = getItem(position);

        bindOption(holder, opt);

        return convertView;
    }

    public static class ResourceOptionViewHolder {
        public ImageView icon;
        public TextView label;
    }

}
