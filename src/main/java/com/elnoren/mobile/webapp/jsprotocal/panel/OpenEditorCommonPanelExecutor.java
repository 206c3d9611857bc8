/*
 * Opens and drives the web editor's bottom tool panel and feeds whatever the user picks back into
 * the page. execute reads the page's JSON, keeps the tool list and upload settings, then shows or
 * hides a CommonEditorBottomOptionsPanel; setFragment must run first, because it builds that panel
 * and the container that holds it. A tap on a tool launches a picker. Results come back through
 * onActivityResult, LiveData observers or shared selector callbacks, and are turned into JSON sent
 * with triggerJsBridge or triggerCallback. Upload listeners registered in the constructor report
 * image, voice and video progress by cid, using uploadProgress to drop repeated percentages;
 * destory unregisters them.
 */
package com.elnoren.mobile.webapp.jsprotocal.panel;

import com.elnoren.mobile.chat.ConversationInfo;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.ResourceChooser;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.VideoConfig;
import com.elnoren.gallery.internal.AlbumOptions;
import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.manager.EditorStatusManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.ResourceConverter;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.ImageCropHelper;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.BitmapUtils;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.util.VideoAttachmentHelper;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.CommonEditorBottomOptionsPanel;
import com.elnoren.mobile.webapp.PannelTopBntInfo;
import com.elnoren.mobile.webapp.PannelTopConfig;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.RightConfig;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.MediaSelectProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.AlbumItem;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import appinfo.AppInfo2;
import attachment2.NoteImageCallback;
import attachment2.UploadCallback;
import ui.bottomoptions.BottomOptionsWindow;
import app.callback2.CallBackHub;
import app.dalnetia.DalneTiaUrls;
import config.AppConfig;
import app.database.NoteImageDao;
import app.book.Md5Util;
import holder.EditingStatusHolder;
import app.htmleditor.IdentifiedBase;
import app.content.GsonHolder;
import app.listener.KnowledgeCallback;
import media.MediaFileTypes;
import app.upload.VideoAttachmentFactory;
import app.net2.Resource2;
import app.note.upload.NoteImageUploader;
import note.NoteRemoteRepository;
import app.gallery.select.SelectionChecker;
import app.gallery.select.SelectionState;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import com.google.gson.reflect.TypeToken;
import app.util4.CommonUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound to the CLIENT_OPEN_EDITOR_COMMON_PANNEL protocol, so execute receives that message's JSON;
 * it also implements keyboardShow so the panel can match the soft keyboard's height and replay
 * pending editor commands once the keyboard appears.
 */
