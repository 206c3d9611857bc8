/*
 * A RecyclerView adapter that shows a list of AuthoritySetting switches, each with a title and a
 * switch. When a setting is open and has sub-settings, its row also holds a nested list of those
 * sub-settings. Flipping any editable switch, at either level, only reports the new state and the
 * setting to the single OptionListener, and the adapter never changes the setting or the list
 * itself. Dividers around each row are chosen by comparing its groupid with the rows before and
 * after it. The settings list is held by reference, so getItemCount and binding always read its
 * current contents.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.AuthoritySetting;
import com.kyleduo.switchbutton.SwitchButton;

import app.util4.CommonUtils2;

import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<AuthoritySetting> settings;
    /**
     * May be null, in which case switch changes are ignored. It is read when a switch flips, not
     * when a row is bound, so setting it later still reaches rows that are already on screen.
     */
    public OptionListener optionListener;

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public interface OptionListener {
        void onOptionChanged(boolean isOpen, AuthoritySetting setting);
    }

    public SettingAdapter(Context context, List<AuthoritySetting> settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SettingViewHolder) {
            // Position indexes settings directly, so the list must not change without the adapter
            // being notified.
            bindSetting((SettingViewHolder) holder, settings.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.authority_setting_item, parent, false);
        return new SettingViewHolder(view);
    }

    /**
     * Called for every bind, including recycled holders. The old listener is removed first, so the
     * checked-state updates below cannot fire the listener of the setting this holder showed
     * before. setCheckedImmediatelyNoEvent is also used for that reason.
     */
    public final void bindSetting(SettingViewHolder holder, final AuthoritySetting setting, int position) {
        holder.switchButton.setOnCheckedChangeListener(null);

        holder.title.setText(setting.getTitle());
        // Only settings with allowChange 1 get a listener; locked ones still show their own open
        // state.
        if (setting.getAllowChange() == 1) {
            holder.switchButton.setEnabled(true);
            if (setting.getOpenState() == 1) {
                holder.switchButton.setCheckedImmediatelyNoEvent(true);
            } else {
                holder.switchButton.setCheckedImmediatelyNoEvent(false);
            }
            holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (optionListener != null) {
                        optionListener.onOptionChanged(isChecked, setting);
                    }
                }
            });
        } else {
            holder.switchButton.setEnabled(false);
            holder.switchButton.setCheckedImmediatelyNoEvent(setting.getOpenState() == 1);
        }

        // The nested list shows only when the setting is open (openState 1) and its sub-set passes
        // allCollectionsNotEmpty. Otherwise the nested list and divider2 are hidden, so a recycled
        // row drops the sub-list of its previous setting.
        if (setting.getOpenState() == 1 && CommonUtils2.allCollectionsNotEmpty(setting.getSubSet())) {
            holder.subList.setVisibility(View.VISIBLE);
            holder.divider2.setVisibility(View.VISIBLE);
            bindSubSettings(holder, setting);
        } else {
            holder.subList.setVisibility(View.GONE);
            holder.divider2.setVisibility(View.GONE);
        }

        bindDividers(holder, position, setting);
    }

    /**
     * A new layout manager and SubSettingAdapter are built on every bind. Because
     * SubSettingAdapter is an inner class, its switches report to this adapter's optionListener.
     */
    public final void bindSubSettings(SettingViewHolder holder, AuthoritySetting authoritySetting) {
        holder.subList.setLayoutManager(new LinearLayoutManager(context));
        holder.subList.setAdapter(new SubSettingAdapter(authoritySetting.getSubSet()));
    }

    /**
     * Dividers appear only where groupid rises, so rows are expected to be in ascending group
     * order. For groupids [1, 1, 2], row 0 gets neither divider, row 1 (the last of group 1) gets
     * divider1 and divider3 because the next groupid is larger, and row 2 gets topDivider because
     * the previous groupid is smaller. A null neighbour counts as no boundary.
     */
    public final void bindDividers(SettingViewHolder holder, int position, AuthoritySetting setting) {
        boolean topResult;
        if ((position - 1) >= 0 && (position - 1) < settings.size()) {
            AuthoritySetting preSetting = settings.get(position - 1);
            if (preSetting != null && preSetting.getGroupid() < setting.getGroupid()) {
                topResult = true;
            } else {
                topResult = false;
            }
        } else {
            topResult = false;
        }

        boolean bottomCheck;
        if ((position + 1) < settings.size()) {
            AuthoritySetting nextSetting = settings.get(position + 1);
            if (nextSetting != null && nextSetting.getGroupid() > setting.getGroupid()) {
                bottomCheck = true;
            } else {
                bottomCheck = false;
            }
        } else {
            bottomCheck = false;
        }

        boolean bottomResult = bottomCheck;

        if (bottomResult) {
            holder.divider1.setVisibility(View.VISIBLE);
        } else {
            holder.divider1.setVisibility(View.GONE);
        }

        if (bottomCheck) {
            // The cast requires divider3 to sit inside a LinearLayout. When it has no params yet,
            // full-width and wrap-content params are created before the height is set.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.divider3.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The gap after a group is 15dp when the row is open and 25dp when it is closed,
            // converted to whole pixels by truncation.
            if (setting.getOpenState() == 1) {
                layoutParams.height = (int) DimensionUtils.dpToPx(context, 15.0F);
            } else {
                layoutParams.height = (int) DimensionUtils.dpToPx(context, 25.0F);
            }
            holder.divider3.setLayoutParams(layoutParams);

            holder.divider3.setVisibility(View.VISIBLE);
        } else {
            holder.divider3.setVisibility(View.GONE);
        }

        if (topResult) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public SwitchButton switchButton;
        public RecyclerView subList;
        public View topDivider;
        public View divider1;
        public View divider2;
        public View divider3;

        public SettingViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_authority);
            switchButton = itemView.findViewById(R.id.switch_button);
            subList = itemView.findViewById(R.id.subList);
            topDivider = itemView.findViewById(R.id.top_divider);
            divider1 = itemView.findViewById(R.id.divider1);
            divider2 = itemView.findViewById(R.id.divider2);
            divider3 = itemView.findViewById(R.id.divider3);
        }
    }

    /**
     * Lists the sub-settings of one open setting. Their switches follow the same rules as
     * top-level rows, but they have no dividers and no further nesting.
     */
    public class SubSettingAdapter extends RecyclerView.Adapter {
        public List<AuthoritySetting> subSettings;

        public SubSettingAdapter(List<AuthoritySetting> subSet) {
            this.subSettings = subSet;
        }

        @Override
        public int getItemCount() {
            return subSettings.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SubSettingViewHolder) {
                bindSubSetting((SubSettingViewHolder) holder, subSettings.get(position));
            }
        }

        /**
         * Mirrors bindSetting's switch handling: the old listener is cleared before the state is
         * set without events, and only sub-settings with allowChange 1 report changes.
         */
        public final void bindSubSetting(SubSettingViewHolder holder, final AuthoritySetting setting) {
            holder.switchButton.setOnCheckedChangeListener(null);

            holder.title.setText(setting.getTitle());
            if (setting.getAllowChange() == 1) {
                holder.switchButton.setEnabled(true);
                if (setting.getOpenState() == 1) {
                    holder.switchButton.setCheckedImmediatelyNoEvent(true);
                } else {
                    holder.switchButton.setCheckedImmediatelyNoEvent(false);
                }
                holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (optionListener != null) {
                            optionListener.onOptionChanged(isChecked, setting);
                        }
                    }
                });
            } else {
                holder.switchButton.setEnabled(false);
                holder.switchButton.setCheckedImmediatelyNoEvent(setting.getOpenState() == 1);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_setting_item, parent, false);
            return new SubSettingViewHolder(view);
        }

        public class SubSettingViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public SwitchButton switchButton;

            public SubSettingViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv_authority);
                switchButton = itemView.findViewById(R.id.switch_button);
            }
        }
    }
}
