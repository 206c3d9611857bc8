/*
 * Supplies the cells of the 16-key calculator pad to a grid, using the parallel KEY_LABELS and
 * KEY_CODES arrays in Calculator. getView binds a recycled or newly inflated cell through a
 * ViewHolder and shows text, the delete icon or an image icon depending on the label. The last
 * cell is drawn as an equals image or a confirm key depending on equalMode. setEqualMode redraws
 * the grid through notifyDataSetChanged.
 */
package com.elnoren.lib_calculator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class KeyboardAdapter extends BaseAdapter {

    public Context context;

    private static class ViewHolder {
        private TextView keyText;
        private ImageView delIcon;
        private ImageView imageIcon;
        private Drawable defaultBackground;
        private ColorStateList defaultTextColor;
    }

    public KeyboardAdapter(Context context) {
        this.context = context;

    }

    /**
     * Change it through setEqualMode; assigning the field directly leaves visible cells stale
     * until the next redraw.
     */
    public boolean equalMode;//是否是=号键盘

    public void setEqualMode(boolean equalMode) {
        this.equalMode = equalMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Calculator.KEY_LABELS.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed key code for the cell; positions line up with KEY_LABELS.
        return Calculator.KEY_CODES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder holder;
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.lib_cal_view_keyboard_grid, null);
            holder.keyText = rowView.findViewById(R.id.keyTv);
            holder.delIcon = rowView.findViewById(R.id.delIv);
            holder.imageIcon = rowView.findViewById(R.id.imageIv);
            // The inflated background and text colour are saved per holder so every bind can
            // restore them before any confirm styling is applied.
            holder.defaultBackground = holder.keyText.getBackground();
            holder.defaultTextColor = holder.keyText.getTextColors();
            rowView.setTag(holder);
        } else {
            holder = (KeyboardAdapter.ViewHolder) rowView.getTag();
        }
        // All three views are hidden first so a recycled cell shows nothing from the key it held
        // before; each branch below then turns on exactly one of them.
        holder.delIcon.setVisibility(View.GONE);
        holder.imageIcon.setVisibility(View.GONE);
        holder.keyText.setVisibility(View.GONE);
        holder.keyText.setBackground(holder.defaultBackground);
        holder.keyText.setTextColor(holder.defaultTextColor);

        // Last position is the confirm slot; in equal mode the text "=" is set but stays hidden
        // behind the visible image.
        if (position == Calculator.KEY_LABELS.length - 1) {
            holder.delIcon.setVisibility(View.GONE);
            if (equalMode) {
                holder.imageIcon.setVisibility(View.VISIBLE);
                holder.keyText.setVisibility(View.GONE);
                holder.imageIcon.setImageResource(R.drawable.lib_cal_key_equal);
                holder.keyText.setText(Calculator.EQUALS_SIGN);
            } else {
                holder.keyText.setVisibility(View.VISIBLE);
                holder.imageIcon.setVisibility(View.GONE);
                holder.keyText.setText("确定");
                // The confirm background and text colour are reset to the inflated defaults above,
                // so a recycled view does not keep them.
                holder.keyText.setBackground(context.getResources().getDrawable(R.drawable.lib_cal_sure_background));
                holder.keyText.setTextColor(context.getResources().getColor(R.color.lib_cal_white));
            }
        } else if (Calculator.KEY_LABELS[position].equalsIgnoreCase("del")) {
            holder.delIcon.setVisibility(View.VISIBLE);
            holder.imageIcon.setVisibility(View.GONE);
            holder.keyText.setVisibility(View.GONE);
        } else if (Calculator.KEY_LABELS[position].equalsIgnoreCase(".")) {
            holder.delIcon.setVisibility(View.GONE);
            holder.imageIcon.setVisibility(View.VISIBLE);
            holder.imageIcon.setImageResource(R.drawable.lib_cal_circle_icon);
            holder.keyText.setVisibility(View.GONE);
        } else if (Calculator.KEY_LABELS[position].equalsIgnoreCase("+")) {
            holder.delIcon.setVisibility(View.GONE);
            holder.imageIcon.setVisibility(View.VISIBLE);
            holder.imageIcon.setImageResource(R.drawable.lib_cal_add_icon);
            holder.keyText.setVisibility(View.GONE);
        } else if (Calculator.KEY_LABELS[position].equalsIgnoreCase("-")) {
            holder.delIcon.setVisibility(View.GONE);
            holder.imageIcon.setVisibility(View.VISIBLE);
            holder.imageIcon.setImageResource(R.drawable.lib_cal_sub_icon);
            holder.keyText.setVisibility(View.GONE);
        } else {
            holder.delIcon.setVisibility(View.GONE);
            holder.imageIcon.setVisibility(View.GONE);
            holder.keyText.setVisibility(View.VISIBLE);
            holder.keyText.setText(Calculator.KEY_LABELS[position]);
        }
        return rowView;
    }
}