@Protocol(name = "CLIENT_OPEN_EDITOR_COMMON_PANNEL")
public class OpenEditorCommonPanelExecutor extends BaseJsExecutor
        implements WebAppViewerFragment.OnKeyboardShowListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult tests requestCode against
     * them one by one, so each code must stay distinct or a result would reach the wrong branch.
     */
    public static final int REQUEST_CAPTURE_IMAGE = 65057;
    public static final int REQUEST_PICK_ALBUM = 65058;
    public static final int REQUEST_NOTE_SELECT = 65061;//笔记选择
    public static final int REQUEST_SPECIAL_CHAPTER = 65062;// 专题章节
    public static final int REQUEST_WEB_EXTRA = 65064;// web工具栏扩展
    public static final int REQUEST_WEB_TOOL = 65065;// web工具栏扩展

    /**
     * Picker limits read by openAlbumSelector: maxSelectCount (9) is used when cameraMode equals
     * CAMERA_MODE_MIX, and minSelectCount (1) otherwise.
     */
    public int minSelectCount = 1;
    public int maxSelectCount = 9;

    /**
     * REQUEST_VIDEO_SELECT is passed to openVideoSelector; each of these branches in
     * onActivityResult reads a different extra: the data Uri, "video_uri" or "images".
     */
    public static int REQUEST_PICK_MEDIA = 65072;//视频选择器
    public static int REQUEST_VIDEO_SELECT = 65073;//视频选择器
    public static int REQUEST_IMAGES_PICK = 65074;//图片选择器
    public static final int REQUEST_FILE_PICK = 65076;
    public static final int REQUEST_RECORD_AUDIO = 65077;
    public static final int REQUEST_GROUP_SELECT = 65078;//群聊选择器
    public static final int REQUEST_NOTE_LINKER = 65079;//复制链接
    public static final int REQUEST_RESERVED = 65080;//保留
    public static final int REQUEST_CLOUD_UPLOAD = 65081;//云盘上传

    /**
     * Compared with cameraMode, which execute sets from the "camera" field and the image tool's
     * info overwrites when it is tapped.
     */
    public static int CAMERA_MODE_MIX = 0x03;
    public static int CAMERA_MODE_OTHER = 0x07;


    /**
     * Set by openCamera to the timestamped output file in the image cache directory.
     */
    public String imageFileName;
    /**
     * Cleared at the start of every execute and reused by the capture result branch, which fills
     * it with one item per captured image.
     */
    public ArrayList<AlbumItem> selectedAlbumItems = new ArrayList<>();
    public File imageFile;

    /**
     * Sent to the recorder as "record_uuid"; the constructor assigns it again, so each executor
     * instance uses its own value.
     */
    public String recoder_uuid = UUID.randomUUID().toString();
    /**
     * Saved from the recorder tool's info when the recorder opens; on the result, 4 selects the
     * background voice-upload path, and any other value sends the recording at once.
     */
    public int audioType;
    public int cameraMode;
    /**
     * Saved when the note tool is tapped (0 when the tool has no info) and passed to
     * sendNotesSelection when the note list returns.
     */
    public int selectFileMode;
    public MediaSelectProtocol attachmentHelper;

    public CommonEditorBottomOptionsPanel optionsPanel;
    public int isCreate;
    public String uploadParams;
    public String uploadConfig;
    /**
     * Bound to the main looper, so delayed focus changes and upload enqueues posted from
     * background or LiveData callbacks always run on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced only when an execute message carries a "tools" array; when it is empty,
     * showOptionsPanel falls back to defaultTools.
     */
    public List<BottomTool> tools = new ArrayList<>();
    /**
     * When 1, the recorder result is read as a ThirdCloudData from "resultData" instead of an
     * Attachment.
     */
    public int toolSource = 0;//0-本地 1-第三方
    /**
     * Last reported percentage per attachment cid or image code. A progress event equal to the
     * cached value is dropped. Start, error and finish events remove the entry so the next event
     * always goes out.
     */
    public Map<String, Integer> uploadProgress = new HashMap<>();

    /**
     * Registered with the ResourceSelectionManager singleton by both resource selector openers;
     * each selection is forwarded to the page, then the web view gets focus back.
     */
    public ResourceSelectionManager.ResourceSelectorCallback resourceSelectListener =
            new ResourceSelectionManager.ResourceSelectorCallback() {
                @Override
                public void onResourcesSelected(List<Resource> selectedResource) {
                    attachmentHelper.sendResourceSelection(selectedResource, OpenEditorCommonPanelExecutor.this);
                    refreshFocus();
                }
            };

    /**
     * Registered with the GroupSelector singleton by openGroupSelector; groups are forwarded to
     * the page and focus returns to the web view.
     */
    public GroupSelector.GroupSelectorCallback groupSelectListener = new GroupSelector.GroupSelectorCallback() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroup) {
            attachmentHelper.sendGroupSelection(selectedGroup, OpenEditorCommonPanelExecutor.this);
            refreshFocus();
        }

        @Override
        public void onSelectionComplete(List<Group> selectedGroup, List<Topic> selectedTopic, List<TopicFolder> selectedFolder, List<Group> otherGroup) {
            // Only the group list is used; topics, folders and otherGroup are ignored, and an
            // empty or null group list sends nothing.
            if (selectedGroup != null && selectedGroup.size() > 0) {
                attachmentHelper.sendGroupSelection(selectedGroup, OpenEditorCommonPanelExecutor.this);
                refreshFocus();
            }
        }

    };

    /**
     * Shared by ChatAttachmentManager and VoiceUploadManager. Every active callback first returns
     * for uploads whose getFrom is not FROM_EDITOR, so uploads started elsewhere never reach this
     * page.
     */
    public UploadCallback uploadListener = new UploadCallback() {
        @Override
        public void onUploadStarted(UploadAttachment attachment) {
            if (attachment.getFrom() != CommonConstants.FROM_EDITOR) {
                return;
            }
            // On start the cached percentage is removed so the first progress event is sent; with
            // isError true, the JSON carries status 0 and the file size but no progress fields.
            if (attachment.getAttachment() != null && !StringUtils3.isEmpty(attachment.getAttachment().getCid())) {
                uploadProgress.remove(attachment.getAttachment().getCid());
                String json = uploadAttachmentJson(attachment, 0, 100, true);
                LogFacade.createWriter().i("UPLOAD_MEDIA", "-----onUploadError-------------json==" + json);
                if (!StringUtils3.isEmpty(json)) {
                    triggerJsBridge("CLIENT_UPLOAD_MEDIA_PROGRESS", json);
                }
            }
        }

        @Override
        public void onUploadProgress(UploadAttachment attachment, int current, int total) {
            if (attachment.getFrom() != CommonConstants.FROM_EDITOR) {
                return;
            }
            // A zero total returns here, which keeps the division below from dividing by zero.
            if (total == 0) {
                return;
            }
            // 100L makes the product a long, so large byte counts do not overflow int: current
            // 30,000,000 times 100 is 3,000,000,000, above the int limit. Example: current 512,000
            // and total 1,024,000 gives 50.
            int progress100 = (int) (current * 100L / total);
            if (attachment.getAttachment() != null && !StringUtils3.isEmpty(attachment.getAttachment().getCid())) {
                Integer cacheProgress = uploadProgress.get(attachment.getAttachment().getCid());
                // Unboxing compares values, so a second 50% report for the same cid returns here
                // and only changes in whole percent reach the page.
                if (cacheProgress != null && cacheProgress == progress100) {
                    return;
                }
                uploadProgress.put(attachment.getAttachment().getCid(), progress100);
                String json = uploadAttachmentJson(attachment, progress100, 100, false);
                LogFacade.createWriter().i("UPLOAD_MEDIA", "-----onUploadProcess-------------json==" + json);
                if (!StringUtils3.isEmpty(json)) {
                    triggerJsBridge("CLIENT_UPLOAD_MEDIA_PROGRESS", json);
                }
            }
        }

        @Override
        public void onUploadFailed(UploadAttachment attachment) {

        }

        @Override
        public void onUploadCanceled(UploadAttachment attachment) {
            if (attachment.getFrom() != CommonConstants.FROM_EDITOR) {
                return;
            }
            // The cache is set to 0 rather than removed, so a later 0% progress event for this cid
            // is dropped; the JSON is built and sent even when the cid is empty.
            if (attachment.getAttachment() != null && !StringUtils3.isEmpty(attachment.getAttachment().getCid())) {
                uploadProgress.put(attachment.getAttachment().getCid(), 0);
            }
            String json = uploadAttachmentJson(attachment, 0, 100, false);
            LogFacade.createWriter().i("UPLOAD_MEDIA", "-----onStartUpload-------------json==" + json);
            if (!StringUtils3.isEmpty(json)) {
                triggerJsBridge("CLIENT_UPLOAD_MEDIA_PROGRESS", json);
            }
        }

        @Override
        public void onUploadPaused(UploadAttachment attachment) {
            if (attachment.getFrom() != CommonConstants.FROM_EDITOR) {
                return;
            }
            if (attachment.getAttachment() != null && !StringUtils3.isEmpty(attachment.getAttachment().getCid())) {
                uploadProgress.remove(attachment.getAttachment().getCid());
                // The local path is blanked on attachment1, the object ObjectSerializer.deepCopy
                // returns, not on the attachment passed to the callback; the result goes out with
                // status 1 as CLIENT_UPLOAD_MEDIA_DATA.
                UploadAttachment attachment1 = ObjectSerializer.deepCopy(attachment);
                // Voice is checked before video, so at most one path is cleared.
                if (attachment1.getAttachment().getAtt_voice() != null) {
                    attachment1.getAttachment().getAtt_voice().setLocal_Path("");
                } else if (attachment1.getAttachment().getAtt_video() != null) {
                    attachment1.getAttachment().getAtt_video().setFile_path("");
                }
                String json = attachmentJson(attachment1.getAttachment(), 1);
                LogFacade.createWriter().i("UPLOAD_MEDIA", "-----onUploadSuccess-------------json==" + json);
                if (!StringUtils3.isEmpty(json)) {
                    triggerJsBridge("CLIENT_UPLOAD_MEDIA_DATA", json);
                }
            }
        }
    };

    /**
     * Registered with NoteImageUploader; entries are keyed by the image's code, which is the cid
     * the page got from noteImageJson.
     */
    public NoteImageCallback noteImageUploadListener = new NoteImageCallback() {
        @Override
        public void onImageSelected(NoteImage image) {
            if (image == null) {
                return;
            }
            // Sends status 0 with no progress fields, and removes the cached percentage only when
            // JSON was built.
            String json = noteImageUploadJson(image, 0, 100, true);
            LogFacade.createWriter().i("UPLOAD_MEDIA", "-----imgNotExist-------------json==" + json);
            if (!StringUtils3.isEmpty(json)) {
                uploadProgress.remove(image.getCode());
                triggerJsBridge("CLIENT_UPLOAD_MEDIA_PROGRESS", json);
            }
        }

        @Override
        public void onImageProgress(NoteImage image, long current, long total) {
            if (total == 0 || image == null) {
                return;
            }

            // current is a long, so the multiplication happens in long; 300 of 1,200 gives 25.
            int progress = (int) (current * 100 / total);
            Integer cacheProgress = uploadProgress.get(image.getCode());
            if (cacheProgress != null && progress == cacheProgress) {
                return;
            }

            uploadProgress.put(image.getCode(), progress);
            String json = noteImageUploadJson(image, progress, 100, false);
            LogFacade.createWriter().i("UPLOAD_MEDIA", "-----onUploadProcess-------------json==" + json);
            if (!StringUtils3.isEmpty(json)) {
                triggerJsBridge("CLIENT_UPLOAD_MEDIA_PROGRESS", json);
            }
        }

        @Override
        public void onImageLoaded(NoteImage image) {
            if (image == null) {
                return;
            }

            // Sends 0 of 100 with status 1 and seeds the cache with 0, so a following 0% progress
            // event is dropped.
            String json = noteImageUploadJson(image, 0, 100, false);
            LogFacade.createWriter().i("UPLOAD_MEDIA", "-----uploadStart-------------json==" + json);
            if (!StringUtils3.isEmpty(json)) {
                uploadProgress.put(image.getCode(), 0);
                triggerJsBridge("CLIENT_UPLOAD_MEDIA_PROGRESS", json);
            }
        }

        @Override
        public void onImageRemoved(NoteImage image) {
            if (image == null) {
                return;
            }

            // Same error-style JSON as onImageSelected: status 0, no progress fields.
            String json = noteImageUploadJson(image, 0, 100, true);
            LogFacade.createWriter().i("UPLOAD_MEDIA", "-----uploadError-------------json==" + json);
            if (!StringUtils3.isEmpty(json)) {
                uploadProgress.remove(image.getCode());
                triggerJsBridge("CLIENT_UPLOAD_MEDIA_PROGRESS", json);
            }
        }

        @Override
        public void onImageRenamed(NoteImage image, String url) {
            if (image == null) {
                return;
            }

            // The remote url is set before serializing, so noteImageJson reports it instead of the
            // local path; the image is saved with that url before the status 1 data is sent.
            image.setImgUrl(url);
            uploadProgress.remove(image.getCode());
            String json = noteImageJson(image, 1);
            LogFacade.createWriter().i("UPLOAD_MEDIA", "-----uploadfinish-------------json==" + json);
            if (!StringUtils3.isEmpty(json)) {
                NoteImageDao.getInstance(activity).save(image);
                triggerJsBridge("CLIENT_UPLOAD_MEDIA_DATA", json);
            }
        }
    };

    /**
     * Builds the progress JSON for an image: type 1 and cid equal to the image code. On error only
     * status 0 is added. Otherwise currentSize and totalSize (a percentage out of 100) and status
     * 1 are added; for 40% that gives currentSize 40, totalSize 100, status 1. It returns null
     * only for a null image.
     */
    public final String noteImageUploadJson(NoteImage image, long currentProgress, long totalProgress, boolean isError) {
        if (image == null) {
            return null;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("cid", image.getCode());
            object.put("type", 1);
            if (isError) {
                object.put("status", 0);
            } else {
                object.put("currentSize", currentProgress);
                object.put("totalSize", totalProgress);
                object.put("status", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Same shape for voice and video uploads: type 2 when a voice part exists, 3 for video, 0
     * otherwise, with videoSize taken from that part's file length (0 when neither exists). Voice
     * is checked first. It returns null when there is no inner Attachment.
     */
    public final String uploadAttachmentJson(UploadAttachment attachment, int currentProgress, int totalProgress, boolean isError) {
        if (attachment == null || attachment.getAttachment() == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        int type = 0;
        long videoSize = 0;
        if (attachment.getAttachment().getAtt_voice() != null) {
            type = 2;
            videoSize = attachment.getAttachment().getAtt_voice().getFileLength();
        } else if (attachment.getAttachment().getAtt_video() != null) {
            type = 3;
            videoSize = attachment.getAttachment().getAtt_video().getFileLength();
        }
        try {
            object.put("cid", attachment.getAttachment().getCid());
            object.put("type", type);
            if (isError) {
                object.put("status", 0);
                object.put("videoSize", videoSize);
            } else {
                object.put("currentSize", currentProgress);
                object.put("totalSize", totalProgress);
                object.put("videoSize", videoSize);
                object.put("status", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Registers this object with three upload singletons and the default EventBus; destory must be
     * called to remove those registrations.
     */
    public OpenEditorCommonPanelExecutor(Activity activity, WebClient webView) {
        super(activity, webView);
        recoder_uuid = UUID.randomUUID().toString();
        attachmentHelper = new MediaSelectProtocol();
        ChatAttachmentManager.getInstance(activity).addListener(uploadListener);
        VoiceUploadManager.getInstance(activity).addListener(uploadListener);
        NoteImageUploader.getInstance().addListener(noteImageUploadListener);
        EventBus.getDefault().register(this);
    }

    /**
     * Opens a web page for picking uploads. Supported extensions are joined with commas and no
     * trailing comma, so ["doc","pdf"] becomes "doc,pdf". A missing or non-positive limit falls
     * back to 10. The page's answer returns as REQUEST_WEB_EXTRA.
     */
    public final void openWebAppViewer(BottomTool bottomTool) {
        WebViewerParams webViewerParams = new WebViewerParams();
        StringBuilder supportsStr = new StringBuilder();
        int maxSelectCount = 0;
        if (bottomTool.getInfo() != null) {
            maxSelectCount = bottomTool.getInfo().getMaxSelectLimitCount();
            if (CommonUtils2.allCollectionsNotEmpty(bottomTool.getInfo().getSupports())) {
                for (int i = 0; i < bottomTool.getInfo().getSupports().size(); i++) {
                    String support = bottomTool.getInfo().getSupports().get(i);
                    if (i == bottomTool.getInfo().getSupports().size() - 1) {
                        supportsStr.append(support);
                    } else {
                        supportsStr.append(support + ",");
                    }

                }
            }
        }
        webViewerParams.setUrl(DalneTiaUrls.getUploadKeyUrlWithExtNames(null, null, maxSelectCount > 0 ? maxSelectCount : 10, supportsStr.toString()));
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        fragment.startActivityForResult(intent, REQUEST_WEB_EXTRA);
    }

    /**
     * Opens the special-chapter selector limited to two fixed catalogue ids; it uses
     * startActivity, not a result code, so the selection arrives only through
     * resourceSelectListener.
     */
    public void openResourceSelectorWithCodes() {
        List<String> authLinkCataIds = new ArrayList<>();
        authLinkCataIds.add("100000001");
        authLinkCataIds.add("100000017");
        Intent intent = ResourceSelectorFragment.buildIntent(activity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, authLinkCataIds, null, 0, false);
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceSelectListener);
        activity.startActivity(intent);
    }

    public final void openDalneTia(BottomTool bottomTool) {
        // A configured maxSize of 0 is written back into the tool's info as 10 before the rules
        // are built.
        if (bottomTool.getInfo() != null && bottomTool.getInfo().getMaxSize() == 0) {
            bottomTool.getInfo().setMaxSize(10);
        }
        List<String> supportList;
        // Without tool info, selection uses ResourceConverter's document suffixes and fixed rules:
        // up to 10 items, folders enabled, title not clickable, resources not selectable.
        if (bottomTool.getInfo() == null) {
            supportList = ResourceConverter.getDocumentSuffixes();
        } else {
            supportList = bottomTool.getInfo().getSupports();
        }
        if (bottomTool.getInfo() == null) {
            CloudSelectRules rules = new CloudSelectRules();
            rules.setMaxCount(10);
            rules.setFolderEnable(1);
            rules.setTitleClickAble(0);
            rules.setChooseResource(0);
            rules.setSupportExp(supportList);
            // The selector's LiveData is observed with the fragment as lifecycle owner; a null
            // list is ignored and anything else goes to sendCloudSelection.
            ARouter.getInstance().navigation(IDalneTiaService.class)
                    .selectFilesFromFragment(getFragment()
                            , rules).observe(getFragment(), new Observer<List<Object>>() {
                        @Override
                        public void onChanged(@Nullable List<Object> objects) {
                            if (objects != null) {
                                sendCloudSelection(objects);
                            }
                        }
                    });
        } else {
            CloudSelectRules rules = new CloudSelectRules();
            rules.setMaxCount(bottomTool.getInfo().getMaxSize());
            rules.setSupportExp(supportList);
            rules.setFolderEnable(bottomTool.getInfo().getFolderEnable());
            rules.setTitleClickAble(bottomTool.getInfo().getTitleClick());
            // -1 and 1 both enable the choice and any other value disables it: -1 gives 1, 0 gives
            // 0, 2 gives 0. The next line applies the same mapping to resources.
            rules.setChooseSuKe(bottomTool.getInfo().getIsSelectSuke() == -1 || bottomTool.getInfo().getIsSelectSuke() == 1 ? 1 : 0);
            rules.setChooseResource(bottomTool.getInfo().getIsSelectRes() == -1 || bottomTool.getInfo().getIsSelectRes() == 1 ? 1 : 0);
            rules.setSubscribeSupportExp(bottomTool.getInfo().getCataInfoList());
            ARouter.getInstance().navigation(IDalneTiaService.class)
                    .selectFilesFromFragment(getFragment()
                            , rules).observe(getFragment(), new Observer<List<Object>>() {
                        @Override
                        public void onChanged(@Nullable List<Object> objects) {
                            if (objects != null) {
                                sendCloudSelection(objects);
                            }
                        }
                    });
        }
    }

    /**
     * Does nothing until setFragment has created optionsPanel.
     */
    public void setPanelHeight(int height) {
        if (optionsPanel != null) {
            optionsPanel.setPanelHeight(height);
        }
    }

    /**
     * Turns a video AlbumItem into an upload attachment. An existing file path becomes a file Uri,
     * and anything else is parsed as a Uri string, which is the form toAlbumItems produces. It
     * returns null for an empty path or an unresolved UriFile. It runs inside uploadAlbumItems'
     * background job.
     */
    public final UploadAttachment buildUploadAttachment(AlbumItem albumItem) {
        String sourcePath = albumItem.getMediaPath();
        if (!StringUtils3.isEmpty(sourcePath)) {
            File sourceFile = new File(sourcePath);
            Uri sourceUri = sourceFile.exists() ? Uri.fromFile(sourceFile) : Uri.parse(sourcePath);
            UriFile mediaFile = UriFile.factory().fromUri(getActivity(), sourceUri);
            if (mediaFile == null) {
                return null;
            }
            String uuid = UUID.randomUUID().toString();
            return VideoAttachmentFactory.createVideoAttachment(getActivity(), mediaFile, uuid, CommonConstants.FROM_VIDEO);
        }
        return null;
    }

    /**
     * Turns an image AlbumItem into a stored NoteImage. A local path is processed, looked up or
     * saved by that processed path, and gets its dimensions filled in; an item with only a url is
     * looked up or saved by url. It returns null when neither yields anything.
     */
    public final NoteImage buildNoteImage(AlbumItem albumItem) {
        String sourcePath = albumItem.getMediaPath();
        String localPathForUpdateImage = null;
        if (!StringUtils3.isEmpty(sourcePath)) {
            File sourceFile = new File(sourcePath);
            Uri sourceUri = sourceFile.exists() ? Uri.fromFile(sourceFile) : Uri.parse(sourcePath);
            UriFile file = UriFile.factory().fromUri(getActivity(), sourceUri);
            if (file == null) {
                return null;
            }
            if (!albumItem.isUploadOriginal()) {//普通上传
                // 200 * 1024 is 204,800 bytes. A smaller file only goes through the rotation path,
                // a larger one goes through resolveImagePath, and an original-quality upload
                // always takes the rotation path.
                if (file.length() < 200 * 1024) {//小于200k图片，不作压缩处理
                    localPathForUpdateImage = BitmapUtils.resolveRotatedImagePath(getActivity(), file);
                } else {
                    localPathForUpdateImage = BitmapUtils.resolveImagePath(getActivity(), file);
                }
            } else {//原图
                localPathForUpdateImage = BitmapUtils.resolveRotatedImagePath(getActivity(), file);
            }

            if (CommonUtils2.hasNonBlankText(localPathForUpdateImage)) {
                // Looking the image up by its processed path lets a second pick of the same file
                // reuse the stored code instead of creating a new record.
                NoteImage image = NoteImageDao.getInstance(getActivity()).getByLocalPath(localPathForUpdateImage);
                File newimgUri = new File(Uri.parse(localPathForUpdateImage).toString());
                if (image == null) {
                    image = new NoteImage();
                    image.setCode(UUID.randomUUID().toString());
                    image.setLocalPath(localPathForUpdateImage);
                    NoteImageDao.getInstance(getActivity()).save(image);
                }
                // Dimensions are read lazily, only when one of them is 0 and the path is a regular
                // file, and the image is saved again with them.
                if ((image.getWidth() == 0 || image.getHeight() == 0) && newimgUri.isFile()) {
                    int[] imgSize = ImageUtils.getImageDimensions(localPathForUpdateImage);
                    image.setWidth(imgSize[0]);
                    image.setHeight(imgSize[1]);
                    NoteImageDao.getInstance(getActivity()).save(image);
                }
                return image;
            }
        } else if (CommonUtils2.hasNonBlankText(albumItem.getMediaUrl())) {
            // Remote images keep the width and height the AlbumItem already carries; they are
            // stored only when no record for that url exists.
            NoteImage image = NoteImageDao.getInstance(getActivity()).getByUrl(albumItem.getMediaUrl());
            if (image == null) {
                image = new NoteImage();
                image.setCode(UUID.randomUUID().toString());
                image.setImgUrl(albumItem.getMediaUrl());
                image.setWidth(albumItem.getWidth());
                image.setHeight(albumItem.getHeight());
                NoteImageDao.getInstance(getActivity()).save(image);
            }
            return image;
        }

        return null;
    }

    /**
     * Despite its name, minCount is the selection cap passed to the album: 9 when cameraMode is
     * CAMERA_MODE_MIX, 1 otherwise. Videos are capped at 1073741824 bytes (1024³), and the result
     * returns as REQUEST_PICK_ALBUM.
     */
    public final void openAlbumSelector() {
        int minCount = cameraMode == CAMERA_MODE_MIX ? maxSelectCount : minSelectCount;
        AlbumSelector.newBuilder()
                .selectMode(0)
                .selectedMaxCount(minCount)
                .imageLoader(new SelectionChecker() {
                    @Override
                    public boolean checkLimit(Activity activity, AlbumOptions options, SelectionState selectionState) {
                        return false;
                    }

                })
                .supportChooseOriginal(true)
                .videoConfig(VideoConfig.create(true).setMaxLimitSize(1073741824L))
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithFragment(fragment, REQUEST_PICK_ALBUM);
    }

    public final void openCamera() {
        // Both storage read and camera permissions are needed. Otherwise they are requested with
        // code 0 and nothing is launched, so the user has to tap again after granting.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            String imagePath = ImageCropHelper.getImageCacheDir();
            // A yyyyMMddHHmmssSSS timestamp names the file, so two captures in the same
            // millisecond would share a name.
            imageFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                    + ".jpg";
            imageFile = new File(imagePath, imageFileName);
            if (!imageFile.getParentFile().exists()) {
                imageFile.getParentFile().mkdirs();
            }
            // The authority is the application id plus ".appFileProvider"; it has to match the
            // provider declared for the app or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(activity, AppInfo2.getApplicationId() + ".appFileProvider", imageFile);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            getFragment().startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
        }
    }

    /**
     * Opens the teaching resource page with the client tool bar enabled; its "value" result comes
     * back as REQUEST_WEB_TOOL.
     */
    public final void openWebViewer() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", ApiUrls.buildTeachingResourceUrl());
        intent.putExtra("useClientTool", 1);
        fragment.startActivityForResult(intent, REQUEST_WEB_TOOL);
    }

    /**
     * The fragment argument only supplies the context; the result returns through
     * startFragmentForResult with compression turned off.
     */
    public void openVideoSelector(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), VideoSelectActivity.class);
        intent.putExtra("compress", false);
        startFragmentForResult(intent, requestCode);
    }

    /**
     * Default SelectOptions; the picked Uris come back as REQUEST_FILE_PICK and are then uploaded
     * to the cloud drive before reaching the page.
     */
    public final void openLocalFileSelector() {
        SelectOptions selectOptions = new SelectOptions();
        startFragmentForResult(FilesIntents
                .newFilesIntent(getFragment().getContext(), selectOptions), REQUEST_FILE_PICK);
    }

    /**
     * "from" and "audioType" are added only when the tool has info, and audioType is kept for the
     * result branch. overridePendingTransition(0, 0) turns off the activity animation.
     */
    public final void openAudioRecorder(BottomTool bottomTool) {
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        Bundle extras = new Bundle();
        if (bottomTool.getInfo() != null) {
            extras.putInt("from", bottomTool.getInfo().getFrom());
        }
        if (bottomTool.getInfo() != null) {
            audioType = bottomTool.getInfo().getAudioType();
            extras.putInt("audioType", audioType);
        }
        extras.putString("record_uuid", recoder_uuid);
        intent.putExtras(extras);
        fragment.startActivityForResult(intent, REQUEST_RECORD_AUDIO);
        activity.overridePendingTransition(0, 0);
    }

    public final void openGroupSelector(BottomTool bottomTool) {
        GroupSelector.getInstance().setSelectorCallback(groupSelectListener);
        // Reads the maximum from the tool's info; results arrive through groupSelectListener, not
        // onActivityResult.
        GroupSelector.launchWithMaxCount(activity, null, bottomTool.getInfo().getMaxSelectLimitCount());
    }

    /**
     * Opens the chat group list in choice mode, capped by the tool's maximum when info exists; the
     * picks return as REQUEST_GROUP_SELECT with "selectedItems".
     */
    public final void openChatGroups(BottomTool bottomTool) {
        final Intent intent = new Intent(activity, MyChatGroupsActivity.class);
        intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_CHAT);
        intent.putExtra("choiceModel", true);
        if (bottomTool.getInfo() != null) {
            intent.putExtra("maxcount", bottomTool.getInfo().getMaxSelectLimitCount());
        }
        startFragmentForResult(intent, REQUEST_GROUP_SELECT);
    }

    public final void openNoteLinker() {
        final Intent intent = new Intent(activity, NoteLinkerActivity.class);
        startFragmentForResult(intent, REQUEST_NOTE_LINKER);
    }

    /**
     * The shared callback is registered after the launch, but the selection still arrives through
     * resourceSelectListener; the launch is skipped when buildIntent returns null.
     */
    public final void openResourceSelector() {
        final Intent intent = ResourceSelectorFragment.buildIntent(activity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, 20);
        if (intent != null) {
            fragment.startActivityForResult(intent, REQUEST_SPECIAL_CHAPTER);
        }
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceSelectListener);
    }

    /**
     * Allows up to 10 notes; the editor origin flag is added only for mode 0, and the chosen notes
     * return through a DataHolder id.
     */
    public final void openNoteList(int selectFileMode) {
        Bundle argument = new Bundle();
        argument.putBoolean("choiceModel", true);
        argument.putInt("limitCount", 10);
        if (selectFileMode == 0) {
            argument.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_EDITOR);
        }
        FragmentLauncher.startFragmentForResultFromFragment(fragment, NoteListResultFragment.class, argument,
                REQUEST_NOTE_SELECT);
    }

    /**
     * Routes every picker result by request code; each branch acts only when resultCode is
     * RESULT_OK and data is non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                selectedAlbumItems.clear();
                // optMode 1 means captured images, turned into AlbumItems by Uri path; any other
                // mode is treated as a single video Uri.
                JCameraResult result = (JCameraResult) data.getParcelableExtra("data");
                if (result != null) {
                    if (result.getOptMode() == 1) {
                        List<Uri> imageUris = result.getImageUris();
                        if (imageUris == null || imageUris.isEmpty()) {
                            return;
                        }
                        for (Uri imageUri : imageUris) {
                            String path = imageUri.getSchemeSpecificPart();
                            AlbumItem item = new AlbumItem();
                            item.setMediaPath(path);
                            selectedAlbumItems.add(item);
                        }
                        uploadAlbumItems(selectedAlbumItems);
                    } else {
                        uploadVideoUri(result.getVideoUri());
                    }
                }
            }
        } else if (requestCode == REQUEST_PICK_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                AlbumResult result = AlbumSelector.getResult(data);
                onAlbumSelected(result);
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The notes travel through DataHolder by id. A missing id, holder or payload
                // leaves the list empty, and the empty list is still sent.
                String dataHosderId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> selectNoteData = new ArrayList<>();
                if (!TextUtils.isEmpty(dataHosderId)) {
                    DataHolder holder = DataHolder.findById(dataHosderId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData data1 = (SelectNoteData) holder.take();
                        if (data1 != null) {
                            selectNoteData.addAll(data1);//选中的笔记集合
                        }
                    }
                }

                attachmentHelper.sendNotesSelection(activity, selectNoteData, OpenEditorCommonPanelExecutor.this, selectFileMode);
                refreshFocus();
            }
        } else if (requestCode == REQUEST_FILE_PICK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Result result = data.getParcelableExtra("result");
                ArrayList<Uri> uriList = result != null ? result.getFileUriList() : null;
                if (uriList == null || uriList.isEmpty()) {
                    return;
                }
                // Picked local files are first uploaded to the "/Upload-Files" folder in mode 2;
                // the uploaded cloud files then come back as REQUEST_CLOUD_UPLOAD.
                UploadParams uploadParams = new UploadParams();
                uploadParams.setDestination("/Upload-Files");
                uploadParams.setMode(2);
                Intent intent = DalneTiaIntents.createUploadIntent(getFragment().getContext(), uriList, uploadParams);
                startFragmentForResult(intent, REQUEST_CLOUD_UPLOAD);
            }
        } else if (requestCode == REQUEST_CLOUD_UPLOAD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> data1 = data.getParcelableArrayListExtra("data");
                if (data1 != null && !data1.isEmpty()) {
                    //选择成功则执行当前操作
                    attachmentHelper.sendCloudFiles(data1, OpenEditorCommonPanelExecutor.this);
                    refreshFocus();
                } else {
                    // A cloud upload that returns no files shows a toast and sends nothing to the
                    // page.
                    CxToast.makeText(getActivity(), "选择文件失败!").show();
                }
            }
        } else if (requestCode == REQUEST_WEB_EXTRA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The page result's "value" string is forwarded unchanged; the REQUEST_WEB_TOOL
                // branch below does the same.
                triggerJsBridge("CLIENT_WEB_EXTRAINFO", data.getStringExtra("value"));
                refreshFocus();
            }
        } else if (requestCode == REQUEST_WEB_TOOL) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                triggerJsBridge("CLIENT_WEB_EXTRAINFO", data.getStringExtra("value"));
                refreshFocus();
            }
        } else if (requestCode == REQUEST_PICK_MEDIA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri selectedUri = data.getData();
                uploadVideoUri(selectedUri);
            }
        } else if (requestCode == REQUEST_VIDEO_SELECT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String videoPath = data.getStringExtra("video_uri");
                uploadVideoUri(Uri.parse(videoPath));
            }
        } else if (requestCode == REQUEST_IMAGES_PICK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String imageJson = data.getStringExtra("images");
                // cameraMode is passed along with the images JSON, and selectedAlbumItems is
                // cleared afterwards.
                attachmentHelper.sendImagesResult(imageJson, cameraMode, OpenEditorCommonPanelExecutor.this);
                selectedAlbumItems.clear();
                refreshFocus();
            }
        } else if (requestCode == REQUEST_RECORD_AUDIO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (toolSource == 1) {
                    ThirdCloudData thirdCloudData = data.getExtras().getParcelable("resultData");
                    if (thirdCloudData != null) {
                        attachmentHelper.sendRecordedAudio(thirdCloudData, OpenEditorCommonPanelExecutor.this);
                    }
                } else {
                    final Attachment attachment = (Attachment) data.getParcelableExtra("attachment");
                    if (attachment != null) {
                        // A fresh cid ties the placeholder sent now to the upload events that
                        // follow.
                        attachment.setCid(UUID.randomUUID().toString());
                        // With audioType 4, a status 0 placeholder is sent at once and the voice
                        // upload is queued 1 second later under the same cid. Any other type sends
                        // the whole attachment as Gson JSON.
                        if (audioType == 4) {
                            String json = attachmentJson(attachment, 0);
                            if (!StringUtils3.isEmpty(json)) {
                                triggerJsBridge("CLIENT_UPLOAD_MEDIA_DATA", json);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    VoiceUploadManager.getInstance(activity).addVoiceAttachment(attachment, attachment.getCid(), CommonConstants.FROM_EDITOR);
                                }
                            }, 1000);
                        } else {
                            String resultJson = GsonHolder.gson().toJson(attachment);
                            attachmentHelper.sendAudioRecordResult(resultJson, OpenEditorCommonPanelExecutor.this);
                            refreshFocus();
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_GROUP_SELECT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ConversationInfo> selectedGroups = data.getParcelableArrayListExtra("selectedItems");
                int size = selectedGroups != null ? selectedGroups.size() : 0;
                // More than 10 groups shows a toast and sends nothing; a null or empty list is
                // still forwarded.
                if (size > 10) {
                    CxToast.makeText(activity, "选择群聊数最多为10").show();
                    return;
                }
                attachmentHelper.sendChatSelection(selectedGroups, OpenEditorCommonPanelExecutor.this);
                refreshFocus();
            }

        } else if (requestCode == REQUEST_NOTE_LINKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                sendLinkerResource(data);
                refreshFocus();
            }
        }
    }

    /**
     * Wraps the linker's result as a web resource. Each field is prefixed with "", so a missing
     * extra becomes the text "null". The resource is sent through the same path as a resource
     * picked in the selector.
     */
    public final void sendLinkerResource(Intent data) {
        String title = data.getStringExtra("title");
        String text = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String linkerUrl = data.getStringExtra("linker_url");
        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle("" + title);
        resWeb.setResContent("" + text);
        resWeb.setResLogo("" + img);
        resWeb.setResUrl("" + linkerUrl);
        resWeb.setToolbarType(2);

        Resource resource = new Resource();
        resource.setCataid("100000015");
        resource.setKey(linkerUrl.lastIndexOf("/") == linkerUrl.length() - 1 ? Md5Util.md5Hex(linkerUrl.substring(0, linkerUrl.length() - 1)) : Md5Util.md5Hex(linkerUrl));
        resource.setContent(GsonHolder.gson().toJson(resWeb, ResWeb.class));
        List<Resource> resources = new ArrayList<>();
        resources.add(resource);
        attachmentHelper.sendResourceSelection(resources,
                OpenEditorCommonPanelExecutor.this);
    }

    /**
     * Handles one panel request. Blank input is ignored, and every exception is caught and
     * printed, so bad JSON changes nothing on screen. show equal to 1 rebuilds and shows the
     * panel; any other value hides it and brings the keyboard back.
     */
    @Override
    public void execute(String params) {
        if (StringUtils3.isBlank(params)) {
            return;
        }
        selectedAlbumItems.clear();
        try {
            JSONObject object = new JSONObject(params);
            int showToolBar = object.optInt("show");

            JSONArray topBntInfoArray = object.optJSONArray("topArray");
            ArrayList<PannelTopBntInfo> topList = null;
            // A topArray that fails to parse leaves topList null instead of aborting the whole
            // request; menuButton below is handled the same way.
            try {
                if (topBntInfoArray != null) {
                    topList = (ArrayList<PannelTopBntInfo>) GsonHolder.gson().fromJson(topBntInfoArray.toString()
                            , new TypeToken<ArrayList<PannelTopBntInfo>>() {
                            }.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // optInt gives 0 for any missing flag, so an absent "showAudio" counts as off.
            PannelTopConfig pannelTopConfig = new PannelTopConfig(object.optInt("showAudio"),
                    object.optInt("showCamera"), object.optInt("showOl"),
                    object.optInt("showA"), topList);

            RightConfig rightConfig = null;
            try {
                JSONObject menuObject = object.optJSONObject("menuButton");
                if (menuObject != null) {
                    rightConfig = GsonHolder.gson().fromJson(menuObject.toString(),
                            RightConfig.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            isCreate = object.optInt("isCreate");
            uploadParams = object.optString("uploadParams");
            uploadConfig = object.optString("uploadConfig");
            // cameraMode is overwritten on every request and defaults to 0 when "camera" is
            // missing.
            cameraMode = object.optInt("camera", 0);

            JSONArray jsonArray = object.optJSONArray("tools");
            // Tools are replaced only when the array is present; a request without "tools" keeps
            // the previous list.
            if (jsonArray != null) {
                List<BottomTool> bottomTools = (List<BottomTool>) GsonHolder.gson().fromJson(jsonArray.toString(), new TypeToken<List<BottomTool>>() {
                }.getType());
                tools.clear();
                tools.addAll(bottomTools);
            }
            if (showToolBar == 1) {
                showOptionsPanel(showToolBar, rightConfig, pannelTopConfig);
            } else {
                if (null != optionsPanel) {
                    optionsPanel.hidePanel();
                }
                KeyboardUtils.showSoftInput2(getActivity().getCurrentFocus());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new panel for each fragment and places it in the container with id
     * web_view_fragment_options_panel, creating that container when the layout lacks one. In a
     * ConstraintLayout the new container is pinned to the bottom of web_view_fragment and the web
     * view's bottom to the container's top, so the page shrinks above the panel. removeAllViews
     * keeps only the newest panel.
     */
    @Override
    public void setFragment(WebAppViewerFragment fragment) {
        super.setFragment(fragment);
        if (fragment != null) {
            optionsPanel = new CommonEditorBottomOptionsPanel(activity);
            fragment.setKeyboardListener(this);
            ViewGroup view = (ViewGroup) fragment.getView();
            if (view != null) {
                ViewGroup optionsPanelContainer = view.findViewById(R.id.web_view_fragment_options_panel);
                if (optionsPanelContainer == null) {
                    optionsPanelContainer = new LinearLayout(view.getContext());

                    optionsPanelContainer.setId(R.id.web_view_fragment_options_panel);
                    view.addView(optionsPanelContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    if (view instanceof ConstraintLayout) {
                        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) optionsPanelContainer.getLayoutParams();
                        p.bottomToBottom = R.id.web_view_fragment;
                        optionsPanelContainer.setLayoutParams(p);

                        View webView = view.findViewById(com.gartetor.R.id.web_view_fragment_web_view_layout);
                        if (webView != null) {
                            ConstraintLayout.LayoutParams p2 = (ConstraintLayout.LayoutParams) webView.getLayoutParams();
                            p2.bottomToTop = R.id.web_view_fragment_options_panel;
                            webView.setLayoutParams(p2);
                        }
                    }
                }

                optionsPanelContainer.removeAllViews();
                optionsPanelContainer.addView(optionsPanel);
            }
        }
    }

    /**
     * Uses defaultTools when no tools were configured and filterConfiguredTools otherwise; when
     * the result is empty, the panel is neither configured nor shown. The item listener is
     * installed again on every call.
     */
    public void showOptionsPanel(int showToolBar, RightConfig rightConfig, PannelTopConfig bottomMenu) {
        List<BottomTool> defaults = new ArrayList<>();
        if (tools.isEmpty()) {
            defaults = defaultTools();
        } else {
            defaults = filterConfiguredTools();
        }

        if (defaults == null || defaults.isEmpty()) {
            return;
        }

        if (optionsPanel != null) {
            // configure, setOptions and buildOperationPages(0) run in this order before the
            // listener is attached and the container is made visible.
            optionsPanel.configure(showToolBar == 1, rightConfig, bottomMenu, false);

            optionsPanel.setOptions(defaults);
            optionsPanel.buildOperationPages(0);
            optionsPanel.setOnItemOperateListener(new CommonEditorBottomOptionsPanel.OnItemOperateListener() {
                @Override
                public void onDismissRequested() {
                    KeyboardUtils.showSoftInput2(getActivity().getCurrentFocus());
                }

                @Override
                public void onPanelCleared() {
                    updateKeyboardImage();
                }

                @Override
                public void onPanelShown() {
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }

                @Override
                public void onMessageSent(String message) {
                    if (!StringUtils3.isEmpty(message)) {
                        triggerJsBridge("EDITOR_SEND_MSGTYPE", message);
                    }
                }

                @Override
                public void onRightButtonClick(RightConfig config) {
                    webClient.executeOption(config.getOption());
                }

                @Override
                public void onToolSelected(BottomTool item) {
                    if (StringUtils3.isEqual(item.getName(), ToolType.cx_image.name())) {
                        // Image tools always carry info, because both fillTool and createTool set
                        // it; the tool's camera value replaces cameraMode before the album opens.
                        cameraMode = item.getInfo().getCamera();
                        openAlbumSelector();
                    } else if (StringUtils3.isEqual(item.getName(), ToolType.cx_camera.name())) {
                        // The camera tool goes through attachmentHelper's capture screen with
                        // fixed arguments, and the result returns as REQUEST_CAPTURE_IMAGE.
                        attachmentHelper.openCameraForImage(getFragment(), 9, 0, 260, REQUEST_CAPTURE_IMAGE);
                    } else if (StringUtils3.isEqual(item.getName(), ToolType.cx_note.name())) {
                        selectFileMode = item.getInfo() == null ? 0 : item.getInfo().getCanSelectFile();
                        openNoteList(selectFileMode);
                    } else if (StringUtils3.isEqual(item.getName(), ToolType.cx_subscribe.name())) {
                        openResourceSelector();
                    } else if (StringUtils3.isEqual(item.getName(), ToolType.cx_cloud.name())) {
                        openDalneTia(item);
                    } else if (StringUtils3.isEqual(item.getName(), ToolType.cx_video.name())) {
                        openVideoSelector(getFragment(), REQUEST_VIDEO_SELECT);
                    } else if (StringUtils3.isEqual(item.getName(), ToolType.cx_file.name())) {
                        showFileSourceMenu(item);
                    } else if (StringUtils3.isEqual(item.getName(), ToolType.cx_record.name())) {
                        openAudioRecorder(item);
                    } else if (StringUtils3.isEqual(item.getName(), ToolType.cx_group.name())) {
                        openGroupSelector(item);

                    } else if (StringUtils3.isEqual(item.getName(), ToolType.cx_organization_chat.name())) {
                        openChatGroups(item);

                    } else if (StringUtils3.isEqual(item.getName(), ToolType.cx_copy_link.name())) {
                        openNoteLinker();

                    } else if (StringUtils3.isEqual(item.getName(), ToolType.cx_chapter.name())) {
                        openCourseChapter(item);
                    } else if (StringUtils3.isEqual(item.getName(), ToolType.cx_web.name())) {
                        // The default resource tool is recognised by its title matching the
                        // attach_resource string that defaultTools gives it; any other web tool
                        // runs its option or opens its url.
                        if (item.getInfo() != null && StringUtils3.isEqual(item.getInfo().getTitle(), activity.getString(R.string.attach_resource))) {
                            openWebViewer();
                        } else {
                            openWebTool(item);
                        }
                    } else if (StringUtils3.isEqual(item.getName(), ToolType.cx_course_resource.name())) {
                        openCourseResource(item);
                    }
                }

                @Override
                public void onKeyboardToggle() {
                    // Keyboard visible: hide it and show the plain icon. Keyboard hidden: show it
                    // when the panel is closed, otherwise close the panel and update the icon.
                    if (fragment.isKeyboardVisible()) {
                        if (activity.getCurrentFocus() != null) {
                            if (optionsPanel != null) {
                                optionsPanel.setKeyboardImage(false);
                            }
                        }
                        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
                    } else {
                        if (!optionsPanel.isPanelShowing()) {
                            KeyboardUtils.showSoftInput2(activity.getCurrentFocus());
                        } else {
                            optionsPanel.hidePanel();
                            updateKeyboardImage();
                        }
                    }
                }

                @Override
                public void onEditStateChanged(boolean isEdit) {
                    // Sends setUnorderedList whatever isEdit is.
                    JSONObject jsonObject = buildJsonObject("setUnorderedList", 1);
                    if (jsonObject != null) {
                        triggerCallback(jsonObject.toString());
                    }
                }

                @Override
                public void onRichTextAction(int action) {
                    if (fragment == null || fragment.getJsBridgeInjector() == null) {
                        return;
                    }
                    LogFacade.createWriter().i("EDITOR_A_PANNEL", "---------onClickEditorOperation---------action====" + action);
                    // The selection is fetched asynchronously, and its result is moved to the main
                    // thread. isSelText is true when the returned text is non-empty, which gates
                    // style scripts in applyRichTextOperation.
                    fragment.getJsBridgeInjector().getSelectText(new IdentifiedBase() {
                        @Override
                        public void process(String parameter) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogFacade.createWriter().i("EDITOR_A_PANNEL", "---------getSelectText---------result====" + parameter);
                                    applyRichTextOperation(action, !StringUtils3.isEmpty(parameter));
                                }
                            });
                        }
                    });
                }

                @Override
                public void onOrderedListToggled(boolean isOrdered) {
                    // Sends setOrderedList to the page; the isOrdered argument is not used.
                    JSONObject jsonObject = buildJsonObject("setOrderedList", 1);
                    if (jsonObject != null) {
                        triggerCallback(jsonObject.toString());
                    }
                }
            });

            if (fragment != null && fragment.getView() != null) {
                // The container is looked up again by id because setFragment may have created it;
                // it is made visible after the panel is configured.
                ViewGroup optionsPanelContainer = fragment.getView().findViewById(R.id.web_view_fragment_options_panel);
                if (optionsPanelContainer != null) {
                    optionsPanelContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public final void openCourseResource(BottomTool bottomTool) {
        if (bottomTool == null || bottomTool.getInfo() == null) {
            return;
        }
        // Needs tool info for course id, name and mirror flag; an empty choice is ignored, and the
        // rest are converted and sent by sendResourceAttachments.
        ResourceChooser.startChooserForResult(activity, "0", bottomTool.getInfo().getCourseId(), bottomTool.getInfo().getCourseName(),
                true, "资料", 0, 36865, false, 34406, bottomTool.getInfo().getIsMirror(), new ResourceChooser.ChooserCallback() {
                    @Override
                    public void onResourcesChosen(List<Resource> resources) {
                        if (resources == null || resources.isEmpty()) {
                            return;
                        }
                        sendResourceAttachments(resources, bottomTool);
                    }
                });
    }

    public final void openCourseChapter(BottomTool bottomTool) {
        Bundle extras = new Bundle();
        // Without tool info, empty course and class ids and isMirror 0 are passed; the chosen
        // course and chapters go to sendChapterSelection.
        extras.putInt("isMirror", bottomTool.getInfo() == null ? 0 : bottomTool.getInfo().getIsMirror());
        CallBackHub.getBottomOperationCallBack().openFileListPicker(getActivity(), fragment,
                bottomTool.getInfo() == null ? "" : bottomTool.getInfo().getCourseId(),
                bottomTool.getInfo() == null ? "" : bottomTool.getInfo().getClazzId(), extras, new KnowledgeCallback() {
                    @Override
                    public void onKnowledgeLoaded(Course course, ArrayList<Knowledge> knowledgeArrayList) {
                        sendChapterSelection(course, knowledgeArrayList);
                    }
                });
    }

    public final void openWebTool(BottomTool bottomTool) {
        if (bottomTool.getInfo() == null) {
            return;
        }
        // A non-empty option runs in the current web client and takes precedence over a url. With
        // neither, the tap does nothing.
        if (!StringUtils3.isEmpty(bottomTool.getInfo().getOption())) {
            webClient.executeOption(bottomTool.getInfo().getOption());
        } else if (!StringUtils3.isBlank(bottomTool.getInfo().getUrl())) {
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUrl(bottomTool.getInfo().getUrl());
            webViewerParams.setUseClientTool(1);
            webViewerParams.setTitle(bottomTool.getInfo().getTitle());
            webViewerParams.setToolbarType(bottomTool.getInfo().getToolbarType());
            Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", webViewerParams);
            fragment.startActivityForResult(intent, REQUEST_WEB_TOOL);
        }
    }

    /**
     * Undoes every registration made in the constructor and clears the editor status manager
     * before the base class tears down.
     */
    @Override
    public void destory() {
        EventBus.getDefault().unregister(this);
        ChatAttachmentManager.getInstance(activity).removeListener(uploadListener);
        VoiceUploadManager.getInstance(activity).removeListener(uploadListener);
        NoteImageUploader.getInstance().removeListener(noteImageUploadListener);
        EditorStatusManager.getInstance(activity).clearStatuses();
        super.destory();
    }

    public final void refreshFocus() {
        // The 200 ms delay lets the returning picker finish closing before the web view takes
        // focus.
        requestFocusDelayed(200);
    }

    public final void requestFocusDelayed(int delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped once the activity is destroyed or the web client is gone; otherwise the
                // web view takes focus and the keyboard opens on the current focus.
                if (ImageLoader2.isActivityDestroyed(activity) || webClient == null) {
                    return;
                }
                webClient.getWebView().requestFocus();
                KeyboardUtils.showSoftInput2(activity.getCurrentFocus());
            }
        }, delay);
    }

    /**
     * When the keyboard appears, the panel closes and 20 ms later takes the keyboard's height,
     * clamped to 213 to 310 dp. A 180 dp keyboard gives 213 dp and a 350 dp one gives 310 dp.
     * After 200 ms any stored editor commands are replayed.
     */
    @Override
    public void keyboardShow(boolean isShow) {
        if (optionsPanel != null && isShow) {
            optionsPanel.hidePanel();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int preferedHeight = (int) (DimensionUtils.dpToPx(activity, 213));
                    int limitHeight = (int) (DimensionUtils.dpToPx(activity, 310));
                    int keyboardHeight = fragment.getKeyboardHeightDelta();

                    if (keyboardHeight < preferedHeight) {
                        keyboardHeight = preferedHeight;
                    } else if (keyboardHeight > limitHeight) {
                        keyboardHeight = limitHeight;
                    }

                    setPanelHeight(keyboardHeight);
                }
            }, 20);
        }

        if (isShow) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyPendingActions(null);
                }
            }, 200);
        }
    }

    public final void sendAttachmentList(List<Attachment> attachments) {

        try {
            JSONObject object = new JSONObject();
            // The list is serialized with Gson and stored as a string value under "attachments",
            // not as a JSON array, and an empty list is sent as "[]".
            object.put("attachments", GsonHolder.gson().toJson(attachments));
            String json = object.toString();
            triggerJsBridge("CLIENT_ATTACHMENT_SELECTED", json);
            refreshFocus();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cloud files and resources are converted through CallBackHub; other types and failed
     * conversions are dropped before sending.
     */
    public final void sendCloudSelection(List<Object> objects) {
        if (objects == null || objects.isEmpty()) {
            return;
        }
        List<Attachment> selectedAttachments = new ArrayList<>();
        for (Object object : objects) {
            Attachment attachment = null;
            if (object instanceof DalneTiaFile1) {
                DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) object;
                attachment = CallBackHub.getForwardCallBack().fromDalneTiaFile(dalneTiaFile);
            } else if (object instanceof Resource) {
                Resource resource = (Resource) object;
                Account account = AccountManager.getInstance().getAccount();
                attachment = CallBackHub.getForwardCallBack().fromResource(resource, account);
            }
            if (attachment != null) {
                selectedAttachments.add(attachment);
            }
        }
        sendAttachmentList(selectedAttachments);
    }

    public final void sendChapterSelection(Course course, ArrayList<Knowledge> knowledgeArrayList) {
        try {
            JSONObject object = new JSONObject();
            JSONObject selectObject = new JSONObject();
            // Course fields go into the object, and each chapter gets a knowledge cards url built
            // from the course id and chapter id.
            object.put("id", course.id);
            object.put("imageurl", course.imageurl);
            object.put("teacherfactor", course.teacherfactor);
            object.put("name", course.name);

            JSONArray chapterArray = new JSONArray();
            if (knowledgeArrayList != null && !knowledgeArrayList.isEmpty()) {
                for (Knowledge knowledge : knowledgeArrayList) {
                    JSONObject chapterObject = new JSONObject();
                    String chapterUrl = app.api2.ApiUrls.knowledgeCardsUrl("", course.id, knowledge.id, 0, 1, "false", "");
                    chapterObject.put("id", knowledge.id);
                    chapterObject.put("name", knowledge.name);
                    chapterObject.put("label", knowledge.label);
                    chapterObject.put("url", chapterUrl);
                    chapterObject.put("layer", knowledge.layer);
                    chapterArray.put(chapterObject);
                }
            }
            object.put("chapterList", chapterArray);
            // selectInfo holds the course object as a string, so the page has to parse it a second
            // time.
            selectObject.put("selectInfo", object.toString());
            String json = selectObject.toString();

            triggerJsBridge("CLIENT_LESSON_CHOOSECHPATER", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without PPT attachments or tool info, the rest are sent at once. Otherwise a PPT activity is
     * created on the server for the course and class; success merges the returned attachments, an
     * error sends the rest without them, and loading states wait.
     */
    public final void sendPptAttachments(List<Attachment> pptAttachments, List<Attachment> attachmentList, BottomTool bottomTool) {
        if (pptAttachments.isEmpty() || bottomTool.getInfo() == null) {
            sendAttachmentList(attachmentList);
        } else {
            List<DalneTiaFile1> pptCloudFiles = CallBackHub.getDalneTiaCallBack().toDalneTiaFiles(pptAttachments);
            Map<String, String> params = new HashMap<>();
            String courseId = StringUtils3.isEmpty(bottomTool.getInfo().getCourseId()) ? "" : bottomTool.getInfo().getCourseId();
            String clazzId = StringUtils3.isEmpty(bottomTool.getInfo().getClazzId()) ? "" : bottomTool.getInfo().getClazzId();
            String pptData = GsonHolder.gson().toJson(pptCloudFiles);
            params.put("courseId", courseId);
            params.put("classId", clazzId);
            params.put("pptData", pptData);
            params.put("fid", AccountManager.getInstance().getAccount().getFid());
            params.put("parentFolderId", String.valueOf(bottomTool.getInfo().getPptFolderId()));
            params.put("isTeachingCalendar", "1");
            params.put("hiddenTeachPlan", "1");
            NoteRemoteRepository.getInstance().createPptActive(params).observe(fragment, new androidx.lifecycle.Observer<Resource2<CreatePptActiveResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CreatePptActiveResponse> response) {
                    if (!response.isLoading()) {
                        if (response.isSuccess()) {
                            if (response.data != null) {
                                handlePptResponse(response.data, attachmentList);
                            }
                        } else if (response.isError()) {
                            sendAttachmentList(attachmentList);
                        }
                    }
                }
            });
        }
    }

    public final void handlePptResponse(CreatePptActiveResponse data, List<Attachment> attachmentList) {
        // Result 1 with data appends the server's attachments and sends the full list; result 1
        // without data sends nothing; any other result only shows the error message.
        if (data.getResult() == 1) {
            if (data.getData() != null) {
                List<Attachment> pptAttachmentList = data.getData().getMessage();
                if (pptAttachmentList != null) {
                    attachmentList.addAll(pptAttachmentList);
                }
                sendAttachmentList(attachmentList);
            }
        } else {
            CxToast.makeText(activity, data.getErrorMsg()).show();
        }
    }

    public final void sendResourceAttachments(List<Resource> resourceList, BottomTool bottomTool) {
        if (resourceList == null || resourceList.isEmpty()) {
            return;
        }
        List<Attachment> attachments = new ArrayList<>();
        for (Resource resource : resourceList) {
            // The current account is read for each resource and handed to the converter; resources
            // that convert to null are skipped.
            Account account = AccountManager.getInstance().getAccount();
            Attachment attachment = CallBackHub.getForwardCallBack().fromResource(resource, account);
            if (attachment != null) {
                attachments.add(attachment);
            }
        }
        sendAttachments(attachments, bottomTool);
    }

    public final void sendAttachments(List<Attachment> attachments, BottomTool bottomTool) {
        List<Attachment> pptAttachments = new ArrayList<>();
        // The iterator's remove moves type 18 cloud attachments out of the caller's list during
        // the loop, so attachments keeps only the others when passed on.
        for (Iterator<Attachment> iterator = attachments.iterator(); iterator.hasNext(); ) {
            Attachment attachment = iterator.next();
            if (attachment.getAttachmentType() == 18 &&
                    CallBackHub.getDalneTiaCallBack().isCloudAttachment(attachment)) {
                pptAttachments.add(attachment);
                iterator.remove();
            }
        }
        sendPptAttachments(pptAttachments, attachments, bottomTool);
    }

    /**
     * Shows two entries and matches the tapped one by its localized title: the local file entry
     * opens the file picker and the PC file entry opens the upload web page.
     */
    public final void showFileSourceMenu(BottomTool bottomTool) {
        BottomOptionsWindow optionsWindow = new BottomOptionsWindow();
        List<String> itemNames = buildFileSourceItems();
        optionsWindow.show(activity, itemNames);
        optionsWindow.showAtBottom(rootView);
        optionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String titleName) {
                if (StringUtils3.isEqual(titleName, activity.getResources().getString(R.string.pupop_window_local_file))) {
                    openLocalFileSelector();
                } else if (StringUtils3.isEqual(titleName, activity.getResources().getString(R.string.pc_file))) {
                    openWebAppViewer(bottomTool);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Overrides name, title and logo but keeps any other info the page configured; a null tool
     * yields a blank new tool.
     */
    public final BottomTool fillTool(BottomTool bottomTool, String name, String title, String logo) {
        if (bottomTool == null) {
            return new BottomTool();
        }
        bottomTool.setName(name);
        ToolInfo toolInfo = bottomTool.getInfo();
        if (toolInfo == null) {
            toolInfo = new ToolInfo();
        }
        toolInfo.setLogo(logo);
        toolInfo.setTitle(title);
        bottomTool.setInfo(toolInfo);
        return bottomTool;
    }

    /**
     * Keeps the configured order and adds local titles and icons. Notes appear only when
     * AppConfig.noteEnabled is set. Organization chat entries are skipped, web tools pass through
     * unchanged and unknown names are dropped.
     */
    public final List<BottomTool> filterConfiguredTools() {
        List<BottomTool> bottomTools = new ArrayList<>();
        for (BottomTool tool : tools) {
            if (StringUtils3.isEqual(tool.getName(), ToolType.cx_camera.name())) {
                bottomTools.add(fillTool(tool, tool.getName(), activity.getString(R.string.attach_take_pic), "photograph_icon"));
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_image.name())) {
                bottomTools.add(fillTool(tool, tool.getName(), activity.getString(R.string.attach_picture), "image_icon"));
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_cloud.name())) {
                bottomTools.add(fillTool(tool, tool.getName(), activity.getString(R.string.attach_yun_pan), "item_att_cloud_file"));
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_file.name())) {
                bottomTools.add(fillTool(tool, tool.getName(), activity.getString(R.string.attach_file), "item_att_file"));
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_record.name())) {
                bottomTools.add(fillTool(tool, tool.getName(), activity.getString(R.string.attach_voice), "item_voice"));
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_video.name())) {
                bottomTools.add(fillTool(tool, tool.getName(), activity.getString(R.string.attach_video), "item_chat_video"));
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_subscribe.name())) {
                bottomTools.add(fillTool(tool, tool.getName(), activity.getString(R.string.attach_my), "item_chat_my"));
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_note.name())) {
                if (AppConfig.noteEnabled) {
                    bottomTools.add(fillTool(tool, tool.getName(), activity.getString(R.string.attach_note), "item_chat_note"));
                }
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_group.name())) {
                bottomTools.add(fillTool(tool, tool.getName(), activity.getString(R.string.attach_grouplist), "item_wechat"));
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_organization_chat.name())) {
                continue;
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_copy_link.name())) {
                bottomTools.add(fillTool(tool, tool.getName(), activity.getString(R.string.attach_linker), "item_chat_linkers"));
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_chapter.name())) {
                bottomTools.add(fillTool(tool, tool.getName(), activity.getString(R.string.attach_select_chapter), "item_chat_knowledge"));
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_web.name())) {
                bottomTools.add(tool);
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_course_resource.name())) {
                bottomTools.add(fillTool(tool, tool.getName(), activity.getString(R.string.attach_datum), "item_chat_datum"));
            }
        }
        return bottomTools;
    }

    public final List<String> buildFileSourceItems() {
        List<String> itemNames = new ArrayList<>();
        itemNames.add(activity.getResources().getString(R.string.pc_file));
        itemNames.add(activity.getResources().getString(R.string.pupop_window_local_file));
        return itemNames;
    }

    // 依次在界面线程中回放编辑器中暂存的指令
    public final void applyPendingActions(TaskCallback asyncJobCallback) {
        // The command list is taken before submitting, so resetting the status at the end does not
        // empty the batch. Each command is posted to the UI thread 50 ms after the one before, so
        // four commands span about 150 ms. The status is reset right after submitting, not after
        // the batch ends.
        final List<String> actions = EditorStatusManager.getInstance(activity).buildJsActionList();
        if (actions == null || actions.isEmpty()) {
            return;
        }

        JobFactory.createBatchJob().submit(
                new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        for (final String action : actions) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    triggerCallback(action);
                                }
                            });
                            SystemClock.sleep(50);
                        }
                        return null;
                    }
                }
        ).enqueue(asyncJobCallback);

        EditorStatusManager.getInstance(activity).setNewStatus(null);
    }

    /**
     * Style toggles (bold, underline, italic, strike-through, highlight) invert the current status
     * and are sent only when text is selected. Checkbox, justify, indent, undo, redo and list
     * commands go out at once either way. Font sizes use levels 0 to 3 and colors 0 to 5, with
     * black 0. The panel then refreshes from the manager's status.
     */
    public final void applyRichTextOperation(int operation, boolean isSelText) {
        EditorStatusManager statusManager = EditorStatusManager.getInstance(activity);
        EditingItemStatus editingItemStatus = statusManager.getNewStatus();
        try {
            //获取指令
            String actionScript = null;
            JSONObject jsonObject = new JSONObject();
            if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_bold) {
                actionScript = statusManager.buildBoldAction(!editingItemStatus.isBold());
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_underline) {
                actionScript = statusManager.buildUnderlineAction(!editingItemStatus.isUnderline());
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_italic) {
                actionScript = statusManager.buildItalicAction(!editingItemStatus.isItalic());
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_line_middleline) {
                actionScript = statusManager.buildStrikeThroughAction(!editingItemStatus.isStrikeThrough());
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_highlight) {
                actionScript = statusManager.buildHighlightAction(!editingItemStatus.isHighlight());
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_checkbox) {
                jsonObject.put("todo", 1);
                triggerCallback(jsonObject.toString());
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_toleft) {
                statusManager.buildJustifyAction(0);
                jsonObject.put("setJustifyLeft", 1);
                triggerCallback(jsonObject.toString());
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_middle) {
                statusManager.buildJustifyAction(1);
                jsonObject.put("setJustifyCenter", 1);
                triggerCallback(jsonObject.toString());
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_toright) {
                statusManager.buildJustifyAction(2);
                jsonObject.put("setJustifyRight", 1);
                triggerCallback(jsonObject.toString());
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_line_toright) {
                jsonObject.put("setIndent", 1);
                triggerCallback(jsonObject.toString());
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_line_toleft) {
                jsonObject.put("setOutdent", 1);
                triggerCallback(jsonObject.toString());
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_font_a1) {
                actionScript = statusManager.buildFontSizeAction(0);
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_font_a2) {
                actionScript = statusManager.buildFontSizeAction(1);
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_font_a3) {
                actionScript = statusManager.buildFontSizeAction(2);
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_font_a4) {
                actionScript = statusManager.buildFontSizeAction(3);
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_red) {
                actionScript = statusManager.buildTextColorAction(1);
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_yellow) {
                actionScript = statusManager.buildTextColorAction(2);
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_green) {
                actionScript = statusManager.buildTextColorAction(3);
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_purple) {
                actionScript = statusManager.buildTextColorAction(4);
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_gray) {
                actionScript = statusManager.buildTextColorAction(5);
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_black) {
                actionScript = statusManager.buildTextColorAction(0);
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_redo) {
                jsonObject.put("redo", 1);
                triggerCallback(jsonObject.toString());
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_undo) {
                jsonObject.put("undo", 1);
                triggerCallback(jsonObject.toString());
            } else if (operation == com.elnoren.libhtmleditor.R.string.note_richtext_no_order) {
                jsonObject.put("setUnorderedList", 1);
                triggerCallback(jsonObject.toString());
            }
            // Logged even when the operation produced no script.
            LogFacade.createWriter().i("EDITOR_A_PANNEL", actionScript);
            if (!StringUtils3.isEmpty(actionScript) && isSelText) {
                triggerCallback(actionScript);
            }

            if (optionsPanel != null) {
                optionsPanel.updateOrderedListState(statusManager.getNewStatus());
                optionsPanel.refreshFormatState();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns an object, holding the pair unless put throws.
     */
    public final JSONObject buildJsonObject(String key, Object val) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Delivered on the main thread; events from any other activity are ignored so only this
     * editor's panel updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditingItemStatusChanged(EditingStatusHolder msg) {
        if (msg.getContext() == activity) {
            if (optionsPanel != null) {
                optionsPanel.updateOrderedListState(msg.getEditingItemStatus());
                optionsPanel.refreshFormatState();
            }
        }
    }

    /**
     * Fixed fallback set in display order; the note tool appears only when AppConfig.noteEnabled
     * is set.
     */
    public List<BottomTool> defaultTools() {
        List<BottomTool> bottomTools = new ArrayList<>();
        bottomTools.add(createTool(ToolType.cx_cloud.name(), activity.getString(R.string.attach_yun_pan), "item_att_cloud_file"));
        bottomTools.add(createTool(ToolType.cx_file.name(), activity.getString(R.string.attach_file), "item_att_file"));
        bottomTools.add(createTool(ToolType.cx_image.name(), activity.getString(R.string.attach_picture), "image_icon"));
        bottomTools.add(createTool(ToolType.cx_camera.name(), activity.getString(R.string.attach_take_pic), "photograph_icon"));
        bottomTools.add(createTool(ToolType.cx_video.name(), activity.getString(R.string.attach_video), "item_chat_video"));
        if (AppConfig.noteEnabled) {
            bottomTools.add(createTool(ToolType.cx_note.name(), activity.getString(R.string.attach_note), "item_chat_note"));
        }
        bottomTools.add(createTool(ToolType.cx_web.name(), activity.getString(R.string.attach_resource), "item_att_reslib"));
        return bottomTools;
    }

    public final BottomTool createTool(String name, String title, String logo) {
        BottomTool tool = new BottomTool();
        tool.setName(name);
        ToolInfo toolInfo = new ToolInfo();
        toolInfo.setLogo(logo);
        toolInfo.setTitle(title);
        tool.setInfo(toolInfo);
        // Image and camera tools copy the current cameraMode, which onToolSelected later reads
        // back for the album limit.
        if (StringUtils3.isEqual(name, ToolType.cx_image.name()) || StringUtils3.isEqual(name, ToolType.cx_camera.name())) {
            toolInfo.setCamera(cameraMode);
        }
        return tool;
    }

    /**
     * Maps attachment type 26 to 2 and 29 to 3, with 0 otherwise, and embeds the full Gson form
     * under "data". New inserts pass status 0, and onUploadPaused passes 1.
     */
    public final String attachmentJson(Attachment attachment, int status) {
        if (attachment == null) {
            return null;
        }

        JSONObject object = new JSONObject();
        int type = 0;
        if (attachment.getAttachmentType() == 26) {
            type = 2;
        } else if (attachment.getAttachmentType() == 29) {
            type = 3;
        }
        try {
            object.put("cid", attachment.getCid());
            object.put("type", type);
            object.put("status", status);
            object.put("data", new JSONObject(GsonHolder.gson().toJson(attachment)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public final String noteImageJson(NoteImage noteImage, int status) {
        if (noteImage == null) {
            return null;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("cid", noteImage.getCode());
            object.put("type", 1);
            object.put("status", status);
            JSONObject dataObject = new JSONObject();
            // An image without a remote url reports its local path as "url", so the page can show
            // it before the upload ends.
            if (StringUtils3.isEmpty(noteImage.getImgUrl())) {
                dataObject.put("url", noteImage.getLocalPath());
            } else {
                dataObject.put("url", noteImage.getImgUrl());
            }
            dataObject.put("height", noteImage.getHeight());
            dataObject.put("width", noteImage.getWidth());
            object.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Every emission of the mapped LiveData starts uploadAlbumItems, observed with the fragment's
     * lifecycle.
     */
    public final void onAlbumSelected(AlbumResult albumResult) {
        LiveData<List<AlbumItem>> itemLiveData =
                uploadAlbumItemsSource(albumResult.getSelectedList(), albumResult.isChooseOriginal());
        itemLiveData.observe(fragment, new androidx.lifecycle.Observer<List<AlbumItem>>() {
            @Override
            public void onChanged(@Nullable List<AlbumItem> albumItems) {
                uploadAlbumItems(albumItems);
            }
        });
    }

    public final LiveData<List<AlbumItem>> uploadAlbumItemsSource(List<Uri> imageUriList, boolean isOriginal) {
        if (imageUriList != null && !imageUriList.isEmpty()) {
            return Transformations.map(UriFile.factory().getLoader().loadFiles(getActivity(), imageUriList),
                    (List<UriFile> mediaFiles) -> toAlbumItems(isOriginal, mediaFiles)
            );
        } else {
            // An empty or null selection posts an empty list, which uploadAlbumItems ignores.
            MutableLiveData<List<AlbumItem>> liveData = new MutableLiveData<>();
            liveData.postValue(new ArrayList<>());
            return liveData;
        }
    }

    /**
     * Keeps only images and videos, storing each Uri as a string path; buildNoteImage and
     * buildUploadAttachment parse it back when no file exists at that path.
     */
    public static List<AlbumItem> toAlbumItems(boolean isUploadOriginal, List<UriFile> mediaFiles) {
        List<AlbumItem> albumItems = new ArrayList<>();
        for (UriFile file : mediaFiles) {
            AlbumItem item;
            if (MediaFileTypes.isImage(file)) {
                item = new AlbumItem();
                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                item.setUploadOriginal(isUploadOriginal);
                item.setMediaPath(file.getUri().toString());
            } else if (MediaFileTypes.isVideo(file)) {
                item = new AlbumItem();
                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal());
                item.setUploadOriginal(isUploadOriginal);
                item.setMediaPath(file.getUri().toString());
            } else {
                item = null;
            }
            if (item != null) {
                albumItems.add(item);
            }
        }
        return albumItems;
    }

    /**
     * Builds images and videos in a background job tied to the activity's lifecycle, then inserts
     * each into the page 50 ms apart. Each built image is marked for original upload. Focus
     * returns after 200 ms per item, so three items wait 600 ms. Errors are ignored.
     */
    public final void uploadAlbumItems(List<AlbumItem> albumItems) {
        JobFactory.createBatchJob().
                submit(new BackgroundWork<List<Parcelable>>() {
                    @Override
                    public List<Parcelable> doInBackground() {
                        List<Parcelable> attachmentList = new ArrayList<>();
                        for (AlbumItem albumItem : albumItems) {
                            if (albumItem.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                                NoteImage image = buildNoteImage(albumItem);
                                if (image != null) {
                                    image.setUploadOriginal(true);
                                    attachmentList.add(image);
                                }
                            } else if (albumItem.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                                UploadAttachment uploadAttachment = buildUploadAttachment(albumItem);
                                if (uploadAttachment != null) {
                                    attachmentList.add(uploadAttachment);
                                }
                            }
                        }
                        return attachmentList;
                    }
                })
                .enqueueWithLifecycle((LifecycleOwner) activity, new TaskCallback<List<Parcelable>>() {
                    @Override
                    public void onComplete(List<Parcelable> attachmentList) {
                        if (attachmentList == null || attachmentList.isEmpty()) {
                            return;
                        }

                        for (Parcelable parcelable : attachmentList) {
                            if (parcelable instanceof NoteImage) {
                                NoteImage image = (NoteImage) parcelable;
                                sendAddedImage(image);
                            } else if (parcelable instanceof UploadAttachment) {
                                UploadAttachment uploadAttachment = (UploadAttachment) parcelable;
                                sendUploadedAttachment(uploadAttachment);
                            }
                            SystemClock.sleep(50);
                        }

                        requestFocusDelayed(attachmentList.size() * 200);
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    public final void sendAddedImage(NoteImage image) {
        // The status 0 placeholder goes out first. 100 ms later the cache is seeded and the image
        // is enqueued, so progress events follow a placeholder that already has this code.
        String json = noteImageJson(image, 0);
        if (!StringUtils3.isEmpty(json)) {
            triggerJsBridge("CLIENT_UPLOAD_MEDIA_DATA", json);
        }
        LogFacade.createWriter().i("UPLOAD_MEDIA", "-----addImage-------------json==" + json);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadProgress.put(image.getCode(), 0);
                NoteImageUploader.getInstance().addImage(image);
            }
        }, 100);
    }

    public final void sendUploadedAttachment(UploadAttachment uploadAttachment) {
        if (uploadAttachment == null || uploadAttachment.getAttachment() == null) {
            return;
        }
        Attachment attachment = uploadAttachment.getAttachment();
        // The upload id becomes the cid, so later progress events from ChatAttachmentManager match
        // the placeholder sent here; the upload is queued 1 second later.
        attachment.setCid(uploadAttachment.getId());
        String json = attachmentJson(attachment, 0);
        if (!StringUtils3.isEmpty(json)) {
            triggerJsBridge("CLIENT_UPLOAD_MEDIA_DATA", json);
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatAttachmentManager.getInstance(activity).addVideoAttachment(attachment,
                        attachment.getCid(), CommonConstants.FROM_EDITOR);
            }
        }, 1000);
    }

    /**
     * Builds the video attachment in the background for editor uploads. When it succeeds, it sends
     * the status 0 placeholder, returns focus and queues the upload 1 second later. A null Uri or
     * failed build sends nothing.
     */
    public final void uploadVideoUri(@Nullable Uri uri) {
        if (uri == null) {
            return;
        }
        JobFactory.createBatchJob().submit(new BackgroundWork<UploadAttachment>() {
            @Override
            public UploadAttachment doInBackground() {
                String uuid = UUID.randomUUID().toString();
                return VideoAttachmentHelper.createUploadAttachment(activity, uri, uuid, CommonConstants.FROM_EDITOR);
            }
        }).enqueueWithLifecycle((LifecycleOwner) activity, new TaskCallback<UploadAttachment>() {
            @Override
            public void onComplete(UploadAttachment uploadAttachment) {
                if (uploadAttachment != null && uploadAttachment.getAttachment() != null) {
                    Attachment attachment = uploadAttachment.getAttachment();
                    attachment.setCid(uploadAttachment.getId());
                    String json = attachmentJson(attachment, 0);
                    if (!StringUtils3.isEmpty(json)) {
                        triggerJsBridge("CLIENT_UPLOAD_MEDIA_DATA", json);
                    }
                    refreshFocus();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChatAttachmentManager.getInstance(activity).addVideoAttachment(attachment,
                                    attachment.getCid(), CommonConstants.FROM_EDITOR);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    public final void updateKeyboardImage() {
        if (fragment != null && optionsPanel != null) {
            // The keyboard icon is active while either the keyboard or the panel is showing, and
            // plain otherwise.
            if (fragment.isKeyboardVisible() || optionsPanel.isPanelShowing()) {
                optionsPanel.setKeyboardImage(true);
            } else {
                optionsPanel.setKeyboardImage(false);
            }
        }
    }
}
