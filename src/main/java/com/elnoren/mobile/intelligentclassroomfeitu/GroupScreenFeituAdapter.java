/*
 * Shows DeviceInfo rows with a checkbox, name and IP, and lets the user select at most one device.
 * A click toggles that row's selection, reports the new selection, which may be null, to the
 * listener and rebinds every row so only the selected one stays checked.
 */
package com.elnoren.mobile.intelligentclassroomfeitu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.bean.DeviceInfo;

import java.util.List;

@NBSInstrumented
public class GroupScreenFeituAdapter extends RecyclerView.Adapter<GroupScreenFeituAdapter.DeviceViewHolder> {

    public List<DeviceInfo> devices;
    /**
     * Compared by reference, so after setDevices with new objects no row appears checked until one
     * is clicked.
     */
    public DeviceInfo selectedDevice;
    public OnDeviceSelectedListener listener;

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(DeviceInfo selectedDevice);
    }

    public GroupScreenFeituAdapter(List<DeviceInfo> mDatas) {
        this.devices = mDatas;
    }

    public void setListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    public void setDevices(List<DeviceInfo> data) {
        this.devices = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        DeviceInfo deviceInfo = devices.get(position);
        // The listener captures this row's DeviceInfo, so a recycled holder always reports the
        // item it was last bound to.
        holder.itemView.setOnClickListener((View view) -> onItemClick(deviceInfo, view));
        holder.checkBox.setChecked(deviceInfo == selectedDevice);
        holder.nameText.setText(deviceInfo.devname);
        holder.ipText.setText(deviceInfo.ip);
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_screen, parent, false);
        return new DeviceViewHolder(view);
    }

    private void onItemClick(DeviceInfo info, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (listener != null) {
            // The selection changes only when a listener is set: clicking A selects A, clicking A
            // again clears it, and clicking B while A is selected moves it to B.
            selectedDevice = (info == selectedDevice) ? null : info;
            listener.onDeviceSelected(selectedDevice);
        }
        notifyDataSetChanged();
        NBSActionInstrumentation.onClickEventExit();
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shadows RecyclerView.ViewHolder's own itemView field, holding the same view passed to
         * the constructor.
         */
        public final View itemView;
        public final CheckBox checkBox;
        public final TextView nameText;
        public final TextView ipText;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            checkBox = itemView.findViewById(R.id.select_ip);
            nameText = itemView.findViewById(R.id.screen_name);
            ipText = itemView.findViewById(R.id.ip);
        }
    }
}
