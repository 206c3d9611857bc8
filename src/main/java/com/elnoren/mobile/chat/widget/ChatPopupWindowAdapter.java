/*
 * RecyclerView adapter for the chat popup menu. Each item is a string resource id that is resolved
 * to text when its row is bound, and a tap on a row reports that row's position to the one stored
 * listener. The item list is held by reference and read directly by getItemCount and
 * onBindViewHolder.
 */
package com.elnoren.mobile.chat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/**
 * 聊天弹框适配器
 */
@NBSInstrumented
public class ChatPopupWindowAdapter extends RecyclerView.Adapter<ChatPopupWindowAdapter.ItemViewHolder2> {

    public Context context;
    /**
     * Holds string resource ids, not text; a null list shows no rows.
     */
    public List<Integer> items;
    public OnItemClickListener itemClickListener;

    public ChatPopupWindowAdapter(Context mContext) {
        super();
        context = mContext;
    }

    public List<Integer> getItems() {
        return items;
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ChatPopupWindowAdapter.ItemViewHolder2 holder, final int position) {
        final int stringId = items.get(position);
        final String itemName = context.getResources().getString(stringId);
        holder.titleText.setText(itemName);
        // The listener captures the position at bind time, and a listener must be set before any
        // row is tapped.
        holder.itemLayout.setOnClickListener(view -> dispatchItemClick(position, view));
    }

    private void dispatchItemClick(int position, View view) {
        // The instrumentation enter and exit calls wrap the callback so the tap is recorded as one
        // click event.
        NBSActionInstrumentation.onClickEventEnter(view);
        itemClickListener.onItemClick(position);
        NBSActionInstrumentation.onClickEventExit();
    }

    @NonNull
    @Override
    public ChatPopupWindowAdapter.ItemViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView add the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_popup_window, parent, false);
        return new ItemViewHolder2(view);
    }

    public class ItemViewHolder2 extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public TextView titleText;

        public ItemViewHolder2(View v) {
            super(v);
            itemLayout = v.findViewById(R.id.ll_pop_item);
            titleText = v.findViewById(R.id.tv_pop_func);
        }
    }

    public void setItems(List<Integer> mList) {
        items = mList;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Same effect as setItemClickListener; both replace the single stored listener.
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
