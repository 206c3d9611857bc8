/*
 * Abstract base fragment for composing a reply or comment to a topic or to a cooperative note, or
 * for editing an existing one. It hosts a NewReplyEditorFragment2 child, copies the child's text,
 * mentions, images and attachments into shared fields through updateEditorState, and adds
 * attachments that come back from many pickers through onActivityResult, selector callbacks, a
 * LiveData observer or an activity message. Each picker path merges its items with addAttachments
 * and calls submitReply at once. submitReply resolves cloud media and builds form fields on a
 * background thread, then starts the LOADER_REPLY loader on handler40, whose ReplyLoaderCallbacks
 * route the outcome to applyNewReplyResult or applyEditResult and report to
 * ReplyCompletedListener. Drafts for new replies that are not part comments are stored under
 * draftKey; subclasses supply getPostUrl, onAttachmentsChanged and onRedPacketAttached.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.callback2.CallBackHub;
import app.dalnetia.DalneTiaUrls;
import app.content.GsonHolder;
import app.content.ImageUtils;
import app.sso.HttpHelper;
import app.util4.CommonUtils2;
import permission.PermissionRequester;
import ui.bottomoptions.BottomOptionsWindow;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.SelectOptions;
import com.elnoren.libhtmleditor.bean.LinkedObjectList;
import com.elnoren.libhtmleditor.bean.LinkedStack;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.app.MessageHost;
import com.elnoren.library.app.MessageReceiver;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.libspeechrecognizer.RecordCallback;
import com.elnoren.libspeechrecognizer.widget.RecordDialog;
import com.elnoren.libspeechrecognizer.widget.RecordPanelView;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.CreateRedPacketFragment;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.dao.GroupTopicReplyDao;
import com.elnoren.mobile.group.topic.NewReplyEditorFragment2;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.iflytek.cloud.SpeechError;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import io.reactivex.functions.Consumer;
import resource.cache.CacheFileUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子评论
 */
@NBSInstrumented
public abstract class BaseReplyEditorFragment extends BaseFragment2 implements BackPressHandler {
    /**
     * Request codes for the screens this fragment starts; onActivityResult dispatches on them, so
     * each used value must stay distinct from the others and from codes used elsewhere by the
     * host. The reserved codes 65508, 65509 and 65440 reach empty branches there.
     */
    public static final int REQUEST_WEB_ATTACHMENTS = 65512;
    public static final int REQUEST_RED_PACKET = 65513;
    public static final int REQUEST_RESERVED_65440 = 65440;
    public static final int REQUEST_RECORD_VOICE = 65441;
    public static final int REQUEST_ATTACHMENT_LIST = 65442;
    public static final int REQUEST_CHAT_GROUPS = 65515;
    public static final int REQUEST_RESERVED_65516 = 65516;
    public static final int REQUEST_LOCAL_FILES = 65518;
    public static final int REQUEST_CLOUD_UPLOAD = 65519;
    public static final int REQUEST_LOCATION = 65521;
    public static final int REQUEST_LINKER = 65522;

    public static final int REQUEST_NOTE_ATTACH = 65321;
    /**
     * Loader id for the submit request. It is destroyed before each submission and again when a
     * result arrives, because initLoader reuses an existing loader with the same id and would
     * otherwise deliver the previous result instead of posting the new fields.
     */
    public static final int LOADER_REPLY = 65315;

    public static final int REQUEST_RESERVED_65508 = 65508;
    public static final int REQUEST_RESERVED_65509 = 65509;

    public static final int REQUEST_NOTE_PICK = 65510;

    /**
     * onActivityResult has no branch for this code; the chosen resources arrive through
     * resourceSelectListener instead.
     */
    public static final int REQUEST_RESOURCE_SELECT = 65511;

    public static Executor executor = ThreadPools.getExecutor();

    /**
     * Set in onAttach; used for dialogs, toasts, intents and the loader, so those calls require
     * the fragment to be attached.
     */
    public Context context;
    public View container;
    /**
     * User token looked up on the background submit thread the first time a cloud image or video
     * attachment needs file info; once set it is kept, so later submissions skip the validation
     * request.
     */
    public String token;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; the submit thread and the voice callbacks use it to get back onto that
     * thread.
     */
    public Handler handler40 = new Handler();

    /**
     * Created in onActivityCreated for the current account's uid, before setupEditorArgs runs,
     * because putDraftHistory reads from it.
     */
    public GroupTopicReplyDao replyDraftDao;
    public NBSTraceUnit _nbs_trace;

    /**
     * Snapshot of the editor's content, refreshed by updateEditorState; every picker callback
     * resubmits these fields, so a picker result sends whatever the user had typed when the option
     * was chosen.
     */
    public String replyText;
    public String atContent;
    public List<AtToInfo> atList;
    /**
     * Both lists keep their identity: updateEditorState clears and refills them, and
     * addAttachments appends to attachments.
     */
    public ArrayList<AlbumItem> selectedImages=new ArrayList<>();
    public ArrayList<Attachment> attachments=new ArrayList<>();
    public int inputType;
    /**
     * Child editor installed by initReplyEditor; onReplyFailed and onReplySucceeded call it
     * without a null check, so a submit must not finish before setupEditorArgs has run.
     */
    public NewReplyEditorFragment2 replyEditor;
    /**
     * Which of these four is non-null decides the hint text, whether the fragment is editing, and
     * which reply object the success handlers fill in.
     */
    public TopicReply parentReply;//被回复的回复
    public TopicReply editReply;//编辑中的回复
    public CooperateNoteReply editCooperateReply;//编辑中的协作笔记回复
    public CooperateNoteReply parentCooperateReply;//被回复的协作笔记回复


    /**
     * Read on the main thread when the loader starts and passed as the loader's url argument.
     */
    public abstract String getPostUrl();

    /**
     * Kept so showDiscardDialog can refuse to open a second dialog while one is still showing.
     */
    public CustomerDialog discardDialog;

    /**
     * Taken from the host activity, not from the fragment, in onActivityCreated.
     */
    public LoaderManager loaderManager;

    public int resultImageWidth;
    /**
     * Sent as the flagInfo form field only when non-empty.
     */
    public String flagInfo;

    /**
     * Set by the recording finish callback to drop a repeated finish while an upload is in flight;
     * onReplyFailed and onReplySucceeded clear it. submitReply itself neither checks nor sets it.
     */
    public boolean isSubmitting;
    public ReplyCompletedListener replyCompletedListener;
    public PermissionRequester permissionHelper;
    public RecordDialog recordDialog;
    /**
     * Used as a temporary collector in addVoiceAttachment, which clears it afterwards, and as the
     * source of media parcelables when the note list is opened.
     */
    public NoteAttachmentHolder noteHelper;

    /**
     * Holds the flag last reported by onAnonymousChanged.
     */
    public boolean keyboardVisible2;
    /**
     * Bridge from the child editor to this fragment; each send or attach path first copies the
     * editor's state into the fields above before acting, so later picker results resubmit the
     * current text.
     */
    public NewReplyEditorFragment2.OnReplyListener replyEditorCallback = new NewReplyEditorFragment2.OnReplyListener() {
        @Override
        public void onSendReply(int optionViewId, String replyContent, String atContent2, List<AtToInfo> atToInfos2,
                                List<AlbumItem> selectedImages2, List<Attachment> attachments2) {

            // The option id is a string resource id; handleAttachOption stores the editor state
            // before opening the picker.
            handleAttachOption(optionViewId, replyContent, atContent2, atToInfos2, selectedImages2, attachments2);
        }

        @Override
        public void onSendTextReply(String content, String atContent2, List<AtToInfo> atToInfos2, List<AlbumItem> images2,
                                    List<Attachment> attachments2) {
            updateEditorState(content, atContent2, atToInfos2, images2, attachments2);
            submitReply(content, atContent2, atToInfos2, images2, attachments2);
        }

        @Override
        public void onSendVoiceReply(int voiceFrom, File audioFile, String transcription, long recordTime, String content, String atContent2, List<AtToInfo> atToInfos2, List<AlbumItem> images2, List<Attachment> attachments2) {
            updateEditorState(content, atContent2, atToInfos2, images2, attachments2);
            // For voiceFrom 2 the transcription is appended to the stored text and sent with no
            // audio file, e.g. text "See " and transcription "you" sends "See you"; any other
            // value uploads the recording first and sends it as a voice attachment.
            if (voiceFrom == 2) {
                submitReply(replyText + transcription, atContent, atList, selectedImages, attachments);
            } else {
                uploadVoiceRecord(audioFile, transcription, recordTime);
            }
        }

        @Override
        public void onSaveDraft(String replyContent, List<AlbumItem> selectedImages2) {
            // Leads to closeEditor for a new reply, or to the discard dialog when an edit differs
            // from the original.
            checkUnsavedChanges(replyContent, selectedImages2);
        }

        @Override
        public void onAnonymousChanged(boolean anonymous) {
            // The boolean is stored and forwarded unchanged to onKeyboardStateChanged.
            keyboardVisible2 = anonymous;
            if (replyCompletedListener != null) {
                replyCompletedListener.onKeyboardStateChanged(anonymous);
            }
        }
    };

    /**
     * Cleared to null after a successful submit that is not commentType 1.
     */
    public UUID replyUuid;

    /**
     * Read from arguments in onActivityCreated. Value 1 sends every success straight to
     * applyNewReplyResult; value 2 accepts success without a reply id and, when editing, hands the
     * raw data JSON to the listener.
     */
    public int commentType;
    public boolean isPartComment;//是否是评论

    /**
     * When blank, reading, saving and deleting drafts are all skipped.
     */
    public String draftKey;
    /**
     * Passed to the editor under CommonConstants.EXTRA_KEY.
     */
    public int sourceId;
    /**
     * Read from and passed back under the canChooseOriginalImg key.
     */
    public int originalImageOption;

