package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.OperationResult;
import com.elnoren.mobile.group.ScoreSubmitter;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.topic.CourseClassTags;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import app.htmleditor.IdentifiedBase;
import events.TopicLabelEvent;
import app.util4.ImageUrlUtils;
import app.database.NoteImageDao;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.listener.PlaybackCallback;
import chat.listener2.SearchPresenter;

@NBSInstrumented
public class TopicBodyFragmentNew extends BaseFragment2 implements BackPressHandler, SearchPresenter, EditorActionCallback, View.OnClickListener, LiveStatusCache.LiveStatusListener, BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback{

    public static final int LOADER_TOPIC_DETAIL = 0xFFA7;
    public static final int LOADER_FOLLOW = 0xFFA9;
    public static final int LOADER_REWARD = 0xFFA6;

    public static final int REQUEST_CODE_REPLY_EDIT = 0xFF05;


    public Group group;
    public Topic topic;
    public View loadingView;
    public TopicBody topicBody;
    public SmartRefreshLayout refreshLayout;
    public NoteDetailWebView webView;
    public EditorJsBridge htmlEditor;
    public List<Parcelable> parcelableList = new ArrayList<>();
    public TopicReplyOrder replyOrder = new TopicReplyOrder();
    public PopupWindow popupWindow;//图片功能popupWindow

    public ArrayList<Topic> topicList = new ArrayList<>();
    public ArrayList<TopicFolder> folderList = new ArrayList<>();

    public TopicDetailViewModel detailViewModel;


    public AppCompatTextView titleView;
    public ImageView headerImage;
    public Activity activity11;

    public FlowerLoader flowerHelper;
    public LiveStatusManager2 liveManager;


    public boolean hasLoaded = false;
    public Button actionButton;

    public SelectResPopup liveListener = new SelectResPopup();

    public int pageIndex;

    public CourseGroupClassItem courseGroupClassItem;//课程页面帖子跟分班课程相关

    /**
     * int 类型，判断从哪个页面进入
     */
    public int pageIndex3;
    /**
     * 自动回复的标识
     */
    public boolean isAutoReply;
    public String keyword;//搜索的关键字

    public NBSTraceUnit traceUnit;

    public ArrayList<TopicFolder> getFolderList() {
        return folderList;
    }

    public ArrayList<Topic> getTopicList() {
        return topicList;
    }


    public int maxWidth = 1080;
    public int imageMaxHeight = 720;

    public long lastClickTime2 = 0L;

    /**
     * aid == 0 always fetches the body from the server; any other value first tries a TopicBody
     * passed through TempObjectCache and only fetches when none is found.
     */
    public final void loadTopicBody(int aid) {
        // In auto-reply mode the loading overlay stays hidden.
        if (!this.isAutoReply) {
            // 说明非自动回复,需要弹出遮罩
            loadingView.setVisibility(View.VISIBLE);
        }
        if (aid == 0) {
            HashMap<String, Object> params = new HashMap<>();
            detailViewModel.loadTopicBody(topic.getId() + "", topic.getUuid(), maxWidth, params).observe(this, new Observer<TData<TopicBody>>() {
                @Override
                public void onChanged(@Nullable TData<TopicBody> topicBodyTData) {
                    // Only result == 1 counts as success; any other result shows the reply popup
                    // instead of the body.
                    if (topicBodyTData.getResult() == 1) {
                        setSubmitting(TopicBodyFragmentNew.this, true);
                        setTopicBody(TopicBodyFragmentNew.this, topicBodyTData.getData());
                        loadTopicFolders(TopicBodyFragmentNew.this);
                    } else {
                        showReplyPopup(TopicBodyFragmentNew.this);
                    }
                }
            });
        } else {//载入回复中的topicbody
            if (topicBody == null) {
                // The cached object is removed right after it is taken, so it is used only once; a
                // later load with nonzero aid will go to the network.
                Object object = TempObjectCache.getInstance().getObject("topicBody");
                if (object != null) {
                    topicBody = (TopicBody) object;
                    TempObjectCache.getInstance().removeObject("topicBody");
                }
            }
            if (topicBody != null) {
                loadPreloadedContent();
            } else {
                HashMap<String, Object> params = new HashMap<>();
                detailViewModel.loadTopicBody(topic.getId() + "", topic.getUuid(), maxWidth, params).observe(this, new Observer<TData<TopicBody>>() {
                    @Override
                    public void onChanged(@Nullable TData<TopicBody> topicBodyTData) {
                        if (topicBodyTData.getResult() == 1) {
                            setTopicBody(TopicBodyFragmentNew.this, topicBodyTData.getData());
                            loadTopicFolders(TopicBodyFragmentNew.this);
                        } else {
                            showReplyPopup(TopicBodyFragmentNew.this);
                        }
                    }
                });
            }
        }

    }

