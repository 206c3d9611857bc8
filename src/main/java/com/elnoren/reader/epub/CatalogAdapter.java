/*
 * Binds the book's table of contents to rows that show each entry's title, indented by its level,
 * and its page number. Each bind asks the CatalogCallback for the display mode and the selected
 * entry, then picks one of four colour pairs: night or day, selected or not. A row tap passes the
 * bound Catalog object to onCatalogClick. setCatalogs only stores the list, so the caller must
 * trigger a rebind afterwards, as CatalogView's refreshAdapter does.
 */
package com.elnoren.reader.epub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.util.DeviceUtils;
import com.elnoren.reader.util.ListUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface CatalogCallback {
        EpubReaderState getReader();

        Catalog getSelectedCatalog();
        void onCatalogClick(Catalog catalog);
    }

    public List<Catalog> catalogs;

    public CatalogCallback callback;

    public CatalogAdapter() {

    }

    public void setCallback(CatalogCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so nothing binds before setCatalogs.
        return catalogs == null ? 0 : catalogs.size();
    }

    public Catalog getCatalog(int position) {
        return catalogs.get(position);
    }

    /**
     * Matches on index and level rather than object identity, so a Catalog from a separate lookup
     * still highlights the right row; with no selection, no row is highlighted.
     */
    public final boolean isSelected(Catalog catalog){

        Catalog selected = callback.getSelectedCatalog();
        if (selected==null){
            return false;
        }
        return selected.index==catalog.index && selected.level==catalog.level;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        CatalogHolder holder = (CatalogHolder) viewHolder;

        final Catalog catalog = getCatalog(position);

        Context context = holder.itemView.getContext();

        // The callback is used here and in isSelected with no null check, so setCallback must be
        // called before the first bind.
        int mode = callback.getReader().ensureSettings().getDisplayMode();

        // Mode 3 picks the night colours and any other mode picks the day ones.
        if (mode == 3){
             if (isSelected(catalog)){
                 holder.titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title_selected_night));
                 holder.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_selected_night));
             }else {
                 holder.titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title_night));
                 holder.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_night));
             }

        }else {

            if (isSelected(catalog)){
                holder.titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title_selected));
                holder.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number_selected));
            }else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_title));
                holder.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
            }
        }


        // Adds 10dp, converted to pixels, once per level, so level 0 gets no indent and level 2
        // gets twice that amount; a negative level also gets none.
        int maginLeft = 0;
        for (int i = 0; i < catalog.level; i++) {
            maginLeft += DeviceUtils.dpToPx(holder.itemView.getContext(), 10);
        }

        // The indent is reset on every bind, so a recycled row never keeps an earlier one.
        holder.titleView.setPadding(maginLeft, 0, 0, 0);

        holder.titleView.setText(ListUtils.toDisplayText(catalog.title));

        // A page number above zero is shown as digits, so 15 becomes "15"; zero or less leaves the
        // field blank.
        int count = this.callback.getReader().getBookmarkPageNumber(catalog.bookmark);

        String pageNumberText = "";
        if (count > 0) {
            pageNumberText += count;
        }

        holder.pageNumberView.setText(pageNumberText);

        // The listener captures the Catalog itself rather than the position, so a tap reports the
        // entry bound to that row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                callback.onCatalogClick(catalog);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_reader_item_catalog, viewGroup, false);
        return new CatalogHolder(root);
    }

    public void setCatalogs(List<Catalog> catalogs) {
        this.catalogs = catalogs;
    }

    public static class CatalogHolder extends RecyclerView.ViewHolder {


        public View itemView;
        public TextView titleView;
        public TextView pageNumberView;

        public CatalogHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.tv_catalog);
            pageNumberView = itemView.findViewById(R.id.tv_page_number);
        }
    }
}
