/*
 * Supplies a RecyclerView with rows built from a caller-owned list of MainActiveData, which is
 * kept by reference and not copied. Each holder is inflated from item_main_page_active_list. On
 * every bind, the row's data and the current callback are handed to MainPageActiveViewHolder.
 */
package com.elnoren.mobile.study.home.mainpage2.active.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.active.adapter.viewholder.MainPageActiveViewHolder;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveData;

import java.util.List;

public class MainPageActiveListAdapter extends RecyclerView.Adapter<MainPageActiveViewHolder> {

    public List<MainActiveData> activeList;

    public OnActiveCallback activeCallback;

    public MainPageActiveListAdapter(List<MainActiveData> data) {
        this.activeList = data;
    }


    @Override
    public int getItemCount() {
        // A null list is treated as zero rows, so the adapter can be built before data arrives.
        return activeList == null ? 0 : activeList.size();
    }

    /**
     * Returns null when the list is missing or the position is out of range; the holder's bind
     * turns null into the default row.
     */
    public final MainActiveData getActiveData(int position) {
        if (activeList != null && position >= 0 && position < activeList.size()) {
            return activeList.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull MainPageActiveViewHolder holder, int position) {
        final MainActiveData activeData = getActiveData(position);
        // The callback is passed on every bind because holders are recycled; a holder keeps
        // whatever callback it had at its last bind, so rows already on screen see a new callback
        // only after they are rebound.
        holder.setCallback(activeCallback);
        holder.bind(activeData);
    }

    @NonNull
    @Override
    public MainPageActiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MainPageActiveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_page_active_list, parent, false));
    }

    //回调
    public void setActiveCallback(OnActiveCallback activeCallback) {
        this.activeCallback = activeCallback;
    }

    public interface OnActiveCallback {
        void onActiveClick(MainActiveData data);
    }
}