    /**
     * Does nothing if the fragment is detached; pageIndex3 == 14 (the keyword-search entry) is
     * sent to the keyword variant.
     */
    public final void loadTopicReplies() {
        if (!isAdded()) {
            return;
        }
        if (pageIndex3 == 14) {
            loadTopicRepliesByKeyword();
            return;
        }

        // 不管是回复还是帖子获取回复，都有多页，所以我们先创建一个条件模型
        HashMap<String, Object> params = new HashMap<>();
        params.put("order", "" + replyOrder.getOrders());
        // The class tag is added only for course topics with a known class item, so replies can be
        // filtered by class.
        if (isCourseTopic() && courseGroupClassItem != null) {
            params.put("tag", "" + CourseClassTags.getClassIdTag(courseGroupClassItem));
        }
        detailViewModel.loadTopicReplies(topic.getId(), topic.getUuid(), imageMaxHeight, params).observe(getViewLifecycleOwner(), new Observer<TDataList<TopicReply>>() {
            @Override
            public void onChanged(@Nullable TDataList<TopicReply> topicReplyTDataList) {
                if (topicReplyTDataList != null && topicReplyTDataList.getData() != null && topicReplyTDataList.getResult() == 1) {
                    List<TopicReply> list = topicReplyTDataList.getData().getList();
                    // The hot-reply list is cleared and refilled on every successful response, so
                    // repeated loads replace it instead of appending.
                    getHotReplyList(TopicBodyFragmentNew.this).clear();
                    getHotReplyList(TopicBodyFragmentNew.this).addAll(list);
                    if (getHotReplyList(TopicBodyFragmentNew.this) != null && getHotReplyList(TopicBodyFragmentNew.this).size() > 0) {
                        if (getReplyAdapter(TopicBodyFragmentNew.this) != null) {
                            getReplyAdapter(TopicBodyFragmentNew.this).setReplyContentFlag(true);
                        }
                        /**
                         * 缓存热点回复
                         */
                        setReplyCounter(TopicBodyFragmentNew.this, getHotReplyList(TopicBodyFragmentNew.this).size());
                    } else {
                        setReplyCounter(TopicBodyFragmentNew.this, 0);
                    }
                    onHotRepliesLoaded(TopicBodyFragmentNew.this, getHotReplyList(TopicBodyFragmentNew.this));
                    // The paged replies are requested only after the hot replies arrive, which
                    // keeps hot replies ahead of the rest.
                    loadMoreReplies(TopicBodyFragmentNew.this);
                } else {
                    if (getHeaderView(TopicBodyFragmentNew.this) != null) {
                        getHeaderView(TopicBodyFragmentNew.this).setVisibility(View.GONE);
                    }
                    // Shown when the response is null, has no data or has a non-1 result and no
                    // error message of its own.
                    String msg =  "请求失败,稍后重试";
                    if (topicReplyTDataList != null && !TextUtils.isEmpty(topicReplyTDataList.getErrorMsg())){
                        msg = topicReplyTDataList.getErrorMsg();
                    }
                    CxToast.makeText(activityOf(TopicBodyFragmentNew.this), msg).show();
                }
            }
        });
    }

