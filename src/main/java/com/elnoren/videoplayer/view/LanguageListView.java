/*
 * A RelativeLayout that lists languages, fetches them through a pluggable LanguageDataSource and
 * acts as its own LifecycleOwner, so it can observe LiveData without an Activity or Fragment.
 * Attaching the view to a window marks the lifecycle RESUMED, and detaching marks it DESTROYED and
 * drops the data source. loadData shows the progress bar and subscribes to the source's LiveData.
 * Each emission hides the bar and then fills or clears the adapter, or shows a toast with the
 * message when the result is not success. A row selection from the adapter is passed back to the
 * data source together with this view.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.LanguageData;
import com.elnoren.videoplayer.model.LanguageItem;

public class LanguageListView extends RelativeLayout implements LifecycleOwner, HoriLanguageAdapter.LanguageSelectListener {

    private RecyclerView languageList;
    private ProgressBar loadingBar;
    private TextView reloadText;

    private HoriLanguageAdapter adapter;

    private LanguageDataSource dataSource;

    /**
     * Backs getLifecycle; its state follows window attachment rather than any screen's lifecycle.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public void setDataSource(LanguageDataSource callback) {
        this.dataSource = callback;
    }

    public LanguageDataSource getDataSource() {
        return dataSource;
    }

    public LanguageListView(@NonNull Context context) {
        super(context);

        initView();
    }

    public LanguageListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LanguageListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LanguageListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Called from every constructor; inflates the layout into this view and wires the adapter to
     * report selections to onLanguageSelected.
     */
    public void initView() {
        inflate(getContext(), R.layout.view_language_list, this);
        languageList = findViewById(R.id.rv_language_list);
        loadingBar = findViewById(R.id.pb_loading);
        reloadText = findViewById(R.id.tv_reload);

        languageList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HoriLanguageAdapter(getContext());
        adapter.setLanguageListener(this);
        languageList.setAdapter(adapter);

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // LiveData delivers values only to owners that are at least STARTED, so data
                // observed through this view arrives only once it is attached.
                lifecycleRegistry.markState(Lifecycle.State.RESUMED);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // DESTROYED makes LiveData remove the observers registered with this owner, and
                // clearing the source makes later loads and selections do nothing.
                lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
                dataSource = null;
            }
        });
    }


    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Does nothing without a data source. If it is called before attachment, the observer is
     * registered but receives nothing until the view is attached.
     */
    public void loadData() {
        if (dataSource != null) {
            showLoading();
            dataSource.observeData().observe(this, this::onDataLoaded);
        }
    }

    private void onDataLoaded(LanguageData languageData) {
        hideLoading();
        // A null value empties the list instead of leaving stale languages shown.
        if (languageData == null) {
            adapter.clearLanguages();
            return;
        }
        // Only a result of 1 counts as success; any other value shows the response message as a
        // toast and leaves the current list unchanged.
        if (languageData.getResult() == 1) {
            // Passes the source's current selection, or null if the source has been cleared.
            adapter.setSelectedLanguage(dataSource == null ? null : dataSource.getSelectedItem());
            adapter.setLanguages(languageData.getData());
        } else {
            CxToast.makeText(getContext(), languageData.getMsg()).show();
        }
    }

    public final void showLoading() {
        loadingBar.setVisibility(VISIBLE);
    }

    public final void hideLoading() {
        loadingBar.setVisibility(GONE);
    }

    @Override
    public void onLanguageSelected(int position, LanguageItem currentItem) {
        if (dataSource != null) {
            dataSource.onItemSelected(this, currentItem);
        }
    }

    /**
     * Supplies the language data and receives selections. Subclasses provide the LiveData and the
     * selection handling, and selectedItem is handed to the adapter as the selected language each
     * time successful data arrives.
     */
    public abstract static class LanguageDataSource {

        public LanguageItem selectedItem;

        public LanguageItem getSelectedItem() {
            return selectedItem;
        }

        public abstract LiveData<LanguageData> observeData();

        public abstract void onItemSelected(LanguageListView view, LanguageItem languageItem);
    }
}
