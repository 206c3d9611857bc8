/*
 * Lists AuthSetting entries as a title with a switch and reports each toggle to a single
 * AuthSettingListener. setSettings replaces the list and redraws it. bindItem sets the switch
 * state without firing an event and only then attaches the callback, so applying the stored state
 * during binding never reaches the listener.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.AuthSetting;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class AuthorityListAdapter extends RecyclerView.Adapter<AuthorityListAdapter.ViewHolder> {

    public Context context;
    public List<AuthSetting> settings = new ArrayList<>();
    public AuthorityListAdapter(Context context) {
        this.context = context;
    }

    public static AuthSettingListener getListener(AuthorityListAdapter adapter) {
        return adapter.listener;
    }
    @Override
    public int getItemCount() {
        return settings.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AuthSetting item = settings.get(position);
        if (holder instanceof ViewHolder)
            bindItem(item, holder);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_auth_setting,null);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public SwitchButton switchButton;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            switchButton = itemView.findViewById(R.id.switch_button);
        }
    }

    /**
     * settingList must be non-null; its entries are copied into this adapter's own list.
     */
    public void setSettings(List<AuthSetting> settingList) {
        settings.clear();
        settings.addAll(settingList);
        notifyDataSetChanged();
    }

    /**
     * Optional, and read at each toggle, so it can be set or changed after rows are bound.
     */
    public AuthSettingListener listener;

    public void setListener(AuthSettingListener listener) {
        this.listener = listener;
    }

    public final void bindItem(AuthSetting item, ViewHolder holder) {
        holder.titleView.setText(item.getTitle());
        // The old callback is removed first because a recycled holder still carries the one bound
        // to its previous setting; the state is then applied without an event, so binding is not
        // reported as a change.
        holder.switchButton.setOnCheckedChangeListener(null);
        holder.switchButton.setCheckedImmediatelyNoEvent(item.isChecked());
        holder.switchButton.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // With no listener set a toggle only changes the switch visually; the setting
                    // object itself is not updated here.
                    if (getListener(AuthorityListAdapter.this) != null) {
                        getListener(AuthorityListAdapter.this).onAuthSettingChanged(isChecked, item);
                    }
                }
            }
        );
    }


    /**
     * Receives the new switch state and the setting the row was bound to; updating that setting is
     * left to the implementer.
     */
    public interface AuthSettingListener {
        void onAuthSettingChanged(boolean isChecked, AuthSetting setting);
    }
}
