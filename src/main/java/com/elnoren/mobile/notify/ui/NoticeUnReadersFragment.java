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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.bean.ReaderList;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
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
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import app.net2.Resource2;
import app.social.bean.AttentionItemHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 通知统计人员列表
 */
@NBSInstrumented
public class NoticeUnReadersFragment extends BaseFragment implements AdapterView.OnItemClickListener, ContactListAdapter2.ItemListener, SearchPresenter {
    public static final int PAGE_START = 1;
    public static final int PAGE_SIZE = 20;

    public static final int REQUEST_CODE_VALIDATE = 65091;

    public List<ContactPersonInfo> contactList;
    public ReadTimeFriendAdapter adapter;

    public LoaderManager loaderManager;

    public String kw;//关键词

    public String lastValue;
    public SearchListView listView;
    public TextView noDataTip;
    public View loadingView;
    public View searchBar;
    public NoticeViewModel viewModel;

    public AttentionManager manager;
    public SearchResultListener listener;
    public NBSTraceUnit _nbs_trace;
    public NoticeInfo noticeInfo;
    public int countRead, countNoRead;//阅读人数总数和未阅读人数总数
    public boolean isRead;
    public int page = PAGE_START;
    public NoticeSendAuthInfo authInfo;
    public boolean shouldShow;

    public void onContactsAdded() {
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        loaderManager = getLoaderManager();
        viewModel = new ViewModelProvider(this).get(NoticeViewModel.class);
        manager = new AttentionManager(getActivity());

        Bundle bundle = getArguments();
        Object cache = TempObjectCache.getInstance().getObject("notice");
        if (cache != null) {
            noticeInfo = (NoticeInfo) cache;
        }
        Object object = TempObjectCache.getInstance().getObject("noticeSendAuthInfo");
        if (object != null) {
            authInfo = (NoticeSendAuthInfo) object;
        }
        isRead = bundle.getBoolean("read");
        shouldShow = bundle.getBoolean("isShow");
        kw = bundle.getString("kw");
        listView.resetHeader();
        if (listener == null) {
            listView.setHeader(searchBar);
        }


        searchBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                Intent intent = new Intent(getActivity(), NoticeReadersSearchActivity.class);
                TempObjectCache.getInstance().putObject("notice", noticeInfo);
                Bundle bundle = getArguments();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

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
        loadingView.setVisibility(View.VISIBLE);

        if (!shouldShow) {
            loadReaders(false);
        }
    }

    public Handler handler = new Handler();

