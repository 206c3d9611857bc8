/*
 * Shows the viewed user's own activity feed as a paged list and routes taps on its rows to notes,
 * circles, topics or profiles. The hosting base fragment calls initExtra to bind the adapter to
 * the shared actions list, initSubViews to read the arguments and set up the title bar, and
 * loadData to fetch a page. loadData fetches through a Retrofit call whose observer hands a
 * success to handleData or an error to finishRefresh. Both of those clear the loading and refresh
 * state, and the fields page, pageCount and actions carry paging between calls.
 */
package com.elnoren.mobile.attention.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.attention.model.SelfAction;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.flower.FlowerApi;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens both to the adapter's row callbacks and to clicks on its own views.
 */
public class SelfActionFragment extends AttentionBaseFragment implements View.OnClickListener, SelfActionAdapter.SelfActionListener {
    public static final int PAGE_SIZE = 20;
    public static final int ACTION_TYPE_4 = 4;
    public static final int ACTION_TYPE_5 = 5;

    /**
     * Filled from the arguments in initSubViews and used only for the heat statistics URL;
     * loadData reads the account's puid instead.
     */
    public String puid;
    public String uid; // 要查看的用户uid

    /**
     * Last page number the server reported, which loadData increments to request the next page.
     */
    public int page = 1;
    public int pageCount = 0;

