/*
 * Loads notices for the list in pages and opens them. onCreate turns the arguments into query
 * filters (keyword, tag or a course tag, folder, type, origin) and registers for refresh events.
 * onCreateView builds the list with a tappable more footer and asks for the first page, and
 * loadNotices sends the filters with lastGetId to the view model. showPage rebuilds the items on a
 * fresh load, adds the page, moves lastGetId on and decides whether the footer stays. The loading
 * flag lets only one query run at a time, and a RefreshNoticeListEvent starts over from the first
 * page.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Notices;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.gartetor.to.TData;

import java.util.ArrayList;
import java.util.List;

import app.net2.Resource2;
import event.RefreshNoticeListEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 通知列表: the user's notices from the notice server, page by page (lastGetId), filtered by what
 * the opener hands in: a folder ("folderId"), a tag ("tag", e.g. a group's "circleId" + id), a
 * course (its notices carry the tag "courseId"/"fyjxcourseId" + course id, as the course screens
 * count them), a keyword ("kw") and a notice type ("notice_type"). A notice opens its body; the
 * right button writes a new notice with the same tag (and the opener's "extraArgs" receivers).
 */
public class NoticeListFragment extends BaseFragment implements View.OnClickListener {
    public static final int PAGE_SIZE = 20;

    private NoticeViewModel viewModel;
    private ListView listView;
    private TextView emptyView;
    private View loadingView;
    private View moreView;
    private NoticeListAdapter adapter;
    /**
     * Holds top notices and ordinary notices together as Parcelables; taps act only on NoticeInfo
     * items.
     */
    private final List<Parcelable> items = new ArrayList<>();
    /**
     * Null until the first page arrives; each page with notices sets it.
     */
    private String lastGetId;
    private boolean hasMore;
    private boolean loading;
    private String kw;
    private String tag;
    private String folderId;
    private String noticeType;
    private String from;
    private String title;
    private boolean showRightBtn = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(NoticeViewModel.class);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        kw = args.getString("kw", "");
        tag = args.getString("tag");
        String courseId = args.getString("courseId");
        // A course id builds the tag only when no tag was passed. Example: courseId "88" gives
        // "courseId88", or "fyjxcourseId88" when isMirror is 1.
        if (TextUtils.isEmpty(tag) && !TextUtils.isEmpty(courseId)) {
            Object mirror = args.get("isMirror");
            // isMirror may be stored as any number type, so it is read as a Number; a missing or
            // non-number value counts as not a mirror.
            boolean isMirror = mirror instanceof Number && ((Number) mirror).intValue() == 1;
            tag = (isMirror ? "fyjxcourseId" : "courseId") + courseId;
        }
        int folder = args.getInt("folderId", 0);
        // A missing folder id, or one of 0 or below, sends no folder filter.
        folderId = folder > 0 ? String.valueOf(folder) : "";
        // Missing keys become empty strings, so the query gets no type or origin filter.
        noticeType = args.containsKey("notice_type") ? String.valueOf(args.getInt("notice_type")) : "";
        from = args.containsKey(CommonConstants.KEY_FROM) ? String.valueOf(args.getInt(CommonConstants.KEY_FROM)) : "";
        // An origin on the host activity's intent takes precedence over the one in the arguments.
        if (getActivity() != null && getActivity().getIntent().hasExtra(CommonConstants.KEY_FROM)) {
            from = String.valueOf(getActivity().getIntent().getIntExtra(CommonConstants.KEY_FROM, 0));
        }
        title = args.getString("folderName");
        // The folder name titles the page. Without it the course name is used, and without both
        // onCreateView falls back to the default title.
        if (TextUtils.isEmpty(title)) {
            title = args.getString("courseName");
        }
        showRightBtn = args.getBoolean("showRightBtn", true);
        // Stays registered for the fragment's whole life; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** A notice sent from the editor (RefreshNoticeListEvent) shows at once. */
    @Subscribe
    public void onRefreshNoticeList(RefreshNoticeListEvent event) {
        // Starts over from the first page; if a load is already running, the loading check drops
        // this request.
        loadNotices(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_list, container, false);
        TextView titleView = view.findViewById(R.id.tvTitle);
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.notice_list_title) : title);
        Button leftButton = view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        Button rightButton = view.findViewById(R.id.btnRight);
        rightButton.setVisibility(showRightBtn ? View.VISIBLE : View.GONE);
        rightButton.setOnClickListener(this);
        listView = view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.tvNoData);
        loadingView = view.findViewById(R.id.pbWait);
        // The footer is inflated with the list as parent but not attached, then added as a footer
        // so it scrolls after the rows.
        moreView = LayoutInflater.from(getContext()).inflate(R.layout.notice_list_more, listView, false);
        moreView.setOnClickListener(this);
        listView.addFooterView(moreView);
        adapter = new NoticeListAdapter(getContext(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItemAtPosition gives the footer row no NoticeInfo, so tapping the footer
                // opens nothing here.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof NoticeInfo) {
                    openNotice((NoticeInfo) item);
                }
            }
        });
        loadNotices(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            getActivity().onBackPressed();
        } else if (id == R.id.btnRight) {
            openCreateEditor();
        } else if (v == moreView && hasMore) {
            loadNotices(false);
        }
    }

    /**
     * Fetches a page: a fresh load starts over, later pages continue from the last notice id.
     */
    public void loadNotices(final boolean fresh) {
        if (loading) {
            return;
        }
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        // A fresh load sends an empty lastGetId; a null tag is sent as an empty string.
        viewModel.queryNotices(fresh ? "" : lastGetId, "", noticeType, from, folderId, "", kw, tag == null ? "" : tag)
                .observe(this, new Observer<Resource2<TData<TNoticeData>>>() {
                    @Override
                    public void onChanged(Resource2<TData<TNoticeData>> resource) {
                        // Loading states return early and leave the loading flag set until the
                        // final answer arrives.
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        loading = false;
                        loadingView.setVisibility(View.GONE);
                        TData<TNoticeData> data = resource.data;
                        if (resource.isSuccess() && data != null && data.getResult() == 1 && data.getData() != null) {
                            showPage(data.getData(), fresh);
                        } else {
                            // On failure the list keeps what it already has; the error text shows
                            // only if nothing has loaded yet.
                            emptyView.setText(data != null && !TextUtils.isEmpty(data.getErrorMsg())
                                    ? data.getErrorMsg() : getString(R.string.notice_list_load_failed));
                            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }

    private void showPage(TNoticeData page, boolean fresh) {
        if (fresh) {
            // Top notices are added only on a fresh load, so they lead the list once and are not
            // repeated on later pages.
            items.clear();
            if (page.getTopNotices() != null) {
                items.addAll(page.getTopNotices());
            }
        }
        Notices notices = page.getNotices();
        List<NoticeInfo> list = notices == null ? null : notices.getList();
        if (list != null) {
            items.addAll(list);
        }
        // Example: a page of 20 notices keeps the footer; 7 notices, or none, hide it.
        hasMore = list != null && list.size() >= PAGE_SIZE;
        if (notices != null) {
            // Set whenever notices is present, even when its list is empty.
            lastGetId = String.valueOf(notices.getLastGetId());
        }
        moreView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        emptyView.setText(R.string.has_no_data);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // items is handed to the adapter again before the adapter is notified.
        adapter.setListData(items);
        adapter.notifyDataSetChanged();
    }

    private void openNotice(NoticeInfo info) {
        Intent intent = new Intent(getActivity(), NoticeBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("sendTag", info.getSendTag());
        bundle.putInt("noticeId", info.getId());
        bundle.putInt("folderId", info.getFolderId());
        bundle.putInt("sourceType", info.getSourceType());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openCreateEditor() {
        Intent intent = new Intent(getContext(), CreateNoticeEditorActivity.class);
        // extraArgs is read from the host activity's intent, not from the fragment arguments.
        Bundle extra = getActivity().getIntent().getBundleExtra("extraArgs");
        if (extra != null) {
            intent.putExtras(extra);
        }
        // Added after the extras, so TYPE_CREATE replaces any KEY_ID carried in extraArgs.
        intent.putExtra(CommonConstants.KEY_ID, CommonConstants.TYPE_CREATE);
        // An empty tag is left off the editor's intent.
        if (!TextUtils.isEmpty(tag)) {
            intent.putExtra("tag", tag);
        }
        startActivity(intent);
    }
}
