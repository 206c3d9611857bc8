/*
 * Shows a paged, searchable list of the people who have or have not read one notice, chosen by the
 * "read" argument, and keeps the activity's tab counts and an outside-readers header in step with
 * it. The notice comes from TempObjectCache under "notice", and the list views are built in
 * onCreateView before onActivityCreated wires them up and starts the first load. loadReaders is
 * the one path for data: it asks NoticeViewModel for a page, adds the people to contactList and
 * moves the page and lastValue cursor on. After each good page it calls loadReaderCount, which
 * asks ExternalReadViewModel for an extra count and decides whether the header is shown.
 * Pull-to-refresh, a changed search query and becoming visible all reload from page one, and
 * scrolling to the end asks for the next page.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.DataInfo;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.bean.ReaderList;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.bean.TListNewData;
import com.elnoren.mobile.notify.viewmodel.ExternalReadViewModel;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.NoticeOutsidersReadHeader;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerCache;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FlowerKey;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.ui.ContactListAdapter2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SearchListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import app.net2.Resource2;
import app.social.bean.AttentionItemHolder;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;

import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class NoticeReadersFragment extends BaseFragment implements AdapterView.OnItemClickListener, ContactListAdapter2.ItemListener, SearchPresenter {
    public NBSTraceUnit _nbs_trace;
    public final static int FIRST_PAGE = 1;
    /**
     * Set in onCreate so that setUserVisibleHint, which can run before the fragment is created,
     * skips loading until then.
     */
    public boolean created = false;
    public static final int PAGE_SIZE = 20;
    /**
     * Passed to ValidateFriendActivity and checked again in onActivityResult to refresh the rows
     * when that screen returns OK.
     */
    public static final int REQUEST_CODE_VALIDATE = 65091;
    public SearchListView listView;
    public boolean isRead;
    public String keyword;
    public Handler handler67 = new Handler();
    public ReadTimeFriendAdapter adapter;
    public View loadingView;
    public TextView emptyTipView;
    public View searchBar;
    public AttentionManager contactManager;
    public SearchResultListener listener;
    /**
     * Cursor returned with each page and sent back with the next request; a reload sends null
     * instead so the server starts over.
     */
    public String lastValue;
    public NoticeViewModel noticeViewModel;
    /**
     * Page number sent with the next request: it starts at 1, loadReaders resets it to 1 on reload
     * and adds one after each good page.
     */
    public int page = FIRST_PAGE;
    /**
     * Backing list shared with the adapter; it is replaced on reload and grows page by page, so
     * rows stay in server order.
     */
    public List<ContactPersonInfo> contactList;
    public LoaderManager loaderManager;
    public LiveData<TListNewData<ExternalReadListInfo>> readerListData;
    public ExternalReadViewModel externalReadViewModel;
    //总阅读量
    public int readCount;
    //总未读量
    public int noReadCount;
    public NoticeOutsidersReadHeader header;
    //其他读者数量
    public int otherReadersCount;

    public NoticeInfo notice;
    public Activity activity;

    /**
     * Reads the extra reader count and shows or hides the header from it; the header appears only
     * on the read tab and only when the sum is above zero. For example, otherCount 2 plus
     * getAllCount 5 gives 7, so the header shows "7", while on the unread tab it is hidden
     * whatever the sum. The LiveData is kept in readerListData and observed with this fragment as
     * owner.
     */
    public final void loadReaderCount(int type, String objectId, String isPublic, final int otherCount) {
        readerListData = externalReadViewModel.getExternalList(activity, type + "", objectId, isPublic);
        readerListData.observe(this, new Observer<TListNewData<ExternalReadListInfo>>() {
            @Override
            public void onChanged(@Nullable TListNewData<ExternalReadListInfo> pExternalReadListInfoTListNewData) {

                // Only a result of 1 with data changes the header; any other reply leaves it as it
                // was.
                if (pExternalReadListInfoTListNewData.getResult() == 1) {
                    DataInfo data = pExternalReadListInfoTListNewData.getData();
                    if (data != null) {
                        int readerNum = otherCount + data.getAllCount();
                        if (readerNum > 0 && isRead) {
                            header.show();
                            header.setReaderCount(readerNum + "");
                        } else {
                            header.hide();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a comma-separated list of puids for people with no flower data whose entry is missing
     * from the shared UserFlowerCache, and fills in the count at once for those that are cached.
     * For puids a, b and c where only b is cached, b gets its count and the result is "a,c"; if
     * every entry is known the result is "". It loops over a copy, so the caller's list is not
     * changed in size while it is read.
     */
    public String collectUnknownPuids(List<ContactPersonInfo> mList) {
        StringBuilder sb = new StringBuilder();
        for (ContactPersonInfo p : new ArrayList<>(mList)) {
            if (p.getUserFlowerData() == null) {
                FlowerKey fk = new FlowerKey(p.getUid(), p.getPuid());
                UserFlower flower = UserFlowerCache.getSharedCache().get(fk);
                if (flower == null) {
                    sb.append(p.getPuid());
                    sb.append(",");
                } else {
                    p.setUserFlowerData(flower.getCount());
                }
            }
        }
        // Drops the comma left after the last puid; the length check keeps this from failing on an
        // empty builder.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }


    // 读者列表加载完成后的扩展点
    public void onReadersLoaded() {
    }


    /**
     * Asks for one page of readers and merges it into the list when the reply arrives. reload
     * starts again at page 1 with no cursor, while false goes on from page and lastValue. The read
     * flag is sent as "1" or "0", and PAGE_SIZE and page are sent as strings.
     */
    public final void loadReaders(final boolean reload) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        emptyTipView.setVisibility(View.GONE);
        if (reload) {
            page = FIRST_PAGE;
        }
        noticeViewModel.getReaderList(String.valueOf(notice.getId()), notice.getIdCode(), isRead ? "1" : "0", keyword, reload ? null : lastValue, PAGE_SIZE + "", String.valueOf(page))
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TDataReaderList>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataReaderList> readerListTListNewData) {
                        // Only a successful reply touches the list; an error reply just hides the
                        // loading view, and other states are ignored.
                        if (readerListTListNewData.isSuccess()) {
                            // The reply can come after the screen has gone, so the views are not
                            // touched when ImageLoader2.isActivityDestroyed returns true.
                            if (ImageLoader2.isActivityDestroyed(getActivity())) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            TDataReaderList list = readerListTListNewData.data;
                            if (list == null) {
                                if (contactList != null) {
                                    if (contactList.isEmpty()) {
                                    }
                                }
                                CxToast.makeText(getActivity(), "数据加载失败了").show();
                            } else if (list.getResult() == 1) {
                                ReaderList data = list.getData();
                                if (data != null) {
                                    // Each count is overwritten only when the reply gives a value
                                    // above zero, so a zero from the server keeps the last count
                                    // shown.
                                    if (data.getCount_read() > 0) {
                                        readCount = data.getCount_read();
                                    }
                                    if (data.getCount_noread() > 0) {
                                        noReadCount = data.getCount_noread();
                                    }
                                    if (data.getOtherReadersCount() > 0) {
                                        otherReadersCount = data.getOtherReadersCount();
                                    }
                                    // Type 3 and "1" go to the count request, together with the
                                    // other-readers total kept from this or an earlier page.
                                    loadReaderCount(3, notice.getIdCode(), "1", otherReadersCount);
                                    //给页面标签设置已读、未读数量
                                    if (getActivity() instanceof NoticeReadersActivity) {
                                        NoticeReadersActivity activity = (NoticeReadersActivity) getActivity();
                                        activity.setLeftTabCount(readCount);
                                        activity.setRightTabCount(noReadCount);
                                    }

                                    // The first page or a reload starts a fresh list. The adapter
                                    // is made once and then given each new list, and the view
                                    // scrolls back to the top.
                                    if (contactList == null || reload) {
                                        contactList = new ArrayList<>();
                                        if (adapter == null) {
                                            adapter = new ReadTimeFriendAdapter(getActivity(), contactList);
                                            listView.setAdapter(adapter);
                                            adapter.setFollowStatusManager(contactManager);
                                            adapter.setItemListener(NoticeReadersFragment.this);
                                        } else {
                                            listView.setSelection(0);
                                            adapter.setDataList(contactList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    List<ContactPersonInfo> persons = data.getList();
                                    if (persons != null) {
                                        // Walks backwards so that removing a null person or one
                                        // with an empty uid does not shift the positions still to
                                        // be checked.
                                        for (int i = persons.size() - 1; i >= 0; i--) {
                                            ContactPersonInfo person = persons.get(i);
                                            if (person == null || TextUtils.isEmpty(person.getUid())) {
                                                persons.remove(i);
                                            }
                                        }
                                        contactList.addAll(persons);

                                        // Runs over the whole of contactList, not only the new
                                        // page, so rows from earlier pages are checked again.
                                        resizePics();

                                        onReadersLoaded();

                                        adapter.notifyDataSetChanged();
                                    }
                                    if (contactList.size() > 0) {
                                        emptyTipView.setVisibility(View.GONE);
                                    } else {
                                        emptyTipView.setVisibility(View.VISIBLE);
                                    }
                                    // getLastPage equal to 1 marks the final page and stops the
                                    // load-next-page listener from asking for more.
                                    if (data.getLastPage() == 1) {
                                        listView.setHasMoreData(false);
                                    } else {
                                        listView.setHasMoreData(true);
                                    }
                                    adapter.notifyDataSetChanged();
                                    // An empty list also hides the search bar header and shows the
                                    // no-data text; otherwise the footer tip is updated 100 ms
                                    // later on handler67.
                                    if (contactList.isEmpty()) {
                                        listView.onRefreshComplete();
                                        listView.hideLoadingFooter();

                                        searchBar.setVisibility(View.GONE);

                                        emptyTipView.setText(getString(R.string.has_no_data));
                                    } else {
                                        handler67.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                listView.updateFooterTip(true, null);
                                            }
                                        }, 100);
                                    }
                                    if (listView.isRefreshing()) {
                                        listView.onRefreshComplete();
                                    }
                                    // The cursor and page move on only after a good page, so a
                                    // failed request is retried with the same values.
                                    lastValue = data.getLastValue();
                                    page++;
                                }
                            } else if (contactList != null && !contactList.isEmpty()) {
                                if (!TextUtils.isEmpty(list.getErrorMsg())) {
                                    CxToast.makeText(getActivity(), list.getErrorMsg()).show();
                                } else {
                                    CxToast.makeText(getActivity(), "数据加载失败了").show();
                                }
                                // A result of 0 with error code -1 is taken as the end of the
                                // list, and no more pages are asked for.
                                if (list.getResult() == 0 && list.getErrorCode() == -1) {
                                    listView.setHasMoreData(false);
                                    handler67.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.updateFooterTip(true, null);
                                        }
                                    }, 100);
                                }
                            }
                        } else if (readerListTListNewData.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onQueryChanged(String keyword) {
        if (contactList != null) {
            contactList.clear();
            adapter.notifyDataSetChanged();
        }
        this.keyword = keyword;
        listView.setSelection(0);
        loadReaders(true);
    }

    public final void openPersonProfile(ContactPersonInfo p) {
        startActivity(ProfileIntents.createIntentWithUid(getContext(), p.getPuid(), p.getUid()));
    }

    /**
     * Copies flower counts onto people by matching uid or puid; a person is skipped only when both
     * differ. The first match also fills in an empty puid or uid from the flower entry, and then
     * the search stops for that entry. The loop runs over a new list, but it holds the same person
     * objects, so the changes show in dataList.
     */
    public void applyUserFlowers(List<ContactPersonInfo> dataList, List<UserFlower> listFlowerData) {
        List<ContactPersonInfo> listUser = new ArrayList<>(dataList);
        for (UserFlower data : listFlowerData) {
            for (ContactPersonInfo person : listUser) {
                if (!StringUtils3.isEqual(person.getUid(), data.getUid())
                        && !StringUtils3.isEqual(person.getPuid(), data.getPuid())) {
                    continue;
                }
                if (StringUtils3.isEmpty(person.getPuid())) {
                    person.setPuid(data.getPuid());
                }
                if (StringUtils3.isEmpty(person.getUid())) {
                    person.setUid(data.getUid());
                }
                person.setUserFlowerData(data.getCount());
                break;
            }
        }

    }

    @Override
    public void clearResults() {

    }

    @Override
    public void setListener2(SearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the 100 by 100 size parameter in each picture URL for a square of 60 dp in pixels. If
     * dpToPx returns 180, "psize=100_100c" becomes "psize=180_180c". URLs without that exact text,
     * and null URLs, are left as they are.
     */
    public final void resizePics() {
        if (contactList == null) {
            return;
        }
        for (int i = 0; i < contactList.size(); i++) {
            ContactPersonInfo person = contactList.get(i);
            String oldPic = person.getPic();
            if (oldPic != null && oldPic.contains("psize=100_100c")) {
                String newPic = oldPic.replace("psize=100_100c", "psize="
                        + (int) DimensionUtils.dpToPx(ContextHelper.getContext(), 60.0F) + "_"
                        + (int) DimensionUtils.dpToPx(ContextHelper.getContext(), 60.0F) + "c");
                person.setPic(newPic);
            }
        }
    }

    @Override
    public void onFriendAction(ContactPersonInfo p, boolean add) {
        // Opens friend validation by puid and passes the opposite of add. The result comes back
        // through REQUEST_CODE_VALIDATE.
        ValidateFriendActivity.startByPuid(getActivity(), REQUEST_CODE_VALIDATE, p.getPuid(), !add);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaderManager = getLoaderManager();
        noticeViewModel = new ViewModelProvider(this).get(NoticeViewModel.class);

        contactManager = new AttentionManager(getActivity());
        Bundle bundle = getArguments();

        Object cachedNotice = TempObjectCache.getInstance().getObject("notice");
        if (cachedNotice != null) {
            notice = (NoticeInfo) cachedNotice;
        }
        isRead = bundle.getBoolean("read");
        keyword = bundle.getString("kw");

        listView.resetHeader();
        // The search bar is a list header only when no search listener was set, so the fragment
        // used for search results does not show it.
        if (listener == null) {
            listView.setHeader(searchBar);
        }
        // Tapping the search bar opens the search screen with the same arguments, putting the
        // notice back into the cache for that screen to read.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NoticeReadersSearchActivity.class);
                TempObjectCache.getInstance().putObject("notice", notice);
                Bundle bundle = getArguments();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
        });
        // The header starts hidden and is shown only by loadReaderCount. Tapping it opens the
        // other-readers screen with the notice's id code as "sid" and its id as "noticeId".
        header = new NoticeOutsidersReadHeader(getActivity());
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("sid", notice.getIdCode());
                bundle.putInt("noticeId", notice.getId());
                FragmentLauncher.startFragment(activity, NoticeOtherReadersFragment.class, bundle);
            }
        });
        listView.addHeaderView(header);
        header.hide();
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {

            @Override
            public void onLoadNextPage() {
                loadReaders(false);
            }
        });
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadReaders(true);
            }
        });
        // The first load does not reset the page, so the list starts from the initial page 1 with
        // no cursor.
        loadingView.setVisibility(View.VISIBLE);
        loadReaders(false);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redraws the rows after friend validation returns OK; other results and request codes are
        // ignored.
        if (requestCode == REQUEST_CODE_VALIDATE && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeReadersFragment", container);
        // Inflated with a null parent, so the layout's own root size is not applied against the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_notify_readers, null);
        // Created here rather than in onActivityCreated so that it exists before loadReaderCount
        // is first called.
        externalReadViewModel = new ViewModelProvider(this).get(ExternalReadViewModel.class);
        listView = (SearchListView) rootView.findViewById(R.id.lvUser);
        emptyTipView = (TextView) rootView.findViewById(R.id.tvNoDataTip);

        loadingView = rootView.findViewById(R.id.viewLoading);
        // The search bar is inflated on its own; onActivityCreated adds it to the list as a
        // header.
        searchBar = inflater.inflate(com.gartetor.R.layout.search_bar_normal, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeReadersFragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes the shared notice on destroy; the search bar click puts it back before opening
        // the search screen.
        TempObjectCache.getInstance().removeObject("notice");
        super.onDestroy();
    }

    @Subscribe
    public void onFollowStatusUpdate(AttentionItemHolder holder) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The item comes from the list's adapter at that position; the null check skips positions
        // that carry no person.
        ContactPersonInfo p = (ContactPersonInfo) parent.getItemAtPosition(position);
        if (p != null) {
            openPersonProfile(p);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeReadersFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeReadersFragment");

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeReadersFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeReadersFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
        if (!created) {
            return;
        }
        if (isVisibleToUser) {
            loadReaders(true);
            if (adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    }

}
