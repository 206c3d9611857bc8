/*
 * Runs the screen for writing a new reply to a group topic, or for editing an existing reply,
 * around an editor fragment that the superclass hosts. Launch arguments pick the mode and fill the
 * editor with the edited reply's content or a saved draft. The buttons on the editor open pickers
 * for notes, resources, groups, cloud files, red packets, links and more. Each picker result is
 * converted into attachments and merged without duplicates into the shared attachments list. It is
 * then resubmitted with the last captured text and images: images are uploaded first, the form
 * fields are built on a worker thread, and a loader posts them to the new-reply or edit URL. A
 * successful response finishes the activity with the reply in the result intent.
 */
package com.elnoren.mobile.group.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.SelectOptions;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.CreateRedPacketFragment;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.bean.TopicReplyItem;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.dao.TopicReplyCacheDao;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.redpaper.RedPaperUtils;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.ImageUploadUtil;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.dalnetia.DalneTiaUrls;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.content.PickerIntentKeys;
import appinfo.AppInfo2;
import com.google.gson.reflect.TypeToken;
import ui.bottomoptions.BottomOptionsWindow;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editor has two modes: editReply non-null means editing that reply, otherwise a new reply is
 * posted to topic, optionally under parentReply. The reply state (replyText, atText, remindList,
 * selectedImages, attachments) is shared by every picker path so that each result can resubmit the
 * same content.
 */
@NBSInstrumented
public class TopicReplyEditorActivity extends ReplyEditorActivity {

    /**
     * Id of the loader that submits the reply. It is destroyed before each submission and again
     * when its result arrives, because LoaderManager.initLoader reuses an existing loader with the
     * same id and would redeliver its old result instead of posting the new fields.
     */
    public static final int REPLY_LOADER_ID = 65315;
    /**
     * onLoaderResult acts only on loaders with this id, passing their result to
     * onReplyAttachmentsLoaded.
     */
    public static final int REPLY_RESULT_REQUEST = 60929;

    /**
     * Request codes for startActivityForResult and startFragmentForResult, matched in
     * onActivityResult. They must stay distinct from one another. All of them fit in 16 bits,
     * which the support activity requires for request codes.
     */
    public static final int REQUEST_CAMERA = 65508;
    public static final int REQUEST_ALBUM = 65509;
    public static final int REQUEST_NOTE_PICKER = 65510;
    public static final int REQUEST_RESOURCE = 65511;
    public static final int REQUEST_WEB_VIEWER = 65512;
    public static final int REQUEST_RED_PACKET = 65513;
    public static final int REQUEST_CHAT_GROUPS = 65515;
    public static final int REQUEST_RESERVED = 65516;
    /**
     * onActivityResult has an empty branch for this code, so any result that arrives with it is
     * ignored.
     */
    public static final int REQUEST_REMIND = 65440;
    public static final int REQUEST_VOICE = 65441;
    public static final int REQUEST_EXAMINATION = 65442;
    public static final int REQUEST_LOCAL_FILE = 65443;
    public static final int REQUEST_WECHAT = 65444;
    public static final int REQUEST_LINKER = 65445;

    public static final int REQUEST_NOTE_ATTACH = 65446;

    /**
     * Used for the cloud-disk upload screen that opens after local files are picked; its result is
     * turned into attachments.
     */
    public static final int REQUEST_CLOUD_DISK = 65447;

    public NBSTraceUnit nbsTraceUnit;

    /**
     * Read from the launch arguments. When true, loadDraftCache does not rebuild a parent reply
     * from the draft.
     */
    public boolean replyBody;
    /**
     * Passed unchanged to the editor fragment arguments.
     */
    public int inputType;
    public Group group;
    public Topic topic;
    /** The note and voice attachments picked for the reply, turned into attachments. */
    public NoteAttachmentHolder attachmentResolver = new NoteAttachmentHolder(this);
    /**
     * Null for a reply on the topic itself. When set, the request carries replyId and the editor
     * hint names this reply's creator. loadDraftCache can create it from a draft, in which case it
     * holds only an id and a creator name.
     */
    public TopicReply parentReply;
    /**
     * Non-null only when editing. isSendingAllowed tests this field, and that choice selects the
     * URL, the files_url rule, the draft handling and the shape of the result.
     */
    public TopicReply editReply;
    /**
     * Sent to the server as the maxW query parameter.
     */
    public int resultImageWidth;
    /**
     * Copied into the form fields as flagInfo, but only when it is not empty.
     */
    public String flagInfo;
    /**
     * Forwarded to both the editor fragment and the album picker.
     */
    public int chooseOriginalImage;

    public LoaderManager loaderManager;

    public View container;

    /**
     * Created lazily by buildLoaderUrl and kept while submissions fail, so a retry sends the same
     * uuid parameter. It is reset to null only after a response whose result is 1.
     */
    public UUID submitUuid;
    public TopicReplyCacheDao replyCacheDao;

    /**
     * Limit passed to the editor fragment and the album picker.
     */
    public int imageMaxCount = 9;

    /**
     * Set by openCamera. The REQUEST_CAMERA branch reads photoFile's path, so the camera result
     * must arrive in the same instance that launched the camera.
     */
    public String photoFileName;
    /**
     * Raised by one for each camera photo and set to selectedImages' size after an album pick.
     */
    public int imageCount;
    public File photoFile;
    /**
     * Last text, mention text and remind list captured by updateSelection. Picker results resubmit
     * with these values, not with anything read again from the editor.
     */
    public String replyText;
    public String atText;
    public List<AtToInfo> remindList;
    /**
     * Attachments accumulated across pickers. addAttachments keeps it free of entries whose
     * compareTo matches an existing one. selectedImages is appended to by the camera and album
     * branches.
     */
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public ArrayList<AlbumItem> selectedImages = new ArrayList<>();

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Posts from submitReplyAsync's worker thread therefore run on the UI thread.
     */
    public Handler handler = new Handler();

