/*
 * Lists cache categories in a RecyclerView, and each row shows a title, a formatted size, an
 * optional arrow and a checkbox. The adapter stores no selection state. Each bind asks the
 * ItemFilter whether the item is checked, and user toggles go to the ViewHolderChangeListener, so
 * a box keeps its state across rebinding only if what the filter consults reflects the reported
 * change. Row clicks go to the ViewHolderListener. Callers fill the list with setItems and must
 * notify the adapter themselves.
 */
package com.elnoren.study.settings.cache;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.webkit.layer.StorageUnit;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import cache.ViewHolderChangeListener;
import cache.ViewHolderListener;

public class CacheAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<CacheItem> items;
    public ViewHolderListener itemClickListener;
    public ViewHolderChangeListener itemSelectedListener;
    public ItemFilter filterCallback;

    public CacheAdapter() {
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ItemViewHolder2 instances.
        ItemViewHolder2 itemViewHolder2 = (ItemViewHolder2) holder;
        CacheItem item = getItem(position);
        itemViewHolder2.titleText.setText(item.getTitle());
        itemViewHolder2.sizeText.setText(formatSize(item));
        // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without details
        // line up the same way.
        itemViewHolder2.arrowView.setVisibility(item.isDetails() ? View.VISIBLE : View.INVISIBLE);
        // The old listener is cleared before setChecked because a recycled holder still carries
        // its previous item's listener. Without this, setting the bound state would report a
        // toggle the user never made.
        itemViewHolder2.checkBox.setOnCheckedChangeListener(null);
        // With no filter set, every box is shown unchecked.
        itemViewHolder2.checkBox.setChecked(filterCallback != null && filterCallback.accept(item));
        itemViewHolder2.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onViewHolderChanged(itemViewHolder2, isChecked);
                }
            }
        });
        itemViewHolder2.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instrumentation enter and exit calls stay paired around the click callback.
                NBSActionInstrumentation.onClickEventEnter(view);
                if (itemClickListener != null) {
                    itemClickListener.onViewHolder(holder);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cache, parent, false);
        return new ItemViewHolder2(view);
    }

    public CacheItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Sizes of at least 0.1 MB print in MB with two decimals, and smaller ones print in KB. For
     * example, 0.05 MB falls through to the KB branch, and anything under 0.01 KB shows as 0KB.
     * String.format uses the default locale, so the decimal separator follows the device settings.
     */
    public final String formatSize(CacheItem item) {
        double mb = StorageUnit.BYTES.toMegabytesF(item.getSize());
        if (mb >= 0.1f) {
            return String.format("%.2fMB", mb);
        } else {
            double kb = StorageUnit.BYTES.toKilobytesF(item.getSize());
            if (kb >= 0.01f) {
                return String.format("%.2fKB", kb);
            } else {
                return "0KB";
            }
        }
    }

    public void setFilterCallback(ItemFilter filterCallback) {
        this.filterCallback = filterCallback;
    }

    /**
     * The given list is copied into the adapter's own list, and null simply empties it. The
     * RecyclerView is not notified here.
     */
    public void setItems(List<CacheItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setItemClickListener(ViewHolderListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemSelectedListener(ViewHolderChangeListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public static class ItemViewHolder2 extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView titleText;
        public TextView sizeText;
        public ImageView arrowView;

        public ItemViewHolder2(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_select);
            titleText = itemView.findViewById(R.id.tv_title);
            sizeText = itemView.findViewById(R.id.tv_size);
            arrowView = itemView.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * Decides, on every bind, whether a row's checkbox is shown checked.
     */
    public interface ItemFilter {
        boolean accept(CacheItem item);
    }
}
