/*
 * Shows the activity's screen list as rows with a checkbox, a name and an IP, and keeps at most
 * one entry checked at a time. The list is the caller's own object, so the caller's changes appear
 * after notifyDataSetChanged. Tapping a row toggles that entry, unchecks all the others, redraws,
 * and reports the tapped entry if it is now checked, or null if it was cleared.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.bean.ScreenInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class GroupScreenAdapter extends RecyclerView.Adapter<GroupScreenAdapter.ScreenViewHolder> {

    public final List<ScreenInfo> screens;

    public OnScreenSelectListener selectListener;

    public static class ScreenViewHolder extends RecyclerView.ViewHolder {

        public final CheckBox selectBox;
        public final TextView nameText;
        public final TextView ipText;
        public final View rootView;

        public ScreenViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            selectBox = itemView.findViewById(R.id.select_ip);
            nameText = itemView.findViewById(R.id.screen_name);
            ipText = itemView.findViewById(R.id.ip);
        }
    }

    public GroupScreenAdapter(List<ScreenInfo> screenInfos) {
        screens = screenInfos;
    }

    @Override
    public int getItemCount() {
        return screens.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ScreenViewHolder holder, int position) {
        ScreenInfo ipInfo = screens.get(position);
        // The listener is set again on every bind and captures the item at this position.
        holder.rootView.setOnClickListener(view -> {
            NBSActionInstrumentation.onClickEventEnter(view);
            // Uses equals, not identity, so any entry equal to the tapped one is toggled. Tapping
            // an entry that is already checked unchecks everything and the listener receives null.
            for (ScreenInfo info : screens) {
                if (info.equals(ipInfo)) {
                    info.setChecked(!info.isChecked());
                } else {
                    info.setChecked(false);
                }
            }
            notifyDataSetChanged();
            if (selectListener != null) {
                ScreenInfo checked = ipInfo.isChecked() ? ipInfo : null;
                selectListener.onScreenSelected(checked);
            }
            NBSActionInstrumentation.onClickEventExit();
        });
        // Set from the model on every bind so that a recycled row never keeps an old check mark;
        // taps are handled on the row, not the box.
        holder.selectBox.setChecked(ipInfo.isChecked());
        holder.nameText.setText(ipInfo.getPcname());
        holder.ipText.setText(ipInfo.getIp());
    }

    @NonNull
    @Override
    public ScreenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_screen, parent, false);
        return new ScreenViewHolder(view);
    }

    public void setOnScreenSelectListener(OnScreenSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnScreenSelectListener {
        void onScreenSelected(ScreenInfo screenInfo);
    }
}
