package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.dao.TopicReplyCacheDao;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.List;

@NBSInstrumented
public class TopicBodyFragment extends BaseFragment2
        implements BackPressHandler,
        BaseReplyEditorFragment.ReplyCompletedListener {
    public static final int EDITOR_REQUEST_CODE = 14;

    public boolean fromMessage = false;
    public View headerView;
    public Topic topic;
    public TopicBody topicBody;
    public Group group;
    public Handler handler;
    public View loadingView;
    public Bundle arguments;
    public String searchKeyword;
    public Activity activity;
    public ActionView actionView;
    public AppCompatTextView titleView;
    public CToolbar toolbar;
    public LoaderManager loaderManager;
    public TopicReplyCacheDao dao;
    public CourseGroupClassItem classItem;

    public int replyCount;

    @NBSInstrumented
    public final class ActionClickListener implements View.OnClickListener {
        public ActionClickListener() {
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.viewToolbar || id == R.id.to_top) {
                runFlowerCheck(TopicBodyFragment.this);
            } else if (id == R.id.viewReload) {
                getErrorView(TopicBodyFragment.this).setVisibility(View.GONE);
                clearRepliesView(TopicBodyFragment.this);
            } else if (id == R.id.btnPraise) {
                updateReplyState(TopicBodyFragment.this);
            } else if (id == R.id.rlLoadAll) {
                resetState(TopicBodyFragment.this);
            } else if (id == R.id.btnShare) {
                reloadReplies(TopicBodyFragment.this);
            } else if (id == R.id.etReplyText) {
                showReplyEditor(TopicBodyFragment.this, 0, false, -1);
            } else if (id == R.id.btnSelectImage) {
                showReplyEditor(TopicBodyFragment.this, 1, false, -1);
            } else if (id == R.id.btn_smilies) {
                showReplyEditor(TopicBodyFragment.this, 3, false, -1);
            } else if (id == R.id.reply_bg) {
                if (getReplyEditorFragment(TopicBodyFragment.this) != null
                        && getReplyEditorFragment(TopicBodyFragment.this).isAdded()) {
                    getReplyEditorFragment(TopicBodyFragment.this).onBackPressed();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public final class TopicBodyActionHandler
            implements ViewTopicBody.TopicBodyListener {
        public TopicBodyActionHandler() {
        }

        @Override
        public void onPraiseClick() {
            updateReplyState(TopicBodyFragment.this);
        }

        @Override
        public void onScoreClick() {
            showScore(TopicBodyFragment.this);
        }

        @Override
        public void onReplyOrderClick() {
            if (isEditing(TopicBodyFragment.this)) {
                updateRewardInfo(TopicBodyFragment.this);
            } else {
                updateFooter(TopicBodyFragment.this);
            }
        }

        @Override
        public void onLoadAllClick() {
            resetState(TopicBodyFragment.this);
        }

        @Override
        public void onAuthorClick() {
            openChat("" + getTopicBody(TopicBodyFragment.this).getCreaterId(), "");
        }

        @Override
        public void onUserClick(String uid, String puid) {
            openChat(uid, puid);
        }

        @Override
        public void onDeleteClick() {
            final CustomerDialog dialog = new CustomerDialog(getHostActivity(TopicBodyFragment.this));
            dialog.addMessage(getResources().getString(R.string.common_delete_remind));
            dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    deleteTopic(TopicBodyFragment.this);
                }
            });
            dialog.show();
        }

        @Override
        public void onShareClick() {
            reloadReplies(TopicBodyFragment.this);
        }

        @Override
        public void onReportClick() {
            startReplyAction(TopicBodyFragment.this, "topic", getTopicBody(TopicBodyFragment.this).getId());
        }

        @Override
        public void onContentClick(boolean isdigest) {
            if (isdigest) {
                onTopicLoaded(TopicBodyFragment.this);
            } else {
                setEditingReply(TopicBodyFragment.this, null);
                showReplyEditor(TopicBodyFragment.this, 0, true, -1);
            }
        }

        @Override
        public void onTopClick() {
            toggleTopReply(TopicBodyFragment.this);
        }

        @Override
        public void onMoveClick() {
            setTopic(TopicBodyFragment.this, getTopic(TopicBodyFragment.this));
        }

        @Override
        public void onEditClick() {
            onTopicLoaded(TopicBodyFragment.this);
        }

        @Override
        public void onUnpinClick() {
            refreshReplyCount(TopicBodyFragment.this);
        }

        @Override
        public void onPrepare() {
        }

        @Override
        public void onRefresh2() {
        }

        @Override
        public CourseGroupClassItem getGroupClassItem() {
            return getClassItem(TopicBodyFragment.this);
        }
    }

    public class TopicBodyLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<TData<TopicBody>> {
        public TopicBodyLoaderCallbacks() {
        }

        @Override
        public Loader<TData<TopicBody>> onCreateLoader(int id, Bundle args) {
            if (id == 1) {
                return new DepDataLoader<TopicBody>(getHostActivity(TopicBodyFragment.this), args, TopicBody.class);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<TopicBody>> tDataLoader, TData<TopicBody> data) {
            getTopicLoaderManager(TopicBodyFragment.this).destroyLoader(1);
            if (data.getResult() == 1) {
                setTopicBody(TopicBodyFragment.this, data.getData());
                onBodyAction(TopicBodyFragment.this, getTopicBody(TopicBodyFragment.this), 0);
            } else  if (data.getResult() == -1) {//话题已被删除
                Bundle extras = new Bundle();
                extras.putBoolean("isDelete", true);
                extras.putLong("replyId", getReplyId(TopicBodyFragment.this));
                extras.putInt("msgId", getMsgId(TopicBodyFragment.this));
                getReplyIntent(TopicBodyFragment.this).putExtras(extras);
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "";
                }
                CxToast.makeText(getHostActivity(TopicBodyFragment.this), msg).show();
                getHostActivity(TopicBodyFragment.this).onBackPressed();
            } else {
                ViewHelper.setVisibility(getLoadingView(TopicBodyFragment.this), View.GONE);
                ViewHelper.setVisibility(getErrorView(TopicBodyFragment.this), View.VISIBLE);
                ViewHelper.setOnClick(getErrorView(TopicBodyFragment.this),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                clearRepliesView(TopicBodyFragment.this);
                                NBSActionInstrumentation.onClickEventExit();

                            }
                        });
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "话题正文加载失败了";
                }
                CxToast.makeText(getHostActivity(TopicBodyFragment.this), msg).show();
            }
            if (isLoadPending(TopicBodyFragment.this)) {
                setBodyLoaded(TopicBodyFragment.this, true);
                if (isBodyLoaded(TopicBodyFragment.this) && isRepliesLoaded(TopicBodyFragment.this)) {
                    setLoadPending(TopicBodyFragment.this, false);
                    setBodyLoaded(TopicBodyFragment.this, false);
                    setRepliesLoaded(TopicBodyFragment.this, false);
                    getTopicListView(TopicBodyFragment.this).onDataReady();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<TopicBody>> tDataLoader) {
        }
    }

    public final class ReplyPositionLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ReplyPosition>> {

        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id, Bundle args) {
            if (id == 12) {
                return new DepDataLoader<ReplyPosition>(getHostActivity(TopicBodyFragment.this), args, ReplyPosition.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyPosition>> loader, TData<ReplyPosition> data) {

            getTopicLoaderManager(TopicBodyFragment.this).destroyLoader(12);
            ViewHelper.setVisibility(getLoadingView(TopicBodyFragment.this), View.GONE);
            if (data.getResult() == 1) {
                setPageNumber(TopicBodyFragment.this, data.getData().getRecord());
                setReplyListPosition(TopicBodyFragment.this, data.getData().getAllCount());
                setCurrentReplyId(TopicBodyFragment.this, data.getData().getRoot_id());
                refreshTopic(TopicBodyFragment.this);
            } else if (data.getResult() == -1) {//话题已被删除
                Bundle extras = new Bundle();
                extras.putBoolean("isDelete", true);
                extras.putLong("replyId", getReplyId(TopicBodyFragment.this));
                extras.putInt("msgId", getMsgId(TopicBodyFragment.this));
                getReplyIntent(TopicBodyFragment.this).putExtras(extras);
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "";
                }
                CxToast.makeText(getHostActivity(TopicBodyFragment.this), msg).show();
                getHostActivity(TopicBodyFragment.this).onBackPressed();
            } else {
                getErrorView(TopicBodyFragment.this).setVisibility(View.VISIBLE);
                getErrorView(TopicBodyFragment.this).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        showReplies(TopicBodyFragment.this);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "";
                }
                CxToast.makeText(getHostActivity(TopicBodyFragment.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {

        }
    }

    public class ReplyListLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<TDataList<TopicReply>> {
        public ReplyListLoaderCallbacks() {
        }

        @Override
        public Loader<TDataList<TopicReply>> onCreateLoader(int id, Bundle args) {
            if (id == 15) {
                return new DataListLoader<>(getHostActivity(TopicBodyFragment.this), args, TopicReply.class, false);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<TopicReply>> loader,
                                   TDataList<TopicReply> data) {
            getTopicLoaderManager(TopicBodyFragment.this).destroyLoader(15);
            if (data.getResult() == 1) {
                List<TopicReply> repliesEntity =
                        data.getData().getList();
                if (repliesEntity != null) {
                    getTopReplies(TopicBodyFragment.this).clear();
                    getTopReplies(TopicBodyFragment.this).addAll(repliesEntity);
                    if (getTopReplies(TopicBodyFragment.this) != null
                            && getTopReplies(TopicBodyFragment.this).size() > 0) {
                        setReplyNestingDepth(TopicBodyFragment.this, getTopReplies(TopicBodyFragment.this).size());
                        if (getTopicBodyView(TopicBodyFragment.this) != null
                                && getTopic(TopicBodyFragment.this) != null) {
                            getTopicBodyView(TopicBodyFragment.this)
                                    .showTopReplies(true, getTopic(TopicBodyFragment.this));
                        }
                    }
                }
                resetPaging(TopicBodyFragment.this);
            }
            handleRefresh(TopicBodyFragment.this, false);

        }

        @Override
        public void onLoaderReset(Loader<TDataList<TopicReply>> loader) {
        }
    }

    public class UserAuthLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<TData<UserAuth>> {
        public UserAuthLoaderCallbacks() {
        }

        @Override
        public Loader<TData<UserAuth>> onCreateLoader(int id, Bundle args) {
            if (id == 11) {
                return new DepDataLoader<UserAuth>(getHostActivity(TopicBodyFragment.this), args, UserAuth.class);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<UserAuth>> loader, TData<UserAuth> data) {
            getTopicLoaderManager(TopicBodyFragment.this).destroyLoader(11);
            if (data.getResult() == 1) {
                UserAuth userAuth = data.getData();
                getTopic(TopicBodyFragment.this).setUserAuth(userAuth);
                refreshTopic(TopicBodyFragment.this);
            } else {
                ViewHelper.setVisibility(getLoadingView(TopicBodyFragment.this), View.GONE);
                ViewHelper.setVisibility(getErrorView(TopicBodyFragment.this), View.VISIBLE);
                ViewHelper.setOnClick(getErrorView(TopicBodyFragment.this),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                reloadUserAuth(TopicBodyFragment.this);
                                NBSActionInstrumentation.onClickEventExit();

                            }
                        });

                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "";
                }
                CxToast.makeText(getHostActivity(TopicBodyFragment.this), msg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<UserAuth>> loader) {
        }
    }


    public class GroupLoader implements LoaderManager.LoaderCallbacks<TData<Group>> {
        public GroupLoader() {
        }

        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
            if (id == 10) {
                return new DepDataLoader<Group>(getHostActivity(TopicBodyFragment.this), args, Group.class);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<Group>> tDataLoader, TData<Group> data) {
            getTopicLoaderManager(TopicBodyFragment.this).destroyLoader(10);
            if (data.getResult() == 1) {
                Group group = data.getData();
                setGroup(TopicBodyFragment.this, group);
                getTopic(TopicBodyFragment.this).setGroup(getGroup(TopicBodyFragment.this));
                updateTitle(getGroup(TopicBodyFragment.this).getName());

                if (getSelector(TopicBodyFragment.this) != null) {
                    getSelector(TopicBodyFragment.this).setGroup(getGroup(TopicBodyFragment.this));
                }

                // a topic body handed over through the temporary cache is used instead of loading it
                Object object =
                            TempObjectCache.getInstance().getObject("topicBody");
                if (object != null) {
                    setTopicBody(TopicBodyFragment.this, (TopicBody) object);
                    TempObjectCache.getInstance().removeObject("topicBody");
                }

                if (getTopicBody(TopicBodyFragment.this) != null) {
                    onBodyAction(TopicBodyFragment.this, getTopicBody(TopicBodyFragment.this), 0);
                } else {
                    clearRepliesView(TopicBodyFragment.this);
                }
            } else {
                ViewHelper.setVisibility(getLoadingView(TopicBodyFragment.this), View.GONE);
                ViewHelper.setVisibility(getErrorView(TopicBodyFragment.this), View.VISIBLE);
                ViewHelper.setOnClick(getErrorView(TopicBodyFragment.this),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                refreshTopic(TopicBodyFragment.this);
                                NBSActionInstrumentation.onClickEventExit();

                            }
                        });

                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "小组信息获取失败";
                }
                CxToast.makeText(getHostActivity(TopicBodyFragment.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> tDataLoader) {
        }
    }
}
