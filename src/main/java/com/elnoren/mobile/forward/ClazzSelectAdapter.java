/*
 * Shows Clazz items as list rows with an avatar, a name, optional teacher text and a checkbox the
 * user can tick. getView inflates a row or reuses one, caching its views in a ViewHolder kept as
 * the row's tag, and bindHolder fills those views. The adapter keeps no checked state of its own:
 * it reads each row's state from an OnClazzCheckListener and reports every toggle back to it, so
 * setListener must be called before any row is bound.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import app.util4.ImageUrlUtils;

import java.util.List;

public class ClazzSelectAdapter extends BaseAdapter {
    /**
     * Stored as passed in, not copied, so later changes to the list reach the rows only after
     * notifyDataSetChanged.
     */
    public List<Clazz> clazzList;
    public LayoutInflater inflater;
    public OnClazzCheckListener listener;
    public Context context;

    public ClazzSelectAdapter(Context context, List<Clazz> clazzList) {
        this.clazzList = clazzList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Owns the selection state: the adapter asks it for each row's checked state while binding,
     * and tells it about every user toggle.
     */
    public interface OnClazzCheckListener {
        boolean isClazzChecked(Clazz clazz);

        void onClazzChecked(boolean checked, Clazz clazz);
    }

    /**
     * Uses the given drawable resource when the URL is empty; otherwise the URL goes through
     * ImageUrlUtils.squareUrl with 120 before loading, with the drawable as the fallback.
     */
    public final void loadAvatar(GroupAvatar gaIcon, String iconUrl, int defaultRes) {
        gaIcon.setVisibility(View.VISIBLE);
        gaIcon.setShape(1);
        if (StringUtils3.isEmpty(iconUrl)) {
            gaIcon.setImageResource(defaultRes);
        } else {
            gaIcon.setImageUrl(ImageUrlUtils.squareUrl(iconUrl, 120), defaultRes);
        }
        gaIcon.setShape(1);
    }

    public static class ViewHolder {
        public CheckBox checkBox;
        public GroupAvatar avatarView;
        public TextView titleView;
        public TextView contentView;
    }

    public final void bindHolder(ViewHolder holder, final Clazz clazz) {
        // Detach the old listener first, because on a recycled row the setChecked call below would
        // otherwise fire the previous row's listener and report a change for the wrong Clazz.
        holder.checkBox.setOnCheckedChangeListener(null);
        // clazz.course must be non-null, since both the image URL and the teacher text are read
        // from it.
        loadAvatar(holder.avatarView, clazz.course.imageurl, R.drawable.ic_elnoren_default);
        String title = clazz.name;
        holder.titleView.setText(title);
        holder.titleView.setVisibility(View.VISIBLE);

        String content = clazz.course.teacherfactor;
        // The content view is hidden when the clazz has blank content, so a recycled row does not
        // keep the previous text.
        if (!StringUtils3.isBlank(content)) {
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setVisibility(View.GONE);
        }

        holder.checkBox.setVisibility(View.VISIBLE);
        // The listener must already be set; bindHolder dereferences it for every row.
        boolean isChecked = listener.isClazzChecked(clazz);
        holder.checkBox.setChecked(isChecked);
        holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onClazzChecked(isChecked, clazz);
            }
        });
    }

    public void setListener(OnClazzCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return clazzList.size();
    }

    @Override
    public Object getItem(int position) {
        return clazzList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not stay with a Clazz when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its
        // looked-up views are stored in the tag; recycled rows then skip the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(com.elnoren.mobile.R.layout.item_forward_clazz, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(com.elnoren.mobile.R.id.cb_selector);
            holder.avatarView = (GroupAvatar) convertView.findViewById(com.elnoren.mobile.R.id.ga_icon);
            holder.titleView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_title);
            holder.contentView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Clazz clazz = (Clazz) getItem(position);

        bindHolder(holder, clazz);
        return convertView;
    }
}