    public final void loadReaders(final boolean refresh) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        noDataTip.setVisibility(View.GONE);
        if (refresh) {
            page = PAGE_START;
        }
        // Paging uses both a page number and the server's lastValue cursor; a refresh sends a null
        // cursor and restarts from PAGE_START, and any other call continues from the cursor of the
        // previous successful page.
        viewModel.getReaderList("" + noticeInfo.getId(), noticeInfo.getIdCode(), isRead ? "1" : "0", kw, refresh ? null : lastValue, PAGE_SIZE + "", page + "").observe(getViewLifecycleOwner(), new Observer<Resource2<TDataReaderList>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataReaderList> response) {
                if (response.isSuccess()) {
                    if (ImageLoader2.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    TDataReaderList readerList = response.data;

                    if (readerList == null) {
                        // This branch is empty; whether or not the list is empty, the code goes on
                        // to the toast and return.
                        if (contactList != null && contactList.isEmpty()) {

                        }
                        CxToast.makeText(getActivity(), "数据加载失败了").show();
                        return;
                    }

                    if (readerList.getResult() == 1) {
                        ReaderList data = readerList.getData();
                        if (data != null) {

                            // Counts are copied only when positive, so a server value of zero
                            // keeps the previous total instead of resetting it to zero.
                            if (data.getCount_read() > 0) {
                                countRead = data.getCount_read();
                            }
                            if (data.getCount_noread() > 0) {
                                countNoRead = data.getCount_noread();
                            }
                            if (getActivity() instanceof NoticeReadersActivity) {
                                NoticeReadersActivity activity = (NoticeReadersActivity) getActivity();
                                activity.setLeftTabCount(countRead);
                                activity.setRightTabCount(countNoRead);
                            }

                            // On refresh a new list is swapped into the existing adapter rather
                            // than clearing the old one, and the view scrolls back to the top
                            // first.
                            if (contactList == null || refresh) {
                                contactList = new ArrayList<>();
                                if (adapter == null) {
                                    adapter = new ReadTimeFriendAdapter(getActivity(), contactList);
                                    listView.setAdapter(adapter);
                                    adapter.setFollowStatusManager(manager);
                                    adapter.setItemListener(NoticeUnReadersFragment.this);
                                } else {
                                    listView.setSelection(0);
                                    adapter.setDataList(contactList);
                                    adapter.notifyDataSetChanged();
                                }
                            }


                            List<ContactPersonInfo> list = data.getList();
                            if (list != null) {
                                // Entries that are null or lack a uid are dropped. The loop runs
                                // backwards so removing index i does not shift the elements still
                                // to be checked; for a size of 5 it visits 4, 3, 2, 1, 0.
                                for (int i = list.size() - 1; i >= 0; i--) {
                                    ContactPersonInfo contactPersonInfo = list.get(i);
                                    if (contactPersonInfo == null || TextUtils.isEmpty(contactPersonInfo.getUid())) {
                                        list.remove(i);
                                    }
                                }
                                // Entries are appended, so a page fetched twice would show
                                // duplicates; only a refresh or a query change empties the list.
                                contactList.addAll(list);

                                // This runs over the whole list on every page. Already resized
                                // URLs no longer contain the 100_100c marker, so they are left
                                // unchanged.
                                resizeAvatarUrls();
                                onContactsAdded();
                                adapter.notifyDataSetChanged();
                            }


                            if (contactList.size() > 0) {
                                noDataTip.setVisibility(View.GONE);
                            } else {
                                noDataTip.setVisibility(View.VISIBLE);
                            }

                            // A lastPage value of 1 is the only one that stops paging; any other
                            // value, including a missing 0, keeps the load-next listener active.
                            if (data.getLastPage() == 1) {
                                listView.setHasMoreData(false);
                            } else {
                                listView.setHasMoreData(true);
                            }

                            adapter.notifyDataSetChanged();

                            // An empty result hides the search bar, which is not shown again by
                            // any later load in this class.
                            if (contactList.isEmpty()) {
                                listView.onRefreshComplete();
                                searchBar.setVisibility(View.GONE);
                                noDataTip.setText(getString(R.string.has_no_data));
                            } else {
                                // The footer is finished after a 100 ms delay on the main handler
                                // instead of at once; the callback still runs if the view has been
                                // destroyed in between.
                                handler.postDelayed(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        listView.updateFooterTip(true, null);
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                }, 100L);
                            }


                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }

                            // The cursor and page counter advance only after a successful page
                            // with data, so a failed load retries the same page.
                            lastValue = data.getLastValue();
                            page++;
                            updateReadButton();


                        }
                    } else {
                        // Error toasts appear only when some rows are already shown; if the first
                        // page fails, only the loading view stays visible.
                        if (contactList != null && !contactList.isEmpty()) {
                            if (!TextUtils.isEmpty(readerList.getErrorMsg())) {
                                CxToast.makeText(getActivity(), readerList.getErrorMsg()).show();
                            } else {
                                CxToast.makeText(getActivity(), "数据加载失败了").show();
                            }
                            // Result 0 together with error code -1 is handled as the end of the
                            // data: paging stops and the footer is finished.
                            if (readerList.getResult() == 0 && readerList.getErrorCode() == -1) {
                                listView.setHasMoreData(false);
                                handler.postDelayed(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        listView.updateFooterTip(true, null);
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                }, 100L);
                            }
                        }
                    }
                } else if (response.isError()) {
                    // On error only the spinner is hidden. Page and cursor stay as they were, so
                    // the next pull retries the same request.
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    public LinearLayout readLayout;
    public Button readButton;

    /**
     * This decides whether the remind-unread button is shown. It hides the button when there is no
     * auth info or when every remind channel flag is zero.
     */
    public final void updateReadButton() {
        if (authInfo == null) {
            readLayout.setVisibility(View.GONE);
            return;
        }
        // Every remind channel must be 0 for the button to be hidden; any single enabled channel
        // lets the notice checks run.
        if (authInfo.getShowEmailRemindSet() == 0 && authInfo.getShowSmsRemindSet() == 0 && authInfo.getShowVoiceRemindSet() == 0 && authInfo.getShowAppRemindSet() == 0 && authInfo.getShowWxRemindSet() == 0) {
            readLayout.setVisibility(View.GONE);
            return;
        }

        // For source types above 4002 the visibility is not changed here and stays as it was
        // before.
        if (noticeInfo.getSourceType() <= 4002) {
            // The button is shown only for a sent notice whose status is not 1 and whose read
            // count is below its total.
            if (noticeInfo.getSend_sign() == 1 && noticeInfo.getStatus() != 1) {
                if (noticeInfo.getCount_read() == noticeInfo.getCount_all()) {
                    readLayout.setVisibility(View.GONE);
                } else {
                    readLayout.setVisibility(View.VISIBLE);
                }
            } else {
                readLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * This flag is set in onCreate so that setUserVisibleHint, which a pager may call before
     * creation, does not load before the views and view model exist.
     */
    public boolean created = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        created = true;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeUnReadersFragment", container);

        // The layout is inflated with a null parent, so layout params from the root of the XML are
        // not applied against the container.
        View view = inflater.inflate(R.layout.fragment_notify_unreaders, null);


        listView = (SearchListView) view.findViewById(R.id.lvUser);
        noDataTip = (TextView) view.findViewById(R.id.tvNoDataTip);
        loadingView = view.findViewById(R.id.viewLoading);


        readLayout = (LinearLayout) view.findViewById(R.id.ll_read);
        readButton = (Button) view.findViewById(R.id.bt_read);
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                Intent intent = new Intent(getActivity(), NoticeUnreadActivity.class);
                Bundle bundle = new Bundle();
                // The notice is passed through the shared TempObjectCache under "notice" rather
                // than the intent. onDestroy removes that key, so the next screen has to read it
                // while this fragment is still alive.
                TempObjectCache.getInstance().putObject("notice", noticeInfo);
                bundle.putBoolean("read", false);
                intent.putExtras(bundle);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The search bar is a separate view that is attached as a list header only when no
        // SearchResultListener has been set.
        searchBar = inflater.inflate(com.gartetor.R.layout.search_bar_normal, null);

        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeUnReadersFragment");
        return view;

    }

    @Override
    public void setListener2(SearchResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onQueryChanged(String query) {
        // The list is emptied before the new keyword is stored, so old rows disappear while the
        // filtered first page is loading.
        if (contactList != null) {
            contactList.clear();
            adapter.notifyDataSetChanged();
        }

        kw = query;
        listView.setSelection(0);
        loadReaders(true);
    }


    @Override
    public void clearResults() {

    }

    @Override
    public void onFriendAction(ContactPersonInfo contactPersonInfo, boolean friend) {
        ValidateFriendActivity.startByPuid(getActivity(), REQUEST_CODE_VALIDATE, contactPersonInfo.getPuid(), !friend);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_VALIDATE && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        if (manager != null) {
            manager.onDetach();
        }
        // This removes the shared "notice" key even though other screens opened from here have put
        // the same object under it.
        TempObjectCache.getInstance().removeObject("notice");
        super.onDestroy();
    }


    @Subscribe
    public void onFollowStatusUpdate(AttentionItemHolder value) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        NBSActionInstrumentation.onItemClickEnter(view, position,this);
        Object object = adapterView.getItemAtPosition(position);
        // A header or footer position can return null or an object of a different type. Null is
        // skipped here, but another type would fail the cast.
        ContactPersonInfo contactPersonInfo = (ContactPersonInfo) object;
        if (contactPersonInfo != null) {
            openProfile(contactPersonInfo);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    public final void openProfile(ContactPersonInfo info) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), info.getPuid(), info.getUid());
        startActivity(intent);
    }

    /**
     * Copies each flower count onto the first contact whose uid or puid matches, filling in the
     * missing id. The loop iterates over a copy, so the contact objects are shared but the list
     * structure is not changed.
     */
    public void mergeFlowers(List<ContactPersonInfo> mListData, List<UserFlower> listFlowerData) {
        List<ContactPersonInfo> checkContacts = new ArrayList<>(mListData);


        for (UserFlower userFlower : listFlowerData) {
            for (ContactPersonInfo member : checkContacts) {
                if (StringUtils3.isEqual(member.getUid(), userFlower.getUid())
                        || StringUtils3.isEqual(member.getPuid(), userFlower.getPuid())) {
                    if (StringUtils3.isEmpty(member.getPuid())) {
                        member.setPuid(userFlower.getPuid());
                    }
                    if (StringUtils3.isEmpty(member.getUid())) {
                        member.setUid(userFlower.getUid());
                    }

                    member.setUserFlowerData(userFlower.getCount());
                    break;
                }
            }
        }
    }

    /**
     * Contacts that have no flower data are first looked up in the shared cache. Any still missing
     * have their puids joined with commas, and the trailing comma is removed, so two misses give
     * "p1,p2". No misses give an empty string.
     */
    public String buildUnflowerIds(List<ContactPersonInfo> mListData) {
        StringBuilder flowerKeysBuilder = new StringBuilder();
        List<ContactPersonInfo> checkContacts = new ArrayList<>(mListData);

        for (ContactPersonInfo member : checkContacts) {
            if (member.getUserFlowerData() == null) {
                FlowerKey pfk = new FlowerKey(member.getUid(), member.getPuid());
                UserFlower userFlower1 = UserFlowerCache.getSharedCache().get(pfk);
                if (userFlower1 != null) {
                    member.setUserFlowerData(userFlower1.getCount());
                    continue;
                }


                // A null puid is appended as the text "null".
                flowerKeysBuilder.append(member.getPuid());
                flowerKeysBuilder.append(",");

            }
        }
        if (flowerKeysBuilder.length() > 0) {
            flowerKeysBuilder.deleteCharAt(flowerKeysBuilder.length() - 1);
        }

        return flowerKeysBuilder.toString();
    }

    public final void resizeAvatarUrls() {
        if (contactList == null) {
            return;
        }
        for (int i = 0; i < contactList.size(); i++) {
            ContactPersonInfo info = contactList.get(i);
            String avatar = info.getPic();
            if (avatar != null) {
                if (avatar.contains("psize=100_100c")) {
                    // The 100x100 thumbnail size is replaced by 60 dp converted to pixels for both
                    // sides; at density 3.0 this gives "psize=180_180c".
                    avatar = avatar.replace("psize=100_100c", "psize=" + (int) DimensionUtils.dpToPx(ContextHelper.getContext(), 60.0F) + "_" + (int) DimensionUtils.dpToPx(ContextHelper.getContext(), 60.0F) + "c");
                    info.setPic(avatar);
                }
            }

        }
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeUnReadersFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeUnReadersFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeUnReadersFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeUnReadersFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);

        // Each time the fragment becomes visible after creation, the list is fully reloaded from
        // the first page.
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
