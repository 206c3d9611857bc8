/*
 * Shows the read records of one outside reader entry, paging through them by an offset value.
 * onCreate reads the extras, binds the list and adapter to the details list and asks for the first
 * page; the scroll listener asks again whenever the last row is visible. loadPage keeps the
 * loading and hasMore flags, so at most one request runs at a time and none follows once a short
 * page or a failure ends paging. Each answer appends to details, moves offVal on and refreshes the
 * adapter.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.DataInfo;
import com.elnoren.mobile.notify.bean.ExternalReadDetailsInfo;
import com.elnoren.mobile.notify.bean.TListNewData;
import com.elnoren.mobile.notify.viewmodel.ExternalReadViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The reads of one outside reader entry of a notice (opened from NoticeOtherReadersFragment with
 * "browserType", "sName" and "sid"): a list of its read records, a page at a time as the list is
 * scrolled to its end.
 */
public class ExternalReadActivity extends BaseActivity {
    public static final int PAGE_SIZE = 20;

    public TextView titleView;
    public ListView listView;
    public View loadingView;
    public ExternalReadAdapter adapter;
    public ExternalReadViewModel viewModel;
    /**
     * Handed to the adapter in onCreate; each new page is appended here and then the adapter is
     * notified.
     */
    public List<ExternalReadDetailsInfo> details = new ArrayList<>();
    public String browserType;
    public String sid;
    /**
     * Empty for the first page; after that it holds the previous page's last value.
     */
    public String offVal = "";
    /**
     * Turns false after a short page, a missing offset or a failed answer; from then on loadPage
     * does nothing.
     */
    public boolean hasMore = true;
    public boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_read);
        browserType = getIntent().getStringExtra("browserType");
        sid = getIntent().getStringExtra("sid");
        viewModel = new ViewModelProvider(this).get(ExternalReadViewModel.class);
        titleView = findViewById(R.id.tv_external_read_title);
        titleView.setText(getIntent().getStringExtra("sName"));
        findViewById(R.id.btn_external_read_back).setOnClickListener(v -> finish());
        loadingView = findViewById(R.id.loading_view);
        listView = findViewById(R.id.lv_external_read);
        adapter = new ExternalReadAdapter(this);
        adapter.setDetails(details);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen and the list is not empty. Example: with 20
                // rows, first visible 12 and 8 visible, 12 + 8 = 20 reaches the end. onScroll runs
                // often, so the checks in loadPage keep these calls from stacking requests.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage();
                }
            }
        });
        // Loads the first page directly, because an empty list never passes the onScroll check.
        loadPage();
    }

    /**
     * The next page after offVal (the last value of the page before); a page shorter than
     * PAGE_SIZE is the last.
     */
    public void loadPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        // The page size is sent as text, "20".
        viewModel.getExternalDetails(this, "3", sid, browserType, offVal, "" + PAGE_SIZE)
                .observe(this, new Observer<TListNewData<ExternalReadDetailsInfo>>() {
                    @Override
                    public void onChanged(@Nullable TListNewData<ExternalReadDetailsInfo> result) {
                        loading = false;
                        loadingView.setVisibility(View.GONE);
                        // Any failure ends paging for this screen; the next scroll does not retry.
                        if (result == null || result.getResult() != 1 || result.getData() == null) {
                            hasMore = false;
                            return;
                        }
                        DataInfo<ExternalReadDetailsInfo> data = result.getData();
                        List<ExternalReadDetailsInfo> page = data.getList();
                        if (page != null) {
                            details.addAll(page);
                        }
                        // Example: 20 rows with an offset continue paging; 13 rows, or 20 rows
                        // without an offset, end it.
                        hasMore = page != null && page.size() >= PAGE_SIZE && data.getPoff() != null;
                        if (data.getPoff() != null) {
                            offVal = "" + data.getPoff().getLastValue();
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