    /**
     * Registered on the selection manager singleton by openResourceSelector. An empty or null
     * selection is ignored; otherwise the resources are converted, merged without duplicates and
     * the reply is sent at once.
     */
    public ResourceSelectionManager.ResourceSelectorCallback resourceSelectListener = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> listSelected) {
            if (listSelected == null || listSelected.isEmpty()) {
                return;
            }
            List<Attachment> listAttachments = convertResourceAttachments(listSelected);
            addAttachments(listAttachments);
            submitReply(replyText, atContent, atList, selectedImages, attachments);
        }
    };

    public GroupSelector.GroupSelectorCallback groupSelectListener = new GroupSelector.GroupSelectorCallback() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroup) {
            // The selection is copied before the caller's list is cleared, so conversion works on
            // the copy while the selector's list is left empty.
            ArrayList<Group> listGroups = new ArrayList<>();
            listGroups.addAll(selectedGroup);
            selectedGroup.clear();
            List<Attachment> listAttachments = convertGroupAttachments(listGroups);
            addAttachments(listAttachments);
            submitReply(replyText, atContent, atList, selectedImages, attachments);
        }

        // Ignores most of its arguments and reads the picks from the LinkedObjectList singleton.
        // Each Group, Topic and TopicFolder becomes its own attachment; a folder also needs the
        // groups held in the LinkedStack singleton to find the group it belongs to.
        @Override
        public void onSelectionComplete(List<Group> selectedGroup, List<Topic> selectedTopic, List<TopicFolder> selectedFolder, List<Group> otherGroup) {
            //先取LinkedObjectList
            LinkedObjectList list = LinkedObjectList.getInstance();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Parcelable obj = (Parcelable) list.get(i);
                    if (obj instanceof Group) {
                        Group group = (Group) obj;
                        ArrayList<Group> listGroups = new ArrayList<>();
                        listGroups.add(group);
                        selectedGroup.clear();
                        List<Attachment> listAttachments = convertGroupAttachments(listGroups);
                        addAttachments(listAttachments);
                    }
                    if (obj instanceof TopicFolder) {
                        LinkedStack stack = LinkedStack.getInstance();
                        // A folder is attached only when the LinkedStack holds groups; with an
                        // empty stack it is skipped.
                        if (stack != null && stack.size() > 0) {
                            List<Group> listOtherGroups = new ArrayList<>();
                            for (int j = 0; j < stack.size(); j++) {
                                Group group = (Group) stack.get(j);
                                listOtherGroups.add(group);
                            }
                            TopicFolder topicFolder = (TopicFolder) obj;
                            ArrayList<TopicFolder> listTopicFolder = new ArrayList<>();
                            listTopicFolder.add(topicFolder);
                            selectedFolder.clear();
                            List<Attachment> listAttachments = convertFolderAttachments(listTopicFolder, listOtherGroups);
                            addAttachments(listAttachments);
                        }
                    }
                    if (obj instanceof Topic) {
                        Topic topic = (Topic) obj;
                        ArrayList<Topic> listTopic = new ArrayList<>();
                        listTopic.add(topic);
                        selectedTopic.clear();
                        List<Attachment> listAttachments = convertTopicAttachments(listTopic);
                        addAttachments(listAttachments);
                    }
                }
            }
            // attachments also holds items copied from the editor, so the reply is sent when the
            // editor already had attachments even if nothing was picked here.
            if ( attachments!=null&& !attachments.isEmpty()) {
                submitReply(replyText, atContent, atList, selectedImages, attachments);
            }
        }
    };

    /**
     * Accepts two JSON shapes: a list of AlbumItem objects, or, when Gson fails on that, a list of
     * strings. URL strings become server items with a media URL, other strings become local paths,
     * and empty strings are skipped; for example a URL and a file path give one server item and
     * one local item. If both parses fail, the result is empty.
     */
    public List<AlbumItem> parseImagesJson(String jsonImages) {
        List<AlbumItem> results = new ArrayList<>();
        if (!StringUtils3.isEmpty(jsonImages)) {
            try {
                ArrayList<AlbumItem> list = (ArrayList<AlbumItem>) GsonHolder.gson().fromJson(jsonImages, new TypeToken<ArrayList<AlbumItem>>() {
                }.getType());
                if (list != null && !list.isEmpty()) {
                    results.addAll(list);
                }

            } catch (Exception ee) {
                ee.printStackTrace();
                try {
                    List<String> local = (List<String>) GsonHolder.gson().fromJson(jsonImages, new TypeToken<List<String>>() {
                    }.getType());
                    if (local != null && !local.isEmpty()) {
                        for (String image : local) {
                            if (StringUtils3.isEmpty(image)) {
                                continue;
                            }
                            AlbumItem albumItem = new AlbumItem();
                            if (StringUtils3.isUrl(image)) {
                                albumItem.setFromServer(true);
                                albumItem.setMediaUrl(image);
                            } else {
                                albumItem.setMediaPath(image);
                            }
                            results.add(albumItem);

                        }
                    }
                } catch (Exception e) {

                    ee.printStackTrace();
                }

            }
        }
        return results;
    }

    /**
     * Builds the editor's argument bundle in one of three cases: editing restores the original
     * text, attachments and server images; a new part comment sets only the hint; a new topic
     * reply also restores the saved draft. isFromMain is added only when there is no parent reply,
     * and imageMaxCount is the same in every case.
     */
    public void setupEditorArgs() {
        Bundle params = new Bundle();
        params.putInt("inputType", inputType);
        params.putInt(CommonConstants.EXTRA_KEY, sourceId);
        if (isEditing()) {
            // If isPartComment is set while only editReply is present, this branch adds no hint or
            // history.
            if (isPartComment || editReply == null) {//编辑协作笔记评论
                if (editCooperateReply != null) {
                    params.putString("hintText", String.format(getString(R.string.topic_reply_note_edit), editCooperateReply.getCreater_name()));
                    //还原评论内容
                    params.putString("historyText", editCooperateReply.getContent());
                    if (editCooperateReply != null && editCooperateReply.getAttachment() != null) {
                        params.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) editCooperateReply.getAttachment());
                    }
                    //根据parentReply，控制不同的键盘
                    if (parentCooperateReply == null) {
                        params.putInt("imageMaxCount", imageMaxCount);
                        params.putBoolean("isFromMain", true);
                    } else {
                        params.putInt("imageMaxCount", imageMaxCount);
                    }
                    //还原--历史图片
                    List<TopicImage> imgDatas = editCooperateReply.getImg_data();
                    if (imgDatas != null && !imgDatas.isEmpty()) {
                        ArrayList<AlbumItem> images = new ArrayList<>();
                        for (TopicImage image : imgDatas) {
                            AlbumItem photo = new AlbumItem();
                            photo.setFromServer(true);
                            String url = image.getImgUrl();
                            photo.setMediaUrl(url);
                            photo.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                            images.add(photo);
                        }
                        params.putParcelableArrayList("historyImages", images);
                    }
                }
            } else if (editReply != null) {
                //编辑状态
                params.putString("hintText", String.format(getString(R.string.topic_reply_note_edit), editReply.getCreater_name()));
                //还原评论内容
                params.putString("historyText", editReply.getContent());
                if (editReply.getAttachment() != null) {
                    params.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) editReply.getAttachment());
                }

                //根据parentReply，控制不同的键盘
                if (parentReply == null) {
                    params.putInt("imageMaxCount", imageMaxCount);
                    params.putBoolean("isFromMain", true);
                } else {
                    params.putInt("imageMaxCount", imageMaxCount);
                }
                //还原--历史图片
                List<TopicImage> imgDatas = editReply.getImg_data();
                if (imgDatas != null && !imgDatas.isEmpty()) {
                    ArrayList<AlbumItem> images = new ArrayList<>();
                    for (TopicImage image : imgDatas) {
                        AlbumItem photo = new AlbumItem();
                        photo.setFromServer(true);
                        String url = image.getImgUrl();
                        photo.setMediaUrl(url);
                        photo.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                        images.add(photo);
                    }
                    params.putParcelableArrayList("historyImages", images);
                }
            }
        } else if (isPartComment) {
            //评论回复
            if (parentCooperateReply != null) {
                params.putString("hintText", getString(R.string.topiclist_code_Reply) + parentCooperateReply.getCreater_name());
                params.putInt("imageMaxCount", imageMaxCount);

            } else {
                params.putString("hintText", getReplyHint());
                params.putInt("imageMaxCount", imageMaxCount);
                params.putBoolean("isFromMain", true);
            }
        } else {
            //回复被回复的回复
            if (parentReply == null) {
                params.putString("hintText", getReplyHint());
                params.putInt("imageMaxCount", imageMaxCount);
                params.putBoolean("isFromMain", true);
            } else {
                params.putString("hintText", getString(R.string.topiclist_code_Reply) + parentReply.getCreater_name());
                params.putInt("imageMaxCount", imageMaxCount);
            }
            // Drafts are restored only here, for new replies that are not part comments, which
            // matches saveDraft skipping part comments.
            putDraftHistory(params);
        }
        params.putInt("canChooseOriginalImg", originalImageOption);
        initReplyEditor(params);

    }

    /**
     * Editing mode means one of the two edit targets arrived in the arguments.
     */
    public boolean isEditing() {
        return editReply != null || editCooperateReply != null;
    }

    /**
     * Replaces whatever is in flReplyEditor, so a second call swaps in a new editor and wires the
     * same callback to it.
     */
    public void initReplyEditor(Bundle params) {
        replyEditor = NewReplyEditorFragment2.newInstance(params);
        replyEditor.setReplyListener(replyEditorCallback);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.flReplyEditor, replyEditor)
                .commit();
    }

    /**
     * container anchors the attach menu and is the view passed to KeyboardUtils.hideSoftInput.
     */
    public final void initView(View root) {
        container = root.findViewById(R.id.container);

    }

    /**
     * Missing keys read as 0, null or false. This version always returns true; an override that
     * returns false stops onActivityCreated before the draft DAO and the editor are set up.
     */
    public boolean readArguments(Bundle params) {
        if (params != null) {
            inputType = params.getInt("inputType");
            parentReply = params.getParcelable("parentReply");
            editReply = params.getParcelable("editReply");
            editCooperateReply = params.getParcelable("editCooperateReply");
            parentCooperateReply = params.getParcelable("parentCooperateReply");
            isPartComment = params.getBoolean("isPartComment");
            resultImageWidth = params.getInt("resultImageWidth");
            flagInfo = params.getString("flagInfo");
            originalImageOption = params.getInt("canChooseOriginalImg");
        }
        return true;
    }

    /**
     * Hint shown for a new top-level reply; subclasses may override it.
     */
    public String getReplyHint() {
        return getString(R.string.reply_note_hint);
    }

    public String getNoticeHint() {//回复通知
        return getString(R.string.something_xuexitong_notice);
    }

    /**
     * Default image limit passed to the editor in every branch of setupEditorArgs.
     */
    public int imageMaxCount = 9;


    public void showProgress() {
        if (replyCompletedListener != null) {
            replyCompletedListener.setLoadingVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (replyCompletedListener != null) {
            replyCompletedListener.setLoadingVisibility(View.GONE);
        }
    }

    /**
     * 回复/编辑出错
     */
    public void onReplyFailed(String errorMsg) {
        isSubmitting = false;
        replyEditor.onReplyFailed();
        if (!StringUtils3.isEmpty(errorMsg)) {
            CxToast.makeText(context, errorMsg).show();
        }
        if (replyCompletedListener != null) {
            replyCompletedListener.setLoadingVisibility(View.GONE);
        }
    }

    /**
     * 回复/编辑成功
     */
    public void onReplySucceeded(String message) {
        isSubmitting = false;
        replyEditor.resetEditor();
        if (!StringUtils3.isEmpty(message)) {
            CxToast.makeText(context, message).show();
        }
        if (!isEditing() && !StringUtils3.isBlank(draftKey)) {//回复必须和草稿key有效
            replyDraftDao.delete(draftKey);
        }
        if (recordDialog != null) {
            recordDialog.dismiss();
        }
    }

    /**
     * Confirming calls closeEditor, which tries to save a draft; in editing mode saveDraftContent
     * writes nothing, so the changes are dropped.
     */
    public final void showDiscardDialog() {
        if (discardDialog != null && discardDialog.isShowing()) {
            return;
        }

        discardDialog = new CustomerDialog(context);
        discardDialog.addMessage("亲，您真的要放弃此次编辑吗？");
        discardDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
            }
        });
        discardDialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                closeEditor();
            }
        });
        discardDialog.show();
    }

    /**
     * A new reply closes at once and closeEditor keeps its draft. An edit is compared with the
     * original, text first and then images; the first difference opens the discard dialog, e.g.
     * original "a" and current "ab" asks before closing.
     */
    public void checkUnsavedChanges(String replyContent, List<AlbumItem> selectedImages2) {
        if (!isEditing()) {
            closeEditor();
            return;
        }

        if (editReply != null && !StringUtils3.isEqual(replyContent, editReply.getContent())) {
            showDiscardDialog();
            return;
        }

        if (editCooperateReply != null && !StringUtils3.isEqual(replyContent, editCooperateReply.getContent())) {
            showDiscardDialog();
            return;
        }

        if (editReply != null && !isSameImageList(selectedImages2, convertTopicImages(editReply.getImg_data()))) {
            showDiscardDialog();
            return;
        }

        if (editCooperateReply != null && !isSameImageList(selectedImages2, convertTopicImages(editCooperateReply.getImg_data()))) {
            showDiscardDialog();
            return;
        }

        closeEditor();
    }

    /**
     * A null list gives an empty list. Only fromServer and the URL are set, which is all
     * isSameImageList compares.
     */
    public List<AlbumItem> convertTopicImages(List<TopicImage> listImages) {
        List<AlbumItem> listAlbumItems = new ArrayList<>();
        if (listImages == null) {
            return listAlbumItems;
        }
        for (TopicImage topicImage : listImages) {
            AlbumItem albumItem = new AlbumItem();
            albumItem.setFromServer(true);
            albumItem.setMediaUrl(topicImage.getImgUrl());
            listAlbumItems.add(albumItem);
        }

        return listAlbumItems;
    }

    /**
     * The comparison is by position on media URL and media path, so [A, B] and [B, A] differ. A
     * null list equals only another null list, never an empty one.
     */
    public boolean isSameImageList(List<AlbumItem> imageList1, List<AlbumItem> ImageList2) {
        if (imageList1 == null && ImageList2 == null) {
            return true;
        }
        if (imageList1 == null || ImageList2 == null) {
            return false;
        }

        if (imageList1.size() != ImageList2.size()) {
            return false;
        }

        for (int i = 0; i < imageList1.size(); i++) {
            AlbumItem item1 = imageList1.get(i);
            AlbumItem item2 = ImageList2.get(i);
            if (!StringUtils3.isEqual(item1.getMediaUrl(), item2.getMediaUrl())) {
                return false;
            }
            if (!StringUtils3.isEqual(item1.getMediaPath(), item2.getMediaPath())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onKeyboardShown() {
        super.onKeyboardShown();
        LogFacade.createWriter().info("NewReplyEditor","----------onKeyboardShow1----------");
    }

    /**
     * When the keyboard hides while the editor shows no extra panel, the hide is treated as a back
     * press handed to the editor; nothing happens if the host activity is already destroyed.
     */
    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        LogFacade.createWriter().info("NewReplyEditor","----------onKeyboardHiden1----------");
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }

        if (canGoBackInEditor()) {
            onBackPressed();
        }
    }

    /**
     * Hook for the examination option; empty here.
     */
    public void onExaminationAttach() {
        //供子类按需重写
    }

    /**
     * Dispatches on the string resource id of the chosen option after saving the editor state. The
     * remind option does nothing; attach_voice opens the recording screen, while
     * attach_voice_input asks for the microphone permission before showing the recording dialog.
     */
    public void handleAttachOption(int optionViewId, String replyContent, String atContent2, List<AtToInfo> atToInfos2,
                                   List<AlbumItem> selectedImages2, List<Attachment> attachments2) {
        updateEditorState(replyContent, atContent2, atToInfos2, selectedImages2, attachments2);
        if (optionViewId == R.string.attach_note) {
            NoteLauncher.launchNoteListFromFragment(null, this, REQUEST_NOTE_ATTACH,
                    REQUEST_NOTE_PICK, noteHelper.getMediaParcelables());
        } else if (optionViewId == R.string.attach_my) {
            openResourceSelector();
        } else if (optionViewId == R.string.attach_qa) {
            openQaAttach();
        } else if (optionViewId == R.string.attach_live) {
            onAttachLive();
        } else if (optionViewId == R.string.attach_sign_in) {
            openSignIn();
        } else if (optionViewId == R.string.attach_red_packet) {
            openRedPacket();
        } else if (optionViewId == R.string.attach_grouplist) {
            openGroupList();
        } else if (optionViewId == R.string.attach_wechat) {
            openWechatChats();
        } else if (optionViewId == R.string.attach_local_file) {
            showAttachMenu();
        } else if (optionViewId == R.string.attach_remind) {

        } else if (optionViewId == R.string.attach_voice) {
            startVoiceInput();
        } else if (optionViewId == R.string.attach_examination) {
            onExaminationAttach();
        } else if (optionViewId == R.string.attach_yun_pan) {
            openDalneTia();
        } else if (optionViewId == R.string.attach_linker) {
            openLinker();
        } else if (optionViewId == R.string.attach_location) {
            openLocationPicker();
        } else if (optionViewId == R.string.attach_voice_input) {
            requestRecordPermission();
        }
    }

    /**
     * Holds the values from one submission, so the result is applied to the text, mentions and
     * attachments that were sent rather than to fields changed since.
     */
    public final class ReplyLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ReplyResult>> {
        public HashMap<String, String> fieldsMap;
        public HashMap<String, File> filesMap;
        public String replyText;
        public List<AtToInfo> remindList;
        public List<Attachment> attachments;

        public ReplyLoaderCallbacks(HashMap<String, String> fieldsMap, HashMap<String, File> filesMap, String replyText, List<AtToInfo> remindList, List<Attachment> attachments) {
            this.fieldsMap = fieldsMap;
            this.filesMap = filesMap;
            this.replyText = replyText;
            this.remindList = remindList;
            this.attachments = attachments;
        }

        /**
         * args already carries the url from submitReply; the two maps are added as Serializable
         * for DepDataLoader. Any other id gets no loader.
         */
        @Override
        public Loader<TData<ReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLY) {
                args.putSerializable("fieldsMap", fieldsMap);
                args.putSerializable("filesMap", filesMap);
                return new DepDataLoader<>(context, args, ReplyResult.class);
            }
            return null;
        }

        /**
         * Progress is hidden and the loader destroyed before anything else, so the next
         * submitReply gets a fresh loader even if handling below throws.
         */
        @Override
        public void onLoadFinished(Loader<TData<ReplyResult>> loader, TData<ReplyResult> data) {
            hideProgress();
            loaderManager.destroyLoader(LOADER_REPLY);

            if (data.getResult() == 1) {//operation succeeded

                // commentType 1 skips the reply id check, red packet handling,
                // onAttachmentsChanged and onReplySucceeded, and goes straight to the new-reply
                // handler.
                if (commentType == 1) {
                    applyNewReplyResult(data, replyText, remindList, attachments);
                    return;
                }
                replyUuid = null;
                // Success needs commentType 2 or a non-zero reply id in the returned data;
                // otherwise a no-data error is shown.
                if (commentType == 2 || (data.getData() != null && data.getData().getReplyId() != 0)) {
                    onReplySucceeded(data.getMsg());
                    //如果是红包 则走红包处理
                    if (attachments != null && attachments.size() == 1) {
                        Attachment attachment = attachments.get(0);
                        if (attachment.getAttachmentType() == 19 && attachment.getAtt_red_packet() != null) {
                            AttRedPacket red = attachment.getAtt_red_packet();
                            onRedPacketAttached(red, data.getData(), attachments);
                        }
                    }
                    onAttachmentsChanged(attachments);
                    if (!isEditing()) {
                        applyNewReplyResult(data, replyText, remindList, attachments);
                    } else {
                        applyEditResult(data, replyText, attachments);
                    }
                } else {
                    onReplyFailed("服务器未返回数据");
                }
            } else {
                // A failed result without a server message falls back to a generic failure text.
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "抱歉，回复发表失败~~(>_<)~~，请稍后再试";
                }
                onReplyFailed(errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyResult>> loader) {
        }
    }

    /**
     * The arguments are the state to send. Work runs on a new thread because it may make blocking
     * HTTP calls and compress images; every exit posts back to handler40, either to onReplyFailed
     * or to start the loader. The previous loader is destroyed first so a stale result cannot be
     * delivered.
     */
    public void submitReply(final String replyText, final String atContent, final List<AtToInfo> atList, final List<AlbumItem> selectedImages, final List<Attachment> attachments) {
        showProgress();
        loaderManager.destroyLoader(LOADER_REPLY);
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                final HashMap<String, String> fieldsMap = new HashMap<>();
                final HashMap<String, File> filesMap = new HashMap<>();
                List<Attachment> feedbackAttachments = new ArrayList<>();
                List<AlbumItem> selectImages = new ArrayList<>();

                try {
                    // Items still uploading stop the submission with a message before any network
                    // work.
                    if (hasPendingUploads(selectedImages)) {
                        handler40.post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                if (replyCompletedListener != null) {
                                    replyCompletedListener.setLoadingVisibility(View.GONE);
                                }
                                onReplyFailed("有未完成上传的图片/视频，请稍后再试");
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }

                    if (attachments != null && !attachments.isEmpty()) {
                        for (Attachment attachment : attachments) {

                            // Only cloud-drive attachments that are videos or images need file
                            // info; every other attachment passes through unchanged.
                            if (CallBackHub.getDalneTiaCallBack().isVideoFile(attachment.getAtt_dalnetia()) ||
                                    CallBackHub.getDalneTiaCallBack().isImageFile(attachment.getAtt_dalnetia())) {

                                // The token is fetched once and kept in the field for later
                                // submissions.
                                if (StringUtils3.isBlank(token)) {
                                    String usrinfo = HttpHelper.getText(ApiUrls.userValidUrl());
                                    JSONObject dataObject = new JSONObject(usrinfo);
                                    if (dataObject.optBoolean("result")) {
                                        token = dataObject.optString("_token");
                                    }
                                }

                                // The info response must have result true and a data string
                                // holding a JSON array; the first element supplies duration,
                                // screenshot, the http file URL and the size.
                                String fileInfo = HttpHelper.getText(ApiUrls.getExtFilesInfoUrl(attachment.getAtt_dalnetia().getResid(), token));
                                String fileUrl = null;
                                long duration = 0;
                                String screenshot = null;
                                String size = null;
                                if (!StringUtils3.isBlank(fileInfo)) {
                                    JSONObject dataObject = new JSONObject(fileInfo);
                                    if (dataObject.optBoolean("result")) {
                                        String jsonData = dataObject.optString("data");
                                        if (!StringUtils3.isBlank(jsonData)) {
                                            JSONArray jsonArray = new JSONArray(jsonData);
                                            if (jsonArray.length() > 0) {
                                                String object = jsonArray.getString(0);
                                                JSONObject json = new JSONObject(object);
                                                duration = json.optLong("duration");
                                                screenshot = json.optString("screenshot");
                                                fileUrl = json.optString("http");
                                                size = json.optString("size");
                                            }
                                        }
                                    }
                                }

                                if (CallBackHub.getDalneTiaCallBack().isVideoFile(attachment.getAtt_dalnetia())) {

                                    // A video with a duration and a screenshot is rebuilt as a
                                    // video attachment; otherwise the original cloud attachment is
                                    // sent.
                                    if (duration > 0 && !StringUtils3.isBlank(screenshot)) {
                                        feedbackAttachments.add(createCloudVideoAttachment(attachment, duration, screenshot));
                                    } else {
                                        feedbackAttachments.add(attachment);
                                    }
                                } else if (CallBackHub.getDalneTiaCallBack().isImageFile(attachment.getAtt_dalnetia())) {
                                    // An image with a URL and a size leaves the attachment list
                                    // and is sent as an image URL. For size "800x600" and file
                                    // size "123456" the URL gets
                                    // "?rw=800&rh=600&_fileSize=123456&_orientation=1"; a size
                                    // such as "800x" gives one split part, and the index error
                                    // ends in the generic failure below.
                                    if (!StringUtils3.isBlank(fileUrl) && !StringUtils3.isBlank(size)) {
                                        int width = 0;
                                        int height = 0;
                                        if (!StringUtils3.isBlank(size) && size.contains("x")) {
                                            String[] split = size.split("x");
                                            width = Integer.parseInt(split[0]);
                                            height = Integer.parseInt(split[1]);
                                        }

                                        String param = String.format("?rw=%d&rh=%d&_fileSize=%s&_orientation=1", width, height, attachment.getAtt_dalnetia().getSize());
                                        AlbumItem mAudioFile = new AlbumItem();
                                        mAudioFile.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                                        mAudioFile.setFromServer(true);
                                        mAudioFile.setMediaUrl(fileUrl + param);
                                        selectImages.add(mAudioFile);
                                    } else {
                                        feedbackAttachments.add(attachment);
                                    }
                                }
                            } else {
                                feedbackAttachments.add(attachment);
                            }
                        }
                    }

                    // Album videos become video attachments and pictures join the cloud images, so
                    // both kinds of picture reach putMediaFields together.
                    if (selectedImages != null && !selectedImages.isEmpty()) {
                        for (AlbumItem albumItem : selectedImages) {

                            if (albumItem.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                                feedbackAttachments.add(createAlbumVideoAttachment(albumItem));
                            } else {
                                selectImages.add(albumItem);
                            }
                        }
                    }


                    // Fills the form fields: media first, then text, mentions and flag, then the
                    // attachment JSON.
                    putMediaFields(fieldsMap, filesMap, selectImages);
                    putTextFields(fieldsMap, replyText, atContent);
                    putAttachmentField(fieldsMap, feedbackAttachments);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler40.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            onReplyFailed("抱歉，回复发表失败~~(>_<)~~，请稍后再试");
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }

                // Copied into a final local so the posted Runnable can capture it.
                final List<Attachment> finalAttachments = feedbackAttachments;

                // The loader is started on the handler thread with only the url; the callbacks add
                // the field and file maps in onCreateLoader.
                handler40.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        Bundle args = new Bundle();
                        args.putString("url", getPostUrl());
                        loaderManager.initLoader(LOADER_REPLY, args, new ReplyLoaderCallbacks(fieldsMap, filesMap, replyText, atList, finalAttachments));
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * An item is still pending when it is a video that still has a local path, or a non-video with
     * no URL yet; e.g. a picture with only a media path returns true.
     */
    public boolean hasPendingUploads(List<AlbumItem> selectedImages) {
        if (selectedImages == null || selectedImages.isEmpty()) {
            return false;
        }

        // 视频仍有本地路径或图片尚无地址时, 视为未完成上传
        for (AlbumItem albumItem : selectedImages) {
            if (albumItem.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                if (!StringUtils3.isBlank(albumItem.getMediaPath())) {
                    return true;
                }
            } else if (StringUtils3.isBlank(albumItem.getMediaUrl())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only an album video that has an id and no local path becomes a type 29 video attachment
     * built from the album metadata, with otherTag as resid and id as objectId2; anything else
     * yields null.
     */
    public final Attachment createAlbumVideoAttachment(AlbumItem albumItem) {
        if (albumItem == null || StringUtils3.isBlank(albumItem.getId())) {
            return null;
        }

        if (StringUtils3.isBlank(albumItem.getMediaPath())) {
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(29);
            AttVideo att_video = new AttVideo();
            att_video.setFileLength(albumItem.getSize());
            att_video.setType(albumItem.getSuffix());
            att_video.setCoverUrl(albumItem.getThumbPath());
            att_video.setCreateTime(System.currentTimeMillis());
            att_video.setVideoHeight(albumItem.getHeight());
            att_video.setVideoWidth(albumItem.getWidth());
            att_video.setResid(albumItem.getOtherTag());
            att_video.setFileTitle(albumItem.getFileTitle());
            att_video.setVideoLength(albumItem.getDuration());
            att_video.setObjectId2(albumItem.getId());
            attachment.setAtt_video(att_video);
            return attachment;
        }
        return null;
    }

    /**
     * Maps cloud file fields into a type 29 video attachment with the looked-up cover and
     * duration; a non-blank size that is not a number throws, and submitReply turns that into the
     * generic failure.
     */
    public final Attachment createCloudVideoAttachment(Attachment attachment, long duration, String screenshot) {
        Attachment videoAttachment = new Attachment();
        videoAttachment.setAttachmentType(29);
        AttVideo att_video = new AttVideo();
        AttDalneTiaFile att_dalnetia = attachment.getAtt_dalnetia();
        att_video.setResid(att_dalnetia.getResid());
        att_video.setObjectId2(att_dalnetia.getFileId());
        att_video.setFileTitle(att_dalnetia.getName());
        att_video.setType(att_dalnetia.getSuffix());

        if (!StringUtils3.isBlank(att_dalnetia.getSize())) {
            att_video.setFileLength(Long.parseLong(att_dalnetia.getSize()));
        }

        att_video.setCoverUrl(screenshot);
        att_video.setVideoLength(duration);
        videoAttachment.setAtt_video(att_video);

        return videoAttachment;
    }

    /**
     * Updates the edited reply in place with the sent text and attachments plus the images, update
     * text, mentions and uuid returned by the server. For commentType 2 the listener gets the raw
     * data JSON string under reply; otherwise it gets the edited object itself.
     */
    public final void applyEditResult(TData<ReplyResult> data, String replyText, List<Attachment> attachments) {
        if (!StringUtils3.isBlank(draftKey) && !isPartComment) {
            replyDraftDao.delete(draftKey);
        }
        if (editReply != null) {
            editReply.setContent(replyText);
            editReply.setContentTag(replyText);
            editReply.setImg_data(data.getData().getImg_data());
            editReply.setUpdateText(data.getData().getUpdateText());
            editReply.setAtTo(data.getData().getAtTo());
            editReply.setAttachment(attachments);
            editReply.setUuid(data.getData().getReplyUuid());
        } else if (editCooperateReply != null) {
            editCooperateReply.setContent(replyText);
            editCooperateReply.setImg_data(data.getData().getImg_data());
            editCooperateReply.setAttachment(attachments);
            editCooperateReply.setUuid(data.getData().getReplyUuid());
        }

        //如果是红包 则走红包处理
        if (attachments != null && attachments.size() == 1) {
            Attachment attachment = attachments.get(0);
            if (attachment.getAttachmentType() == 19 && attachment.getAtt_red_packet() != null) {
                AttRedPacket red = attachment.getAtt_red_packet();
                onRedPacketAttached(red, data.getData(), attachments);
            }
        }
        Bundle replyTopic = new Bundle();
        if (commentType == 2) {
            String jsonString = data.getJson();
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    replyTopic.putString("reply", json.optString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (editReply != null) {
                //回复
                replyTopic.putParcelable("reply", editReply);
                // In editing mode saveDraft only hides the keyboard, since saveDraftContent writes
                // nothing while editing.
                saveDraft();
            } else if (editCooperateReply != null) {
                replyTopic.putBoolean("isPartComment", isPartComment);
                replyTopic.putParcelable("cooperateReply", editCooperateReply);
            }
            if (getActivity() != null && getActivity().getWindow() != null) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }

        if (replyCompletedListener != null) {
            replyCompletedListener.onReplyCompleted(replyTopic);
        }
    }

    /**
     * 创建新的答案/评论 操作成功后的回调
     */
    public void applyNewReplyResult(TData<ReplyResult> data, String replyText,
                                    List<AtToInfo> remindInfos, List<Attachment> attachments) {
        if (!StringUtils3.isBlank(draftKey) && !isPartComment) {
            replyDraftDao.delete(draftKey);
        }

        Bundle result = new Bundle();
        result.putInt("resultStatus", 1);
        String jsonString = data.getJson();
        result.putString("resultJson", jsonString);
        ReplyResult ruselt = data.getData();

        if (isPartComment) {
            CooperateNoteReply reply = new CooperateNoteReply();
            reply.setId(ruselt.getReplyId());
            reply.setContent(replyText);
            reply.setCreate_time(System.currentTimeMillis());//评论时间
            reply.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
            reply.setCreater_name(AccountManager.getInstance().getAccount().getName());

            reply.setImg_data(ruselt.getImg_data());
            reply.setAttachment(attachments);
            reply.setUuid(ruselt.getReplyUuid());
            if (parentCooperateReply == null) {//回复主贴
                reply.setPhoto(AccountManager.getInstance().getAccount().getPic());
                reply.setFloor(ruselt.getFloor());
            } else {//回复回复
                reply.setParent_id(parentCooperateReply.getId());
            }
            result.putBoolean("isPartComment", isPartComment);
            result.putParcelable("cooperateReply", reply);
        } else {
            TopicReply reply = new TopicReply();
            reply.setId(ruselt.getReplyId());
            reply.setContent(replyText);
            reply.setCreate_time(System.currentTimeMillis());
            reply.setCreater_id(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            reply.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
            reply.setCreater_name(AccountManager.getInstance().getAccount().getName());
            reply.setImg_data(ruselt.getImg_data());
            reply.setAttachment(attachments);
            reply.setUuid(ruselt.getReplyUuid());
            if (parentReply == null) {
                reply.setPhoto(AccountManager.getInstance().getAccount().getPic());
                reply.setFloor(ruselt.getFloor());
                reply.setCreaterFacility(AccountManager.getInstance().getAccount().getSchoolname());
                reply.setAtTo(ruselt.getAtTo());
            } else {//回复回复
                reply.setAtTo(ruselt.getAtTo());
                reply.setParent_id(parentReply.getId());
            }

            result.putParcelable("reply", reply);
            // saveDraft rewrites the draft from the editor's current content, or deletes it when
            // the editor holds no text and no images.
            saveDraft();
        }
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (replyCompletedListener != null) {
            replyCompletedListener.onReplyCompleted(result);
        }
    }

    /**
     * Subclass hook called with the sent attachments after a successful submit that is not
     * commentType 1.
     */
    public abstract void onAttachmentsChanged(List<Attachment> attList);

    /**
     * Subclass hook for a reply whose only attachment is a red packet.
     */
    public abstract void onRedPacketAttached(AttRedPacket redPacket, ReplyResult data, List<Attachment> attachments);

    //将笔记整理成一个笔记列表
    public final List<Attachment> convertNotes(List<Note> listNote) {
        List<Attachment> listAttachments = new ArrayList<>();
        Attachment attachment;
        for (Note note : listNote) {
            attachment = ForwardAttachmentFactory.createNoteAttachment(context, note, AccountManager.getInstance().getAccount());
            listAttachments.add(attachment);
        }
        return listAttachments;
    }

    /**
     * One notebook attachment per notebook.
     */
    public final List<Attachment> convertNoteBooks(List<NoteBook> listNoteBook) {
        List<Attachment> listAttachments = new ArrayList<>();
        for (NoteBook noteBook : listNoteBook) {
            listAttachments.add(ForwardAttachmentFactory.createNoteBookAttachment(noteBook));
        }
        return listAttachments;
    }

    /**
     * 收集各入口返回的附件后提交回复
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESERVED_65508 || requestCode == REQUEST_RESERVED_65509) {
        } else if (requestCode == REQUEST_NOTE_PICK) {
            // Returns when the data is missing or the result is not OK.
            if (data == null | resultCode != Activity.RESULT_OK) {
                return;
            }
            // The selection comes through a DataHolder looked up by id rather than in the Intent
            // extras; take() hands over the stored list.
            final String id = data.getStringExtra("_note_data_holder_id");
            ArrayList<Parcelable> dataLst = new ArrayList<>();
            if (!StringUtils3.isBlank(id)) {
                DataHolder noteHolder = DataHolder.findById(id, SelectNoteData.class);
                if (noteHolder != null) {
                    SelectNoteData resultData = (SelectNoteData) noteHolder.take();
                    if (resultData != null) {
                        dataLst.addAll(resultData);
                    }
                }
            }
            if (dataLst.isEmpty()) {
                return;
            }
            ArrayList<Attachment> listAttachments = new ArrayList<>();
            Attachment attachment;
            for (Parcelable model : dataLst) {
                // Notebooks go through AttachmentBuilder and a null result is skipped; notes go
                // through the forward factory.
                if (model instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) model;
                    attachment = AttachmentBuilder.notebookToAttachment(noteBook);
                    if (attachment != null) {
                        listAttachments.add(attachment);
                    }
                } else if (model instanceof Note || model instanceof NoteInfo) {
                    Note note = (Note) model;
                    attachment = ForwardAttachmentFactory.createNoteAttachment(context, note, AccountManager.getInstance().getAccount());
                    listAttachments.add(attachment);
                }
            }
            addAttachments(listAttachments);
            submitReply(replyText, atContent, atList, selectedImages, attachments);
        } else if (requestCode == REQUEST_NOTE_ATTACH) {
            if (data == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                Note note = data.getParcelableExtra("note");
                // The reply is sent only when a note came back.
                boolean canReply = false;
                if (note != null) {
                    List<Note> listNote = new ArrayList<>();
                    listNote.add(note);
                    List<Attachment> listAttachments = convertNotes(listNote);
                    addAttachments(listAttachments);
                    canReply = true;
                }
                if (canReply) {
                    submitReply(replyText, atContent, atList, selectedImages, attachments);
                }
            }
        } else if (requestCode == REQUEST_WEB_ATTACHMENTS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> listAttachments = data.getParcelableArrayListExtra("attachmentList");
                if (listAttachments != null) {
                    addAttachments(listAttachments);
                    submitReply(replyText, atContent, atList, selectedImages, attachments);
                }
            }
        } else if (requestCode == REQUEST_RED_PACKET) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    List<Attachment> listAttachments = new ArrayList<>();
                    listAttachments.add(attachment);
                    addAttachments(listAttachments);
                    submitReply(replyText, atContent, atList, selectedImages, attachments);
                }
            }
        } else if (requestCode == REQUEST_CHAT_GROUPS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ConversationInfo> listConversations = data.getParcelableArrayListExtra("selectedItems");
                if (listConversations != null) {
                    List<Attachment> listAttachments = convertConversations(listConversations);
                    addAttachments(listAttachments);
                    submitReply(replyText, atContent, atList, selectedImages, attachments);
                }
            }
        } else if (requestCode == REQUEST_RECORD_VOICE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Attachment attachment = data.getParcelableExtra("attachment");
                //创建不重复的uuid
                attachment.setCid(UUID.randomUUID().toString());
                addVoiceAttachment(attachment);
                submitReply(replyText, atContent, atList, selectedImages, attachments);
            }
        } else if (requestCode == REQUEST_RESERVED_65440) {
        } else if (requestCode == REQUEST_LOCAL_FILES) {//手机本地文件
            // Local files are not attached directly; they are uploaded to the cloud folder
            // /Upload-Files and arrive back under REQUEST_CLOUD_UPLOAD.
            if (resultCode == Activity.RESULT_OK && data != null) {
                com.elnoren.files.Result _result = data.getParcelableExtra("result");
                ArrayList<Uri> localFiles = null;
                if (_result != null) {
                    localFiles = _result.getFileUriList();
                }
                if (localFiles != null && !localFiles.isEmpty()) {
                    UploadParams uploadParams = new UploadParams();
                    uploadParams.setDestination("/Upload-Files");
                    uploadParams.setMode(2);
                    Intent intent = DalneTiaIntents.createUploadIntent(getContext(), localFiles, uploadParams);
                    startActivityForResult(intent, REQUEST_CLOUD_UPLOAD);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_UPLOAD) {
            //云盘返回
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Each uploaded cloud file gets a random cid before merging.
                ArrayList<DalneTiaFile1> dalneTiaFiles = data.getParcelableArrayListExtra("data");
                if (dalneTiaFiles != null && !dalneTiaFiles.isEmpty()) {
                    List<Attachment> listAttachments = DalneTiaFileUtils.toAttachmentList(dalneTiaFiles);
                    for (Attachment attachment : listAttachments) {
                        attachment.setCid(UUID.randomUUID().toString());
                    }

                    addAttachments(listAttachments);
                    submitReply(replyText, atContent, atList, selectedImages, attachments);
                }
            }
        } else if (requestCode == REQUEST_LOCATION) {//点击位置按钮
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> selectedItems = data.getParcelableArrayListExtra("attachmentList");
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    addAttachments(selectedItems);
                    submitReply(replyText, atContent, atList, selectedImages, attachments);
                }
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String title = data.getStringExtra("title");
                String text = data.getStringExtra("text");
                String img = data.getStringExtra("img");
                String linker_url = data.getStringExtra("linker_url");

                // Concatenating with an empty string turns a missing extra into the text "null"
                // rather than a null field.
                AttLinker linker = new AttLinker();
                linker.setTitle(title + "");
                linker.setTextContent(text + "");
                linker.setImgUrl(img + "");
                linker.setUrl(linker_url + "");
                Attachment attachment = new Attachment();
                // The link is wrapped as a type 31 attachment.
                attachment.setAttachmentType(31);
                attachment.setAtt_linker(linker);
                List<Attachment> listAttachments = new ArrayList<>();
                listAttachments.add(attachment);
                addAttachments(listAttachments);
                submitReply(replyText, atContent, atList, selectedImages, attachments);
            }
        } else if (requestCode == REQUEST_ATTACHMENT_LIST) {
            // This branch does not check the result code; any returned list is used.
            if (data == null) {
                return;
            }

            ArrayList<Attachment> listAttachments = data.getParcelableArrayListExtra("attachmentList");
            if (listAttachments != null) {
                addAttachments(listAttachments);
                submitReply(replyText, atContent, atList, selectedImages, attachments);
            }
        }
    }


    /**
     * One conversation attachment per selected chat.
     */
    public final List<Attachment> convertConversations(ArrayList<ConversationInfo> selectedItems) {
        List<Attachment> listAttachments = new ArrayList<>();
        Attachment attachment;
        for (ConversationInfo conversation : selectedItems) {
            attachment = ForwardAttachmentFactory.createConversationAttachment(conversation);
            listAttachments.add(attachment);
        }
        return listAttachments;
    }

    /**
     * Removes from the incoming list each item that compareTo matches against an item already
     * held, then appends the rest; the caller's list is changed. Existing [A] plus incoming [A',
     * B], with A' matching A, gives [A, B]. Duplicates inside the incoming list are not checked.
     */
    public void addAttachments(List<Attachment> listAttachments) {
        //去重
        Iterator<Attachment> iterator = listAttachments.iterator();
        while (iterator.hasNext()) {
            Attachment attachmentOld = iterator.next();
            for (Attachment attachmentNew : attachments) {
                if (attachmentNew.compareTo(attachmentOld)) {
                    iterator.remove();
                    break;
                }
            }
        }
        attachments.addAll(listAttachments);

    }

    /**
     * One group attachment per selected group.
     */
    public final List<Attachment> convertGroupAttachments(ArrayList<Group> selectedGroups) {
        List<Attachment> listAttachments = new ArrayList<>();
        Attachment attachment;
        for (Group group : selectedGroups) {
            attachment = ForwardAttachmentFactory.createGroupAttachment(group);
            listAttachments.add(attachment);
        }
        return listAttachments;
    }

    /**
     * A folder is matched to a group by comparing the group id with its circleId as a string; when
     * several match, the last one in the list is used, and no attachment is made before any group
     * has matched.
     */
    public final List<Attachment> convertFolderAttachments(ArrayList<TopicFolder> selectedFolder, List<Group> otherGroup) {
        List<Attachment> listAttachments = new ArrayList<>();
        Attachment attachment;
        Group mGroup = null;
        for (TopicFolder mTopicFolder : selectedFolder) {
            if (otherGroup != null && otherGroup.size() > 0) {
                for (int i = 0; i < otherGroup.size(); i++) {
                    String mstr = otherGroup.get(i).getId();
                    if (mstr.equals(String.valueOf(mTopicFolder.getCircleId()))) {
                        mGroup = otherGroup.get(i);
                    }
                }
            }
            if (mGroup != null) {
                attachment = ForwardAttachmentFactory.createTopicFolderAttachment(mTopicFolder, mGroup);
                listAttachments.add(attachment);
            }
        }

        return listAttachments;
    }

    /**
     * One topic attachment per selected topic.
     */
    public final List<Attachment> convertTopicAttachments(ArrayList<Topic> selectedTopic) {
        List<Attachment> listAttachments = new ArrayList<>();
        Attachment attachment;
        for (Topic topic : selectedTopic) {
            attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
            listAttachments.add(attachment);
        }
        return listAttachments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super so the whole creation is measured.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver added here is removed in onDestroyView.
        if (getActivity() instanceof MessageHost) {
            ((MessageHost) getActivity()).addMessageReceiver(activityMessageReceiver);
        }
        noteHelper = new NoteAttachmentHolder(context);
        permissionHelper = new PermissionRequester(this);
        int type = 0;
        Bundle params = getArguments();
        if (params != null) {
            type = params.getInt("inputType");
            commentType = params.getInt("commentType");
        }
        // inputType 1 or 3 opens with the keyboard hidden; any other type asks for it to be shown.
        if (type == 3 || type == 1) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        loaderManager = getActivity().getSupportLoaderManager();
        boolean b = readArguments(params);
        if (!b) {
            return;
        }
        // Must be created before setupEditorArgs, because putDraftHistory reads drafts through it.
        replyDraftDao = GroupTopicReplyDao.getInstance(context, AccountManager.getInstance().getAccount().getUid());
        setupEditorArgs();
    }

    @Override
    public void onAttach(Context context) {
        // Kept for the Context-based calls made before or without a view.
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The child editor decides; with no editor added the back press counts as handled.
     */
    @Override
    public boolean onBackPressed() {
        if (replyEditor != null && replyEditor.isAdded()) {
            return replyEditor.onBackPressed();
        }
        return true;
    }

    /**
     * True only when the editor is added and reports its panel as hidden.
     */
    public boolean canGoBackInEditor() {
        if (replyEditor != null && replyEditor.isAdded()) {
            return replyEditor.isPanelHidden();
        }
        return false;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.BaseReplyEditorFragment", container);
        // Inflating with a null parent means the root's own layout parameters are not applied.
        View rootView = inflater.inflate(R.layout.fragment_reply_editor_base, null);
        this.initView(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.BaseReplyEditorFragment");
        return rootView;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.BaseReplyEditorFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.BaseReplyEditorFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.ui.BaseReplyEditorFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.ui.BaseReplyEditorFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The selector singletons are cleared so that they do not keep a callback pointing at this
        // destroyed fragment.
        GroupSelector.getInstance().clearSelectorCallback();
        ResourceSelectionManager.getInstance().setSelectorCallback(null);
        super.onDestroy();
    }

    /**
     * onReplyCompleted receives null when the editor closes without sending, and a result bundle
     * after a successful send or edit.
     */
    public interface ReplyCompletedListener {
        void onReplyCompleted(final Bundle result);

        void onKeyboardStateChanged(boolean visible);

        void setLoadingVisibility(int visibility);
    }

    /**
     * The listener also drives the loading indicator and keyboard state reports; without it those
     * calls are skipped.
     */
    public void setReplyCompletedListener(ReplyCompletedListener listener) {
        replyCompletedListener = listener;
    }

    /**
     * Hook for the live option; empty here.
     */
    public void onAttachLive() {
    }

    /**
     * Opens the web viewer with post fields; it returns under the same request code as
     * openQaAttach, and both results are read from attachmentList.
     */
    public void openSignIn() {
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls.produceSignViewUrl(context, 5);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_ATTACHMENTS);
    }

    public final void openQaAttach() {

        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls.preAddTestPaperUrl(context, 6);
        params.setUrl(url);
        params.setPostFields(buildPostFields());
        params.setUseClientTool(2);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_ATTACHMENTS);
    }

    /**
     * A LinkedHashMap keeps field order; the single data field holds a JSON object with general
     * set to 0. If building the JSON fails, the map is returned empty.
     */
    public HashMap<String, String> buildPostFields() {
        HashMap<String, String> m = new LinkedHashMap<>();
        JSONObject object = new JSONObject();
        try {
            object.put("general", 0);
            m.put("data", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Opens the red packet screen with stype "3"; the result arrives as a single attachment under
     * REQUEST_RED_PACKET.
     */
    public void openRedPacket() {
        Bundle params = new Bundle();


        RedPaperParam param = new RedPaperParam();
        param.setStype("3");
        params.putParcelable("attachs", param);


        params.putInt(CommonConstants.EXTRA_KEY, CommonConstants.VALUE_RED_PACKET);

        FragmentLauncher.startFragmentForResultFromFragment(this, CreateRedPacketFragment.class,
                params, REQUEST_RED_PACKET);
    }

    /**
     * The callback must be set on the singleton before launch; onDestroy clears it.
     */
    public final void openGroupList() {
        GroupSelector.getInstance().setSelectorCallback(groupSelectListener);
        GroupSelector.launchGroupSelector(context);
    }

    /**
     * The callback is set even when no intent is built, and onDestroy clears it.
     */
    public final void openResourceSelector() {//我的资源
        Intent intent = ResourceSelectorFragment.buildIntent(context);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE_SELECT);
        }
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceSelectListener);
    }

    public final void openWechatChats() {
        Intent intent = new Intent(context, MyChatGroupsActivity.class);
        intent.putExtra(CommonConstants.EXTRA_KEY, CommonConstants.VALUE_GROUP);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_CHAT_GROUPS);
    }

    /**
     * Allows up to 100 picks, observed with this fragment as lifecycle owner. Cloud files get a
     * random cid and resources do not; a non-null empty list still resubmits the reply.
     */
    public final void openDalneTia() {
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(100);
        rules.setSupportExp(new ArrayList<String>());
        rules.setChooseResource(1);
        rules.setChooseSuKe(1);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getLocalSelectSupports());
        rules.setResourceFolderSelectable(true);
        IDalneTiaService service = ARouter.getInstance().navigation(IDalneTiaService.class);
        service.selectFilesFromFragment(this, rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                //选择的云盘资源回调
                if (objects != null) {
                    List<Attachment> listAttachments = new ArrayList<>();
                    for (Object object : objects) {
                        if (object instanceof DalneTiaFile1) {
                            Attachment attachment = ForwardAttachmentFactory.createDalneTiaAttachment((DalneTiaFile1) object);
                            attachment.setCid(UUID.randomUUID().toString());
                            listAttachments.add(attachment);
                        } else if (object instanceof Resource) {
                            Attachment attachment = ForwardAttachmentFactory.createResourceAttachment((Resource) object, AccountManager.getInstance().getAccount());
                            listAttachments.add(attachment);
                        }
                    }
                    addAttachments(listAttachments);
                    submitReply(replyText, atContent, atList, selectedImages, attachments);

                }
            }
        });
    }

    /**
     * The factory may return null for a resource, and such items are skipped.
     */
    public final List<Attachment> convertResourceAttachments(List<Resource> listSelected) {

        List<Attachment> listAttachment = new ArrayList<>();
        for (Resource res : listSelected) {
            Attachment attachment = ForwardAttachmentFactory.createResourceAttachment(res, AccountManager.getInstance().getAccount());
            if (attachment != null) {//可能为null
                listAttachment.add(attachment);
            }
        }
        return listAttachment;
    }

    public final void openLinker() {
        Intent intent = new Intent(context, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_LINKER);
    }

    public final void openLocationPicker() {
        Intent intent = new Intent(context, MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    /**
     * Default options; picked files return under REQUEST_LOCAL_FILES and are then uploaded to the
     * cloud drive.
     */
    public final void openLocalFilePicker() {
        //调用文件选择器
        SelectOptions options = new SelectOptions();
        Intent intent = FilesIntents.newFilesIntent(getContext(), options);
        this.startActivityForResult(intent, REQUEST_LOCAL_FILES);
    }

    /**
     * Started without a result, so nothing is attached from this screen.
     */
    public final void openPcFile() {
        WebViewerParams params = new WebViewerParams();
        String url = DalneTiaUrls.getDefaultUploadKeyUrl();
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(0);

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The recording dialog opens only after RECORD_AUDIO is granted; a refusal shows a toast.
     */
    public final void requestRecordPermission() {
        permissionHelper.request(Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            startVoiceRecording();
                        } else {
                            CxToast.makeText(context, getResources().getString(com.gartetor.R.string.public_permission_record_audio)).show();
                        }
                    }
                });
    }

    /**
     * Overridable entry for the voice option; it opens the record screen by default.
     */
    public void startVoiceInput() {
        startRecordVoiceFragment();
    }

    public final void startRecordVoiceFragment() {
        FragmentLauncher.startFragmentForResultFromFragment(this, RecordVoiceFragment.class,
                null, REQUEST_RECORD_VOICE);
    }

    /**
     * showAttachMenu maps a click back by comparing the title with these same string resources, so
     * both must use the same ids.
     */
    public final List<String> getReplyTypeOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.pc_file));
        options.add(getResources().getString(R.string.pupop_window_local_file));
        return options;
    }

    public final void showAttachMenu() {
        BottomOptionsWindow window = new BottomOptionsWindow();
        window.show(context, getReplyTypeOptions());
        window.showAtBottom(container);
        window.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {

            @Override
            public void onTitleClick(String title) {
                if (StringUtils3.isEqual(title, getResources().getString(R.string.pupop_window_local_file))) {
                    openLocalFilePicker();
                } else if (StringUtils3.isEqual(title, getResources().getString(R.string.pc_file))) {
                    openPcFile();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Refuses to start while another recorder instance exists. The file is named after the current
     * milliseconds with an .amr suffix, and the limit is 60000 - 400 = 59600 ms.
     */
    public final void startVoiceRecording() {
        if (AudioRecordManager.peekInstance() != null) {
            CxToast.makeText(context, "有其他录音正在进行......").show();
            return;
        }
        String tempFileName = System.currentTimeMillis() + "";
        File voiceFile = new File(CacheFileUtil.getImagePath(tempFileName) + ".amr");
        recordDialog = new RecordDialog(context);
        RecordPanelView recordView = recordDialog.getPanelView();
        recordView.setAudioRecordFile(voiceFile);
        long maxRecordTime = 60 * 1000 - 400;
        recordView.setMaxRecrodTime(maxRecordTime);
        recordDialog.setRecognizeCallback(new RecordCallback() {
            @Override
            public void onStart() {
                recordDialog.dismiss();//关闭录制窗口
            }

            @Override
            public void onError(Throwable error) {
                // One specific error code gets a fixed message and other speech errors use their
                // description; a blank message falls back to a generic one.
                String msg = null;
                if (error != null) {
                    if (error instanceof SpeechError) {
                        SpeechError se = (SpeechError) error;
                        if (se.getErrorCode() == 11201) {
                            msg = "使用次数已达上限，暂时无法识别";
                        } else {
                            msg = se.getErrorDescription();
                        }
                    } else {
                        msg = error.getMessage();
                    }
                }
                if (StringUtils3.isBlank(msg)) {
                    msg = "录音输入出错";
                }
                final String errMsg = msg;
                // The toast is shown through handler40 so it appears on that handler's thread.
                handler40.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        CxToast.makeText(context, errMsg).show();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }

            @Override
            public void onFinish(final File voiceFile, String transcription, long duration) {
                final long voiceLength;
                // Clamps the length: above 59400 ms becomes 60000, below 1000 becomes 1000; e.g.
                // 450 ms is sent as 1 s and 59500 ms as 60 s.
                if (duration > 59400) {
                    voiceLength = 60 * 1000;
                } else if (duration < 1000) {
                    voiceLength = 1000;
                } else {
                    voiceLength = duration;
                }
                final String content = StringUtils3.isBlank(transcription) ? "" : transcription;
                // A second finish while a submission is in flight is dropped; onReplyFailed or
                // onReplySucceeded clear the flag.
                if (isSubmitting) {
                    return;
                }
                isSubmitting = true;
                uploadVoiceRecord(voiceFile, content, voiceLength);
            }
        });
        recordDialog.show();
        if (replyEditor != null) {
            replyEditor.onSelectImageClick();
        }
    }

    /**
     * The extension is the text after the last dot, so "voice.amr" gives "amr"; with no dot the
     * whole path is used. A status 1 result with an object id becomes a type 26 voice attachment,
     * which is merged and sent with the transcription appended; other results fail the reply.
     */
    public final void uploadVoiceRecord(final File voiceFile, final String transcription, final long voiceLength) {
        String fullPath = voiceFile.getPath();
        final String ext = fullPath.substring(fullPath.lastIndexOf(".") + 1);

        CallBackHub.getDalneTiaCallBack().uploadRecording(voiceFile, new HashMap<>(), new UploadCallback() {
            @Override
            public void onResult(Result result) {
                if (result.getStatus() == 1) {
                    DalneTiaFile1 data = (DalneTiaFile1) result.getData();
                    if (data == null || CommonUtils2.isBlank(data.getObjectId())) {
                        onReplyFailed("上传失败!");
                        return;
                    }
                    AttVoice ve = new AttVoice();
                    ve.setFileLength(voiceFile.length());
                    // Length is sent in whole seconds with a floor of 1, e.g. 30250 ms gives 30.
                    long voiceLen = voiceLength / 1000;
                    if (voiceLen <= 0) {
                        voiceLen = 1;
                    }
                    ve.setVoiceLength(voiceLen);
                    ve.setUrl("");
                    ve.setObjectId("");
                    ve.setObjectId2(data.getObjectId());
                    ve.setFileTitle(voiceFile.getName());
                    ve.setType(ext);
                    Attachment va = new Attachment();
                    va.setAttachmentType(26);
                    va.setAtt_voice(ve);
                    va.setCid(UUID.randomUUID().toString());
                    addVoiceAttachment(va);
                    submitReply(replyText + transcription, atContent, atList, selectedImages, attachments);
                } else {
                    onReplyFailed("上传失败!");
                }
            }

            @Override
            public void onProgress(int progress, int size) {
                // 进度回调
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * content is always sent, as an empty string when the text is null; atTo and flagInfo are
     * added only when non-empty.
     */
    public final void putTextFields(HashMap<String, String> fieldsMap, String replyText, String atContent) throws Exception {
        fieldsMap.put("content", replyText == null ? "" : replyText);//用于添加发表评论的信息文字

        if (!StringUtils3.isEmpty(atContent)) {
            fieldsMap.put("atTo", atContent);
        }

        if (!StringUtils3.isEmpty(flagInfo)) {
            fieldsMap.put("flagInfo", flagInfo);
        }
    }

    /**
     * Videos are skipped because they travel as attachments. A local image without a URL is
     * compressed when larger than 200 KB unless the original was requested, and is added only if
     * the file exists; every other image adds its URL followed by a semicolon, so URLs u1 and u2
     * give "u1;u2;".
     */
    public final void putMediaFields(HashMap<String, String> fieldsMap, HashMap<String, File> filesMap, List<AlbumItem> selectedImages) throws Exception {
        String imgUrlSource = "";
        for (AlbumItem albumItem : selectedImages) {
            if (albumItem.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                continue;
            }
            if (!albumItem.isFromServer() && StringUtils3.isBlank(albumItem.getMediaUrl())) {

                File file = new File(albumItem.getMediaPath());
                String filePath;
                if (!albumItem.isUploadOriginal() && file.length() > 200 * 1024L) {
                    // 超过200K时压缩
                    filePath = ImageUtils.compressPathBySize(context, albumItem.getMediaPath());
                } else {
                    filePath = albumItem.getMediaPath();
                }
                if (!StringUtils3.isEmpty(filePath)) {
                    if (new File(filePath).exists())
                        filesMap.put("files", new File(filePath));
                }
            } else {
                imgUrlSource += (albumItem.getMediaUrl() + ";");
            }

        }

        // Editing always sends files_url, even as an empty string, while a new reply omits it when
        // no URL was collected.
        if (isEditing()) {
            fieldsMap.put("files_url", imgUrlSource);
        } else {
            if (!StringUtils3.isBlank(imgUrlSource)) {
                fieldsMap.put("files_url", imgUrlSource);
            }
        }

    }

    /**
     * All attachments go as one Gson JSON array under attachment; an empty or null list adds
     * nothing.
     */
    public final void putAttachmentField(HashMap<String, String> fieldsMap, List<Attachment> attachments) throws UnsupportedEncodingException {
        if (attachments != null && attachments.size() != 0) {
            String fid = GsonHolder.gson().toJson(attachments);
            fieldsMap.put("attachment", fid);
        }
    }

    /**
     * Runs the voice attachment through noteHelper with a converter that wraps it in a one-item
     * list, then moves the helper's collected attachments into attachments through the duplicate
     * check and clears the helper for the next use.
     */
    public final void addVoiceAttachment(Attachment attachmentVoice) {
        List<Attachment> attachmentListTemp = new ArrayList<>();
        NoteAttachmentHolder.AttachmentConverter<Attachment> converter
                = new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }

            @Override
            public List<Attachment> toAttachments(Attachment data) {
                List<Attachment> result = new ArrayList<>();
                result.add(data);
                return result;
            }
        };
        noteHelper.addAttachment(attachmentVoice, converter);

        if (attachmentVoice == null) {
            return;
        }

        attachmentListTemp = noteHelper.getAttachments();
        addAttachments(attachmentListTemp);
        noteHelper.clear();
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }


    /**
     * The lists are cleared and refilled rather than replaced, so the fragment keeps its own list
     * objects. atList changes only when a non-empty list is given, so earlier mentions stay when
     * the editor passes none.
     */
    public final void updateEditorState(String text, String atContent, List<AtToInfo> atToInfos2, List<AlbumItem> selectedImages, List<Attachment> attachments) {
        replyText = text;
        this.atContent = atContent;
        this.selectedImages.clear();
        if (selectedImages != null && !selectedImages.isEmpty()) {
            this.selectedImages.addAll(selectedImages);
        }
        this.attachments.clear();
        if (attachments != null && !attachments.isEmpty()) {
            this.attachments.addAll(attachments);
        }
        if (!atToInfos2.isEmpty()) {
            atList = atToInfos2;
        }
    }

    /**
     * Only hides the editor's operation panel when the editor is added.
     */
    public void resetEditor() {
        if (replyEditor != null && replyEditor.isAdded()) {
            replyEditor.hideOperationPanel();
        }
    }

    /**
     * Does nothing once the activity is destroyed; otherwise hides the keyboard, saves the draft,
     * and tells the listener with null that nothing was sent.
     */
    public void closeEditor() {
        if (ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        if (getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        saveDraft();

        if (replyCompletedListener != null) {
            replyCompletedListener.onReplyCompleted(null);
        }
    }

    /**
     * The keyboard is hidden first, even for part comments, which keep no draft. Without an added
     * editor the values stay empty, which makes saveDraftContent delete the draft.
     */
    public void saveDraft() {
        KeyboardUtils.hideSoftInput(container);
        if (isPartComment) {
            return;
        }
        String replyText = "";
        String atToJson = "";
        ArrayList<AlbumItem> images = new ArrayList<>();
        if (replyEditor != null && replyEditor.isAdded()) {
            replyText = replyEditor.getReplyContent2();
            atToJson = replyEditor.getAtToNameJson();
            images = replyEditor.getSelectedImages();
        }

        saveDraftContent(replyText, atToJson, images);
    }

    /**
     * Writes only for a new reply with a non-blank key. No text and no images deletes the stored
     * draft; otherwise the images are stored as AlbumItem JSON, or as an empty string if
     * serializing fails, and the text is saved either way.
     */
    public void saveDraftContent(String replyText, String atToJson, List<AlbumItem> images) {
        if (!isEditing() && !StringUtils3.isBlank(draftKey)) {//回复必须和草稿key有效
            if (StringUtils3.isEmpty(replyText) && images.isEmpty()) {
                replyDraftDao.delete(draftKey);
            } else {
                String imagesJson = "";
                if (images != null && !images.isEmpty()) {
                    try {
                        imagesJson = GsonHolder.gson().toJson(images);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                replyDraftDao.saveReply(draftKey, replyText, atToJson, imagesJson);
            }
        }
    }

    /**
     * Reads the stored replyContent and images; the images accept the same two JSON shapes as
     * parseImagesJson, and here string entries are also marked as pictures.
     */
    public void putDraftHistory(Bundle params) {
        if (StringUtils3.isBlank(draftKey)) {
            return;
        }
        Map<String, String> map = replyDraftDao.findReply(draftKey);
        if (map != null) {
            params.putString("historyText", map.get("replyContent"));
            String imagesJson = map.get("images");
            if (!StringUtils3.isEmpty(imagesJson)) {
                try {
                    ArrayList<AlbumItem> list = (ArrayList<AlbumItem>) GsonHolder.gson().fromJson(imagesJson, new TypeToken<ArrayList<AlbumItem>>() {
                    }.getType());
                    if (list != null && !list.isEmpty()) {
                        params.putParcelableArrayList("historyImages", list);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                    try {
                        ArrayList<AlbumItem> results = new ArrayList<>();
                        List<String> local = (List<String>) GsonHolder.gson().fromJson(imagesJson, new TypeToken<List<String>>() {
                        }.getType());
                        if (local != null && !local.isEmpty()) {
                            for (String image : local) {
                                if (StringUtils3.isEmpty(image)) {
                                    continue;
                                }
                                AlbumItem albumItem = new AlbumItem();
                                if (StringUtils3.isUrl(image)) {
                                    albumItem.setFromServer(true);
                                    albumItem.setMediaUrl(image);
                                } else {
                                    albumItem.setMediaPath(image);
                                }
                                albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                                results.add(albumItem);

                            }
                            if (!results.isEmpty()) {
                                params.putParcelableArrayList("historyImages", results);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the receiver added in onActivityCreated so the host stops delivering to a
        // fragment without a view.
        if (getActivity() instanceof MessageHost && activityMessageReceiver != null) {
            ((MessageHost) getActivity()).removeMessageReceiver(activityMessageReceiver);
        }
        super.onDestroyView();
    }
    /**
     * Message 14720 carries a cloud file list as a string under value; the parsed files are
     * converted, merged and sent at once. Unlike the other cloud paths, no cid is set here.
     */
    public MessageReceiver activityMessageReceiver = new MessageReceiver() {
        @Override
        public void deliver(Activity activity, int messageCode, Bundle params) {
            if (messageCode == 14720 && params != null) {
                String result = params.getString("value");
                ArrayList<DalneTiaFile1> dalneTiaFiles = DalneTiaFileUtils.parseCloudFileList(result, AccountManager.getInstance().getAccount());
                if (dalneTiaFiles != null) {
                    List<Attachment> listAttachments = DalneTiaFileUtils.toAttachmentList(dalneTiaFiles);
                    addAttachments(listAttachments);
                    submitReply(replyText, atContent, atList, selectedImages, attachments);
                }
            }
        }
    };
}
