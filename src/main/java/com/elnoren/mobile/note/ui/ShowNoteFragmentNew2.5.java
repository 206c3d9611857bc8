package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TimeLogger;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.dao.GroupTopicReplyDao;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.ScreenCastCallback;
import com.gartetor.common.AlbumItem;
import com.gartetor.common.PreviewConfig;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import app.net2.Resource2;
import attachment2.UploadCallback;
import app.content.GsonHolder;
import com.google.gson.reflect.TypeToken;
import screencast.classroom.ScreenCastStarter;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2  implements BackPressHandler, NoteDetailAdapter.TopicReplyListener, EditorCallback
        , LiveStatusCache.LiveStatusListener, UploadCallback, BaseQuickAdapter.m_2
        , NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener
        , NoteDetailWebView.OperationCallback {

    public static final int REQUEST_EDIT_NOTE = 0xff01;
    public static final int CODE_REPLY_REQUEST = 0xff03;
    public static final int REQUEST_CODE_SHARE = 886;
    public static final int REQUEST_CODE_IMAGE = 0xff10;

    public static final int ACTION_SAVE = 13;
    public static final int ACTION_DELETE = 14;

    public View emptyView;
    public NoteDetailRefreshLayout refreshLayout;
    public View loadingView;
    public List<TopicReply> replies;
    public TeachPlanData teachPlanData;
    public LessonPlan lessonPlan;
    public int commentPage;
    public int mFrom;
    public long targetReplyId;//指向当前回复的id
    public boolean allRepliesExpanded = false; //所有的二级回复已展开  默认不展开

    public NoteClickListener clickListener = new NoteClickListener();

    public ImageView imageView;
    public AppCompatTextView titleTextView;

    public View contentView;

    public Activity mActivity;

    public List<Parcelable> parcelableList;

    public FlowerLoader flowerManager;

    public GroupTopicReplyDao groupDao;

    public TextView replyHintView, countView;
    public View contentHeaderView;

    public EditorJsBridge htmlEditor;

    public Bundle arguments;

    public NoteInfo note;

    public Button praiseButton;

    public String mNoteId;
    public String mNoteKey;
    public String mBookCid;
    public String mNoteContent;
    public String mCreatePuid;

    public NoteHeadInfo headInfo;

    public boolean mForceLoading = false;

    public int castMode = -1;


    public final void refreshReplyState() {
        String localReplyId = mNoteId + "";
        Map<String, String> data = groupDao.findReply(localReplyId);
        if (data != null) {
            String replyContent = data.get("replyContent");
            if (StringUtils3.isEmpty(replyContent)) {
                if(!StringUtils3.isEmpty(mCreatePuid)){
                    replyHintView.setHint(getString(R.string.pcenter_letter_reply));
                }else {
                    replyHintView.setHint(getString(R.string.reply_note_hint));
                }
            } else {
                Spannable smiledText = SmileUtils.getSmiledTextByIconSize(getContext(), replyContent, 20);
                replyHintView.setHint(smiledText);
            }

            String mediaInfoStr = data.get("images");
            int count = 0;
            if (!StringUtils3.isBlank(mediaInfoStr)) {
                try {
                    ArrayList<AlbumItem> selectedBmp = GsonHolder.gson().fromJson(mediaInfoStr, new TypeToken<ArrayList<AlbumItem>>() {
                    }.getType());

                    if (selectedBmp != null && !selectedBmp.isEmpty()) {
                        for (AlbumItem bmp : selectedBmp) {
                            if (bmp == null) {
                                continue;
                            }
                            count++;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        List<String> selectedBmp = GsonHolder.gson().fromJson(mediaInfoStr, new TypeToken<List<String>>() {
                        }.getType());
                        if (selectedBmp != null && !selectedBmp.isEmpty()) {
                            for (String bmp : selectedBmp) {
                                if (StringUtils3.isBlank(bmp)) {
                                    continue;
                                }
                                count++;
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();

                    }
                }
            }

            if (count > 0) {
                countView.setText(count + "");
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setVisibility(View.GONE);
                countView.setText("");
            }
        } else {
            if(!StringUtils3.isEmpty(mCreatePuid)){
                replyHintView.setHint(getString(R.string.pcenter_letter_reply));
            }else {
                replyHintView.setHint(getString(R.string.reply_note_hint));
            }

            countView.setVisibility(View.GONE);
            countView.setText("");
        }

    }




    // 标注当前的是可编辑的
    public final void markImagesEditable(List<TopicImage> selectedBmp) {
        if(selectedBmp == null || selectedBmp.isEmpty()){
            return;
        }

        boolean isEditable = false;
        if (note != null && StringUtils3.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            isEditable = true;
        }

        for (TopicImage bmp : selectedBmp) {
            if(bmp == null){
                continue;
            }

            PreviewConfig config ;
            if(bmp.getConfig() != null){
                config = bmp.getConfig();
            }else{
                config = new PreviewConfig();
            }

            config.setEdit(1);
            if (isEditable) {
                config.setReplace(1);
            }else{
                config.setReplace(0);
            }
            config.setShowOpt(1);
            bmp.setConfig(config);

        }


    }


    @Override
    public void onDataReceived(String data) {

    }

    @Override
    public void onIdsSelected(String ids) {

    }

    @Override
    public void stopRecording() {

    }

    @Override
    public void onTypeSelected(String type) {
    }

    @Override
    public void showError(String classtime) {
        // classtime  classBefore  classCenter  classAfter
        ClassCastScreenManager castScreenManager = ClassCastScreenManager.getInstance();
        if (mFrom == CommonConstants.FROM_CLASS_CAST && castScreenManager.getStatus() == 1) {
            if (StringUtils3.isEqual(classtime, "classBefore")) {
                ScreenCastStarter.getInstance().dispatchEvent(buildChangeTabNotice(0));
            } else if (StringUtils3.isEqual(classtime, "classCenter")) {
                ScreenCastStarter.getInstance().dispatchEvent(buildChangeTabNotice(1));
            } else if (StringUtils3.isEqual(classtime, "classAfter")) {
                ScreenCastStarter.getInstance().dispatchEvent(buildChangeTabNotice(2));
            }
        }
    }

    @Override
    public void updateImages(List<String> imageUrl, int position, int[] downloadArr) {
        openImageViewerForUrls(position, imageUrl);
    }

    public final void flattenReplies() {
        //按照情况添加到列表
        if (replies == null || replies.isEmpty()) {
            return;
        }

        List<Parcelable> temp = new ArrayList<>();

        for (TopicReply reply : replies) {
            temp.clear();
            temp.add(reply);
            List<TopicReply> second_data = reply.getSecond_data();

            if (second_data == null || second_data.isEmpty()) {
                parcelableList.addAll(temp);
                continue;
            }
            if (!reply.isExpend() && second_data.size() > 5) {

                if (commentPage == CommonConstants.COMMENT_PAGE_NEW_REPLY
                        && targetReplyId != 0 //指定的回复id
                        && !allRepliesExpanded //默认不全展开
                        && indexOfReply(second_data) >= 5
                ) {
                    reply.setExpend(true);
                    temp.addAll(second_data);
                    parcelableList.addAll(temp);
                    continue;
                }

                List<TopicReply> itemData = second_data.subList(0, 5);
                temp.addAll(itemData);
                parcelableList.addAll(temp);
                NoteReplyMoreBean replyMoreBean = new NoteReplyMoreBean();
                replyMoreBean.setTopicReply(reply);
                parcelableList.add(replyMoreBean);
            } else {
                temp.addAll(second_data);
                parcelableList.addAll(temp);
            }
        }
    }

    public final void loadLessonPlan() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        if (!mForceLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        NoteApiCalls.getLessonPlan(mActivity, mBookCid, new Observer<Resource2<TData<LessonPlan>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<LessonPlan>> resource) {
                if (resource.isLoading()) {
                } else if (resource.isSuccess()) {
                    //资源加载完成
                    if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this))) {
                        return;
                    }
                    if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus()
                            == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).finishRefresh();
                    }
                    ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).O0();

                    TData<LessonPlan> tData = resource.data;
                    if (tData.getResult() == 1) {
                        ShowNoteFragmentNew2.setLessonPlan(ShowNoteFragmentNew2.this, tData.getData());
                        ShowNoteFragmentNew2.applyNoteInfo(ShowNoteFragmentNew2.this, null, false, false);
                    } else {
                        ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                        ShowNoteFragmentNew2.getEmptyView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                        String errorMsg = tData.getErrorMsg();
                        if (StringUtils3.isBlank(errorMsg)) {
                            errorMsg = "教案加载失败了";
                        }
                        CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), errorMsg).show();
                        if (ShowNoteFragmentNew2.isLoaded(ShowNoteFragmentNew2.this)) {
                            ShowNoteFragmentNew2.setLoaded(ShowNoteFragmentNew2.this, false);
                        }
                    }

                } else if (resource.isError()) {
                    //资源加载完成
                    if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus()
                            == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).finishRefresh();
                    }
                    ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                    ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).O0();
                }
            }
        });

    }

    public final void setupCourseNameLink() {
        String courseName = "" + lessonPlan.getCourseName();
        int i = courseName.indexOf("");
        titleTextView.setTextColor(0xff0099ff);
        SpannableString ss = null;
        if (i >= 0) {
            ss = new SpannableString(courseName);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget);
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xff333333);
                }
            }, i, i + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.setText(ss);
        }
    }

    public final void loadDalneTiaFile() {
        NoteApiCalls.exportToDalneTia(mActivity, note.getCid(), "word", "1", new Observer<Resource2<TData<DalneTiaFile1>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<DalneTiaFile1>> resource) {

                if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this))) {
                    return;
                }
                if (resource.isLoading()) {

                    ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {

                    ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                    TData<DalneTiaFile1> tData = resource.data;
                    if (tData != null) {
                        if (tData.getResult() == 1) {
                            DalneTiaFile1 dalneTiaFile = tData.getData();
                            if (dalneTiaFile != null) {
                                // 自己的文件不带 puid
                                if (StringUtils3.isEqual(dalneTiaFile.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                                    dalneTiaFile.setPuid("");
                                }
                                ShowNoteFragmentNew2.onFileSelected(ShowNoteFragmentNew2.this, dalneTiaFile);
                            } else {
                                CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), "").show();
                            }
                        } else {
                            CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), tData.getErrorMsg()).show();
                        }
                    } else {
                        CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), "").show();
                    }
                } else if (resource.isError()) {
                    ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                    CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), "").show();
                }


            }
        });
    }

    public final void startClassCast(boolean start) {
        ClassCastScreenManager.getInstance().castScreen(getContext(), "", start, castMode, new ScreenCastCallback() {
            @Override
            public void onProgress(int state) {
                ShowNoteFragmentNew2.updateStatusView(ShowNoteFragmentNew2.this, state, start);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(String e) {

            }
        });

    }

    public final void setEditBodyData(boolean isLocal, boolean updateContent, boolean isPreload, ValueCallback<String> callback) {
        printLog("----------setNewEditBodyData---------isLocal===="
                + isLocal + "-----updateContent====" + updateContent + "----isPreload===" + isPreload);

        headInfo = new NoteHeadInfo();
        if (teachPlanData != null) {
            TeachPlan plan = teachPlanData.getPlan();
            String title = plan.getTitle();
            if (!StringUtils3.isEmpty(title)) {
                title = title.replaceAll("", "")
                        .replaceAll("'", "&apos;");
            }
            buildNoteHeadInfoJson();
            if (htmlEditor != null) {
                String content = plan.getContent();
                headInfo.setTitle(title);
                headInfo.setContent(content);
                insertNoteHead(headInfo, isLocal, isPreload, callback);
            }
        } else if (lessonPlan != null) {
            String title = lessonPlan.getName();
            if (!StringUtils3.isEmpty(title)) {
                title = title.replaceAll("", "")
                        .replaceAll("'", "&apos;");
            }
            buildNoteHeadInfoJson();
            if (htmlEditor != null) {
                String content = lessonPlan.getTeachPlanContent();
                headInfo.setTitle(title);
                headInfo.setContent(content);
                insertNoteHead(headInfo, isLocal, isPreload, callback);
            }
        } else if (note != null && note.getEditorData() != null) {
            String title = note.getEditorData().getTitle();
            if (StringUtils3.isEmpty(title) && !StringUtils3.isEmpty(note.getTitle())) {
                title = note.getTitle();
            }
            if (!StringUtils3.isEmpty(title)) {
                title = title.replaceAll("", "")
                        .replaceAll("'", "&apos;");
            }
            buildNoteHeadInfoJson();
            String content = note.getEditorData().getContent();
            headInfo.setTitle(title);
            headInfo.setContent(content);

            if (htmlEditor != null) {
                if (updateContent) {
                    insertNoteHead(headInfo, isLocal, isPreload, callback);
                } else {
                    NoteHeadInfo singHeadInfo = (NoteHeadInfo) ObjectSerializer.deepCopy(headInfo);
                    singHeadInfo.setContent("");
                    String json = GsonHolder.gson().toJson(singHeadInfo);
                    if (!StringUtils3.isEmpty(json)) {
                        htmlEditor.setNoteHtml2(json);
                    }
                    if (callback != null) {
                        callback.onReceiveValue(null);
                    }
                }
            }
            if (note.getCategory() == 1) {
                if (!StringUtils3.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    loadDraftStatus();
                } else {
                    if (note != null && note.getCategory() == 1 && !StringUtils3.isEmpty(note.getDraftCid())) {
                        contentHeaderView.setVisibility(View.VISIBLE);
                    } else {
                        contentHeaderView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    // 查找指定回复在列表中的位置
    public final int findReplyIndex(List<Parcelable> temp) {

        for (int m = 0; m < temp.size(); m++) {
            Parcelable item = temp.get(m);
            if (item instanceof TopicReply) {
                TopicReply reply = (TopicReply) item;
                if (reply.getId() == targetReplyId) {
                    setReplyTarget(reply, m);
                    return m;
                }
            }
        }
        return -1;
    }


    public final void loadNoteBody3() {
        TimeLogger.logStepElapsed("openNote", "页面初始化结束");
        TimeLogger.logStep("openNote", "开始获取笔记正文");
        printLog("----------loadNoteBody()---------mNoteId===" + mNoteId);

        if (AccountManager.getInstance().isGuest()) {
            if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                refreshLayout.finishRefresh();
            }
            return;
        }

        if (mFrom == CommonConstants.FROM_REPLY_LIST) {
            loadNoteInfo();
            return;
        }

        if (!StringUtils3.isEmpty(mBookCid)) {
            loadLessonPlan();
            return;
        } else if (!StringUtils3.isEmpty(mNoteContent)) {
            loadTeachPlan();
            return;
        }

        if (StringUtils3.isEmpty(mNoteId) && StringUtils3.isEmpty(mNoteKey)) {
            CxToast.makeText(mActivity, "").show();
            mActivity.finish();
            return;
        }

        if (!mForceLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<NoteInfo>() {
                    @Override
                    public NoteInfo doInBackground() {
                        //获取数据库最新的
                        if (StringUtils3.isEmpty(ShowNoteFragmentNew2.getBookId(ShowNoteFragmentNew2.this))) {
                            return null;
                        }
                        Note note = ShowNoteFragmentNew2.getNoteDao(ShowNoteFragmentNew2.this)
                                .getNote(ShowNoteFragmentNew2.getBookId(ShowNoteFragmentNew2.this));
                        if (note != null) {
                            return ShowNoteFragmentNew2.toNoteInfo(ShowNoteFragmentNew2.this, note);
                        }
                        return null;
                    }
                })
                .observe(this, new TaskCallback<NoteInfo>() {
                    @Override
                    public void onComplete(NoteInfo noteInfo) {
                        ShowNoteFragmentNew2.bindNoteInfo(ShowNoteFragmentNew2.this, noteInfo);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });


    }

}
