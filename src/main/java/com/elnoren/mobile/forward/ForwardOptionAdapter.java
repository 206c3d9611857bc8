/*
 * Shows the forward options as rows of icon and label, greying out the ones that are not
 * available. One availability flag drives three things: isEnabled, which keeps the ListView from
 * delivering clicks for that row; the label colour; and whether the normal or the disabled icon
 * name is resolved into a drawable.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

public class ForwardOptionAdapter extends ArrayAdapter<ForwardOption> {
    public Context context;
    public List<ForwardOption> options;
    public LayoutInflater inflater;

    public ForwardOptionAdapter(Context context, List<ForwardOption> options) {
        super(context, R.layout.forward_list_item, options);

        this.context = context;
        this.options = options;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Looks up a drawable by name in the app's own package; Resources.getIdentifier returns 0 when
     * no drawable of that name exists.
     */
    public static final int getIconResId(Context context, String iconName) {
        return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ForwardOptionViewHolder holder = null;
        ForwardOption option = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.forward_list_item, null);
            holder = new ForwardOptionViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
            holder.label = (TextView) convertView.findViewById(R.id.tvLabel);
            holder.icon = (ImageView) convertView.findViewById(R.id.btnIcon);
            holder.rightButton = (TextView) convertView.findViewById(R.id.btnRight);

            convertView.setTag(holder);
        } else {
            holder = (ForwardOptionViewHolder) convertView.getTag();
        }

        // 恢复为初始状态
        holder.rightButton.setVisibility(View.GONE);
        // 设置操作项标签
        holder.label.setText(option.getOption());
        // Both branches set a colour on every bind, so a recycled row never keeps the colour of
        // the option it showed before.
        if(isEnabled(position)){
            holder.label.setTextColor(Color.parseColor("#333333"));
        }else{
            holder.label.setTextColor(Color.parseColor("#999999"));
        }

        // Icons are stored as drawable names, not ids, and resolved on each bind.
        if (option.isAvailable()) {
            int icon = getIconResId(context, option.getIcon());
            holder.icon.setImageResource(icon);
        } else {
            int icon = getIconResId(context, option.getDisabledIcon());
            holder.icon.setImageResource(icon);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return options.get(position).isAvailable();
    }

    public class ForwardOptionViewHolder {
        public RelativeLayout container;
        public ImageView icon;
        public TextView label;
        public TextView rightButton;
    }

}