    public final void loadTopicRepliesByKeyword() {
        // 不管是回复还是帖子获取回复，都有多页，所以我们先创建一个条件模型
        HashMap<String, Object> params = new HashMap<>();
        params.put("order", "" + replyOrder.getOrders());
        // The keyword is sent only from the search entry; a null keyword would be sent as the text
        // "null".
        if (pageIndex3 == 14) params.put("kw", "" + keyword);
        loadRepliesWithParams(params);
    }

    /**
     * 弹出对话框让删除
     */
    public final void showDeleteDialog() {
        // pageIndex3 chooses the delete flow: 18 is the user's own topics, 19 is drafts, then
        // BBS-sourced topics, and everything else uses group rules.
        if (pageIndex3 == 18) {//我的帖子
            new CustomerDialog(getActivity())
                    .addMessage(R.string.topic_delete_remind_)
                    .setNegativeButton(R.string.comment_cancle, null)
                    .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onTopicEdited(TopicBodyFragmentNew.this, topicOf(TopicBodyFragmentNew.this));
                        }
                    }).show();
        } else if (pageIndex3 == 19) {//草稿箱中的帖子
            CustomerDialog dialog1 = new CustomerDialog(getActivity());
            dialog1.addMessage(getString(R.string.common_delete_message));
            dialog1.setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onTopicDeleted(TopicBodyFragmentNew.this, topicOf(TopicBodyFragmentNew.this));
                }
            }).setNegativeButton(R.string.comment_cancle, null);
            dialog1.show();
        } else if (isBbsSource()) {
            CustomerDialog dialog1 = new CustomerDialog(getActivity());
            dialog1.addMessage(getString(R.string.common_delete_message));
            dialog1.setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onTopicShared(TopicBodyFragmentNew.this, topicOf(TopicBodyFragmentNew.this));
                }
            }).setNegativeButton(R.string.comment_cancle, null);
            dialog1.show();
        } else {
            String puid = AccountManager.getInstance().getAccount().getPuid();
            // When the group requires a reason and the current user did not create the topic, a
            // reason picker opens with request code 4072 in place of a plain confirm dialog.
            if (group.getGroupAuth().getShowDelReason() == 1
                    && !TextUtils.equals(puid, topic.getCreate_puid() + "")) {//删除他人帖子且需要填写删除理由
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                bundle.putBoolean("choiceModel", true);
                FragmentLauncher.startFragmentForResult(activity11, TopicDeleteCauseFragment.class, bundle,
                        4072);
            } else {

                new CustomerDialog(getActivity())
                        .addMessage(R.string.topic_delete_info)
                        .setNegativeButton(R.string.comment_cancle, null)
                        .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onMenuItemSelected(TopicBodyFragmentNew.this, "");
                            }
                        }).show();
            }
        }
    }


    /**
     * Only opens when the first prefix is of type 1 and carries a folder with a non-empty name;
     * otherwise it returns quietly. folderId is narrowed to int.
     */
    public final void openPrefixFolder() {
        List<PrefixItem> prefixItemList = topic.getPrefix();
        if (prefixItemList == null || prefixItemList.isEmpty() || prefixItemList.get(0) == null ||
                prefixItemList.get(0).getPrefixType() != 1)
            return;
        PrefixItem.PrefixFolder prefixFolder = prefixItemList.get(0).getPrefixFolder();
        if (prefixFolder == null || StringUtils3.isEmpty(prefixFolder.folderName))
            return;
        GroupUtils.openTopicFolder(activity11, prefixFolder.circleId, (int) prefixFolder.folderId, prefixFolder.folderName, null);
    }

    /**
     * A non-empty tag list is applied only when group is set; an empty or null list resets the
     * labels to an empty list and needs group to be non-null.
     */
    @Subscribe
    public void updateTopicBodyLable(TopicLabelEvent event) {
        if (event != null) {
            List<TopicTagsInfo> tags = event.tags;
            if (tags != null && !tags.isEmpty()) {
                if (group != null)
                    group.setCircleLabel(tags);
            } else {
                group.setCircleLabel(new ArrayList<>());
            }
        }
    }

    @Subscribe
    public void updateValidateMsg(OperationResult e) {
        e.getMessage();
        // Only result 2 reloads the topic.
        if (e.getResult() == 2) {
            initTopicLoader();
        }
    }

    @Override
    public void onBack() {
    }


    @Override
    public void showAudio(final String desc) {

    }

    @Override
    public void renameAttachment(final Attachment attachment, String desc) {
    }

    /**
     * 获取html文本中图片的objectid并保存
     */
    public final void loadImagesFromHtml(String content) {
        htmlEditor.getImageObjectIdAddUrl(new IdentifiedBase() {
            @Override
            public void process(String result) {
                // The callback can arrive after the activity is gone; returning here also skips
                // saveNoteContent.
                if (ImageLoader2.isActivityDestroyed(activityOf(TopicBodyFragmentNew.this)))
                    return;
                if (!StringUtils3.isEmpty(result)) {
                    try {
                        JSONArray resultArray = new JSONArray(result);
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject resultItem = resultArray.getJSONObject(i);
                            if (resultItem != null) {
                                String objectId = resultItem.optString("objectid");
                                String imgUrl = resultItem.optString("src");
                                // An entry is skipped only when both fields are empty; an entry
                                // with objectid but no src still reaches startsWith, which is safe
                                // because optString returns "" and not null.
                                if (StringUtils3.isEmpty(objectId) && StringUtils3.isEmpty(imgUrl))
                                    continue;
                                // Only http URLs on the learning-portal host get a code written
                                // back and a NoteImage row saved; other images are left alone.
                                if (imgUrl.startsWith("http") && imgUrl.contains("learning-portal.example")) {
                                    // Swaps the first size token (two numbers of two or more
                                    // digits joined by "_", with optional suffix letters) for
                                    // "origin", so the lookup and the saved record are keyed by
                                    // the full-size URL and not the thumbnail URL embedded in the
                                    // HTML.
                                    imgUrl = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*").matcher(imgUrl).replaceFirst("origin");
                                    TopicImage topicImage = findTopicImage(TopicBodyFragmentNew.this, imgUrl);
                                    if (topicImage != null) {
                                        topicImage.setCode(objectId);
                                        NoteImage noteImage = new NoteImage();
                                        noteImage.setCode(topicImage.getCode());
                                        noteImage.setHeight(topicImage.getHeight());
                                        noteImage.setWidth(topicImage.getWidth());
                                        noteImage.setImgUrl(topicImage.getImgUrl());
                                        noteImage.setLitimg(topicImage.getLitimg());
                                        noteImage.setLitWidth(topicImage.getLitWidth());
                                        noteImage.setLitHeight(topicImage.getLitHeight());
                                        NoteImageDao.getInstance(activityOf(TopicBodyFragmentNew.this)).save(noteImage);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // saveNoteContent runs on the main handler even when the result is empty or JSON
                // parsing failed, so the content is saved whether or not any image codes were
                // matched.
                getMainHandler(TopicBodyFragmentNew.this).post(new Runnable() {
                    @Override
                    public void run() {
                        saveNoteContent(TopicBodyFragmentNew.this, content);
                    }
                });
            }
        });
    }


    /**
     * Each URL becomes a TopicImage for the viewer. http URLs are looked up by URL and other
     * values by local path; a record is created when no saved NoteImage exists.
     */
    public void previewImages(final int pos, List<String> list_img, final int[] download) {
        if (list_img == null) return;
        NoteImage noteImage;
        // 预览的新内容
        List<TopicImage> list_image = new ArrayList<>();
        for (int i = 0; i < list_img.size(); i++) {
            String picUrl = list_img.get(i);
            if (picUrl.startsWith("http")) { // 内容中的缩略图
                noteImage = null;
                if (picUrl.contains("learning-portal.example")) {
                    // Same rewrite as in loadImagesFromHtml; the URL must be normalized the same
                    // way there and here, or getByUrl will not find the NoteImage saved earlier.
                    picUrl = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*").matcher(picUrl).replaceFirst("origin");
                    noteImage = NoteImageDao.getInstance(getActivity()).getByUrl(picUrl);
                }
                if (noteImage == null) { // 外部图片
                    noteImage = new NoteImage();
                    noteImage.setImgUrl(picUrl);
                }
            } else {
                if (picUrl.startsWith("file://")) {// 本地的原图
                    picUrl = picUrl.replaceFirst("file://", "");
                }
                noteImage = NoteImageDao.getInstance(getActivity()).getByLocalPath(picUrl);
                if (noteImage == null) { // 外部原图
                    noteImage = new NoteImage();
                    if (picUrl.startsWith("/")) {// 本地的原图
                        noteImage.setLocalPath(picUrl);
                    } else { // 服务器原图
                        noteImage.setImgUrl(picUrl);
                    }
                }
            }

            TopicImage topicImage = new TopicImage();
            topicImage.setImgUrl(noteImage.getImgUrl());
            String localPath = noteImage.getLocalPath();

            File targetFile = null;
            if (!TextUtils.isEmpty(localPath)) {
                targetFile = new File(localPath);
            }
            // A local path is kept only when the file still exists, so the viewer falls back to
            // imgUrl for deleted files.
            if (targetFile != null && targetFile.exists()) {
                topicImage.setLocalPath(localPath);
            } else {
                topicImage.setLocalPath(null);
            }
            topicImage.setUploadOriginal(noteImage.isUploadOriginal());
            topicImage.setCode(noteImage.getCode());
            // The position is the index in the input list, which must match pos given to the
            // viewer.
            topicImage.setPosition(i);
            list_image.add(topicImage);
        }
        configurePreview(list_image, download);
        TopicImageViewerActivity.openFromContextNoFlag(getContext(), list_image, pos, true);

    }

    @Override
    public void clearFocus() {

    }

    /**
     * URLs are compared after ImageUrlUtils.normalize, so different spellings of the same image
     * still match. Returns null when there is no match or no content images.
     */
    public final TopicImage findContentImage(String url) {
        final List<TopicImage> content_imgs = topic.getContent_imgs();
        if (content_imgs != null && !content_imgs.isEmpty()) {
            for (TopicImage img : content_imgs) {
                if (StringUtils3.isEqual(ImageUrlUtils.normalize(url), ImageUrlUtils.normalize(img.getImgUrl()))) {
                    return img;
                }
            }
        }
        return null;
    }

    @Override
    public int getCursorPosition() {
        return 0;
    }

    @Override
    public void onAddDaiban() {
        this.shareTopicToOa(topic);
    }

    @Override
    public void insertAudio(String html, int y, String src, int positon) {
        long currentClickTime = System.currentTimeMillis();
        long timElapsed = currentClickTime - lastClickTime2;
        // Calls within 500 ms of lastClickTime2 are dropped to block double taps; lastClickTime2
        // is not updated in this method.
        if (timElapsed < 500) {//500毫秒范围防止快速点击
            return;
        }
        // The popup is only shown while the refresh layout is idle, so it does not open during a
        // pull-to-refresh or load-more.
        if (refreshLayout.getState() != RefreshState.None) {//刷新或加载中时不弹出popupwindow
            return;
        }
        // y comes in page coordinates, so it is scaled by the WebView zoom and offset by the
        // view's screen position, then lifted by 40 dp; for example y=100, scale 2.0, view top 300
        // px and 40 dp = 120 px gives top = 200+300-120 = 380.
        int scrollY = (int) (y * (webView.getScale()));
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        int top = (int) (scrollY + location[1] - DimensionUtils.dpToPx(activity11, 40.0F));
        // Clamped to 0 so the popup never gets a negative y when the tapped item is near the top
        // of the screen.
        if (top < 0) {
            top = 0;
        }
        popupWindow = AttachmentShareHelper.showImagePopup(webView, html, src, top, false, activity11, new PlaybackCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }
        });
    }

    public final void rateTopic() {
        ScoreSubmitter scoreSubmitter = new ScoreSubmitter();
        scoreSubmitter.setCallback(new ScoreSubmitter.ScoreSubmitCallback() {
            @Override
            public void onError(String message) {
                CxToast.makeText(activityOf(TopicBodyFragmentNew.this), message).show();
            }

            @Override
            public void onSuccess(ScoreItem score, String message) {
                if (score != null) {
                    /**
                     * score 信息缺少 ，在topic中设置topiccbody中的score
                     */
                    getReplyAdapter(TopicBodyFragmentNew.this).setScore(score.getAvg_score());
                    // The server score has no range, so the existing topic range is carried over
                    // before it replaces the topic and body scores.
                    if (topicOf(TopicBodyFragmentNew.this).getScore() != null) {
                        score.setScoreRange(topicOf(TopicBodyFragmentNew.this).getScore().getScoreRange());
                    }
                    topicOf(TopicBodyFragmentNew.this).setScore(score);
                    topicBodyOf(TopicBodyFragmentNew.this).setScore(score);
                    refreshReplyAdapterStatic(TopicBodyFragmentNew.this);
                    CxToast.makeText(activityOf(TopicBodyFragmentNew.this), message).show();
                }

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }
        });
        ScoreItem score = topic.getScore();
        // With no score yet, the dialog starts at 0 with no range; otherwise it starts from the
        // user's current score and uses the min/max range when one is present.
        if (score == null) {
            scoreSubmitter.showScoreDialogWithBusyCheck(activity11, titleView, "" + topic.getId(), AccountManager.getInstance().getAccount().getPuid(), 1,
                    0, group.getBbsid());
        } else {
            ScoreItem.ScoreRange scoreRange = score.getScoreRange();
            double myScore = topic.getScore().getMy_score();
            if (scoreRange != null)
                scoreSubmitter.showScoreDialog(activity11, titleView, "" + topic.getId(), AccountManager.getInstance().getAccount().getPuid(), 1,
                        myScore, scoreRange.getMaxscore(), scoreRange.getMinscore(), group.getBbsid());
            else
                scoreSubmitter.showScoreDialogWithBusyCheck(activity11, titleView, "" + topic.getId(), AccountManager.getInstance().getAccount().getPuid(), 1,
                        myScore, group.getBbsid());
        }
    }

    public final void rateReply(final TopicReply reply, int position) {
        ScoreSubmitter scoreSubmitter = new ScoreSubmitter();
        scoreSubmitter.setCallback(new ScoreSubmitter.ScoreSubmitCallback() {
            @Override
            public void onError(String message) {
                CxToast.makeText(activityOf(TopicBodyFragmentNew.this), message).show();
            }

            @Override
            public void onSuccess(ScoreItem score, String message) {
                if (score != null) {
                    // The reply's previous range is kept on the new score so later dialogs still
                    // get min/max.
                    if (reply.getScore() != null) {
                        score.setScoreRange(reply.getScore().getScoreRange());
                    }
                    reply.setScore(score);
                    refreshReplyAdapterStatic(TopicBodyFragmentNew.this);
                    CxToast.makeText(activityOf(TopicBodyFragmentNew.this), message).show();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }
        });
        // Type 2 marks a reply score (topics use 1). With no existing score the dialog starts at
        // -1.
        ScoreItem score = reply.getScore();
        if (score != null) {
            double myScore = score.getMy_score();
            ScoreItem.ScoreRange scoreRange = score.getScoreRange();
            if (scoreRange != null) {
                //显示带最大最小分范围的评分对话框
                scoreSubmitter.showScoreDialog(activity11, titleView, reply.getId() + "", AccountManager.getInstance().getAccount().getPuid(), 2,
                        myScore, scoreRange.getMaxscore(), scoreRange.getMinscore(), group.getBbsid());
            } else {
                scoreSubmitter.showScoreDialogWithBusyCheck(activity11, titleView, reply.getId() + "", AccountManager.getInstance().getAccount().getPuid(), 2,
                        myScore, group.getBbsid());
            }

        } else {
            scoreSubmitter.showScoreDialogWithBusyCheck(activity11, titleView, reply.getId() + "", AccountManager.getInstance().getAccount().getPuid(), 2,
                    -1, group.getBbsid());
        }
    }

    /**
     * 重新发布的时候刷新状态
     */
    public final void showRestartDialog() {
        String msg = getString(R.string.restart_topic);
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(msg).setPositiveButton(R.string.reissue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateToolbarState(TopicBodyFragmentNew.this);
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

}
