/*
 * Shows a list of Wi-Fi networks, each row giving the name, the MAC address and a selector whose
 * selected state mirrors the bean's select flag. Each row view stores its position as a tag. One
 * shared click listener reads that tag back and passes the index to a WiFiClickListener. Nothing
 * here changes a bean's selection, so the caller updates the beans and refreshes the list.
 */
package com.elnoren.mobile.office;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.WiFiBean;
import com.elnoren.mobile.util.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class WiFiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder ignores viewType and inflates the same layout for both types.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LAST = 1;

    private final List<WiFiBean> wifiBeans;
    private WiFiClickListener itemClickListener;

    public WiFiListAdapter(List<WiFiBean> wifiBeans) {
        this.wifiBeans = wifiBeans;
    }

    @Override
    public int getItemCount() {
        // When CollectionUtils reports the list empty, the count is 0 and no row is bound.
        return CollectionUtils.isEmpty(wifiBeans) ? 0 : wifiBeans.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == wifiBeans.size()) {
            return TYPE_LAST;
        }
        return TYPE_ITEM;
    }

    public void setItemClickListener(WiFiClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WiFiViewHolder) {
            WiFiViewHolder viewHolder = (WiFiViewHolder) holder;
            if (!CollectionUtils.isEmpty(wifiBeans)) {
                WiFiBean bean = wifiBeans.get(position);
                viewHolder.getWifiMacTv().setText(bean.getWifiMacAddress());
                viewHolder.getWifiNameTv().setText(bean.getWifiName());
                viewHolder.getSelectorIv().setSelected(bean.getSelect());

                // The position goes into the tag so one listener instance can serve every row. It
                // is rewritten on each bind, so a recycled view reports its new row.
                viewHolder.getRootView().setTag(position);
                viewHolder.getRootView().setOnClickListener(clickListener);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_list, parent, false);
        return new WiFiViewHolder(itemView);
    }

    /**
     * Created once per adapter. Casting the tag to int works because onBindViewHolder stores an
     * Integer tag before attaching this listener.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            int position = (int) view.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public interface WiFiClickListener {
        void onItemClick(int position);
    }

    public static class WiFiViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;

        public View getRootView() {
            return rootView;
        }

        private final TextView wifiNameTv;

        private final TextView wifiMacTv;

        private final ImageView selectorIv;

        public TextView getWifiMacTv() {
            return wifiMacTv;
        }

        public TextView getWifiNameTv() {
            return wifiNameTv;
        }

        public ImageView getSelectorIv() {
            return selectorIv;
        }

        /**
         * The ids must exist in item_user_punch_card's sibling layout item_wifi_list. Otherwise
         * the matching field is null and binding fails on it.
         */
        public WiFiViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            selectorIv = itemView.findViewById(R.id.selectorIv);
            wifiNameTv = itemView.findViewById(R.id.wifiName);
            wifiMacTv = itemView.findViewById(R.id.wifiMacAddress);
        }
    }
}
