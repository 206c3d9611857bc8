package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import chat.listener2.SearchView;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Topic list for one group or folder: handles join, praise, pin, unpin and highlight requests
 * through one-shot loaders, each with its own id.
 */
@NBSInstrumented
public class TopicSubListFragment extends ChangeAvatarBaseFragmet implements BackPressHandler, SearchView {
    public static final int REQUEST_CODE_EDIT_TOPIC = 65447;
    public static final int REQUEST_CODE_CHOOSE_GROUP = 65448;
    public static final int REQUEST_CODE_TOPIC_DETAIL = 65316;

    public Button btnLeft;
    public Button btnRight;
    public ViewTopicListFooter viewFooter;
    public TopicListFooter footerView;
    public View viewEmpty;
    public Activity activity;
    public Bundle arguments;
    public LoaderManager loaderManager;
    public ArrayList<Topic> topics = new ArrayList<>();

    /**
     * Handles the join-group request on loader id 4; after a successful join the user goes
     * straight to creating a topic.
     */
    public class JoinGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public JoinGroupCallback() {
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int i, Bundle bundle) {
            // Any other id gives no loader, so this callback serves only loader 4.
            if (i == 4) {
                return new DepDataLoader<>(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), bundle, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {
            TopicSubListFragment.getTopicLoaderManager(TopicSubListFragment.this).destroyLoader(4);
            TopicSubListFragment.getViewLoading(TopicSubListFragment.this).setVisibility(View.GONE);
            if (tData.getResult() == 1) {
                // The local group copy is marked joined and its member count raised by one, for
                // example 12 to 13, without reloading from the server.
                TopicSubListFragment.getGroupInfo(TopicSubListFragment.this).setStatus_join(1);
                TopicSubListFragment.getGroupInfo(TopicSubListFragment.this).setMem_count(TopicSubListFragment.getGroupInfo(TopicSubListFragment.this).getMem_count() + 1);
                Intent intent = new Intent(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), CreateTopicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", TopicSubListFragment.getGroupInfo(TopicSubListFragment.this));
                intent.putExtra("args", bundle);
                TopicSubListFragment.this.startActivityForResult(intent, 65298);
            } else {
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), tData.getErrorMsg()).show();
            }
            TopicSubListFragment.getViewLoading(TopicSubListFragment.this).setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    @NBSInstrumented
    public final class ViewClickListener implements View.OnClickListener {
        public ViewClickListener() {
        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            LogFacade.getInstance().logger().i("TopicSubListFragment", "ClickListener onClic...");
            int id = view.getId();
            if (id == R.id.viewTitleBar) {
                TopicSubListFragment.handleScrollToTop(TopicSubListFragment.this);
            } else if (id == R.id.btnLeft) {
                TopicSubListFragment.this.onBackPressed();
            } else if (id == R.id.searchBar) {
                TopicSubListFragment.openSearch(TopicSubListFragment.this);
            } else if (id == R.id.viewReload) {
                TopicSubListFragment.getViewReload(TopicSubListFragment.this).setVisibility(View.GONE);
                TopicSubListFragment.getTopicListView(TopicSubListFragment.this).triggerRefresh();
            } else if (id == R.id.to_top) {
                TopicSubListFragment.handleScrollToTop(TopicSubListFragment.this);
            } else if (id == R.id.tvCreate_bar) {
                // Creating a topic is open only to members who have joined; for anyone else the
                // tap does nothing.
                if (TopicSubListFragment.getGroupInfo(TopicSubListFragment.this).getStatus_join() == 1) {
                    // If the user name check fails the click ends here, and onClickEventExit must
                    // still be called so that the enter and exit calls stay paired.
                    if (!UserNameChecker.check(TopicSubListFragment.this.getContext(), false)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    Intent intent = new Intent(TopicSubListFragment.this.getActivity(), CreateTopicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("groupInfo", TopicSubListFragment.getGroupInfo(TopicSubListFragment.this));
                    bundle.putParcelable("courseGroupClassInfo", TopicSubListFragment.getCourseGroupClassInfo(TopicSubListFragment.this));
                    intent.putExtra("args", bundle);
                    TopicSubListFragment.this.startActivityForResult(intent, 65298);
                }
            } else if (id == R.id.tvAddGroup) {
                TopicSubListFragment.showAddContentMenu(TopicSubListFragment.this, null);
            } else if (id == R.id.btnRight) {
                // Leaving edit mode moves the pending removals into the add lists before applying,
                // so items dropped during editing are sent back in along with the additions.
                if (TopicSubListFragment.isEditMode(TopicSubListFragment.this)) {
                    if (TopicSubListFragment.getRemoveTops(TopicSubListFragment.this) != null && TopicSubListFragment.getRemoveTops(TopicSubListFragment.this).size() > 0) {
                        TopicSubListFragment.getAddTops(TopicSubListFragment.this).addAll(TopicSubListFragment.getRemoveTops(TopicSubListFragment.this));
                    }
                    if (TopicSubListFragment.getRemoveChoices(TopicSubListFragment.this) != null && TopicSubListFragment.getRemoveChoices(TopicSubListFragment.this).size() > 0) {
                        TopicSubListFragment.getAddChoices(TopicSubListFragment.this).addAll(TopicSubListFragment.getRemoveChoices(TopicSubListFragment.this));
                    }
                    TopicSubListFragment.applyChanges(TopicSubListFragment.this);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Handles removing a highlight on loader id 10; the topic's choice flag is set to 0 only after
     * the server succeeds.
     */
    public class RemoveHighlightCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public Topic topic;

        public RemoveHighlightCallback(Topic topic2) {
            this.topic = topic2;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int i, Bundle bundle) {
            if (i == 10) {
                return new DepDataLoader<>(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), bundle, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {
            TopicSubListFragment.getTopicLoaderManager(TopicSubListFragment.this).destroyLoader(10);
            TopicSubListFragment.getViewLoading(TopicSubListFragment.this).setVisibility(View.GONE);
            if (tData.getResult() == 1) {
                this.topic.setChoice(0);
                // The visible row is updated by topic id so it shows the new choice state without
                // a full reload.
                TopicSubListFragment.updateListViewItemChoice(TopicSubListFragment.this, 0, this.topic.getId());
                TopicManager.getInstance().notifyTopicChoiceChanged(this.topic);
                String msg = tData.getMsg();
                // When the server sends no message, a local default text is shown instead.
                if (StringUtils3.isEmpty(msg)) {
                    msg = TopicSubListFragment.this.getString(R.string.something_xuexitong_DimHighlightSuccessfully);
                }
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), msg).show();
                return;
            }
            String errorMsg = tData.getErrorMsg();
            if (StringUtils3.isEmpty(errorMsg)) {
                errorMsg = TopicSubListFragment.this.getString(R.string.something_xuexitong_DimHighlightField);
            }
            CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), errorMsg).show();
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Handles adding a highlight on loader id 9; it mirrors the remove path but sets the choice
     * flag to 1.
     */
    public class AddHighlightCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public Topic topic;

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

        public AddHighlightCallback(Topic topic2) {
            this.topic = topic2;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int i, Bundle bundle) {
            if (i == 9) {
                return new DepDataLoader<>(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), bundle, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {
            TopicSubListFragment.getTopicLoaderManager(TopicSubListFragment.this).destroyLoader(9);
            TopicSubListFragment.getViewLoading(TopicSubListFragment.this).setVisibility(View.GONE);
            if (tData.getResult() == 1) {
                this.topic.setChoice(1);
                TopicManager.getInstance().notifyTopicChoiceChanged(this.topic);
                TopicSubListFragment.updateListViewItemChoice(TopicSubListFragment.this, 1, this.topic.getId());
                String msg = tData.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = TopicSubListFragment.this.getString(R.string.something_xuexitong_AddHighlightSuccessfully);
                }
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), msg).show();
                return;
            }
            String errorMsg = tData.getErrorMsg();
            if (StringUtils3.isEmpty(errorMsg)) {
                errorMsg = TopicSubListFragment.this.getString(R.string.something_xuexitong_AddHighlightFiled);
            }
            CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), errorMsg).show();
        }
    }

    /**
     * Handles a praise or unpraise request on loader id 1, so only one praise loader can be active
     * at a time.
     */
    public class PraiseTopicCallback implements LoaderManager.LoaderCallbacks<TData<PraiseResult>> {
        public Topic topic;

        @Override
        public void onLoaderReset(Loader<TData<PraiseResult>> loader) {
        }

        public PraiseTopicCallback(Topic topic2) {
            this.topic = topic2;
        }

        @Override
        public Loader<TData<PraiseResult>> onCreateLoader(int i, Bundle bundle) {
            if (i == 1) {
                return new DepDataLoader<>(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), bundle, PraiseResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseResult>> loader, TData<PraiseResult> tData) {
            // Destroying loader 1 first lets the next praise request on this fragment create a
            // fresh loader with new arguments instead of reusing this finished one.
            TopicSubListFragment.getTopicLoaderManager(TopicSubListFragment.this).destroyLoader(1);
            // The request is finished, so the topic no longer counts as waiting for a praise result
            for (int i = 0; i < TopicSubListFragment.getPraiseTopics(TopicSubListFragment.this).size(); i++) {
                if (this.topic.getId() == ((Topic) TopicSubListFragment.getPraiseTopics(TopicSubListFragment.this).get(i)).getId()) {
                    TopicSubListFragment.getPraiseTopics(TopicSubListFragment.this).remove(i);
                    break;
                }
            }
            if (tData.getResult() == 1) {
                // The praise state is toggled locally only after the server confirms: an unpraised
                // topic becomes praised and its count goes up by one, a praised one goes back down
                // by one, so 5 becomes 6 or 4.
                if (this.topic.getIsPraise() == 0) {
                    this.topic.setIsPraise(1);
                    this.topic.setPraise_count(this.topic.getPraise_count() + 1);
                    GroupManager.getInstance(TopicSubListFragment.getHostActivity(TopicSubListFragment.this)).addPraisedTopic(this.topic.getId());
                } else {
                    this.topic.setIsPraise(0);
                    this.topic.setPraise_count(this.topic.getPraise_count() - 1);
                    GroupManager.getInstance(TopicSubListFragment.getHostActivity(TopicSubListFragment.this)).removePraisedTopic(this.topic.getId());
                }
                // The adapter refresh redraws visible rows, and updateListViewItem then patches
                // the row for this topic by its id.
                TopicSubListFragment.getTopicListAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                TopicSubListFragment.updateListViewItem(TopicSubListFragment.this, this.topic);
                GroupRefreshNotifier.getInstance().notifyTopicChanged(this.topic, NotifyFrom.TOPICLIST);
                TopicManager.getInstance().notifyPraiseChanged(this.topic.getUuid(), this.topic.getIsPraise(), "");
            } else {
                String errorMsg = tData.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "点赞失败";
                }
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), errorMsg).show();
            }
            // Praising is reported as finished on both success and failure, so listeners never
            // stay in the praising state after a request ends.
            GroupRefreshNotifier.getInstance().notifyPraising(false, NotifyFrom.TOPICLIST);
        }
    }

