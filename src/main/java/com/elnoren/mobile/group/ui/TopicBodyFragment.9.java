package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import event.ReplyCountChangedEvent;
import java.util.List;
import topicevents.TopicDeletedEvent;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class TopicBodyFragment extends BaseFragment2
        implements BackPressHandler, BaseReplyEditorFragment.EditorStateListener {
    public static final int REQUEST_CODE = 65446;
    public static final int REPLY_DELETE_LOADER = 6;
    public static final int EDITOR_REQUEST_CODE = 14;
    private final static int TOPIC_DELETE_LOADER = 0x05;
    private final static int TOPIC_TOP_LOADER = 0x07;
    private final static int TOPIC_UNTOP_LOADER = 0x08;

    public Activity activity;
    public TopicBody topicBody;

    public View errorView;
    public boolean isCollapsed;
    public CToolbar toolbar;
    public AppCompatTextView titleView;

    public Bundle arguments;
    /**
     * Pins or unpins one reply. The loader id 0x0d is the same id PraiseReplyCallback uses, so
     * only one of these requests can be registered with the loader manager at a time.
     */
    public final class ReplyTopCallback implements LoaderManager.LoaderCallbacks<TData<NoticeReplyTopResult>> {
        public TopicReply reply;

        public ReplyTopCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<NoticeReplyTopResult>> onCreateLoader(int i, Bundle bundle) {
            final int REPLY_TOP_LOADER = 0x0d;
            if (i == REPLY_TOP_LOADER) {
                return new DepDataLoader<>(TopicBodyFragment.getActivity(TopicBodyFragment.this), bundle,
                        NoticeReplyTopResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeReplyTopResult>> loader, TData<NoticeReplyTopResult> data) {
            final int REPLY_TOP_LOADER = 0x0d;
            // The loader is destroyed first so the same id can be restarted for the next request;
            // if it is kept, a later init with id 0x0d would hand back this cached result.
            TopicBodyFragment.getLoaderManager9(TopicBodyFragment.this).destroyLoader(REPLY_TOP_LOADER);
            // The toggle only touches local lists after the server reports success (result 1); any
            // other result only shows the server's error text.
            if (data.getResult() == 1) {
                // With no current reply there is nothing to move locally, so the list is reloaded
                // from the server instead.
                if (TopicBodyFragment.getCurrentReply(TopicBodyFragment.this) == null) {
                    loadMoreReplies();
                } else {
                    // flips the reply between pinned (1) and not pinned (0)
                    TopicBodyFragment.getCurrentReply(TopicBodyFragment.this)
                            .setTop(1 - TopicBodyFragment.getCurrentReply(TopicBodyFragment.this).getTop());
                    // After the flip, 0 means the reply was just unpinned and 1 means it was just
                    // pinned; each branch moves it between the pinned and regular lists.
                    if (TopicBodyFragment.getCurrentReply(TopicBodyFragment.this).getTop() == 0) {
                        TopicReply reply = TopicBodyFragment.prepareEditReply(TopicBodyFragment.this,
                                TopicBodyFragment.getCurrentReply(TopicBodyFragment.this));
                        if (reply != null) {
                            TopicBodyFragment.getTopReplies(TopicBodyFragment.this).remove(reply);
                        }
                        // The depth counter is only lowered while it is above zero, so repeated
                        // unpins cannot drive it negative.
                        if (TopicBodyFragment.getReplyNestingDepth(TopicBodyFragment.this) > 0) {
                            TopicBodyFragment.decrementReplyNestingDepth(TopicBodyFragment.this);
                        }
                        TopicBodyFragment.handleRefresh(TopicBodyFragment.this, true);
                    }
                    else {
                        TopicReply reply = TopicBodyFragment.resolveReply(TopicBodyFragment.this,
                                TopicBodyFragment.getCurrentReply(TopicBodyFragment.this));
                        // The reply leaves the regular list and joins the pinned list only when a
                        // matching entry is found there, so a reply is never in both lists.
                        if (reply != null) {
                            TopicBodyFragment.getReplies(TopicBodyFragment.this).remove(reply);
                            TopicBodyFragment.incrementReplyNestingDepth(TopicBodyFragment.this);
                            TopicBodyFragment.getTopReplies(TopicBodyFragment.this)
                                    .add(TopicBodyFragment.getCurrentReply(TopicBodyFragment.this));
                        }
                        // Sorting runs after the move so the newly pinned reply takes its ordered
                        // place before the adapter is refreshed.
                        TopicBodyFragment.sortRepliesOf(TopicBodyFragment.this);
                    }
                    // The list handed to the adapter is rebuilt from the pinned list in both
                    // branches, then the adapter is told its data changed.
                    TopicBodyFragment.setReplies(TopicBodyFragment.this,
                            TopicBodyFragment.getTopReplies(TopicBodyFragment.this));
                    TopicBodyFragment.getReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                }
            } else {
                CxToast.makeText(TopicBodyFragment.getActivity(TopicBodyFragment.this), data.getErrorMsg()).show();
            }
            // The loading view is hidden and the current reply cleared on every outcome, so the
            // next pin request starts from a clean state.
            TopicBodyFragment.getLoadingView(TopicBodyFragment.this).setVisibility(View.GONE);
            TopicBodyFragment.setCurrentReply(TopicBodyFragment.this, null);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeReplyTopResult>> loader) {

        }
    }

    /**
     * Redraws the topic header and reply list whenever the live status changes, so both show the
     * same data.
     */
    public class TopicUpdateCallback implements LiveStatusManager2.StatusUpdateListener {

        @Override
        public void onUpdate() {
            // The header view may not exist yet, so it is only updated when present; the reply
            // list is refreshed either way.
            if (TopicBodyFragment.getTopicBodyView(TopicBodyFragment.this) != null) {
                TopicBodyFragment.getTopicBodyView(TopicBodyFragment.this).setTopic(
                        TopicBodyFragment.getTopic(TopicBodyFragment.this),
                        TopicBodyFragment.getGroupName(TopicBodyFragment.this),
                        TopicBodyFragment.getGroup(TopicBodyFragment.this),
                        TopicBodyFragment.isLoadingMore(TopicBodyFragment.this),
                        TopicBodyFragment.getRewardUserInfo(TopicBodyFragment.this),
                        TopicBodyFragment.getTopicFolder(TopicBodyFragment.this),
                        TopicBodyFragment.getLiveHelper(TopicBodyFragment.this),
                        TopicBodyFragment.getReplyCount(TopicBodyFragment.this));
            }
            TopicBodyFragment.getReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
        }
    }

    /**
     * Praises or un-praises one reply. The reply is held by reference, so the counts below change
     * the object the adapter already shows.
     */
    public final class PraiseReplyCallback implements LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {
        public TopicReply reply;

        public PraiseReplyCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            final int PRAISE_REPLY_LOADER = 0x0d;

            if (id == PRAISE_REPLY_LOADER) {
                return new DepDataLoader<>(TopicBodyFragment.getActivity(TopicBodyFragment.this), args,
                        PraiseReplyResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> data) {
            // Destroys id 0x0d so a later praise or pin request builds a fresh loader instead of
            // reusing this finished one.
            TopicBodyFragment.getLoaderManager9(TopicBodyFragment.this).destroyLoader(0x0d);
            if (data.getResult() == 1) {
                // The praise flag acts as a toggle: 0 becomes 1 with the count raised by one, and
                // any other value becomes 0 with the count lowered by one. For example, a count of
                // 5 becomes 6 on praise and 4 on un-praise.
                if (reply.getIsPraise() == 0) {
                    reply.setIsPraise(1);
                    reply.setPraiseCount(reply.getPraiseCount() + 1);
                    TopicBodyFragment.getReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                } else {
                    reply.setIsPraise(0);
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                    TopicBodyFragment.getReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                }
            }
            ViewHelper.setVisibility(TopicBodyFragment.getEmptyView(TopicBodyFragment.this), View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {

        }
    }

    /**
     * Handles the unpin-topic request, registered under TOPIC_UNTOP_LOADER; any other id yields no
     * loader.
     */
    public class TopicTopLoader implements LoaderManager.LoaderCallbacks<TData<String>> {

        public TopicTopLoader() {}

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {

            if (id == TOPIC_UNTOP_LOADER) {
                return new DepDataLoader<>(TopicBodyFragment.getActivity(TopicBodyFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            TopicBodyFragment.getLoaderManager9(TopicBodyFragment.this).destroyLoader(TOPIC_UNTOP_LOADER);
            // The refreshing flag is cleared before the result is checked, so it is reset on both
            // success and failure.
            TopicBodyFragment.setRefreshing(TopicBodyFragment.this, false);
            if (data.getResult() == 1) {
                // The detail body and the list item share the same pin flag; the item copies the
                // body's value so both agree.
                TopicBodyFragment.getTopicBody(TopicBodyFragment.this).setTop(0);
                TopicBodyFragment.getTopic(TopicBodyFragment.this)
                        .setTop(TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getTop());

                String msg = data.getMsg();
                // A blank server message falls back to a built-in success text, so the toast is
                // never empty.
                if (StringUtils3.isEmpty(msg)) {
                    msg = "取消置顶成功";
                }
                CxToast.makeText(TopicBodyFragment.getActivity(TopicBodyFragment.this), msg).show();
                TopicBodyFragment.setExpanded(TopicBodyFragment.this, true);
                TopicManager.getInstance().notifyTopicDeleted(TopicBodyFragment.getTopic(TopicBodyFragment.this));
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "取消置顶失败";
                }
                CxToast.makeText(TopicBodyFragment.getActivity(TopicBodyFragment.this), msg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * Handles the pin-topic request, registered under id 7, the same value as TOPIC_TOP_LOADER.
     */
    public class TopTopicCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public TopTopicCallback() {}

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            final int TOP_TOPIC_LOADER = 7;
            if (id == TOP_TOPIC_LOADER) {
                return new DepDataLoader<>(TopicBodyFragment.getActivity(TopicBodyFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            TopicBodyFragment.getLoaderManager9(TopicBodyFragment.this).destroyLoader(TOPIC_TOP_LOADER);
            // The topping flag is cleared before the result is checked so a failed request does
            // not leave it set.
            TopicBodyFragment.setTopping(TopicBodyFragment.this, false);
            if (data.getResult() == 1) {
                // The body is set to pinned (1) and the list item copies that value, keeping both
                // in step.
                TopicBodyFragment.getTopicBody(TopicBodyFragment.this).setTop(1);
                TopicBodyFragment.getTopic(TopicBodyFragment.this)
                        .setTop(TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getTop());

                String msg = data.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "置顶成功";
                }
                CxToast.makeText(TopicBodyFragment.getActivity(TopicBodyFragment.this), msg).show();
                TopicBodyFragment.setExpanded(TopicBodyFragment.this, true);
                // Other screens are told about the new pin state through the topic manager after
                // the local copy is updated.
                TopicManager.getInstance().notifyTopChanged(TopicBodyFragment.getTopic(TopicBodyFragment.this));
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "置顶失败";
                }
                CxToast.makeText(TopicBodyFragment.getActivity(TopicBodyFragment.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * Deletes one reply, which may be a first-level reply or a nested one inside a reply's
     * second-level list.
     */
    public class DeleteReplyCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public TopicReply reply;

        public DeleteReplyCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == REPLY_DELETE_LOADER) {
                return new DepDataLoader<>(TopicBodyFragment.getActivity(TopicBodyFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            TopicBodyFragment.getLoaderManager9(TopicBodyFragment.this).destroyLoader(REPLY_DELETE_LOADER);
            ViewHelper.setVisibility(TopicBodyFragment.getEmptyView(TopicBodyFragment.this), View.GONE);
            if (data.getResult() == 1) {
                // On success the topic is marked as loaded and listeners are told a reply is gone;
                // the shared group cache is cleared so other screens reload their counts.
                TopicBodyFragment.setTopicLoaded(TopicBodyFragment.this, true);

                EventBus.getDefault().post(new ReplyCountChangedEvent());
                EventBus.getDefault().post(new TopicItem(TopicBodyFragment.getTopic(TopicBodyFragment.this), true));
                GroupCacheManager.getInstance().clearCache();

                CxToast.makeText(TopicBodyFragment.getActivity(TopicBodyFragment.this), data.getMsg()).show();

                // A pinned reply (top 1) is searched for in the pinned list, any other reply in
                // the regular list; each search also checks the nested replies of every entry.
                if (reply.getTop() == 1) {
                    for (int i = 0; i < TopicBodyFragment.getTopReplies(TopicBodyFragment.this).size(); i++) {
                        TopicReply r = (TopicReply) TopicBodyFragment.getTopReplies(TopicBodyFragment.this).get(i);
                        if (r.getId() == reply.getId()) {
                            TopicBodyFragment.getTopReplies(TopicBodyFragment.this).remove(i);
                            // The reply count is only lowered while above zero, so it cannot go
                            // negative; the topic item and the header then copy the body's count.
                            if (TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getReply_count() > 0)
                                TopicBodyFragment.getTopicBody(TopicBodyFragment.this).setReply_count(
                                        TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getReply_count() - 1);
                            TopicBodyFragment.getTopic(TopicBodyFragment.this).setReply_count(
                                    TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getReply_count());
                            TopicBodyFragment.getTopicBodyView(TopicBodyFragment.this).setReplyCount(
                                    TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getReply_count());
                            // With no regular replies left, the footer's "no more" text is
                            // cleared.
                            if (TopicBodyFragment.getReplies(TopicBodyFragment.this).size() == 0) {
                                TopicBodyFragment.getListFooter(TopicBodyFragment.this).setNoMoreText("");
                            }
                            TopicBodyFragment.getReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                            // Reply ordering is only enabled when more than one regular reply
                            // remains; ordering one or zero replies does nothing.
                            if (TopicBodyFragment.getReplies(TopicBodyFragment.this) != null
                                    && !TopicBodyFragment.getReplies(TopicBodyFragment.this).isEmpty()
                                    && TopicBodyFragment.getReplies(TopicBodyFragment.this).size() != 1) {
                                TopicBodyFragment.getTopicBodyView(TopicBodyFragment.this).setReplyOrderEnable(true);
                            }
                            // Paging is reset after a removal because the list has shrunk by one
                            // and later page offsets would skip an entry.
                            TopicBodyFragment.resetPaging(TopicBodyFragment.this);
                            // The loop returns on the first match; ids are treated as unique, so
                            // later entries are not checked.
                            return;
                        } else {
                            List<TopicReply> clist = r.getSecond_data();
                            // Nested replies are searched only when the top-level entry does not
                            // match; a null nested list is skipped.
                            for (int j = 0; clist != null && j < clist.size(); j++) {
                                r = clist.get(j);
                                if (r.getId() == reply.getId()) {
                                    clist.remove(j);
                                    if (TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getReply_count() > 0)
                                        TopicBodyFragment.getTopicBody(TopicBodyFragment.this).setReply_count(
                                                TopicBodyFragment.getTopicBody(TopicBodyFragment.this)
                                                        .getReply_count() - 1);
                                    TopicBodyFragment.getTopic(TopicBodyFragment.this).setReply_count(
                                            TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getReply_count());
                                    TopicBodyFragment.getTopicBodyView(TopicBodyFragment.this).setReplyCount(
                                            TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getReply_count());
                                    if (TopicBodyFragment.getReplies(TopicBodyFragment.this).size() == 0) {
                                        TopicBodyFragment.getListFooter(TopicBodyFragment.this).setNoMoreText("");
                                    }
                                    TopicBodyFragment.getReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                                    if (TopicBodyFragment.getReplies(TopicBodyFragment.this) != null
                                            && !TopicBodyFragment.getReplies(TopicBodyFragment.this).isEmpty()
                                            && TopicBodyFragment.getReplies(TopicBodyFragment.this).size() != 1) {
                                        TopicBodyFragment.getTopicBodyView(TopicBodyFragment.this)
                                                .setReplyOrderEnable(true);
                                    }
                                    TopicBodyFragment.resetPaging(TopicBodyFragment.this);
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < TopicBodyFragment.getReplies(TopicBodyFragment.this).size(); i++) {
                        TopicReply r = (TopicReply) TopicBodyFragment.getReplies(TopicBodyFragment.this).get(i);
                        if (r.getId() == reply.getId()) {
                            TopicBodyFragment.getReplies(TopicBodyFragment.this).remove(i);
                            if (TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getReply_count() > 0) {
                                TopicBodyFragment.getTopicBody(TopicBodyFragment.this).setReply_count(
                                        TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getReply_count() - 1);
                                // Only this branch lowers the pending request counter, and only
                                // when the reply count was above zero.
                                TopicBodyFragment.decrementPendingRequests(TopicBodyFragment.this);
                            }
                            TopicBodyFragment.getTopic(TopicBodyFragment.this).setReply_count(
                                    TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getReply_count());
                            TopicBodyFragment.getTopicBodyView(TopicBodyFragment.this).setReplyCount(
                                    TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getReply_count());
                            if (TopicBodyFragment.getReplies(TopicBodyFragment.this).size() == 0) {
                                TopicBodyFragment.getListFooter(TopicBodyFragment.this).setNoMoreText("");
                            }
                            TopicBodyFragment.getReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                            if (TopicBodyFragment.getReplies(TopicBodyFragment.this) != null
                                    && !TopicBodyFragment.getReplies(TopicBodyFragment.this).isEmpty()
                                    && TopicBodyFragment.getReplies(TopicBodyFragment.this).size() != 1) {
                                TopicBodyFragment.getTopicBodyView(TopicBodyFragment.this).setReplyOrderEnable(true);
                            }
                            TopicBodyFragment.resetPaging(TopicBodyFragment.this);
                            return;
                        } else {
                            // Removing a nested reply from a regular reply leaves the reply count
                            // and the header unchanged; only the adapter is refreshed.
                            for (int j = 0; r.getSecond_data() != null && j < r.getSecond_data().size(); j++) {
                                TopicReply sr = (TopicReply) r.getSecond_data().get(j);
                                if (sr.getId() == reply.getId()) {
                                    r.getSecond_data().remove(j);
                                    TopicBodyFragment.getReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
                }
            }else{
                String msg = data.getErrorMsg();
                if(StringUtils3.isEmpty(msg)){
                    // A blank error message falls back to a built-in failure text.
                    msg="抱歉，回复删除失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(TopicBodyFragment.getActivity(TopicBodyFragment.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * Deletes the whole topic and then leaves the screen.
     */
    public class DeleteTopicCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public DeleteTopicCallback() {}

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == TOPIC_DELETE_LOADER) {
                return new DepDataLoader<>(TopicBodyFragment.getActivity(TopicBodyFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            TopicBodyFragment.getLoaderManager9(TopicBodyFragment.this).destroyLoader(TOPIC_DELETE_LOADER);
            ViewHelper.setVisibility(TopicBodyFragment.getEmptyView(TopicBodyFragment.this), View.GONE);
            if (data.getResult() == 1) {
                // The topic manager is told first, then the group cache is cleared so group lists
                // do not show the deleted topic.
                TopicManager.getInstance().handleTopicUpdate(TopicBodyFragment.getTopic(TopicBodyFragment.this));

                GroupCacheManager.getInstance().clearCache();

                TopicBodyFragment.setHasMore(TopicBodyFragment.this, true);
                TopicBodyFragment.setTopicLoaded(TopicBodyFragment.this, true);
                CxToast.makeText(TopicBodyFragment.getActivity(TopicBodyFragment.this), data.getMsg()).show();
                // The group's topic count is lowered locally by one without a floor, so it drops
                // below zero if it was already zero.
                TopicBodyFragment.getGroup(TopicBodyFragment.this)
                        .setTopic_Count(TopicBodyFragment.getGroup(TopicBodyFragment.this).getTopic_Count() - 1);
                // Listeners receive the deleted topic before the screen closes, while the topic
                // reference is still available.
                EventBus.getDefault().post(new TopicDeletedEvent(TopicBodyFragment.getTopic(TopicBodyFragment.this)));
                // Both branches go back; the reply bar is marked shown first only when the reply
                // count is 14.
                if (TopicBodyFragment.getReplyCount(TopicBodyFragment.this) == 14) {
                    TopicBodyFragment.setReplyBarShown(TopicBodyFragment.this, true);
                    TopicBodyFragment.getActivity(TopicBodyFragment.this).onBackPressed();
                } else {
                    TopicBodyFragment.getActivity(TopicBodyFragment.this).onBackPressed();
                }
            }else{
                String msg = data.getErrorMsg();
                if(StringUtils3.isEmpty(msg)){
                    msg="抱歉，话题删除失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(TopicBodyFragment.getActivity(TopicBodyFragment.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

}
