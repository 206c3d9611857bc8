/*
 * Hosts the table-of-contents list and tracks which entry is highlighted. loadCatalogList copies
 * the reader's catalogs into a new list for the adapter. selectCurrentChapter sets selectedCatalog
 * to the entry for the reader's last bookmark, and both methods then rebind through
 * refreshAdapter. adapterCallback links the adapter to the host CatalogViewCallback and to
 * selectedCatalog. setCatalogViewCallback must be called before loading, selecting or any bind,
 * because none of these checks for a null callback.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class CatalogView extends FrameLayout {

    public interface CatalogViewCallback {
        EpubReaderState getReader();
        void onCatalogSelected(Catalog catalog);
    }

    public CatalogViewCallback callback;

    public RecyclerView recyclerView;

    public CatalogAdapter adapter;

    /**
     * The adapter reads selectedCatalog on each bind, so a new value takes effect only after a
     * rebind.
     */
    public final CatalogAdapter.CatalogCallback adapterCallback = new CatalogAdapter.CatalogCallback() {
        @Override
        public EpubReaderState getReader() {
            return callback.getReader();
        }

        @Override
        public Catalog getSelectedCatalog() {
            return selectedCatalog;
        }

        @Override
        public void onCatalogClick(Catalog catalog) {
            callback.onCatalogSelected(catalog);
        }
    };

    /**
     * Rebinds so rows take the colours for the new display mode, posting the call when the
     * RecyclerView is in the middle of a layout.
     */
    public final SelectionCallback settingsListener = new SelectionCallback() {
        private void notifyAdapterChanged(){
            adapter.notifyDataSetChanged();
        }
        @Override
        public void onItemSelected(ReaderSettings settings) {

            if (recyclerView.isComputingLayout()) {
                post(()->{
                    notifyAdapterChanged();
                });

            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public void selectCurrentChapter() {

        EpubReaderState reader = callback.getReader();

        // If this lookup returns null, no row is highlighted.
        Catalog currentCatalog = reader.getCatalogForBookmark(reader.ensureLastBookmark());

        this.selectedCatalog = currentCatalog;

        refreshAdapter();
    }

    public Catalog selectedCatalog;

    public CatalogView(@NonNull Context context) {
        this(context,null);
    }

    public CatalogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CatalogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_reader_catelog_view, this);

        recyclerView = findViewById(R.id.rv_catalog);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));

        recyclerView.setHasFixedSize(true);

        adapter = new CatalogAdapter();
        adapter.setCallback(adapterCallback);
        recyclerView.setAdapter(adapter);
    }

    public SelectionCallback getOnSettingsChangedListener() {
        return settingsListener;
    }

    private void notifyAdapter(){
        adapter.notifyDataSetChanged();
    }

    public void refreshAdapter() {

        // RecyclerView rejects notifyDataSetChanged while it is computing a layout, so in that
        // case the call is posted to the view's queue and runs after the pass.
        if (recyclerView.isComputingLayout()) {
            post(() -> {
                    notifyAdapter();
                }
            );
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void loadCatalogList() {

        // Copying into a new list means later changes to the book's own catalog list are not seen
        // by the adapter until this runs again; an empty source gives an empty list.
        List<Catalog> catalogList = new ArrayList<>();
        if (!ListUtils.isEmpty(callback.getReader().ensureEpub().getCatalogs())) {
            catalogList.addAll(callback.getReader().ensureEpub().getCatalogs());
        }
        adapter.setCatalogs(catalogList);

        refreshAdapter();

    }

    public void setCatalogViewCallback(CatalogViewCallback callback) {
        this.callback = callback;
    }
}