    /**
     * Handles unpinning on loader id 8; the top mark is cleared on the request's topic and on
     * every list copy with the same id.
     */
    public class UnpinTopicCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public Topic topic;

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

        public UnpinTopicCallback(Topic topic2) {
            this.topic = topic2;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int i, Bundle bundle) {
            if (i == 8) {
                return new DepDataLoader<>(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), bundle, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {
            TopicSubListFragment.getTopicLoaderManager(TopicSubListFragment.this).destroyLoader(8);
            TopicSubListFragment.getViewLoading(TopicSubListFragment.this).setVisibility(View.GONE);
            if (tData.getResult() == 1) {
                this.topic.setTop(0);
                String msg = tData.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "取消置顶成功";
                }
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), msg).show();
                // The choice list is trimmed only when flag is not 1; when flag is 1 the unpinned
                // topic is instead reported as deleted to TopicManager below.
                if (TopicSubListFragment.getFlag(TopicSubListFragment.this) != 1) {
                    int i = 0;
                    // Removing at index i and then still incrementing i skips the element that
                    // slid into slot i, so a second consecutive entry with the same id stays in
                    // the choice list.
                    while (i < TopicSubListFragment.getChoiceTopics(TopicSubListFragment.this).size()) {
                        if (((Topic) TopicSubListFragment.getChoiceTopics(TopicSubListFragment.this).get(i)).getId() == this.topic.getId()) {
                            TopicSubListFragment.getChoiceTopics(TopicSubListFragment.this).remove(i);
                        }
                        i++;
                    }
                }
                int i2 = 0;
                while (true) {
                    if (i2 < TopicSubListFragment.getTopics(TopicSubListFragment.this).size()) {
                        Topic topic = (Topic) TopicSubListFragment.getTopics(TopicSubListFragment.this).get(i2);
                        if (topic.getId() == this.topic.getId()) {
                            topic.setTop(0);
                            // The same topic may exist as a second object under a new uuid, and
                            // that copy must lose its top mark too, or the two views disagree.
                            Topic newUUIDTopic = TopicSubListFragment.getNewUUIDTopic(TopicSubListFragment.this, topic);
                            if (newUUIDTopic != null) {
                                newUUIDTopic.setTop(0);
                            }
                            TopicSubListFragment.updateListViewItem(TopicSubListFragment.this, topic);
                            if (TopicSubListFragment.getFlag(TopicSubListFragment.this) == 1) {
                                TopicManager.getInstance().notifyTopicDeleted(topic);
                            }
                            break;
                        } else {
                            i2++;
                        }
                    } else {
                        break;
                    }
                }
                TopicSubListFragment.getTopicListAdapter(TopicSubListFragment.this).notifyDataSetChanged();
            } else {
                String errorMsg = tData.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "取消置顶失败";
                }
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), errorMsg).show();
            }
        }
    }

    /**
     * Handles pinning on loader id 7; this reverses the unpin path.
     */
    public class PinTopicCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public Topic topic;

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

        public PinTopicCallback(Topic topic2) {
            this.topic = topic2;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int i, Bundle bundle) {
            if (i == 7) {
                return new DepDataLoader<>(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), bundle, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {
            TopicSubListFragment.getTopicLoaderManager(TopicSubListFragment.this).destroyLoader(7);
            TopicSubListFragment.getViewLoading(TopicSubListFragment.this).setVisibility(View.GONE);
            if (tData.getResult() == 1) {
                this.topic.setTop(1);
                String msg = tData.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "置顶成功";
                }
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), msg).show();
                // When flag is not 1 the pinned topic goes to the front of the choice list, but
                // only if no entry with the same id is already there, so pinning twice adds no
                // duplicate.
                if (TopicSubListFragment.getFlag(TopicSubListFragment.this) != 1) {
                    Iterator it = TopicSubListFragment.getChoiceTopics(TopicSubListFragment.this).iterator();
                    boolean z = false;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (((Topic) it.next()).getId() == this.topic.getId()) {
                            z = true;
                            break;
                        }
                    }
                    if (!z) {
                        TopicSubListFragment.getChoiceTopics(TopicSubListFragment.this).add(0, this.topic);
                    }
                }
                int i = 0;
                while (true) {
                    if (i < TopicSubListFragment.getTopics(TopicSubListFragment.this).size()) {
                        Topic topic = (Topic) TopicSubListFragment.getTopics(TopicSubListFragment.this).get(i);
                        if (topic.getId() == this.topic.getId()) {
                            topic.setTop(1);
                            Topic newUUIDTopic = TopicSubListFragment.getNewUUIDTopic(TopicSubListFragment.this, topic);
                            if (newUUIDTopic != null) {
                                newUUIDTopic.setTop(1);
                            }
                            TopicSubListFragment.updateListViewItem(TopicSubListFragment.this, topic);
                            // With flag 1 the change is broadcast through TopicManager instead of
                            // editing the choice list.
                            if (TopicSubListFragment.getFlag(TopicSubListFragment.this) == 1) {
                                TopicManager.getInstance().notifyTopicPinned(topic);
                            }
                            break;
                        } else {
                            i++;
                        }
                    } else {
                        break;
                    }
                }
                TopicSubListFragment.getTopicListAdapter(TopicSubListFragment.this).notifyDataSetChanged();
            } else {
                String errorMsg = tData.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "置顶失败";
                }
                CxToast.make(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), errorMsg).show();
            }
        }
    }

    /**
     * Pull-to-refresh sets the time the list is refreshed from, then reloads either the folder or
     * the whole group.
     */
    public final class RefreshListener implements PullToRefreshListView.RefreshListener {
        public RefreshListener() {
        }

        @Override
        public void onRefresh() {
            // Work out the time from which the topic list is refreshed
            if (TopicSubListFragment.getFolder(TopicSubListFragment.this) == null) {
                TopicSubListFragment fragment = TopicSubListFragment.this;
                TopicSubListFragment.setGroupUpdateTime(fragment,
                        GroupManager.getInstance(TopicSubListFragment.getHostActivity(fragment))
                                .getGroupUpdateTime(TopicSubListFragment.getHostActivity(TopicSubListFragment.this),
                                        AccountManager.getInstance().getAccount().getUid(),
                                        TopicSubListFragment.getGroupInfo(TopicSubListFragment.this).getId()));
            } else if (TopicSubListFragment.getArgs(TopicSubListFragment.this) != null) {
                TopicSubListFragment fragment = TopicSubListFragment.this;
                TopicSubListFragment.setGroupUpdateTime(fragment, TopicSubListFragment.getArgs(fragment).getLong("groupUndateTime"));
                long folderUpdateTime = TopicManager.getInstance()
                        .getFolderUpdateTime(TopicSubListFragment.getHostActivity(TopicSubListFragment.this),
                                "" + TopicSubListFragment.getFolder(TopicSubListFragment.this).getId(),
                                AccountManager.getInstance().getAccount().getUid());
                if (folderUpdateTime > TopicSubListFragment.getGroupUpdateTime(TopicSubListFragment.this)) {
                    TopicSubListFragment.setGroupUpdateTime(TopicSubListFragment.this, folderUpdateTime);
                }
            }
            // A zero time means nothing is stored yet, so the current time is used in its place.
            if (TopicSubListFragment.getGroupUpdateTime(TopicSubListFragment.this) == 0L) {
                TopicSubListFragment.setGroupUpdateTime(TopicSubListFragment.this, System.currentTimeMillis());
            }
            TopicSubListFragment.setRefreshing(TopicSubListFragment.this, true);
            // Folder mode loads the list only when group info is present; every other case
            // performs a full topic refresh.
            if (TopicSubListFragment.isFolderMode(TopicSubListFragment.this)
                    && TopicSubListFragment.getGroupInfo(TopicSubListFragment.this) != null) {
                TopicSubListFragment.loadTopicList(TopicSubListFragment.this, false);
            } else {
                TopicSubListFragment.refreshTopics(TopicSubListFragment.this);
            }
        }
    }
}
