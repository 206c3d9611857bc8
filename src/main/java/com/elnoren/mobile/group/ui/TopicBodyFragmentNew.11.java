package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.group.widget.MenuPopup;
import com.elnoren.mobile.group.widget.TopLayoutManager;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import event.RefreshEvent2;
import events.ReplyOrderChangedEvent;
import event.TopicPostEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class TopicBodyFragmentNew extends BaseFragment2 implements BackPressHandler, chat.listener2.SearchPresenter,
        EditorActionCallback,
        View.OnClickListener, LiveStatusCache.LiveStatusListener, BaseReplyEditorFragment.ReplyCompletedListener
        , NoteDetailWebView.OperationCallback {

    public static final int LOADER_TOPIC_DETAIL = 0xffa7;
    public static final int LOADER_REPLY_LIST = 0xffa8;
    public NoteDetailWebView webView;
    public View bottomBar;
    public PopupWindow popupWindow;
    public CourseGroupClassItem courseGroupClassItem;
    public TopLayoutManager layoutManager;
    public TopicFolder topicFolder;
    public int replyCounter;
    public TopicReply selectedReply;
    public SmartRefreshLayout refreshLayout;
    public SwipeRecyclerView recyclerView;
    public Group group;
    public Topic topic;
    public Activity activity11;
    public ActionView actionView2;
    public boolean hasLoaded = false;
    public List<Parcelable> parcelableList = new ArrayList<Parcelable>();
    public List<TopicReply> replies = new ArrayList<TopicReply>();
    public TopicReplyOrder replyOrder=new TopicReplyOrder();
    public ArrayList<TopicFolder>folderList=new ArrayList<TopicFolder>();
    public long lastClickTime2=0;
    public boolean isMenuShow = false;


    public final void initActionView() {
        actionView2.setVisibility(View.VISIBLE);
        actionView2.setText("");
        Drawable img = getResources().getDrawable(com.gartetor.R.drawable.group_shared);
        actionView2.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        actionView2.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            shareTopic(TopicBodyFragmentNew.this);
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    @Override
    public void insertImage(String html, int centerX, int y) {
        // ignore a call that comes right after the last click
        if(System.currentTimeMillis() - lastClickTime2 <500){

            return;

        }
        if(refreshLayout.getState() != RefreshState.None){
            return;
        }

        int popupY = (int)(y * webView.getScale());
        int[] location = new int[2];
        webView.getLocationOnScreen(location);

        popupY = (int)(popupY + location[1] - DimensionUtils.dpToPx(activity11,40.0F));
        if(popupY < 0){
            popupY = 0;

        }
        popupWindow =  AttachmentShareHelper.showTextCopyPopup(webView,html,centerX,popupY,activity11);

    }

    @Override
    public void setTextSize2(int height) {


    }

    public final String formatTime(long times) {

        String timesString = "";
        Date date = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
        String thisYear = sdf1.format(date).toString();
        Date db = new Date(times);
        String year = sdf1.format(db).toString();
        if (thisYear.equals(year)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("");
            timesString = dateFormat.format(new Date(times)).toString();
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            timesString = dateFormat.format(new Date(times)).toString();
        }

        return timesString;
    }


    public final void scrollToReplyPosition(int position) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (position <= first) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= last) {
            int offset = recyclerView.getChildAt(position - first).getTop();
            recyclerView.scrollBy(0, offset);
        } else {

            recyclerView.smoothScrollToPosition(position);
            isMenuShow = true;
        }

    }
    public final void showReplyOrderMenuInvertFirst() {
        MenuPopup menu = new MenuPopup();
        menu.setOrders(replyOrder.getOrders());
        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_invert;
            }

            @Override
            public void onSelect(int id, int type) {
                loadPageAt(TopicBodyFragmentNew.this,1);
                EventBus.getDefault().post(new ReplyOrderChangedEvent());
            }
        }).setType(1)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_positive;
            }

            @Override
            public void onSelect(int id, int type) {
                loadPageAt(TopicBodyFragmentNew.this,0);
                EventBus.getDefault().post(new ReplyOrderChangedEvent());
            }

        }).setType(0)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));


        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_parise;
            }

            @Override
            public void onSelect(int id, int type) {
                loadPageAt(TopicBodyFragmentNew.this,2);
                EventBus.getDefault().post(new ReplyOrderChangedEvent());
            }
        }).setType(2)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menu.show(activity11, bottomBar);
    }
    public final List<String> getReplierPuids(){
        List<String>puids=new ArrayList<String>();
        if (replies==null)return puids;
        for (TopicReply tp:replies){
            puids.add(tp.getCreaterPuid()+"");
        }

        return puids;
    }

    public final void openFolderList(Topic topic){
        Intent intent = new Intent(getActivity(), TopicFolderListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("folder",folderList);
        bundle.putParcelable("topic", topic);
        bundle.putParcelable("group", group);
        bundle.putParcelable("mfolder", topicFolder);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClassItem);



        intent.putExtras(bundle);
        startActivityForResult(intent, LOADER_TOPIC_DETAIL);
    }

    public final void showReplyOrderMenuPositiveFirst() {
        MenuPopup menu = new MenuPopup();
        menu.setOrders(replyOrder.getOrders());
        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_positive;
            }

            @Override
            public void onSelect(int id, int type) {
                loadPageAt(TopicBodyFragmentNew.this,0);
                EventBus.getDefault().post(new ReplyOrderChangedEvent());
            }
        }).setType(0)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_invert;
            }

            @Override
            public void onSelect(int id, int type) {
                loadPageAt(TopicBodyFragmentNew.this,1);
                EventBus.getDefault().post(new ReplyOrderChangedEvent());
            }
        }).setType(1)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

       menu.addItem(new MenuPopup.MenuItem2() {
           @Override
           public int getTitleRes() {
               return R.string.topic_body_order_parise;
           }

           @Override
           public void onSelect(int id, int type) {
               loadPageAt(TopicBodyFragmentNew.this,2);
               EventBus.getDefault().post(new ReplyOrderChangedEvent());
           }
       }).setType(2)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        menu.show(activity11, bottomBar);
    }


    public class TopicDataLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public TopicDataLoaderCallbacks() {
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            int id = loader.getId();
            getLoaderManager().destroyLoader(id);
            headerViewOf(TopicBodyFragmentNew.this).setVisibility(View.GONE);
            switch (id) {
                case 65286:
                case 65287:
                    handleSaveResultStatic(TopicBodyFragmentNew.this, result);
                    break;

            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader dataLoader = new DataLoader(activityOf(TopicBodyFragmentNew.this), args);
            dataLoader.setOnCompleteListener(loadCompleteListenerOf(TopicBodyFragmentNew.this));
            return dataLoader;
        }
    }
    public class GroupLoaderCallback implements LoaderManager.LoaderCallbacks<TData<Group>> {

        public GroupLoaderCallback() {
        }

        @Override
        public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> data) {
            loaderManagerOf(TopicBodyFragmentNew.this).destroyLoader(10);
            if (data.getResult() == 1) {
                Group group = data.getData();
                setGroup3(TopicBodyFragmentNew.this, group);
                if (topicOf(TopicBodyFragmentNew.this) != null) {
                    topicOf(TopicBodyFragmentNew.this).setGroup(getGroup4(TopicBodyFragmentNew.this));
                }

                setTitle(getGroup4(TopicBodyFragmentNew.this).getName());



                sortRepliesAgain(TopicBodyFragmentNew.this);

                if (getReplyAdapter(TopicBodyFragmentNew.this) != null) {
                    getReplyAdapter(TopicBodyFragmentNew.this).setGroupInfo(getGroup4(TopicBodyFragmentNew.this));
                }
                EventBus.getDefault().post(new TopicPostEvent(1));
            } else {
                String  msg = data.getErrorMsg();
                if(StringUtils3.isEmpty(msg))msg="\u5c0f\u7ec4\u4fe1\u606f\u83b7\u53d6\u5931\u8d25";
                CxToast.makeText(activityOf(TopicBodyFragmentNew.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> loader) {
        }

        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
            if (id == 10) {
                return new DepDataLoader<>(activityOf(TopicBodyFragmentNew.this), args, Group.class);
            }
            return null;
        }
    }

    public final class ReplyPositionLoaderCallback implements LoaderManager.LoaderCallbacks<TData<ReplyPosition>> {

        @Override
        public void onLoadFinished(Loader<TData<ReplyPosition>> loader, TData<ReplyPosition> data) {
            loaderManagerOf(TopicBodyFragmentNew.this).destroyLoader(12);
            if (data.getResult() == 1) {
                setReplyInputType(TopicBodyFragmentNew.this, data.getData().getRecord());
                setPendingScrollPosition(TopicBodyFragmentNew.this, data.getData().getAllCount());
                setLastLoadTime(TopicBodyFragmentNew.this, data.getData().getRoot_id());

                if (replyInputTypeOf(TopicBodyFragmentNew.this) != 1 && resultImageWidthOf(TopicBodyFragmentNew.this) > 5) {
                    getReplyAdapter(TopicBodyFragmentNew.this).setExtraVisibility(View.VISIBLE);

                }

                if (replyTimeStampOf(TopicBodyFragmentNew.this) == -1) {
                    setNoteContentA(TopicBodyFragmentNew.this, String.valueOf(groupIdValueOf(TopicBodyFragmentNew.this) - 1 + ""));
                } else {
                    setNoteContentA(TopicBodyFragmentNew.this, String.valueOf(replyTimeStampOf(TopicBodyFragmentNew.this) - 1 + ""));
                }
                if (resultImageWidthOf(TopicBodyFragmentNew.this) <= 5) {
                    setNoteContentA(TopicBodyFragmentNew.this,"");
                }



                reloadReplies(TopicBodyFragmentNew.this);

            } else if(data.getResult()==-1){
                // the reply was deleted: report it back and leave the page
                Bundle bun = new Bundle();
                bun.putBoolean("isDelete", true);
                bun.putLong("replyId", groupIdValueOf(TopicBodyFragmentNew.this));
                bun.putInt("msgId", getSelectedPosition(TopicBodyFragmentNew.this));
                getResultIntent(TopicBodyFragmentNew.this).putExtras(bun);
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "";
                }
                CxToast.makeText(activityOf(TopicBodyFragmentNew.this), msg).show();
                activityOf(TopicBodyFragmentNew.this).onBackPressed();
            }else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "";
                }
                CxToast.makeText(activityOf(TopicBodyFragmentNew.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {
        }

        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id, Bundle args) {
            if (id == 12) {
                return new DepDataLoader<>(activityOf(TopicBodyFragmentNew.this), args, ReplyPosition.class);
            }
            return null;
        }
    }


    @NBSInstrumented
    public class BodyHandler extends Handler {
        public static final int FLAG_TIME_HANDLER = 1;
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        private boolean running = false;
        private boolean loadding = false;

        private BodyHandler() {
        }

        private void sendMessage() {
            sendEmptyMessageDelayed(FLAG_TIME_HANDLER, 1000);
        }

        public void beginRunning() {
            if (isRunning()) {
                return;
            } else {
                sendMessage();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            running = true;
            if (loadding) {
                sendMessage();
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            } else {
                loadding = true;
                scrollToTop(TopicBodyFragmentNew.this);
                sendMessage();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        public boolean isRunning() {
            return running;
        }

        public void loadComplete() {
            loadding = false;
        }

        public void stop() {
            removeMessages(FLAG_TIME_HANDLER);
        }
    }

    public class LiveUpdateListener  implements LiveStatusManager2.StatusUpdateListener{
        @Override
        public void onUpdate() {

        }


    }

    public final class ReplyTopLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoticeReplyTopResult>> {

        public TopicReply reply;

        public ReplyTopLoaderCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeReplyTopResult>> loader, TData<NoticeReplyTopResult> data) {
            loaderManagerOf(TopicBodyFragmentNew.this).destroyLoader(13);
            if (data.getResult() == 1) {
                if (getSelectedReply(TopicBodyFragmentNew.this)==null){
                    scrollToTop(TopicBodyFragmentNew.this);
                } else {
                    // toggle the pinned state of the selected reply
                    getSelectedReply(TopicBodyFragmentNew.this).setTop(1 - getSelectedReply(TopicBodyFragmentNew.this).getTop());
                    if (getSelectedReply(TopicBodyFragmentNew.this).getTop() == 0) {
                        TopicReply rr = resolveReply(TopicBodyFragmentNew.this, getSelectedReply(TopicBodyFragmentNew.this));
                        if (rr!=null){
                            getHotReplyList(TopicBodyFragmentNew.this).remove(rr);
                        }

                        if (getReplyCounter(TopicBodyFragmentNew.this)>0) {
                            postDecrementReplyCounter(TopicBodyFragmentNew.this);
                        }
                        setReplyEditing(TopicBodyFragmentNew.this,true);

                        EventBus.getDefault().post(new RefreshEvent2());

                        setPcNotify(TopicBodyFragmentNew.this,true);
                    } else {
                        TopicReply resolvedParent = resolveParentReply(TopicBodyFragmentNew.this, getSelectedReply(TopicBodyFragmentNew.this));
                        if (resolvedParent!=null){
                            topicRepliesOf(TopicBodyFragmentNew.this).remove(resolvedParent);
                            getHotReplyList(TopicBodyFragmentNew.this).add(getSelectedReply(TopicBodyFragmentNew.this));
                            postIncrementReplyCounter(TopicBodyFragmentNew.this);
                        }

                        sortRepliesStatic(TopicBodyFragmentNew.this);

                        changeOrder(TopicBodyFragmentNew.this,0);
                    }
                }
            } else {
                CxToast.makeText(activityOf(TopicBodyFragmentNew.this), data.getErrorMsg()).show();
            }

            setSelectedReply(TopicBodyFragmentNew.this,null);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeReplyTopResult>> loader) {
        }

        @Override
        public Loader<TData<NoticeReplyTopResult>> onCreateLoader(int id, Bundle args) {
            if (id == 13) {
                return new DepDataLoader<>(activityOf(TopicBodyFragmentNew.this), args, NoticeReplyTopResult.class);
            }
            return null;
        }
    }


    public final class PraiseReplyLoaderCallback implements LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {

        public TopicReply reply;

        public PraiseReplyLoaderCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> data) {
            loaderManagerOf(TopicBodyFragmentNew.this).destroyLoader(13);


        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == 13) {
                return new DepDataLoader<>(activityOf(TopicBodyFragmentNew.this), args, PraiseReplyResult.class);
            }
            return null;
        }
    }

}
