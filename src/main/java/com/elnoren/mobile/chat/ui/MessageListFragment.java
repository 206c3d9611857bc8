/*
 * Shows a paged, pull-to-refresh, swipe-to-delete list of messages for one message category, whose
 * id, title and search keyword come from the fragment arguments read in onAttach. loadMessages
 * derives the next page from how many items are held, builds a request URL and hands it to a
 * loader. MessageLoaderCallbacks merges each returned page into the shared messages list that the
 * adapter displays, and copies the server's counts into the category. Tapping an item opens its
 * destination URL and marks it read, and deleting asks for confirmation before calling the item's
 * delete URL on a background job. onAttach must run before onActivityCreated, because loadMessages
 * relies on the species, loaderManager and messageManager set there.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.MessageDataListLoader;
import com.elnoren.mobile.chat.MessageItem;
import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.mobile.chat.MessageTDataList;
import com.elnoren.mobile.chat.manager.MessageManager;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.sso.HttpHelper;
import app.json.JsonUtils;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MessageListFragment extends BaseFragment implements View.OnClickListener, MessageAdapter.OnDeleteItemListener, SearchPresenter {
    /**
     * Items requested per page; the current list size is also divided by it to get the next page
     * number.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * The only loader id used; loadMessages destroys it before each request so initLoader builds a
     * fresh loader with the new arguments.
     */
    public static final int LOADER_ID = 69;

    public NBSTraceUnit traceUnit;
    public Activity activity;
    public View searchBar;
    public Button backButton;
    public TextView titleView;
    public Button extraButton;
    public View topBar;
    public SwipeListView listView;
    public MessageAdapter adapter;
    public View loadingView;
    public TextView loadingTextView;
    public View reloadView;
    public ViewGroup noListTipLayout;
    public View noDataArrow;
    public TextView noDataTipView;

    public MessageManager messageManager;
    public LoaderManager loaderManager;

    /**
     * Backing list shared with the adapter; a refresh replaces it with a new empty list, and
     * onLoadFinished rebinds the adapter when it finds the list empty.
     */
    public List<MessageItem> messages;
    public String messageSpeciesId;
    public String title;
    public MessageSpecies species;
    /**
     * Total reported by the last successful load, compared with messages.size() to decide whether
     * more pages exist.
     */
    public int allCount;
    /**
     * When non-empty the fragment acts as a search result view: the top bar is hidden and the
     * search bar header is not added.
     */
    public String keyword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.MessageListFragment", container);
        View root = inflater.inflate(R.layout.fragment_message_merge, null);
        // Inflated before bindViews, which sets its click listener.
        searchBar = inflater.inflate(com.gartetor.R.layout.search_bar_normal, null);
        bindViews(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.MessageListFragment");
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before the adapter and before the first loadMessages, which reads its size to
        // pick the page.
        messages = new ArrayList<MessageItem>();
        listView.attachHeader();

        if (!TextUtils.isEmpty(keyword)) {
            topBar.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            listView.addHeaderView(searchBar);
        }

        adapter = new MessageAdapter(activity, messages);
        adapter.setDeleteListener(this);
        listView.setAdapter(adapter);
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // A fresh empty list makes loadMessages request page 1 (0 / 20 + 1); the adapter
                // keeps the old list until onLoadFinished sees this one empty and calls
                // setMessages.
                messages = new ArrayList<MessageItem>();
                loadMessages();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                MessageItem item = (MessageItem) parent.getItemAtPosition(position);
                // Only destination types 1 and 2 with a non-empty URL open anything: type 1
                // through WebViewerLauncher with the item's title, type 2 by starting
                // WebAppViewerActivity with pull enabled; other types do nothing.
                if (item.getDesType() == 1
                        ||item.getDesType() == 2) {
                    if (!StringUtils3.isEmpty(item.getDesUrl())) {
                        if(item.getDesType() == 1){
                            WebViewerLauncher.openUrlWithTitle(activity, item.getTitle(),item.getDesUrl());
                        }else{
                            WebViewerParams params = new WebViewerParams();
                            params.setUrl(item.getDesUrl());
                            params.setUseClientTool(3);
                            params.setCanPull(true);
                            Intent intent = new Intent(activity, WebAppViewerActivity.class);
                            intent.putExtra("webViewerParams", params);
                            activity.startActivity(intent);
                        }
                        // The unread counter drops only on the first open, since the item is
                        // flagged read locally and later taps skip this branch.
                        if (item.getIsRead() == 0) {
                            item.setIsRead(1);
                            messageManager.decreaseUnread(messageSpeciesId);
                        }
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        
        loadMessages();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        loaderManager = getLoaderManager();
        messageManager = new MessageManager(activity);

        Bundle args = getArguments();
        messageSpeciesId = args.getString("messageSpeciesId");
        title = args.getString("title");
        keyword = args.getString("");
        // If no category matches the id, species is null and loadMessages returns at once, so the
        // list stays empty.
        species = messageManager.findByUniqueId(messageSpeciesId);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false so the host handles the back key itself.
        return false;
    }

    /**
     * The three SearchPresenter methods have no effect in this fragment.
     */
    @Override
    public void setListener2(SearchResultListener listener2) {
    }

    @Override
    public void clearResults() {
        
    }

    @Override
    public void onQueryChanged(String query) {
        
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The back button finishes the host activity; the search bar opens MessageSearchActivity
        // with this fragment's arguments, so it searches the same category.
        if (v == backButton) {
            activity.finish();
        } else if (v == searchBar) {
            Intent intent = new Intent(activity, MessageSearchActivity.class);
            intent.putExtras(getArguments());
            startActivity(intent);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDeleteItem(final MessageItem item) {
        // The delete runs only from the positive button; cancel just closes the dialog.
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage("").setNegativeButton(getString(R.string.comment_cancle), null)
        .setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMessage(item);
            }
        });
        dialog.show();
    }

    /**
     * For each loaded item, removes the last equal element of original, then appends every loaded
     * item. A reloaded item therefore moves to the end with the new copy: original [A,B,C] and
     * loaded [B,D] give [A,C,B,D]. If either list is null, original is left unchanged.
     */
    public final void mergeMessageLists(List<MessageItem> original, List<MessageItem> loaded) {
        if (original == null || loaded == null) return;

        for (MessageItem am : loaded) {
            // Scanning from the end and breaking after the first match removes at most one
            // duplicate per loaded item.
            for (int ix = original.size() - 1; ix >= 0; --ix) {
                if (original.get(ix).equals(am)) {
                    original.remove(ix);
                    break;
                }
            }
        }

        original.addAll(loaded);
    }

    public void deleteMessage(final MessageItem item) {
        // Closes any row that is swiped open before the request starts.
        listView.closeItem();
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<TMsg<String>>() {
                    @Override
                    public TMsg<String> doInBackground() {
                        // An exception in the HTTP call or JSON parsing is caught and yields null,
                        // which onComplete reports with a toast.
                        TMsg<String> st = null;
                        try {
                            String url = item.getDeleteUrl();
                            String json = HttpHelper.getText(url);
                            st = JsonUtils.fromJsonType(json, new TypeToken<TMsg<String>>() {
                            }.getType());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return st;
                    }
                }).enqueue(new TaskCallback<TMsg<String>>() {
            @Override
            public void onComplete(TMsg<String> tMsg) {
                if (tMsg == null) {
                    CxToast.makeText(activity, "").show();
                    return;
                }
                // Result 1 is success: the item is removed from the current list by equality, the
                // view is refreshed, and the manager is told whether the deleted item had been
                // read. Any other result shows the error message.
                if (tMsg.getResult() == 1) {
                    if (messages != null) {
                        messages.remove(item);
                        adapter.notifyDataSetChanged();
                        messageManager.onMessageRead(messageSpeciesId, item.getIsRead() == 1);
                    }
                    CxToast.makeText(activity, tMsg.getMsg()).show();
                } else {
                    CxToast.makeText(activity, tMsg.getErrorMsg()).show();
                }
            }

            @Override
            public void onError(Throwable error) {
                CxToast.makeText(activity, "").show();
            }
        });
    }

    /**
     * Must run after searchBar is inflated. The empty-state arrow starts hidden, the tip starts
     * with default text, and more-data starts off until a load proves otherwise.
     */
    public final void bindViews(View root) {
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        topBar = root.findViewById(R.id.top);
        listView = (SwipeListView) root.findViewById(R.id.listView);
        noListTipLayout = (ViewGroup) root.findViewById(R.id.vg_no_list_tip);
        noDataArrow = root.findViewById(R.id.v_no_data_arrow);
        noDataArrow.setVisibility(View.GONE);
        noDataTipView = (TextView) root.findViewById(R.id.tv_no_data_tip);
        noDataTipView.setText(R.string.has_no_data);
        listView.setHasMoreData(false);
        loadingView = root.findViewById(R.id.viewLoading);
        loadingTextView = (TextView) root.findViewById(R.id.tvLoading);
        reloadView = root.findViewById(R.id.viewReload);
        backButton = (Button) root.findViewById(R.id.btnLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        searchBar.setOnClickListener(this);
    }

    public final void loadMessages() {
        if (species == null) return;

        // Without this, initLoader would reuse an existing loader with its old URL instead of
        // creating one with the new arguments.
        loaderManager.destroyLoader(LOADER_ID);

        // The full-screen loading view appears only when nothing is shown yet; during refresh or
        // paging the list's own indicators show progress.
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);

        // Page from items held: 0 gives page 1, 20 gives page 2, 35 also gives page 2, and
        // mergeMessageLists absorbs the repeated items.
        int page = messages.size() / PAGE_SIZE + 1;
        String url = ApiUrls.buildMessageListUrl(activity, species.getId(), species.getExtend_param(), keyword, page, PAGE_SIZE);

        Bundle args = new Bundle();
        args.putString("url", url);

        loaderManager.initLoader(LOADER_ID, args, new MessageLoaderCallbacks());

    }

    public final class MessageLoaderCallbacks implements LoaderManager.LoaderCallbacks<MessageTDataList> {

        @Override
        public Loader<MessageTDataList> onCreateLoader(int id, Bundle args) {
            // Only LOADER_ID gets a loader; any other id returns null.
            if (id == LOADER_ID) {
                return new MessageDataListLoader(activity, args, MessageItem.class);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<MessageTDataList> loader, MessageTDataList loaded) {
            // The loader is dropped once its result arrives, so the next loadMessages starts from
            // a clean state.
            loaderManager.destroyLoader(LOADER_ID);
            loadingView.setVisibility(View.GONE);

            // The pull header, footer tip and empty tip are reset whether or not the load
            // succeeded.
            listView.onRefreshComplete();
            listView.hideFooterTip();
            noListTipLayout.setVisibility(View.GONE);

            if (loaded.getResult() == 1) {
                allCount = loaded.getData().getAllCount();
                species.setAllCount(allCount);
                species.setNoRead(loaded.getData().getNoRead());
                species.setUpdateTime(loaded.getData().getUpdateTime());

                // The list is empty on the first page after a refresh; this points the adapter at
                // the new list object before merging.
                if (messages.isEmpty()) {
                    adapter.setMessages(messages);
                }
                mergeMessageLists(messages, loaded.getData().getList());
                adapter.notifyDataSetChanged();
                // For example, 40 held with allCount 45 keeps paging on, and 45 held turns it off.
                if (messages.size() >= allCount) {
                    listView.setHasMoreData(false);
                } else {
                    listView.setHasMoreData(true);
                }

                // Empty after a successful load: shows the server's message if any, otherwise the
                // default no-data text.
                if (messages.isEmpty()) {
                    noListTipLayout.setVisibility(View.VISIBLE);
                    if (StringUtils3.isEmpty(loaded.getMsg())) {
                        noDataTipView.setText(R.string.has_no_data);
                    } else {
                        noDataTipView.setText(loaded.getMsg());
                    }
                }
            } else {
                // On failure the reload view appears only when nothing is displayed; tapping it
                // calls loadMessages, which hides it again.
                if (messages.isEmpty()) {
                    reloadView.setVisibility(View.VISIBLE);
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            loadMessages();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
                String msg = loaded.getErrorMsg();
                // A blank error message is replaced before the toast.
                if (StringUtils3.isBlank(msg)) {
                    msg = "";
                }
                CxToast.makeText(activity, msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<MessageTDataList> loader) {

        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.MessageListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.MessageListFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.MessageListFragment");
        super.onResume();
        // Redraws rows on return, for example to show the read flag set when an item's URL was
        // opened.
        adapter.notifyDataSetChanged();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.MessageListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


}