    /**
     * Registered on the ResourceSelectionManager singleton by openMyResource and removed in
     * onDestroy. A null or empty selection is ignored; otherwise the resources are converted,
     * merged and the reply resubmitted.
     */
    public ResourceSelectionManager.ResourceSelectorCallback resourceSelectListener = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> listSelected) {
            if (listSelected != null && !listSelected.isEmpty()) {
                List<Attachment> attachmentList = resourcesToAttachmentList(listSelected);
                addAttachments(attachmentList);
                onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
            }
        }
    };

    /**
     * 选择圈子的回调
     */
    public GroupSelector.GroupSelectorCallback groupSelectListener = new GroupSelector.GroupSelectorCallback() {
        // Copies the selection before clearing the list the selector passed in. The attachments
        // are built from the copy, so clearing the caller's list does not empty them.
        @Override
        public void onGroupsSelected(List<Group> groupList) {
            ArrayList<Group> selectedGroups = new ArrayList<>();
            selectedGroups.addAll(groupList);
            groupList.clear();
            List<Attachment> attachmentList = groupsToAttachmentList(selectedGroups);
            addAttachments(attachmentList);
            onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
        }

        @Override
        public void onSelectionComplete(List<Group> groupList, List<Topic> topicList, List<TopicFolder> folderList, List<Group> detailList) {
            //分享圈子
            if (groupList != null && groupList.size() > 0) {
                ArrayList<Group> selectedGroups = new ArrayList<>();
                selectedGroups.addAll(groupList);
                groupList.clear();
                List<Attachment> attachmentList = groupsToAttachmentList(selectedGroups);
                addAttachments(attachmentList);
                onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
            }
            //分享文件夹
            if (folderList != null && folderList.size() > 0 && detailList != null) {
                // Folder attachments need the group details to be built; without them, the
                // folders are skipped while topics selected in the same pass are still attached.
                ArrayList<TopicFolder> selectedFolders = new ArrayList<>();
                selectedFolders.addAll(folderList);
                folderList.clear();
                List<Attachment> attachmentList = foldersToAttachmentList(selectedFolders, detailList);
                addAttachments(attachmentList);
                onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
            }
            //分享话题
            if (topicList != null && topicList.size() > 0) {
                ArrayList<Topic> selectedTopics = new ArrayList<>();
                selectedTopics.addAll(topicList);
                topicList.clear();
                List<Attachment> attachmentList = topicsToAttachmentList(selectedTopics);
                addAttachments(attachmentList);
                onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
            }
        }
    };

    /**
     * In new-reply mode this also deletes the topic's saved draft. ReplyLoaderCallbacks calls it
     * on a successful post as well, which is how a posted reply's draft is removed.
     */
    @Override
    public void onUploadError(String message) {
        super.onUploadError(message);
        if (!isSendingAllowed() && topic != null) {
            replyCacheDao.deleteByTopicId(String.valueOf(topic.getId()));
        }
    }

    /**
     * Decides how leaving the editor is handled. A new reply cancels at once. An edit asks for
     * confirmation when the text differs from editReply's content, or when the images differ from
     * its stored images. For example, unchanged text with one image removed still shows
     * confirmDiscard. Otherwise the edit is cancelled without asking.
     */
    @Override
    public void onImagesPrepared(String html, List<AlbumItem> images) {
        if (!isSendingAllowed()) {
            cancelReply();
        } else if (!StringUtils3.isEqual(html, editReply.getContent())) {
            confirmDiscard();
        } else if (!isSameImageList(images, convertTopicImages(editReply.getImg_data()))) {
            confirmDiscard();
        } else {
            cancelReply();
        }
    }

    /**
     * Only the positive button ends the screen, with RESULT_CANCELED and no data. The negative
     * button just closes the dialog and the editor stays open.
     */
    public final void confirmDiscard() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage("亲，您真的要放弃此次编辑吗？");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Saves the draft only for a new reply, and only when the group id is non-null and not "0" and
     * the topic is known. Empty text together with no images deletes the draft instead. Otherwise
     * the draft is written only when it differs from the stored one.
     */
    @Override
    public void onReplyResult(String html, String atText, List<AlbumItem> images) {
        if (!isSendingAllowed() && group != null && group.getId() != null && !group.getId().equals("0") && topic != null) {
            boolean shouldUpdateCache = true;
            if (StringUtils3.isEmpty(html) && images.isEmpty()) {
                replyCacheDao.deleteByTopicId(String.valueOf(topic.getId()));
                shouldUpdateCache = false;
            }
            if (shouldUpdateCache) {
                TopicReplyCache tempData = replyCacheDao.queryByTopicId(String.valueOf(topic.getId()));
                if (tempData != null) {
                    // The trimmed html is compared with the stored content, and images with the
                    // stored list after parseImageList. The draft is rewritten only when one of
                    // the two differs.
                    boolean isSameDraft = StringUtils3.isEqual(html.trim(), tempData.getContent())
                            && isSameImageList(images, parseImageList(tempData.getImages()));
                    shouldUpdateCache = !isSameDraft;
                }
                if (shouldUpdateCache) {
                    // Server images are stored by URL and local ones by file path, as one JSON
                    // array of strings in list order. For example, one server image followed by
                    // one camera photo gives a two-element array with the URL first. With no
                    // images the column holds "".
                    String imageJson = "";
                    if (images != null && !images.isEmpty()) {
                        List<String> imageStrings = new ArrayList<>();
                        for (AlbumItem album : images) {
                            if (album.isFromServer()) {
                                imageStrings.add(album.getMediaUrl());
                            } else {
                                imageStrings.add(album.getMediaPath());
                            }
                        }
                        if (!imageStrings.isEmpty()) {
                            imageJson = GsonHolder.gson().toJson(imageStrings);
                        }
                    }
                    // The parent id and name are stored so that loadDraftCache can rebuild
                    // parentReply when the editor is reopened on the same topic.
                    TopicReplyCache newCache = new TopicReplyCache();
                    newCache.setUid(AccountManager.getInstance().getAccount().getUid());
                    newCache.setGroupId(group.getId());
                    if (parentReply != null) {
                        newCache.setParentId(parentReply.getId());
                        newCache.setParentName(parentReply.getCreater_name());
                    }
                    newCache.setTopicId(topic.getId());
                    newCache.setContent(html);
                    newCache.setAtTo(atText);
                    newCache.setImages(imageJson);
                    replyCacheDao.save(newCache);
                }
            }
        }
    }

    /**
     * Every submission and every picker resubmission passes through here. It shows the loading
     * state and drops any earlier submit loader. When images are present it uploads them first and
     * submits only on success; an upload failure hides loading and reports the error, using a
     * default message when the uploader gives none. With no images it submits at once with an
     * empty file URL.
     */
    @Override
    public void onReplyWithImages(final String html, final String atText, final List<AtToInfo> remindList, final List<AlbumItem> images, final List<Attachment> attachments) {
        showLoading();
        loaderManager.destroyLoader(REPLY_LOADER_ID);
        if (images.size() > 0) {
            ImageUploadUtil.uploadAlbumImages(this, images, new ImageUploadUtil.ListResultListener() {
                @Override
                public void onFailure(String message) {
                    hideLoading();
                    if (StringUtils3.isEmpty(message)) {
                        message = "抱歉，回复发表失败~~(>_<)~~，请稍后再试";
                    }
                    onSendError(message);
                }

                @Override
                public void onSuccess(List<String> listUrl) {
                    // Joins the uploaded URLs with ";" and no trailing separator. For example,
                    // ["a","b","c"] gives "a;b;c", a single URL is sent unchanged, and a null or
                    // empty list gives "".
                    StringBuilder strBdFileUrl = new StringBuilder();
                    if (listUrl != null && !listUrl.isEmpty()) {
                        for (int i = 0; i < listUrl.size(); i++) {
                            if (i == listUrl.size() - 1) {
                                strBdFileUrl.append(listUrl.get(i));
                            } else {
                                strBdFileUrl.append(listUrl.get(i));
                                strBdFileUrl.append(";");
                            }
                        }
                    }
                    submitReplyAsync(strBdFileUrl.toString(), html, atText, remindList, attachments);
                }
            });
        } else {
            submitReplyAsync("", html, atText, remindList, attachments);
        }
    }

    /**
     * 提交回复，修改回复
     *
     * @param fileUrl 上传之后的文件路径
     */
    public final void submitReplyAsync(final String fileUrl, final String replyText, final String atText, final List<AtToInfo> remindList, final List<Attachment> attachments) {
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                final HashMap<String, String> fieldsMap = new HashMap<>();
                try {
                    // In edit mode files_url is always sent, even as an empty string. For a new
                    // reply it is sent only when fileUrl is not blank.
                    if (isSendingAllowed()) {
                        fieldsMap.put("files_url", fileUrl);
                    } else if (!StringUtils3.isBlank(fileUrl)) {
                        fieldsMap.put("files_url", fileUrl);
                    }
                    putReplyContent(fieldsMap, replyText, atText);
                    putAttachmentJson(fieldsMap, attachments);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            onSendError("抱歉，回复发表失败~~(>_<)~~，请稍后再试");
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                    // Closes the instrumentation bracket opened by preRunMethod before the early
                    // return. The normal path closes it at the end of run.
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Only the URL goes into the loader arguments here. fieldsMap travels in
                        // ReplyLoaderCallbacks and is added to the arguments in onCreateLoader.
                        Bundle args = new Bundle();
                        args.putString("url", buildLoaderUrl());
                        loaderManager.initLoader(
                                REPLY_LOADER_ID,
                                args,
                                new ReplyLoaderCallbacks(fieldsMap, replyText, remindList,attachments));
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Builds the submit URL. puid, uuid and maxW are always present, and replyId is added when
     * there is a parent. Edit mode adds rid and topicId and uses the edit URL; a new reply adds
     * topicUUID and uses the new-reply URL. For example, editing reply 42 under reply 7 sends
     * puid, uuid, rid=42, replyId=7, maxW and topicId.
     */
    public final String buildLoaderUrl() {
        List<BasicNameValuePair> paramList = new ArrayList<>();
        if (submitUuid == null) {
            submitUuid = UUID.randomUUID();
        }
        paramList.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
        paramList.add(new BasicNameValuePair("uuid", submitUuid + ""));
        if (isSendingAllowed()) {
            paramList.add(new BasicNameValuePair("rid", editReply.getId() + ""));
        }
        if (parentReply != null) {
            paramList.add(new BasicNameValuePair("replyId", parentReply.getId() + ""));
        }
        paramList.add(new BasicNameValuePair("maxW", resultImageWidth + ""));
        if (isSendingAllowed()) {
            paramList.add(new BasicNameValuePair("topicId", topic.getId() + ""));
            return ApiUrls.buildEditReplyUrl(paramList);
        } else {
            paramList.add(new BasicNameValuePair("topicUUID", topic.getUuid()));
            return ApiUrls.buildNewReplyUrl(paramList);
        }
    }

    /**
     * Generic DataLoader callbacks. Each finished loader is destroyed before its result is
     * dispatched, so the same id can be started again later, and the result is routed by loader
     * id.
     */
    public class AttachmentLiveLoaderCallBack implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            return new DataLoader(TopicReplyEditorActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            loaderManager.destroyLoader(loader.getId());
            onLoaderResult(loader.getId(), data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Results from any other loader id are dropped.
     */
    public final void onLoaderResult(int id, Result data) {
        if (id == REPLY_RESULT_REQUEST) {
            onReplyAttachmentsLoaded(data);
        }
    }

    /**
     * An empty raw body shows the result's message as a toast. Otherwise the "message" array of
     * the JSON body is read as attachments, merged and the reply resubmitted. A JSONException is
     * only printed and nothing is submitted.
     */
    public final void onReplyAttachmentsLoaded(Result rs) {
        if (rs != null) {
            String msg = rs.getRawData();
            if (StringUtils3.isEmpty(msg)) {
                CxToast.makeText(this, rs.getMessage()).show();
            } else {
                try {
                    JSONObject dataObj = new JSONObject(msg);
                    Type type = new TypeToken<ArrayList<Attachment>>() {
                    }.getType();
                    ArrayList<Attachment> attachmentList = GsonHolder.gson().fromJson(dataObj.optJSONArray("message").toString(), type);
                    addAttachments(attachmentList);
                    onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the field map and reply state captured when the submission started. The result
     * handlers use these copies rather than the activity fields, which later picker results may
     * overwrite.
     */
    public final class ReplyLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ReplyResult>> {
        public HashMap<String, String> fieldsMap;
        public String replyText;
        public List<AtToInfo> remindList;
        public List<Attachment> attachments;

        public ReplyLoaderCallbacks(HashMap<String, String> fieldsMap, String replyText, List<AtToInfo> remindList, List<Attachment> attachments) {
            this.fieldsMap = fieldsMap;
            this.replyText = replyText;
            this.remindList = remindList;
            this.attachments = attachments;
        }

        @Override
        public Loader<TData<ReplyResult>> onCreateLoader(int id, Bundle args) {
            // Only the submit loader id is served. The field map is added to the arguments as a
            // Serializable HashMap for DepDataLoader; any other id gets null.
            if (id == REPLY_LOADER_ID) {
                args.putSerializable("fieldsMap", fieldsMap);
                return new DepDataLoader<ReplyResult>(TopicReplyEditorActivity.this, args, ReplyResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyResult>> loader, TData<ReplyResult> data) {
            // Loading is hidden and the loader destroyed before anything else, so both success and
            // error leave the screen ready for a new submission.
            hideLoading();
            loaderManager.destroyLoader(REPLY_LOADER_ID);
            // A result of 1 alone is not treated as success: the response must also carry a
            // non-zero replyId. Otherwise the fixed "服务器未返回数据" error is shown. Any other result
            // shows the server's error text, or a default message when that text is empty.
            if (data.getResult() == 1) {
                submitUuid = null;
                if (data.getData() != null && data.getData().getReplyId() != 0) {
                    // Reuses onUploadError to delete the new reply's draft and run the superclass
                    // handling of the server message. onPostSubmitHook does nothing here.
                    onUploadError(data.getMsg());
                    onPostSubmitHook();
                    if (!isSendingAllowed()) {
                        handleNewReplyResult(data, replyText, remindList, attachments);
                    } else {
                        updateEditedReply(data, replyText, attachments);
                    }
                } else {
                    onSendError("服务器未返回数据");
                }
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "抱歉，回复发表失败~~(>_<)~~，请稍后再试";
                }
                onSendError(msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyResult>> loader) {
        }
    }

    /**
     * Builds the local copy of the new reply from the server result plus the signed-in account,
     * with the current device time as creation time. The uid and puid go through Integer.parseInt,
     * which throws NumberFormatException if the account holds a non-numeric value. The group cache
     * is cleared first.
     */
    public final void handleNewReplyResult(TData<ReplyResult> data, String replyText, List<AtToInfo> remindList, List<Attachment> attachments) {
        GroupCacheManager.getInstance().clearCache();
        ReplyResult replyResult = data.getData();
        TopicReply reply = new TopicReply();
        reply.setId(replyResult.getReplyId());
        reply.setContent(replyText);
        reply.setCreate_time(System.currentTimeMillis());
        reply.setCreater_id(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
        reply.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        reply.setCreater_name(AccountManager.getInstance().getAccount().getName());
        reply.setImg_data(replyResult.getImg_data());
        reply.setAttachment(attachments);
        reply.setContentTag(replyResult.getContent());
        TopicReplyItem replyItem = replyResult.getReply();
        if (replyItem != null) {
            reply.setScore(replyItem.getScore());
            reply.setUuid("" + replyItem.getUuid());
        }
        // Only a reply on the topic itself gets the author photo, floor and school name. Both
        // branches take atTo from the server result.
        if (parentReply == null) {
            reply.setPhoto(AccountManager.getInstance().getAccount().getPic());
            reply.setFloor(replyResult.getFloor());
            reply.setCreaterFacility(AccountManager.getInstance().getAccount().getSchoolname());
            reply.setAtTo(replyResult.getAtTo());
        } else {
            reply.setAtTo(replyResult.getAtTo());
        }
        // Only the first attachment is checked. The red-packet send runs when it has type 19 and
        // carries a red-packet object, and all attachments are passed along.
        if (attachments != null && !attachments.isEmpty()) {
            Attachment attachment = attachments.get(0);
            // 红包附件
            if (attachment != null && attachment.getAttachmentType() == 19 && attachment.getAtt_red_packet() != null) {
                RedPaperUtils.sendReplyRedPapers(group, topic, reply, attachments);
            }
        }
        // The caller receives the reply plus an "args" bundle with resultStatus 1 and the raw
        // response JSON, under RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("reply", reply);
        Bundle bundle = new Bundle();
        bundle.putInt("resultStatus", 1);
        bundle.putString("resultJson", data.getJson());
        intent.putExtra("args", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Updates the passed-in editReply in place instead of building a new object. Both content and
     * contentTag become the plain reply text, while images, update text and atTo come from the
     * server. Unlike a new reply, the result intent carries only "reply", with no "args" bundle.
     */
    public final void updateEditedReply(TData<ReplyResult> data, String replyText, List<Attachment> attachments) {
        editReply.setContent(replyText);
        editReply.setContentTag(replyText);
        editReply.setImg_data(data.getData().getImg_data());
        editReply.setUpdateText(data.getData().getUpdateText());
        editReply.setAtTo(data.getData().getAtTo());
        editReply.setAttachment(attachments);
        if (attachments != null && !attachments.isEmpty()) {
            Attachment attachment = attachments.get(0);
            // 红包附件
            if (attachment != null && attachment.getAttachmentType() == 19 && attachment.getAtt_red_packet() != null) {
                RedPaperUtils.sendReplyRedPapers(group, topic, editReply, attachments);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("reply", editReply);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 提交成功后的扩展点，此处不做处理
    public final void onPostSubmitHook() {

    }

    /**
     * True exactly when editReply is non-null, that is in edit mode. Every branch between editing
     * and posting a new reply keys off this method.
     */
    @Override
    public boolean isSendingAllowed() {
        return editReply != null;
    }

    /**
     * The launching intent must carry an "args" bundle; getBundleExtra returns null otherwise, and
     * the first read throws. Views, the loader manager and the draft DAO are set up only when both
     * group and topic are present; otherwise those fields stay null.
     */
    public final void readArguments() {
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("args");
        replyBody = args.getBoolean("replyBody");
        inputType = args.getInt("inputType");
        group = args.getParcelable("group");
        topic = args.getParcelable("topic");
        parentReply = args.getParcelable("parentReply");
        editReply = args.getParcelable("editReply");
        resultImageWidth = args.getInt("resultImageWidth");
        flagInfo = args.getString("flagInfo");
        chooseOriginalImage = args.getInt("canChooseOriginalImg");
        if (group != null && topic != null) {
            initViews();
        }
    }

    /**
     * loaderManager and replyCacheDao must exist before startReplyEditor, because loadDraftCache
     * queries the DAO while the fragment arguments are built.
     */
    public final void initViews() {
        container = findViewById(R.id.container);
        loaderManager = getSupportLoaderManager();
        replyCacheDao = new TopicReplyCacheDao(this);
        startReplyEditor();
    }

    /**
     * Builds the editor fragment's arguments. An edit pre-fills the hint with the creator's name,
     * the old content, the old attachments and the old images as server-side AlbumItems. A new
     * reply loads the draft first, because that may create parentReply, which in turn changes the
     * hint to reply-to-name and drops isFromMain.
     */
    public final void startReplyEditor() {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType);
        args.putInt("imageMaxCount", imageMaxCount);
        args.putString("from", "from_group");

        if (isSendingAllowed()) {
            String hintFormat = getString(R.string.topic_reply_note_edit);
            args.putString("hintText", String.format(hintFormat, editReply.getCreater_name()));
            args.putString("historyText", editReply.getContent());
            if (editReply != null && editReply.getAttachment() != null) {
                args.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) editReply.getAttachment());
            }
            if (parentReply == null) {
                args.putBoolean("isFromMain", true);
                args.putParcelable("group", group);
            }
            List<TopicImage> imageList = editReply.getImg_data();
            if (imageList != null && !imageList.isEmpty()) {
                ArrayList<AlbumItem> historyImages = new ArrayList<>();
                for (TopicImage image : imageList) {
                    AlbumItem album = new AlbumItem();
                    album.setFromServer(true);
                    album.setMediaUrl(image.getImgUrl());
                    historyImages.add(album);
                }
                args.putParcelableArrayList("historyImages", historyImages);
            }
        } else {
            loadDraftCache(args);
            if (parentReply == null) {
                args.putString("hintText", getString(R.string.something_xuexitong_reply));
                args.putBoolean("isFromMain", true);
                args.putParcelable("group", group);
            } else {
                args.putString("hintText", getString(R.string.topiclist_code_Reply) +
                        parentReply.getCreater_name());
            }
        }
        args.putInt("canChooseOriginalImg", chooseOriginalImage);

        // A group that is not a course group gets showExam and isManager only when its auth has
        // addMem equal to 1. A course group instead gets the isCourseGroup flag.
        if (!isCourseGroup(group)) {
            GroupAuth groupAuth = group.getGroupAuth();
            if (groupAuth != null && groupAuth.getAddMem() == 1) {
                args.putBoolean("showExam", true);
                args.putBoolean("isManager", true);
            }
        } else {
            args.putBoolean("isCourseGroup", isCourseGroup(group));
        }
        initFragment(args);
    }

    /**
     * Tests the group's department id against 10000; group must not be null.
     */
    public final boolean isCourseGroup(Group group) {
        return group.getDeptId() == 10000;
    }

    /**
     * A null text is sent as "". atTo and flagInfo are added only when not empty, so an empty
     * value omits the key rather than sending "".
     */
    public final void putReplyContent(HashMap<String, String> fieldsMap, String text, String atContent) throws Exception {
        fieldsMap.put("content", text == null ? "" : text);
        if (!StringUtils3.isEmpty(atContent)) {
            fieldsMap.put("atTo", atContent);
        }
        if (!StringUtils3.isEmpty(flagInfo)) {
            fieldsMap.put("flagInfo", flagInfo);
        }
    }

    /**
     * A null or empty list adds nothing. Otherwise the whole list becomes one JSON string under
     * "attachment".
     */
    public final void putAttachmentJson(HashMap<String, String> fieldsMap, List<Attachment> attachmentList) throws UnsupportedEncodingException {
        if (attachmentList == null || attachmentList.size() == 0) {
            return;
        }
        Gson gson = GsonHolder.gson();
        fieldsMap.put("attachment", gson.toJson(attachmentList));
    }

    /**
     * 获取草稿箱当前回复内容
     */
    public final void loadDraftCache(Bundle args) {
        // Drafts are read only for a group whose id is known and not "0", the same condition
        // onReplyResult uses when saving. With no stored draft the arguments are left unchanged.
        if (group != null && group.getId() != null && !group.getId().equals("0")) {
            TopicReplyCache replyCache = replyCacheDao.queryByTopicId(String.valueOf(topic.getId()));
            if (replyCache == null) {
                return;
            }
            // A parent reply is rebuilt from the draft only when none was passed in, replyBody is
            // false, the draft's topic id matches and it names a parent id above zero.
            if (parentReply == null && !replyBody && replyCache.getTopicId() == topic.getId() && replyCache.getParentId() > 0) {
                parentReply = new TopicReply();
                parentReply.setId(replyCache.getParentId());
                parentReply.setCreater_name(replyCache.getParentName());
            }
            args.putString("historyText", replyCache.getContent());
            List<AlbumItem> albumList = parseImageList(replyCache.getImages());
            if (!albumList.isEmpty()) {
                ArrayList<AlbumItem> historyImages = new ArrayList<>();
                historyImages.addAll(albumList);
                args.putParcelableArrayList("historyImages", historyImages);
            }
        }
    }

    /**
     * The popup shows the labels in this order. showAttachPopup matches taps by the same label
     * text, so the two lists must agree.
     */
    public final List<String> getAttachTypeLabels() {
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.pc_file));
        list.add(getResources().getString(R.string.pupop_window_local_file));
        return list;
    }

    /**
     * The editor's current state is stored before any picker opens, so the picker result resubmits
     * that state. Commands are string resource ids, and attach_remind matches but does nothing.
     */
    @Override
    public void onReplySubmit(int cmd, String html, String atText, List<AtToInfo> remindList, List<AlbumItem> images, List<Attachment> attachments) {
        updateSelection(html, atText, remindList, images, attachments);
        if (cmd == R.string.attach_note) {// 我的笔记
            openNoteSelector();
        } else if (cmd == R.string.attach_my) {// 我的资源
            openMyResource();
        } else if (cmd == R.string.attach_qa) {// 测试
            openQa();
        } else if (cmd == R.string.attach_live) {// 直播
            loginForLive();
        } else if (cmd == R.string.attach_sign_in) {// 签到
            openSignIn();
        } else if (cmd == R.string.attach_red_packet) {// 红包
            openRedPacket();
        } else if (cmd == R.string.attach_grouplist) {// 小组
            openGroupList();
        } else if (cmd == R.string.attach_wechat) {// 聊天记录
            openWechat();
        } else if (cmd == R.string.attach_local_file) {// 本地
            showAttachPopup();
        } else if (cmd == R.string.attach_location) {
            openLocationMap();
        } else if (cmd == R.string.attach_remind) {// @提醒，不做处理
        } else if (cmd == R.string.attach_voice) {// 语音
            openVoice();
        } else if (cmd == R.string.attach_examination) {// 测验
            openExamination();
        } else if (cmd == R.string.attach_yun_pan) {//云盘
            openDalneTia();
        } else if (cmd == R.string.attach_linker) { //链接
            openLinker();
        }
    }

    /**
     * Lets the user pick up to 20 cloud items, including resources and resource folders, through
     * the routed service. The LiveData is observed with this activity's lifecycle. DalneTiaFile1
     * and Resource items are converted and other types skipped. Any non-null list resubmits, even
     * when no item converted.
     */
    public final void openDalneTia() {
        CloudSelectRules rule = new CloudSelectRules();
        rule.setMaxCount(20);
        rule.setSupportExp(new ArrayList<>());
        rule.setChooseResource(1);
        rule.setResourceFolderSelectable(true);
        rule.setChooseSuKe(1);
        rule.setSubscribeSupportExp(ResourceSelectorFragment.getLocalSelectSupports());
        IDalneTiaService service = ARouter.getInstance()
                .navigation(IDalneTiaService.class);

        service.selectFilesFromActivity(this, rule).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects != null) {
                    List<Attachment> attachmentList = new ArrayList<>();
                    for (Object object : objects) {
                        if (object instanceof DalneTiaFile1) {
                            Attachment attachment = ForwardAttachmentFactory.createDalneTiaAttachment((DalneTiaFile1) object);
                            attachmentList.add(attachment);
                        } else if (object instanceof Resource) {
                            Attachment attachment = ForwardAttachmentFactory.createResourceAttachment((Resource) object, AccountManager.getInstance().getAccount());
                            attachmentList.add(attachment);
                        }
                    }
                    addAttachments(attachmentList);
                    onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
                }
            }
        });
    }

    /**
     * The picked link returns in the REQUEST_LINKER branch of onActivityResult.
     */
    public final void openLinker() {
        Intent intent = new Intent(TopicReplyEditorActivity.this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_LINKER);
    }

    /**
     * Keeps the editor state so that later picker results can resubmit with the same text. Images
     * are replaced whenever a list is given; attachments are replaced only when the new list is
     * non-empty, so an empty attachment list keeps the earlier selection.
     */
    public final void updateSelection(String html, String atText, List<AtToInfo> remindList, List<AlbumItem> images, List<Attachment> attachments) {
        this.replyText = html;
        this.atText = atText;
        if (images != null) {
            this.selectedImages.clear();
            this.selectedImages.addAll(images);
        }
        if (attachments != null && !attachments.isEmpty()) {
            this.attachments.clear();
            this.attachments.addAll(attachments);
        }
        if (remindList != null && !remindList.isEmpty()) {
            remindList.clear();
            this.remindList = remindList;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When a floating live view is already active, only a status toast is shown; otherwise the
     * live page opens in the web viewer for a result.
     */
    public final void videoShowLive() {
        if (LiveRoomState.isFloatViewLive()) {
            LiveRoomState.showLiveStatusToast(this);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.buildNoteLiveUrl(this, 1));
            params.setUseClientTool(1);
            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_WEB_VIEWER);
        }
    }

    /**
     * The live page opens only from the success callback, after the real-name check passes.
     */
    public final void loginForLive() {
        RealNameHelper.checkCertifyWithNotice(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                // 去直播
                videoShowLive();
            }
        });
    }

    /**
     * The callback goes on the GroupSelector singleton before the selector starts, since results
     * come back through it rather than through onActivityResult.
     */
    public final void openGroupList() {
        GroupSelector.getInstance().setSelectorCallback(groupSelectListener);
        GroupSelector.launchGroupSelector(this);
    }

    /**
     * Passes both note request codes and the media the holder currently keeps. The results return
     * under REQUEST_NOTE_ATTACH or REQUEST_NOTE_PICKER.
     */
    public final void openNoteSelector() {
        NoteLauncher.launchNoteListFromActivity(this, REQUEST_NOTE_ATTACH, REQUEST_NOTE_PICKER, attachmentResolver.getMediaParcelables());
    }

    /**
     * The resource callback is registered even when no intent could be built, and onDestroy
     * removes it.
     */
    public final void openMyResource() {
        Intent intent = ResourceSelectorFragment.buildIntent(this);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE);
        }
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceSelectListener);
    }

    /**
     * The quiz page returns its attachments in the REQUEST_WEB_VIEWER branch as an
     * "attachmentList" extra.
     */
    public final void openQa() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.preAddTestPaperUrl(this, 6));
        params.setPostFields(buildPostFields());
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * A group without a bbsid leaves the URL as "", and the web viewer is still started with it.
     */
    public final void openSignIn() {
        WebViewerParams params = new WebViewerParams();
        String signUrl = "";
        if (group != null && !StringUtils3.isEmpty(group.getBbsid())) {
            signUrl = ApiUrls.produceSignViewWithBbsUrl(this, 6, group.getBbsid(), group.getId());
        }
        params.setUrl(signUrl);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * Launches the red-packet fragment with stype "3" and the group's member count. The created
     * attachment comes back under REQUEST_RED_PACKET.
     */
    public final void openRedPacket() {
        Intent intent = new Intent(this, CreateRedPacketFragment.class);
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setStype("3");
        intent.putExtra("attachs", redPaperParam);
        intent.putExtra(CommonConstants.KEY_FROM_TYPE, CommonConstants.FROM_GROUP_RED_PACKET);
        intent.putExtra("memberCount", group.getMem_count());
        startFragmentForResult(intent, REQUEST_RED_PACKET);
    }

    /**
     * Opens the chat list in choice mode. The picked conversations come back as "selectedItems".
     */
    public final void openWechat() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(CommonConstants.KEY_FROM_TYPE, CommonConstants.FROM_CHAT_GROUPS_SELECT);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_CHAT_GROUPS);
    }

    //小组测验
    public final void openExamination() {
        // Nothing happens when the group has no bbsid. The URL is built from the account puid and
        // the group id.
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            WebViewerParams params = new WebViewerParams();
            String prefixUrl = String.format(DomainConfig.MOBILE_LEARN_URL + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s", AccountManager.getInstance().getAccount().getPuid(), group.getId());
            params.setUrl(prefixUrl);
            params.setUseClientTool(1);
            params.setPostFields(buildPostFields());
            Intent intent = new Intent(this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_EXAMINATION);
        }
    }

    /**
     * Always returns a map with the single key "data", set to the JSON {"general":0}. The
     * JSONException branch is reached only if JSONObject.put rejects the value.
     */
    public HashMap<String, String> buildPostFields() {
        HashMap<String, String> params = new LinkedHashMap<>();
        try {
            JSONObject data = new JSONObject();
            data.put("general", 0);
            params.put("data", data.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return params;
    }

    /**
     * Delegates to startVoiceRecord; the recording returns under REQUEST_VOICE.
     */
    public void openVoice() {
        startVoiceRecord();
    }

    public final void startVoiceRecord() {
        Intent intent = new Intent(this, RecordVoiceFragment.class);
        startFragmentForResult(intent, REQUEST_VOICE);
    }

    /**
     * The picked files are not attached directly: the REQUEST_LOCAL_FILE branch first sends them
     * to the cloud upload screen.
     */
    public final void openFilePicker() {
        Intent intent = FilesIntents.newFilesIntent(this, new SelectOptions());
        startActivityForResult(intent, REQUEST_LOCAL_FILE);
    }

    /**
     * The current selection goes in as "selectedBmp", but the REQUEST_ALBUM branch appends what
     * comes back instead of replacing selectedImages.
     */
    public final void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", selectedImages);
        intent.putExtra(PickerIntentKeys.KEY_CAN_CHOOSE_ORIGINAL_IMG, chooseOriginalImage);
        intent.putExtra("imgMaxSize", imageMaxCount);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Started without a result code, so nothing from this page is attached here.
     */
    public final void openWebViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(DalneTiaUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opened under REQUEST_WECHAT, whose branch reads the location as an "attachmentList" extra.
     */
    public final void openLocationMap() {
        Intent intent = new Intent(this, MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_WECHAT);
    }

    /**
     * The photo goes into the image cache directory, created when missing, under a name from the
     * current time in milliseconds. The first, date-formatted name is kept only in photoFileName.
     * The FileProvider authority is the application id plus ".appFileProvider".
     */
    public final void openCamera() {
        String imgPath = ImageCropHelper.getImageCacheDir();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
        photoFileName = format.format(new Date());
        photoFileName += ".jpg";
        photoFile = new File(imgPath, photoFileName);
        photoFile = new File(imgPath, System.currentTimeMillis() + ".jpg");
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        Uri imageUri = FileProvider.getUriForFile(this, AppInfo2.getApplicationId() + ".appFileProvider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                imageUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * The popup is anchored to container, which initViews sets. A tap is routed by comparing its
     * title with the same string resources that getAttachTypeLabels used.
     */
    public final void showAttachPopup() {
        BottomOptionsWindow optionsWindow = new BottomOptionsWindow();
        optionsWindow.show(this, getAttachTypeLabels());
        optionsWindow.showAtBottom(container);
        optionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String title) {
                if (StringUtils3.isEqual(title, getResources().getString(R.string.pupop_window_local_file))) {
                    openFilePicker();
                } else if (StringUtils3.isEqual(title, getResources().getString(R.string.pc_file))) {
                    openWebViewer();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Null results from the factory are skipped. The group, topic, note, notebook and conversation
     * converters below add whatever the factory returns.
     */
    public final List<Attachment> resourcesToAttachmentList(List<Resource> resourceList) {
        List<Attachment> attachmentList = new ArrayList<>();
        for (Resource resource : resourceList) {
            Attachment attachment = ForwardAttachmentFactory.createResourceAttachment(resource, AccountManager.getInstance().getAccount());
            if (attachment != null) {
                attachmentList.add(attachment);
            }
        }
        return attachmentList;
    }

    public final List<Attachment> groupsToAttachmentList(ArrayList<Group> groupList) {
        List<Attachment> attachmentList = new ArrayList<>();
        for (Group group : groupList) {
            attachmentList.add(ForwardAttachmentFactory.createGroupAttachment(group));
        }
        return attachmentList;
    }

    public final List<Attachment> topicsToAttachmentList(ArrayList<Topic> topicList) {
        List<Attachment> attachmentList = new ArrayList<>();
        for (Topic topic : topicList) {
            attachmentList.add(ForwardAttachmentFactory.createTopicAttachment(topic));
        }
        return attachmentList;
    }

    /**
     * A folder is linked to the last detail group whose id matches its circle id. detailGroup is
     * reset per folder, so a folder with no match is not attached.
     */
    public final List<Attachment> foldersToAttachmentList(ArrayList<TopicFolder> folderList, List<Group> detailList) {
        List<Attachment> attachmentList = new ArrayList<>();
        Group detailGroup = null;
        for (TopicFolder topic : folderList) {
            detailGroup = null;
            if (detailList != null && detailList.size() > 0) {
                // The scan does not stop at the first match, so the last detail group with a
                // matching id wins. For example, ids "5", "8", "5" with circle id 5 select the
                // third entry.
                for (int i = 0; i < detailList.size(); i++) {
                    Group temp = detailList.get(i);
                    if (temp.getId().equals(String.valueOf(topic.getCircleId()))) {
                        detailGroup = detailList.get(i);
                    }
                }
            }
            if (detailGroup != null) {
                attachmentList.add(ForwardAttachmentFactory.createTopicFolderAttachment(topic, detailGroup));
            }
        }
        return attachmentList;
    }

    public final List<Attachment> notesToAttachments(List<Note> noteList) {
        List<Attachment> attachmentList = new ArrayList<>();
        for (Note note : noteList) {
            attachmentList.add(ForwardAttachmentFactory.createNoteAttachment(this, note, AccountManager.getInstance().getAccount()));
        }
        return attachmentList;
    }

    public final List<Attachment> notebooksToAttachments(List<NoteBook> noteBookList) {
        List<Attachment> attachmentList = new ArrayList<>();
        for (NoteBook noteBook : noteBookList) {
            attachmentList.add(ForwardAttachmentFactory.createNoteBookAttachment(noteBook));
        }
        return attachmentList;
    }

    public final List<Attachment> conversationsToAttachments(ArrayList<ConversationInfo> conversationInfoList) {
        List<Attachment> attachmentList = new ArrayList<>();
        for (ConversationInfo conversationInfo : conversationInfoList) {
            attachmentList.add(ForwardAttachmentFactory.createConversationAttachment(conversationInfo));
        }
        return attachmentList;
    }

    /**
     * The holder converts the voice attachment into a one-element list. A null attachment returns
     * after that call and moves nothing. Otherwise the holder's attachments are merged into the
     * reply and the holder is cleared, so none are carried into the next merge.
     */
    public final void handleVoiceAttachment(final Attachment attachment) {
        attachmentResolver.addAttachment(attachment, new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }

            @Override
            public List<Attachment> toAttachments(Attachment bean) {
                List<Attachment> attachmentList = new ArrayList<>();
                attachmentList.add(bean);
                return attachmentList;
            }
        });
        if (attachment == null) {
            return;
        }
        addAttachments(attachmentResolver.getAttachments());
        attachmentResolver.clear();
    }

    /**
     * Merging changes the caller's list: each incoming item whose compareTo matches an existing
     * attachment is removed through the iterator before the rest is appended. The list must
     * therefore support Iterator.remove. Items are checked only against existing attachments, not
     * against each other. For example, existing [A] and incoming [A', B] with A matching A'
     * appends only B.
     */
    public void addAttachments(List<Attachment> attachmentList) {
        Iterator<Attachment> temp1 = attachmentList.iterator();
        while (temp1.hasNext()) {
            Attachment tempAttachment = temp1.next();
            for (Attachment attachment : attachments) {
                if (attachment.compareTo(tempAttachment)) {
                    // 移除重复的附件
                    temp1.remove();
                    break;
                }
            }
        }
        attachments.addAll(attachmentList);
    }

    /**
     * Most branches validate the returned extras, merge them as attachments or images and resubmit
     * through onReplyWithImages. Missing data or a cancelled result usually leaves the state
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                // The photo is added by local path, so onReplyWithImages uploads it together with
                // any other selected images.
                AlbumItem image = new AlbumItem();
                image.setMediaPath(photoFile.getPath());
                selectedImages.add(image);
                imageCount++;
                onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                @SuppressWarnings("unchecked")
                List<AlbumItem> images = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                // The returned images are appended to selectedImages and imageCount becomes the
                // new total. A null list from the picker changes nothing.
                if (images != null) {
                    selectedImages.addAll(images);
                    imageCount = selectedImages.size();
                    onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
                }
            }
        } else if (requestCode == REQUEST_NOTE_PICKER) {
            if (resultCode == RESULT_OK && data != null) {
                // The selection is handed over through a DataHolder id instead of the intent
                // itself. take() reads it from the holder, and a missing or empty selection
                // returns without resubmitting.
                String dataId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> selectedData = new ArrayList<>();
                if (!StringUtils3.isBlank(dataId)) {
                    DataHolder dataHolder = DataHolder.findById(dataId, SelectNoteData.class);
                    if (dataHolder != null) {
                        SelectNoteData noteData = (SelectNoteData) dataHolder.take();
                        if (noteData != null) {
                            selectedData.addAll(noteData);
                        }
                    }
                }
                if (selectedData.isEmpty()) {
                    return;
                }
                ArrayList<Attachment> attachmentList = new ArrayList<>();
                for (Parcelable parcelable : selectedData) {
                    // Notebooks go through AttachmentBuilder and are skipped when it returns null.
                    // Note and NoteInfo items are cast to Note for the factory.
                    if (parcelable instanceof NoteBook) {
                        Attachment notebookAttachment = AttachmentBuilder.notebookToAttachment((NoteBook) parcelable);
                        if (notebookAttachment != null) {
                            attachmentList.add(notebookAttachment);
                        }
                    } else if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                        Attachment noteAttachment = ForwardAttachmentFactory.createNoteAttachment(this, (Note) parcelable, AccountManager.getInstance().getAccount());
                        attachmentList.add(noteAttachment);
                    }
                }
                addAttachments(attachmentList);
                onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
            }
        } else if (requestCode == REQUEST_NOTE_ATTACH) {
            // Returns on null data before the result code is checked; after that only RESULT_OK
            // with a non-null note attaches anything.
            if (data == null) {
                return;
            }
            if (resultCode == RESULT_OK) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    ArrayList<Note> notes = new ArrayList<>();
                    notes.add(note);
                    addAttachments(notesToAttachments(notes));
                    onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
                }
            }
        } else if (requestCode == REQUEST_WEB_VIEWER) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addAttachments(attachmentList);
                    onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
                }
            }
        } else if (requestCode == REQUEST_RED_PACKET) {
            if (resultCode == RESULT_OK && data != null) {
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    ArrayList<Attachment> attachmentList = new ArrayList<>();
                    attachmentList.add(attachment);
                    addAttachments(attachmentList);
                    onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
                }
            }
        } else if (requestCode == REQUEST_CHAT_GROUPS) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<ConversationInfo> conversationInfoList = data.getParcelableArrayListExtra("selectedItems");
                if (conversationInfoList != null) {
                    addAttachments(conversationsToAttachments(conversationInfoList));
                    onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
                }
            }
        } else if (requestCode == REQUEST_VOICE) {
            if (resultCode == RESULT_OK && data != null) {
                // The attachment may be null; handleVoiceAttachment then adds nothing, but the
                // reply is still resubmitted.
                Attachment attachment = data.getParcelableExtra("attachment");
                handleVoiceAttachment(attachment);
                onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
            }
        } else if (requestCode == REQUEST_REMIND) {

        } else if (requestCode == REQUEST_EXAMINATION) {
            // This branch does not check the result code, so any returned attachmentList is
            // merged.
            if (data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addAttachments(attachmentList);
                    onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
                }
            }
        } else if (requestCode == REQUEST_LOCAL_FILE) {
            if (resultCode == RESULT_OK && data != null) {
                com.elnoren.files.Result result = data.getParcelableExtra("result");
                ArrayList<Uri> uriList = result != null ? result.getFileUriList() : null;
                // The picked files are uploaded to the cloud folder "/Upload-Files" with mode 2.
                // The uploaded files come back under REQUEST_CLOUD_DISK and are attached there.
                if (uriList != null && !uriList.isEmpty()) {
                    UploadParams params = new UploadParams();
                    params.setDestination("/Upload-Files");
                    params.setMode(2);
                    Intent intent = DalneTiaIntents.createUploadIntent(this, uriList, params);
                    startActivityForResult(intent, REQUEST_CLOUD_DISK);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_DISK) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> dalneTiaFileList = data.getParcelableArrayListExtra("data");
                if (dalneTiaFileList != null && !dalneTiaFileList.isEmpty()) {
                    List<Attachment> attachmentList = DalneTiaFileUtils.toAttachmentList(dalneTiaFileList);
                    addAttachments(attachmentList);
                    onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
                }
            }
        } else if (requestCode == REQUEST_WECHAT) {//地图
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attmList = data.getParcelableArrayListExtra("attachmentList");
                if (attmList != null && !attmList.isEmpty()) {
                    addAttachments(attmList);
                    onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
                }
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (resultCode == RESULT_OK && data != null) {
                // The extras are concatenated with "", so a missing one is stored as the text
                // "null" rather than as null.
                String title = data.getStringExtra("title");//链接标题
                String text = data.getStringExtra("text");//链接描述
                String img = data.getStringExtra("img");//链接截图
                String linkerUrl = data.getStringExtra("linker_url");//添加链接的url
                AttLinker linker = new AttLinker();
                linker.setTitle(title + "");
                linker.setTextContent(text + "");
                linker.setImgUrl(img + "");
                linker.setUrl(linkerUrl + "");

                Attachment attLinker = new Attachment();
                // The link is wrapped in an attachment of type 31 before merging, like the other
                // picker results.
                attLinker.setAttachmentType(31);
                attLinker.setAtt_linker(linker);
                List<Attachment> attList = new ArrayList<>();
                attList.add(attLinker);
                addAttachments(attList);
                onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
            }
        }
    }

    /**
     * readArguments runs after super.onCreate, so the superclass is fully set up before
     * initFragment is reached. The NBS calls bracket the method for timing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        readArguments();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clears the group selector and resource selector callbacks, which would otherwise keep a
        // reference to this activity.
        GroupSelector.getInstance().clearSelectorCallback();
        ResourceSelectionManager.getInstance().setSelectorCallback(null);
        super.onDestroy();
    }

    @Override
    public boolean onReceiveMessage(int mid, Bundle params) {
        // Messages without parameters go straight to the superclass. Otherwise the "value" string
        // is parsed as cloud files; when that yields a list, it is attached, the reply resubmitted
        // and the message reported as handled.
        if (params == null) {
            return super.onReceiveMessage(mid, params);
        }
        ArrayList<DalneTiaFile1> dalneTiaFileList = DalneTiaFileUtils.parseCloudFileList(params.getString("value"), AccountManager.getInstance().getAccount());
        if (dalneTiaFileList != null) {
            List<Attachment> attachmentList = DalneTiaFileUtils.toAttachmentList(dalneTiaFileList);
            addAttachments(attachmentList);
            onReplyWithImages(replyText, atText, remindList, selectedImages, attachments);
            return true;
        }
        return super.onReceiveMessage(mid, params);
    }
}