    /**
     * The same list instance backs the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    public List<SelfAction> actions;
    public SelfActionAdapter adapter;

    /**
     * Only the title flag is put in the arguments, so uid, puid and title stay null when the
     * fragment is made here.
     */
    public static SelfActionFragment newInstance(boolean showTitle) {
        SelfActionFragment fragment = new SelfActionFragment();
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", showTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a container activity that builds this fragment from its class name and hands it the
     * extras bundle, with the title bar always on.
     */
    public static void start(Activity activity, String title, String uid, String puid) {
        Intent intent = new Intent(activity, SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", SelfActionFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTitle", true);
        bundle.putString("uid", uid);
        bundle.putString("puid", puid);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void openUserProfile(int uid) {
        // Appending an empty string turns the numeric uid into the string form the profile intent
        // expects.
        startActivity(ProfileIntents.createIntentWithUid(getContext(), null, uid + ""));
    }

    @Override
    public void onNoteClick(SelfAction selfAction) {
        // Ignores a tap that comes within 1000 ms of the previous one, so a double tap opens only
        // one note screen.
        if (CommonUtils2.isClickThrottledFor(1000L)) return;
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        if (selfAction.getNote() == null) return;
        intent.putExtra("noteId", selfAction.getNote().getCid());
        activity.startActivity(intent);
    }

    @Override
    public void onCircleClick(SelfAction selfAction) {
        GroupUtils.openGroupById(getActivity(), selfAction.getCircle().getId() + "", null, null);
    }


    @Override
    public void initExtra() {
        // Must run before any load, since loadData and handleData assume actions is not null.
        actions = new ArrayList<>();
        adapter = new SelfActionAdapter(activity, actions);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void initSubViews(View view) {
        listView.setDivider(null);

        // Without arguments the title bar stays hidden and uid and puid stay null.
        boolean isShowTitle = false;
        if (getArguments() != null) {
            isShowTitle = getArguments().getBoolean("isShowTitle");
            this.uid = getArguments().getString("uid");
            this.puid = getArguments().getString("puid");
        }
        if (isShowTitle) {
            String title = getArguments().getString("title");
            titleBarView.setVisibility(View.VISIBLE);
            // An empty or missing title argument falls back to the default string resource.
            if (StringUtils3.isEmpty(title)) {
                titleView.setText(R.string.focus_selfAction);
            } else {
                titleView.setText(title);
            }
            Button rightButton = titleBarView.findViewById(R.id.btnRight);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_chart, 0, 0, 0);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    openHeatStatistics();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            rightButton.setVisibility(View.VISIBLE);

            view.findViewById(R.id.llRight).setVisibility(View.VISIBLE);
        } else {
            titleBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        // This local page shadows the field. A load with rows already shown and no refresh in
        // progress asks for the next page: with field page 3 it requests page 4. A refresh or a
        // first load asks for page 1.
        int page = 1;
        if (!actions.isEmpty() && !refreshing) {
            page = this.page + 1;
        }
        // The full-screen spinner appears only on a first load, because a pull-to-refresh already
        // shows its own indicator.
        if (page == 1 && !refreshing) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        noListTipView.setVisibility(View.GONE);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        RetrofitProvider.createTokenRetrofit("https://api.example/")
                .create(FlowerApi.class)
                .getActivities(puid, uid, puid, "4,5", page, PAGE_SIZE)
                .observe(this, response -> {
                    if (response.isSuccess()) {
                        handleData(response.data);
                    } else if (response.isError()) {
                        finishRefresh();
                    }
                });
    }

    /**
     * Runs after a failed request: it hides the spinners and shows the reload view only when
     * nothing is on screen yet.
     */
    public final void finishRefresh() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
            refreshing = false;
        }
        footer.showNormalState();
        if (actions == null || actions.isEmpty()) {
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null body skips straight to the shared cleanup at the end. A result of 1 counts as success
     * and any other value is shown as an error toast.
     */
    public void handleData(TDataList<SelfAction> data) {
        if (data != null) {
            if (data.getResult() == 1) {
                // A refresh swaps the list for the new first page, so the old rows go before the
                // new ones are appended.
                if (refreshing) {
                    actions.clear();
                    adapter.notifyDataSetChanged();
                }
                if (data.getData() != null) {
                    this.pageCount = data.getData().getPageCount();
                    this.page = data.getData().getPage();
                    if (data.getData().getList() != null && !data.getData().getList().isEmpty()) {
                        actions.addAll(data.getData().getList());
                        adapter.notifyDataSetChanged();
                    }
                }
                // Uses the page count from the server, or the previous values when the body has no
                // data. With page 2 of 2 the footer shows its end text and stops offering more.
                if (page >= pageCount) {
                    footer.setEndState(getString(R.string.list_end));
                } else {
                    footer.showNormalState();
                }
                // An empty list after a successful load disables load-more and shows the server's
                // message, falling back to the default empty-feed text.
                if (actions == null || actions.isEmpty()) {
                    footer.setLoadEnable(false);
                    noListTipView.setVisibility(View.VISIBLE);
                    if (!StringUtils3.isEmpty(data.getMsg())) {
                        ((TextView) noListTipView.findViewById(R.id.tv_no_data_tip)).setText(data.getMsg());
                    } else {
                        ((TextView) noListTipView.findViewById(R.id.tv_no_data_tip)).setText(R.string.focus_selfAction_noData);
                    }
                }
            } else {
                footer.showNormalState();
                if (actions == null || actions.isEmpty()) {
                    reloadView.setVisibility(View.VISIBLE);
                }
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = activity.getString(com.gartetor.R.string.exception_data_get_error);
                }
                CxToast.makeText(activity, errorMsg).show();
            }
        }
        // Runs on success, failure and a null body alike, so the spinner and the pull-to-refresh
        // state never stay stuck.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
            refreshing = false;
        }
    }

    public final void openHeatStatistics() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        // Null ids become empty strings and are stored back into the fields before the URL is
        // built.
        if (uid == null) {
            uid = "";
        }
        if (puid == null) {
            puid = "";
        }
        String url = ApiUrls.activityGraphCountUrl(puid, uid);
        params.setUrl(url);
        params.setTitle("活动热度统计");
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActionClick(SelfAction action) {
        Topic topic = new Topic();
        topic.setId(action.getTopic().getId());
        Group group = new Group();
        group.setId(action.getCircle().getId() + "");
        // The value 2 passed here and put under "from" below marks this list as where the topic
        // was opened from.
        TopicArgsBean bean = new TopicArgsBean(group, topic, 2);
        TopicManager.getInstance().buildTopicIntent(getActivity(), bean);

        Bundle args = new Bundle();
        args.putString("groupId", action.getCircle().getId() + "");
        args.putLong("topicId", action.getTopic().getId());
        args.putInt("from", 2);
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        intent.putExtra("args", args);
        activity.startActivity(intent);
    }
}
