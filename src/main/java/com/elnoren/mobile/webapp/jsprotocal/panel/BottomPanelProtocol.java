/*
 * Handles the CLIENT_SELECT_OPTION_BAR bridge call from a web page. execute parses the JSON
 * argument into upload strings, a mirror config, a camera type, an optional right-side menu button
 * and a tool list, then either shows a bottom tool popup or dismisses the one already open. Each
 * tool click starts a picker: album, camera, notes, cloud disk, local files, recorder, groups,
 * chapters or web pages. Most pickers return through startActivityForResult with one of the
 * REQUEST_* codes, which onActivityResult routes to the MediaSelectProtocol helper or to
 * triggerJsBridge so the selection reaches the page; others report through singleton callbacks or
 * LiveData. Fields such as cameraType, uploadParams, uploadConfig, mirrorConfig, canSelectFile and
 * selectedUris are set when a panel opens or a tool is clicked and read when the result arrives,
 * so each result is read using whatever the latest execute or click left there.
 */
package com.elnoren.mobile.webapp.jsprotocal.panel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.exam.collect.FaceCollectSession;
import com.elnoren.mobile.fanya.ResourceConverter;
import com.elnoren.mobile.fanya.ui.ChapterSelectorManager;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.ImageCropHelper;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.BottomToolPopup;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.RightConfig;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebPageStack;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.MediaSelectProtocol;
import com.elnoren.mobile.webapp.jsprotocal.course.ActionEventProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.R;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import appinfo.AppInfo2;
import app.util4.CommonUtils2;
import config.AppConfig;
import app.book.Md5Util;
import app.livedata.EventBus2;
import app.content.GsonHolder;
import app.mirror.MirrorUtil;
import app.launch.FragmentIntents;
import permission.PermissionRequester;
import ui.bottomoptions.BottomOptionsWindow;
import com.google.gson.reflect.TypeToken;

/**
 * Registered under the bridge name CLIENT_SELECT_OPTION_BAR; one instance holds the panel state
 * for one activity and WebClient pair, and the request codes below tie each launched picker back
 * to its branch in onActivityResult.
 */
@Protocol(name = "CLIENT_SELECT_OPTION_BAR")
public class BottomPanelProtocol extends BaseJsExecutor {

    /**
     * 打开相机
     */
    public static final int REQUEST_CAMERA = 65057;

    /**
     * 打开相册
     */
    public static final int REQUEST_ALBUM = 65058;

    /**
     * 打开笔记列表
     */
    public static final int REQUEST_NOTE = 65061;

    /**
     * 打开学习资源
     */
    public static final int REQUEST_RESOURCE = 65062;
    /**
     * 打开webView,返回获取额外数据
     */
    public static final int REQUEST_WEB_EXTRA_INFO = 65064;
    /**
     * 打开WebFragment
     */
    public static final int REQUEST_WEB_VIEWER = 65065;
    /**
     * 打开本地文件列表，选择文件，最后再返回
     */
    public static final int REQUEST_LOCAL_FILE = 65076;
    /**
     * 打开音频/视频录音
     */
    public static final int REQUEST_ATTACHMENT = 65077;
    /**
     * 打开群列表
     */
    public static final int REQUEST_GROUP = 65078;
    /**
     * 笔记链接组件
     */
    public static final int REQUEST_NOTE_LINKER = 65079;

    /**
     * Base value for REQUEST_MULTI_IMAGES, which is one above it (65081), so the multi-image
     * upload result gets its own branch.
     */
    public static final int REQUEST_RESERVED = 65080;
    /**
     * 多图返回数据
     */
    public static int REQUEST_MULTI_IMAGES = REQUEST_RESERVED + 1;
    /**
     * Second step of the local-file path: URIs picked under REQUEST_LOCAL_FILE go to the upload
     * screen started with this code, and its result is sent to the page as cloud files.
     */
    public static final int REQUEST_UPLOAD = 65088;

    /**
     * Set by openCameraCapture to a yyyyMMddHHmmssSSS timestamp plus ".jpg", so each capture gets
     * a millisecond-based name.
     */
    public String photoFileName;
    /**
     * File in the image cache directory whose FileProvider URI is handed to the system camera as
     * EXTRA_OUTPUT.
     */
    public File photoFile;
    /**
     * Filled from the "tools" array in execute. It is cleared and replaced only when that array is
     * present, so a call without "tools" keeps the previous list; when the list is empty,
     * showBottomPanel builds the default tool set instead.
     */
    public List<BottomTool> tools = new ArrayList<>();

    /**
     * Set on each cx_note click and read twice: openNoteList uses it to choose note-select mode
     * (only for 0), and the REQUEST_NOTE branch passes the same value to sendNotesSelection so the
     * result is read in the mode that was opened.
     */
    public int canSelectFile;

    /**
     * Popup from the latest showBottomPanel call. It is dismissed after every tool click, on the
     * right button, or when execute receives a show value other than 1.
     */
    public BottomToolPopup bottomPanel;
    /**
     * Starts from "camera" in execute, then cx_image and cx_camera clicks overwrite it. openAlbum
     * and the camera and album result branches compare it with CAMERA_TYPE_IMAGE and
     * CAMERA_TYPE_MULTI to choose the album limit and the upload route.
     */
    public int cameraType;
    /**
     * Raw strings from execute; optString turns a missing key into "". They are forwarded unparsed
     * to the upload calls, the recorder and the local-file upload screen.
     */
    public String uploadParams;
    public String uploadConfig;
    /**
     * Rebuilt on every execute. openCloudPicker and openSupportsViewer dereference it, so those
     * tools depend on execute having run at least once.
     */
    public MirrorConfig mirrorConfig;//镜像参数

    //-----------------单独控制图片数量区分---------------------
    public int defaultImageCount = 1;
    /**
     * Album limit used when cameraType is CAMERA_TYPE_IMAGE or CAMERA_TYPE_MULTI; every other type
     * falls back to defaultImageCount (1).
     */
    public int maxImageCount = 9;
    /**
     * Holds the URIs of the current camera or album pick for upload. It is cleared at each execute
     * and before each camera or album result is copied in, and cleared again once REQUEST_IMAGES
     * or REQUEST_MULTI_IMAGES succeeds.
     */
    public ArrayList<Uri> selectedUris = new ArrayList<>();
    public Handler mainHandler =new Handler(Looper.getMainLooper());
    /**
     * Chooses how the REQUEST_ATTACHMENT result is read: 1 reads ThirdCloudData from the
     * "resultData" extra, and any other value, including the initial 0, reads an Attachment from
     * "attachment".
     */
    public int sourceType = 0;

    /**
     * Registered on the ResourceSelectionManager singleton by openResourceSelector and
     * openChapterSelector. Chosen resources reach the page only through this callback, because
     * onActivityResult has no branch for REQUEST_RESOURCE.
     */
    public ResourceSelectionManager.ResourceSelectorCallback resourceSelectListener = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> selectedResource) {
            uploadHelper.sendResourceSelection(selectedResource,BottomPanelProtocol.this);
        }
    };
    /**
     * Registered on the GroupSelector singleton by openGroupSelector. Both methods forward only
     * the group list; the topic, folder and content lists passed to onSelectionComplete are
     * ignored.
     */
    public GroupSelector.GroupSelectorCallback groupSelectListener = new GroupSelector.GroupSelectorCallback() {

        @Override
        public void onGroupsSelected(List<Group> selectedGroup) {
            uploadHelper.sendGroupSelection(selectedGroup,BottomPanelProtocol.this);
        }

        @Override
        public void onSelectionComplete(List<Group> selectedGroup, List<Topic> selectedTopic
                , List<TopicFolder> selectedFolder, List<Group> selectedContent) {
            // A null or empty group list sends nothing on completion, so the page receives no
            // empty selection from this path.
            if (selectedGroup != null && selectedGroup.size() > 0) {
                uploadHelper.sendGroupSelection(selectedGroup,BottomPanelProtocol.this);
            }
        }
    };

    /**
     * Both pick codes go to openVideoSelectFragment. Their results are read differently:
     * REQUEST_PICK_FILE uses data.getData(), while REQUEST_PICK_VIDEO parses the "video_uri"
     * string extra.
     */
    public static int REQUEST_PICK_FILE = 65072;
    public static int REQUEST_PICK_VIDEO = 65073;
    /**
     * Result code for the single-image upload route; its result carries an "images" string that is
     * forwarded together with cameraType.
     */
    public static int REQUEST_IMAGES = 65074;

    /**
     * Created in the constructor. It uploads media and sends each result back to the page, with
     * this instance passed as the target for the bridge call.
     */
    public MediaSelectProtocol uploadHelper;
    /**
     * Starts at -1 and is overwritten from the tool info each time openAlbum runs. The
     * REQUEST_ALBUM branch applies it to CAMERA_TYPE_IMAGE uploads unless the original image was
     * chosen, in which case 1 is passed.
     */
    public double compressQuality = -1;

    //相册选择是否原图
    public boolean chooseOriginal = false;

    public BottomPanelProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // Field initializers run before this constructor body, so this UUID replaces the one
        // assigned at the recordUuid declaration; the id stays fixed for the life of the instance
        // and goes to every recorder launch.
        recordUuid = UUID.randomUUID().toString();
        uploadHelper = new MediaSelectProtocol();
    }

    /**
     * Called with the outcome of requestCameraPermission: a grant launches the capture, and a
     * denial only shows the camera-permission toast.
     */
    private void onCameraPermission(Boolean aBoolean) throws Exception {
        if (aBoolean) {
            openCameraCapture();
        } else {
            CxToast.makeText(getActivity(), R.string.fz_permission_camera).show();
        }
    }

    /**
     * Builds the course id, image URL and name plus one entry per chapter (id, name, label, layer
     * and a knowledge-card URL) and fires CLIENT_LESSON_CHOOSECHPATER. A null or empty list still
     * sends an empty chapterList, and a JSONException prints a trace and sends nothing.
     */
    public final void sendChapterList(Course course, ArrayList<Knowledge> list) {
        try {
            JSONObject json = new JSONObject();
            JSONObject object = new JSONObject();
            json.put("id", course.id);
            json.put("imageurl", course.imageurl);
            json.put("name", course.name);

            JSONArray chapterList = new JSONArray();
            if (list != null && !list.isEmpty()) {
                for (Knowledge knowledge : list) {
                    JSONObject k = new JSONObject();
                    // The URL is built per chapter from the course id and that chapter's id, so
                    // each entry links to its own card page.
                    String url = app.api2.ApiUrls.knowledgeCardsUrl("", course.id, knowledge.id, 0, 1, "false", "");
                    k.put("id", knowledge.id);
                    k.put("name", knowledge.name);
                    k.put("label", knowledge.label);
                    k.put("url", url);
                    k.put("layer", knowledge.layer);
                    chapterList.put(k);
                }
            }
            json.put("chapterList", chapterList);
            // selectInfo holds the course object as a JSON string, not a nested object, so the
            // page has to parse the value a second time.
            object.put("selectInfo", json.toString());
            triggerJsBridge("CLIENT_LESSON_CHOOSECHPATER", object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback is registered before the chapter screen starts, so a selection made there can
     * be delivered to sendChapterList; the screen itself is started without a request code and
     * returns nothing through onActivityResult.
     */
    public void openCourseChapterPicker() {
        // 注册回调
        ChapterSelectorManager.getInstance().setCallback(new ChapterSelectorManager.ChapterSelectCallback() {
            @Override
            public void onChaptersSelected(Course course, ArrayList<Knowledge> list) {
                sendChapterList(course, list);
            }
        });
        Intent intent = new Intent(getActivity(), ResCourseFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 1);
        bundle.putInt("mode", 26929);
        intent.putExtras(bundle);
        FragmentIntents.startFragmentActivity(getActivity(), intent);
    }

    @SuppressLint("WrongConstant")
    public final void openAlbum(BottomTool item) {
        // Worked example: cameraType 3 (image) or 8 (multi) gives maxCount 9, while 0 or 7 gives
        // 1.
        int maxCount = defaultImageCount;
        boolean isSingleImage = (this.cameraType == CAMERA_TYPE_IMAGE ||
                this.cameraType == CAMERA_TYPE_MULTI);
        if (isSingleImage) {
            maxCount = maxImageCount;
        } else {
            maxCount = defaultImageCount;
        }
        // Album display style defaults to 2 when the tool carries no info; otherwise the tool's
        // album show type is used.
        int style = 2;
        if (item != null) {
            if (item.getInfo() != null) {
                style = item.getInfo().getAlbumShowType();
            }
        }
        // Stored on the instance because the REQUEST_ALBUM branch needs it only later, when the
        // selection comes back.
        compressQuality = item.getInfo().getCompressQuality();
        // Started from the fragment with REQUEST_ALBUM, with the camera tile enabled and
        // media-style URIs, so the result is handled by the album branch.
        AlbumSelector.newBuilder().selectMode(2).selectedMaxCount(maxCount).useCamera(true).selectMode(style)
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithFragment(getFragment(), REQUEST_ALBUM);
    }

    /**
     * Opens the note list in choice mode with a limit of 10. Only canSelectFile 0 adds the
     * note-select mode; any other value leaves the screen's default mode. The result returns under
     * REQUEST_NOTE.
     */
    public final void openNoteList(int canSelectFile) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        bundle.putInt("limitCount", 10);
        if (canSelectFile == 0) {
            bundle.putInt(CommonConstants.EXTRA_SELECT_MODE, CommonConstants.MODE_NOTE_SELECT);
        }
        FragmentLauncher.startFragmentForResultFromFragment(fragment, NoteListResultFragment.class, bundle, REQUEST_NOTE);
    }

    /**
     * Launches the selector only when buildIntent returns an intent, but registers
     * resourceSelectListener either way; the selection is delivered through that listener.
     */
    public final void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.buildIntent(activity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                false, 20);
        if (intent != null) {
            fragment.startActivityForResult(intent, REQUEST_RESOURCE);
        }
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceSelectListener);
    }

    /**
     * Selector restricted to two category ids and started without a request code, so
     * resourceSelectListener is its only route back to the page.
     */
    public void openChapterSelector() {
        List<String> chaptTypes = new ArrayList<>();
        chaptTypes.add("100000001");
        chaptTypes.add("100000017");
        Intent intent = ResourceSelectorFragment.buildIntent(getActivity(), ResourceSelectorFragment.
                OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, chaptTypes, null, 0, false);
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceSelectListener);
        getFragment().startActivity(intent);
    }

    /**
     * Uses the default tool set when the page sent no tools, otherwise the configured list. It
     * returns without building a popup when the list comes out empty, for example when the page
     * sent only cx_organization_chat entries, or only cx_note while notes are disabled.
     */
    public void showBottomPanel(int showToolBar, RightConfig rightConfig) {
        List<BottomTool> toolData = new ArrayList<>();
        if (tools.isEmpty()) {
            toolData = buildDefaultTools();
        } else {
            toolData = buildToolsFromConfig();
        }
        if (toolData == null || toolData.isEmpty()) {
            return;
        }
        // execute calls this only when show is 1, so from that path the first argument is always
        // true.
        bottomPanel = new BottomToolPopup(showToolBar == 1, rightConfig, true);
        bottomPanel.setOperateListener(new BottomToolPopup.OnItemOperateListener() {
            @Override
            public void onToolClick(BottomTool bottomTool) {
                // Click dispatch compares the tool name with ToolType enum names; a name that
                // matches no branch does nothing except dismiss the panel below.
                if (StringUtils3.isEqual(bottomTool.getName(), ToolType.cx_image.name())) {
                    cameraType = bottomTool.getInfo().getCamera();
                    openAlbum(bottomTool);
                    FaceCollectSession.getInstance().logEvent(WebPageStack.getInstance().findPageId(getFragment()), "bottom_panel_cx_image");
                } else if (StringUtils3.isEqual(bottomTool.getName(), ToolType.cx_camera.name())) {
                    //打开相机
                    FaceCollectSession.getInstance().logEvent(WebPageStack.getInstance().findPageId(getFragment()), "bottom_panel_cx_camera");
                    // Defaults used when the tool has no info. With info, camera 3 maps to 257, 4
                    // to 258 and 7 to 260, and camera 8 maps captureType 0, 1 or 2 onto the same
                    // three values; for example, camera 8 with captureType 1 gives 258, and any
                    // other camera value keeps 257.
                    int cameraMode = 257;
                    int cameraQuality = 2;
                    int saveGallery = 1;
                    int maxVideoDuration = 0;
                    int clickRecord = 0;
                    // Local variable that shadows the field, so a camera click never changes the
                    // compression value stored for the album path.
                    double compressQuality = -1;
                    if (bottomTool.getInfo() != null) {
                        // Stored on the instance so the REQUEST_CAMERA branch can later tell a
                        // multi capture from a single one.
                        cameraType = bottomTool.getInfo().getCamera();
                        if (bottomTool.getInfo().getCamera() == 3) {
                            cameraMode = 257;
                        } else if (bottomTool.getInfo().getCamera() == 4) {
                            cameraMode = 258;
                        } else if (bottomTool.getInfo().getCamera() == 7) {
                            cameraMode = 260;
                        } else if (bottomTool.getInfo().getCamera() == 8) {
                            if (bottomTool.getInfo().getCaptureType() == 0) {
                                cameraMode = 257;
                            } else if (bottomTool.getInfo().getCaptureType() == 1) {
                                cameraMode = 258;
                            } else if (bottomTool.getInfo().getCaptureType() == 2) {
                                cameraMode = 260;
                            }
                        }
                        cameraQuality = bottomTool.getInfo().getCameraQuality();
                        saveGallery = bottomTool.getInfo().getSaveGallery();
                        compressQuality = bottomTool.getInfo().getCompressQuality();
                        maxVideoDuration = bottomTool.getInfo().getMaxVideoDuration();
                        clickRecord = bottomTool.getInfo().getClickRecord();
                    }
                    // Launched with REQUEST_CAMERA, so the JCameraResult comes back to
                    // onActivityResult's camera branch.
                    uploadHelper.openCameraWithOptions(getFragment(), 9, 0, cameraMode, cameraQuality
                            , saveGallery, compressQuality, maxVideoDuration, clickRecord, REQUEST_CAMERA);
                } else if (StringUtils3.isEqual(bottomTool.getName(), ToolType.cx_note.name())) {
                    //打开笔记
                    canSelectFile = bottomTool.getInfo() != null ? bottomTool.getInfo().getCanSelectFile() : 0;
                    // canSelectFile is assigned just before this call so the REQUEST_NOTE branch
                    // later passes the same value to sendNotesSelection.
                    openNoteList(canSelectFile);
                } else if (StringUtils3.isEqual(bottomTool.getName(), ToolType.cx_subscribe.name())) {
                    //打开我的资源
                    openResourceSelector();
                } else if (StringUtils3.isEqual(bottomTool.getName(), ToolType.cx_cloud.name())) {
                    //打开云盘
                    FaceCollectSession.getInstance().logEvent(WebPageStack.getInstance().findPageId(getFragment()), "bottom_panel_cx_cloud");
                    // The cloud picker answers through LiveData instead of onActivityResult.
                    openCloudPicker(bottomTool);
                } else if (StringUtils3.isEqual(bottomTool.getName(), ToolType.cx_video.name())) {
                    // Two request codes are passed because the video selector can return either a
                    // picked file or a recorded video URI.
                    MediaSelectProtocol.openVideoSelectFragment(BottomPanelProtocol.this.getFragment(), REQUEST_PICK_FILE, REQUEST_PICK_VIDEO);
                } else if (StringUtils3.isEqual(bottomTool.getName(), ToolType.cx_file.name())) {
                    //打开文件、网页
                    FaceCollectSession.getInstance().logEvent(WebPageStack.getInstance().findPageId(getFragment()), "bottom_panel_cx_file");
                    // Shows a second menu that chooses between the cloud-disk web page and the
                    // local file browser.
                    showFileSourceMenu(bottomTool);

                } else if (StringUtils3.isEqual(bottomTool.getName(), ToolType.cx_record.name())) {
                    //打开音频、视频录制
                    openAudioRecord(bottomTool);

                } else if (StringUtils3.isEqual(bottomTool.getName(), ToolType.cx_group.name())) {
                    //打开群列表
                    openGroupSelector(bottomTool);

                } else if (StringUtils3.isEqual(bottomTool.getName(), ToolType.cx_organization_chat.name())) {
                    //打开组织群列表
                    openChatGroupSelector(bottomTool);
                } else if (StringUtils3.isEqual(bottomTool.getName(), ToolType.cx_copy_link.name())) {
                    //打开链接组件
                    openNoteLinker();
                } else if (StringUtils3.isEqual(bottomTool.getName(), ToolType.cx_chapter.name())) {
                    //打开选择章节
                    handleChapterTool(bottomTool);
                } else if (StringUtils3.isEqual(bottomTool.getName(), ToolType.cx_web.name())) {
                    //打开我的资源
                    if (bottomTool.getInfo() != null && StringUtils3.isEqual(bottomTool.getInfo().getTitle(), activity.getString(com.elnoren.mobile.R.string.attach_resource))) {
                        // A cx_web tool titled with the attach_resource string, as the default set
                        // creates it, opens the built-in teaching-resource page; every other
                        // cx_web tool runs its own option or URL.
                        openDefaultWebViewer();
                    } else {
                        openWebToolOption(bottomTool);
                    }
                }
                // Dismissal is skipped when the activity is gone or finishing; every other click,
                // including an unrecognised name, closes the panel after its action starts.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                bottomPanel.dismiss();
            }

            @Override
            public void onRightClick(RightConfig rightConfig) {
                // The panel is dismissed first, then the menu button's option string is handed to
                // the WebClient to run.
                bottomPanel.dismiss();
                webClient.executeOption(rightConfig.getOption());
            }
        });
        // Without a rootView the popup is built and kept in bottomPanel but never shown.
        if (rootView != null) {
            bottomPanel.showPanel(activity, rootView, toolData);
        }


    }

    /**
     * Passes the tool's "from" value (when info exists), this instance's record UUID, both upload
     * strings and the mirror config to the recorder; the result comes back as REQUEST_ATTACHMENT,
     * and overridePendingTransition(0, 0) removes the transition animation.
     */
    public final void openAudioRecord(BottomTool bottomTool) {
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        Bundle bundle = new Bundle();
        if (bottomTool.getInfo() != null) {
            bundle.putInt("from", bottomTool.getInfo().getFrom());
        }
        bundle.putString("record_uuid", recordUuid);
        bundle.putString("uploadConfig", uploadConfig);
        bundle.putString("uploadParams", uploadParams);
        bundle.putParcelable("mirrorConfig", mirrorConfig);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_ATTACHMENT);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Casts the activity to FragmentActivity for PermissionRequester, so it needs a
     * FragmentActivity host; the granted flag is passed to onCameraPermission.
     */
    public final void requestCameraPermission() {
        PermissionRequester requester = new PermissionRequester((FragmentActivity) getActivity());
        requester.request(Manifest.permission.CAMERA)
                .subscribe(aBoolean -> {
                    onCameraPermission(aBoolean);
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // Cleared before the new capture is read so URIs from an earlier pick are not
                // uploaded again.
                selectedUris.clear();
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    // optMode 1 carries a list of image URIs; any other mode is treated as a
                    // single video URI.
                    if (result.getOptMode() == 1) {
                        List<Uri> uriList = result.getImageUris();
                        if (uriList == null || uriList.isEmpty()) {
                            return;
                        }
                        selectedUris.addAll(uriList);
                        // Multi mode uploads through uploadUriList under REQUEST_MULTI_IMAGES, and
                        // other modes through uploadImagesWithParams under REQUEST_IMAGES; both
                        // uploads report back to this method.
                        if (this.cameraType == CAMERA_TYPE_MULTI) {
                            uploadHelper.uploadUriList(getFragment(), mirrorConfig, selectedUris, REQUEST_MULTI_IMAGES, uploadParams, uploadConfig);
                        } else {
                            uploadHelper.uploadImagesWithParams(getFragment(), mirrorConfig, selectedUris, REQUEST_IMAGES, uploadParams, uploadConfig);
                        }
                    } else {
                        Uri uri = result.getVideoUri();
                        // In multi mode the video joins selectedUris and takes the same
                        // multi-upload route as images; otherwise it is uploaded on its own with
                        // the current cameraType.
                        if (this.cameraType == CAMERA_TYPE_MULTI) {
                            selectedUris.add(uri);
                            uploadHelper.uploadUriList(getFragment(), mirrorConfig, selectedUris, REQUEST_MULTI_IMAGES, uploadParams, uploadConfig);
                            return;
                        }
                        uploadHelper.uploadVideoWithMirror(activity, mirrorConfig, uri, this.cameraType, 0L, this);
                    }
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {//相册
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                AlbumResult result = AlbumSelector.getResult(data);
                if (result == null || result.getSelectedList() == null) {
                    return;
                }
                // This local list shadows the field, which is why the field is named through this.
                // in the next lines.
                List<Uri> selectedUris = result.getSelectedList();
                chooseOriginal = result.isChooseOriginal();
                this.selectedUris.clear();
                this.selectedUris.addAll(selectedUris);
                // Three routes: image type uploads with compressQuality, or 1 when the original
                // was chosen; multi type always passes 1; any other type hands the URIs straight
                // to processImageUris with no upload request code.
                if (this.cameraType == CAMERA_TYPE_IMAGE) {
                    uploadHelper.uploadCompressedImages(getFragment(), mirrorConfig, chooseOriginal ? 1 : compressQuality, this.selectedUris, REQUEST_IMAGES, uploadParams, uploadConfig);
                } else if (this.cameraType == CAMERA_TYPE_MULTI) {
                    uploadHelper.uploadCompressedImages(getFragment(), mirrorConfig, 1, this.selectedUris, REQUEST_MULTI_IMAGES, uploadParams, uploadConfig);
                } else {
                    uploadHelper.processImageUris(getActivity(), this.selectedUris, this);
                }


            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled album pick posts "102" on the shared event key.
                EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("102");
            }
        } else if (requestCode == REQUEST_NOTE) {//选择笔记
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // Notes come back through a DataHolder looked up by the id in the extra and read
                // once with take. A missing id, holder or payload still calls sendNotesSelection,
                // with an empty list.
                String holderId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> list = new ArrayList<>();
                if (!TextUtils.isEmpty(holderId)) {
                    DataHolder holder = DataHolder.findById(holderId, SelectNoteData.class);
                    if (null != holder) {
                        SelectNoteData noteData = (SelectNoteData) holder.take();
                        if (noteData != null) {
                            list.addAll(noteData);
                        }
                    }
                }
                uploadHelper.sendNotesSelection(activity, list, this, canSelectFile);
            }
        } else if (requestCode == REQUEST_LOCAL_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // The file browser returns a Result parcel; a missing result or an empty URI list
                // stops here without opening the upload screen.
                Result res = data.getParcelableExtra("result");
                ArrayList<Uri> uris = null;
                if (res != null) {
                    uris = res.getFileUriList();
                }
                if (uris == null || uris.isEmpty()) {
                    return;
                }
                // This local UploadParams shadows the field, so the raw upload string is read as
                // this.uploadParams. The files go to "/Upload-Files" with mode 2 and this panel's
                // mirror config, and the upload screen answers under REQUEST_UPLOAD.
                UploadParams uploadParams = new UploadParams();
                uploadParams.setDestination("/Upload-Files");
                uploadParams.setUploadParams(this.uploadParams);
                uploadParams.setUploadConfig(this.uploadConfig);
                uploadParams.setMode(2);
                uploadParams.setMirrorConfig(mirrorConfig);
                Intent intent = DalneTiaIntents.createUploadIntent(getFragment().getContext(), uris, uploadParams);
                startFragmentForResult(intent, REQUEST_UPLOAD);
            }
        } else if (requestCode == REQUEST_UPLOAD) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // The upload screen returns its items in the "data" list; only a non-empty list is
                // sent to the page.
                ArrayList list = data.getParcelableArrayListExtra("data");
                if (list == null || list.isEmpty()) {
                    return;
                }
                uploadHelper.sendCloudFiles(list, this);
            }
        } else if (requestCode == REQUEST_WEB_EXTRA_INFO) {//打开webview
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // The "value" extra is forwarded unchanged; REQUEST_WEB_VIEWER below fires the
                // same bridge event, so the page cannot tell the two web screens apart.
                triggerJsBridge("CLIENT_WEB_EXTRAINFO", data.getStringExtra("value"));
            }
        } else if (requestCode == REQUEST_WEB_VIEWER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                triggerJsBridge("CLIENT_WEB_EXTRAINFO", data.getStringExtra("value"));
            }
        } else if (requestCode == REQUEST_PICK_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // The picked file's URI is uploaded with this panel's mirror config and upload
                // strings.
                Uri uri = data.getData();
                uploadHelper.uploadVideoDefault(activity, mirrorConfig, uri, this, uploadConfig, uploadParams);
            }
        } else if (requestCode == REQUEST_PICK_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // Here the URI arrives as a string extra and is parsed before the same upload
                // call.
                Uri uri = Uri.parse(data.getStringExtra("video_uri"));
                uploadHelper.uploadVideoDefault(activity, mirrorConfig, uri, this, uploadConfig, uploadParams);
            }
        } else if (requestCode == REQUEST_IMAGES) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // The "images" string is forwarded with the current cameraType, and selectedUris
                // is emptied only after a successful result.
                String imgRes = data.getStringExtra("images");
                uploadHelper.sendImagesResult(imgRes, this.cameraType, this);
                selectedUris.clear();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("102");
            }
        } else if (requestCode == REQUEST_MULTI_IMAGES) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // Uploaded images arrive as a parcelable list under "data"; an empty list sends
                // nothing and leaves selectedUris as it was.
                ArrayList list = data.getParcelableArrayListExtra("data");
                if (list == null || list.isEmpty()) {
                    return;
                }
                uploadHelper.sendCloudImageResult(list, this.cameraType, this);
                selectedUris.clear();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("102");
            }
        } else if (requestCode == REQUEST_ATTACHMENT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // sourceType 1 reads the ThirdCloudData bundle; otherwise the Attachment is
                // serialised to JSON with the shared Gson before it is sent.
                if (sourceType == 1) {
                    Bundle bundle = data.getExtras();
                    ThirdCloudData cloudData = bundle.getParcelable("resultData");
                    if (cloudData != null) {
                        uploadHelper.sendRecordedAudio(cloudData, this);
                    }
                } else {
                    Attachment attachment = data.getParcelableExtra("attachment");
                    if (attachment != null) {
                        String audioJson = GsonHolder.gson().toJson(attachment);
                        uploadHelper.sendAudioRecordResult(audioJson, this);
                    }
                }
            }
        } else if (requestCode == REQUEST_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // More than 10 chats shows a toast and sends nothing. A null list counts as 0 and
                // is passed on as null.
                ArrayList grouplist = data.getParcelableArrayListExtra("selectedItems");
                int totalSelectItem = grouplist == null ? 0 : grouplist.size();
                if (totalSelectItem > 10) {
                    CxToast.makeText(activity, "选择群聊数最多为10").show();
                    return;
                }
                uploadHelper.sendChatSelection(grouplist, this);
            }
        } else if (requestCode == REQUEST_NOTE_LINKER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // Needs OK with data; the title, text, image and link extras are turned into a web
                // resource there.
                handleNoteLinkerResult(data);
            }
        }

    }

    @Override
    public void execute(String arg) {
        if (StringUtils3.isEmpty(arg)) {
            return;
        }
        FaceCollectSession.getInstance().logEvent(WebPageStack.getInstance().findPageId(getFragment()), "bottom_panel");
        selectedUris.clear();
        try {
            JSONObject object = new JSONObject(arg);
            // optInt returns 0 when "show" is missing, which takes the dismiss branch below.
            int show = object.optInt("show");
            uploadParams = object.optString("uploadParams");
            uploadConfig = object.optString("uploadConfig");
            int isMirror = object.optInt("isMirror", 0);
            //镜像参数
            String fid = object.optString("fid");
            String mirrorConfig = object.optString("mirrorConfig", "");
            // A new MirrorConfig is built on every call, with isMirror defaulting to 0 and the
            // config string to "".
            this.mirrorConfig = new MirrorConfig(fid, isMirror, mirrorConfig);
            //单个type
            cameraType = object.optInt("camera", 0);

            RightConfig rightConfig = null;
            try {
                // When "menuButton" is absent, optJSONObject returns null and toString throws; the
                // inner catch keeps rightConfig null so the panel still opens.
                rightConfig = GsonHolder.gson().fromJson(object.optJSONObject("menuButton").toString(), RightConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONArray toolArray = object.optJSONArray("tools");
            if (toolArray != null) {
                // Gson maps the raw tools array onto BottomTool objects; the shared list is
                // replaced only after parsing succeeds.
                List<BottomTool> data = GsonHolder.gson().fromJson(toolArray.toString(), new TypeToken<List<BottomTool>>() {
                }.getType());
                tools.clear();
                tools.addAll(data);
            }
            // show 1 rebuilds and shows the panel; any other value dismisses an open panel, if
            // there is one.
            if (show == 1) {
                showBottomPanel(show, rightConfig);
            } else {
                if (bottomPanel != null) {
                    bottomPanel.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tool argument is not read; every chapter click opens the same course picker.
     */
    public final void handleChapterTool(BottomTool bottomTool) {
        openCourseChapterPicker();
    }

    /**
     * Values of cameraType that pick upload routes: 8 multi, 3 image and 7 video.
     */
    public static int CAMERA_TYPE_MULTI = 8;
    public static int CAMERA_TYPE_IMAGE = 3;
    public static int CAMERA_TYPE_VIDEO = 7;
    /**
     * Replaced by the constructor with a fresh UUID (see above).
     */
    public String recordUuid = UUID.randomUUID().toString();
    /**
     * The menu entries are matched back by their localized title strings from buildPopupItems, so
     * those strings must stay distinct; cancel does nothing.
     */
    public final void showFileSourceMenu(BottomTool bottomTool) {
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        bottomOptionsWindow.show(activity, buildPopupItems());
        bottomOptionsWindow.showAtBottom(rootView);
        bottomOptionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String title) {
                if (StringUtils3.isEqual(title, activity.getResources().getString(com.elnoren.mobile.R.string.pupop_window_local_file))) {
                    openFileSelector();
                } else if (StringUtils3.isEqual(title, activity.getResources().getString(com.elnoren.mobile.R.string.pc_file))) {
                    //打开我的资源
                    openSupportsViewer(bottomTool);
                }

            }

            @Override
            public void onCancel() {
            }

        });
    }

    //打开链接组件
    public final void openNoteLinker() {
        // Started from the fragment so the link result comes back under REQUEST_NOTE_LINKER.
        Intent intent = new Intent(getActivity(), NoteLinkerActivity.class);
        getFragment().startActivityForResult(intent, REQUEST_NOTE_LINKER);
    }

    //打开群列表
    public final void openGroupSelector(BottomTool booltom) {
        // The callback is set before launch, and the limit comes from the tool's
        // maxSelectLimitCount.
        GroupSelector.getInstance().setSelectorCallback(groupSelectListener);
        GroupSelector.launchWithMaxCount(activity, null, booltom.getInfo().getMaxSelectLimitCount());
    }

    //打开组织群列表
    public final void openChatGroupSelector(BottomTool bottomTool) {
        // Opens the chat-group list in select and choice mode; maxcount is added only when the
        // tool has info, and the result returns as REQUEST_GROUP.
        Intent intent = new Intent(getActivity(), MyChatGroupsActivity.class);
        intent.putExtra(CommonConstants.EXTRA_SELECT_MODE, CommonConstants.MODE_CHAT_SELECT);
        intent.putExtra("choiceModel", true);
        if (bottomTool.getInfo() != null) {
            intent.putExtra("maxcount", bottomTool.getInfo().getMaxSelectLimitCount());
        }
        getFragment().startActivityForResult(intent, REQUEST_GROUP);
    }

    /**
     * Builds a single web resource from the linker extras. Concatenating "" turns a null extra
     * into the text "null" instead of leaving a null field.
     */
    public final void handleNoteLinkerResult(Intent data) {
        String title = data.getStringExtra("title");
        String txt = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String linker_url = data.getStringExtra("linker_url");

        ResWeb webRes = new ResWeb();
        webRes.setResTitle(title + "");
        webRes.setResContent(txt + "");
        webRes.setResLogo(img + "");
        webRes.setResUrl(linker_url + "");
        webRes.setToolbarType(2);
        Resource res = new Resource();
        res.setCataid("100000015");
        // The key is the MD5 hex of the URL with one trailing slash removed; for example, "a/b/"
        // and "a/b" both hash "a/b", so the two forms map to the same key.
        String objectId = linker_url.lastIndexOf("/") == linker_url.length() - 1 ? Md5Util.md5Hex(linker_url.substring(0, linker_url.length() - 1)) : Md5Util.md5Hex(linker_url);
        res.setKey(objectId);
        res.setContent(GsonHolder.gson().toJson(webRes, ResWeb.class));
        List<Resource> list = new ArrayList<>();
        list.add(res);
        uploadHelper.sendResourceSelection(list, this);
    }

    /**
     * For image and camera tools the current cameraType is copied into the tool info, so the click
     * handler reads the panel's type back from the tool.
     */
    public final BottomTool createToolItem(String name, String title, String logo) {
        BottomTool tool = new BottomTool();
        tool.setName(name);
        ToolInfo toolInfo = new ToolInfo();
        toolInfo.setLogo(logo);
        toolInfo.setTitle(title);
        tool.setInfo(toolInfo);
        if (StringUtils3.isEqual(name, ToolType.cx_image.name()) || StringUtils3.isEqual(name, ToolType.cx_camera.name())) {
            toolInfo.setCamera(cameraType);
        }
        return tool;
    }

    /**
     * A null tool yields a blank BottomTool with no name, which matches no click branch. An
     * existing ToolInfo is kept, so page-supplied fields such as camera or maxSize survive and
     * only the logo and title are replaced.
     */
    public final BottomTool updateToolItem(BottomTool tool, String name, String title, String logo) {
        if (tool == null) {
            return new BottomTool();
        }
        tool.setName(name);
        ToolInfo toolInfo = tool.getInfo();
        if (toolInfo == null) {
            toolInfo = new ToolInfo();
        }
        toolInfo.setLogo(logo);
        toolInfo.setTitle(title);
        tool.setInfo(toolInfo);
        return tool;
    }

    /**
     * Cloud-disk entry first, local file second; showFileSourceMenu compares clicks against these
     * same strings.
     */
    public final List<String> buildPopupItems() {
        List<String> items = new ArrayList<>();
        items.add(activity.getResources().getString(com.elnoren.mobile.R.string.pc_file));
        items.add(activity.getResources().getString(com.elnoren.mobile.R.string.pupop_window_local_file));
        return items;
    }

    /**
     * Keeps the page's order but swaps in local titles and icons. cx_note is kept only when notes
     * are enabled, cx_organization_chat and unknown names are dropped, and cx_web is passed
     * through unchanged with the page's own title.
     */
    public final List<BottomTool> buildToolsFromConfig() {
        List<BottomTool> result = new ArrayList<>();
        for (BottomTool tool : tools) {
            if (StringUtils3.isEqual(tool.getName(), ToolType.cx_camera.name())) {
                result.add(updateToolItem(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_take_pic), "photograph_icon"));

            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_image.name())) {
                result.add(updateToolItem(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_picture), "image_icon"));

            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_cloud.name())) {
                result.add(updateToolItem(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_yun_pan), "item_att_cloud_file"));

            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_file.name())) {
                result.add(updateToolItem(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_file), "item_att_file"));

            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_record.name())) {
                result.add(updateToolItem(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_voice), "item_voice"));

            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_video.name())) {
                result.add(updateToolItem(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_video), "item_chat_video"));

            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_subscribe.name())) {
                result.add(updateToolItem(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_my), "item_chat_my"));

            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_note.name())) {
                if (AppConfig.NOTE_ENABLED) {
                    result.add(updateToolItem(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_note), "item_chat_note"));
                }
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_group.name())) {
                result.add(updateToolItem(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_grouplist), "item_wechat"));

            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_organization_chat.name())) {
                // 组织群聊不在面板中显示

            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_copy_link.name())) {

                result.add(updateToolItem(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_linker), "item_chat_linkers"));
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_chapter.name())) {

                result.add(updateToolItem(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_select_chapter), "item_chat_knowledge"));
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_web.name())) {
                result.add(tool);
            }
        }
        return result;
    }

    /**
     * Six tools, or seven when notes are enabled, each carrying the current cameraType where it
     * applies.
     */
    public List<BottomTool> buildDefaultTools() {
        List<BottomTool> result = new ArrayList<>();
        result.add(createToolItem(ToolType.cx_cloud.name(), activity.getString(com.elnoren.mobile.R.string.attach_yun_pan), "item_att_cloud_file"));
        result.add(createToolItem(ToolType.cx_file.name(), activity.getString(com.elnoren.mobile.R.string.attach_file), "item_att_file"));
        result.add(createToolItem(ToolType.cx_image.name(), activity.getString(com.elnoren.mobile.R.string.attach_picture), "image_icon"));
        result.add(createToolItem(ToolType.cx_camera.name(), activity.getString(com.elnoren.mobile.R.string.attach_take_pic), "photograph_icon"));
        result.add(createToolItem(ToolType.cx_video.name(), activity.getString(com.elnoren.mobile.R.string.attach_video), "item_chat_video"));
        if (AppConfig.NOTE_ENABLED) {
            result.add(createToolItem(ToolType.cx_note.name(), activity.getString(com.elnoren.mobile.R.string.attach_note), "item_chat_note"));
        }
        // This title is what the cx_web click branch compares to open the built-in
        // teaching-resource page.
        result.add(createToolItem(ToolType.cx_web.name(), activity.getString(com.elnoren.mobile.R.string.attach_resource), "item_att_reslib"));
        return result;
    }

    /**
     * Joins the supported extensions with commas (["pdf","doc"] becomes "pdf,doc", and a missing
     * list gives ""), then opens the cloud-disk upload page with client tools and the toolbar off;
     * its "value" comes back under REQUEST_WEB_EXTRA_INFO.
     */
    public final void openSupportsViewer(BottomTool bottomTool) {
        WebViewerParams webViewerParams = new WebViewerParams();
        StringBuilder sb = new StringBuilder();
        int maxSelectCount = 0;
        if (bottomTool.getInfo() != null) {
            maxSelectCount = bottomTool.getInfo().getMaxSelectLimitCount();//最多选择几个
            if (CommonUtils2.isNotEmpty(bottomTool.getInfo().getSupports())) {
                for (int i = 0; i < bottomTool.getInfo().getSupports().size(); i++) {
                    String supportType = bottomTool.getInfo().getSupports().get(i);
                    if (i == bottomTool.getInfo().getSupports().size() - 1) {
                        sb.append(supportType);
                    } else {
                        sb.append(supportType + ",");
                    }
                }
            }
        }
        // The local String mirrorConfig shadows the field, so the field is read through this. on
        // the following line.
        String fid = mirrorConfig.getFid();
        int isMp = mirrorConfig.getIsMirror();
        String mirrorConfig = this.mirrorConfig.getMirrorConfig();
        // Selection uses the maxSelectCount read above; an unset value (0 or less) falls back to 10.
        String url = app.dalnetia.DalneTiaUrls.getUploadKeyUrlWithExtNames(MirrorUtil.resolveYunPanBaseUrl(fid, isMp, mirrorConfig), null, maxSelectCount > 0 ? maxSelectCount : 10, sb.toString());
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        fragment.startActivityForResult(intent, REQUEST_WEB_EXTRA_INFO);
    }

    public final void openCloudPicker(BottomTool bottomTool) {
        // maxSize 0 is replaced with 10 on the tool itself, so later clicks see 10 as well.
        if (bottomTool.getInfo() != null && bottomTool.getInfo().getMaxSize() == 0) {
            bottomTool.getInfo().setMaxSize(10);
        }
        List<String> support;
        // Without tool info the picker falls back to document suffixes, a maximum of 10, folders
        // enabled and resource choosing off.
        if (bottomTool.getInfo() == null) {
            support = ResourceConverter.getDocumentSuffixes();
        } else {
            support = bottomTool.getInfo().getSupports();
        }
        if (bottomTool.getInfo() == null) {
            CloudSelectRules rules = new CloudSelectRules();
            rules.setMaxCount(10);
            rules.setFolderEnable(1);
            rules.setTitleClickAble(0);
            rules.setChooseResource(0);
            rules.setSupportExp(support);

            rules.setIsMirror(mirrorConfig.getIsMirror());
            rules.setFid(mirrorConfig.getFid());
            rules.setMirrorConfig(mirrorConfig.getMirrorConfig());

            // Observed with the fragment's lifecycle; a null emission is skipped and any list is
            // forwarded as cloud resources.
            ARouter.getInstance().navigation(IDalneTiaService.class).selectFilesFromFragment(getFragment(), rules).observe(getFragment(), new Observer<List<Object>>() {
                @Override
                public void onChanged(@Nullable List<Object> objects) {
                    if (objects == null) {
                        return;
                    }
                    uploadHelper.sendCloudResources(objects, BottomPanelProtocol.this);
                }
            });
        } else {
            CloudSelectRules rules = new CloudSelectRules();
            rules.setMaxCount(bottomTool.getInfo().getMaxSize());
            rules.setSupportExp(support);
            rules.setFolderEnable(1);
            rules.setTitleClickAble(0);
            // -1 and 1 both enable the option and any other value disables it; for example,
            // isSelectSuke 0 gives 0 and -1 gives 1.
            boolean selectSuke = (bottomTool.getInfo().getIsSelectSuke() == -1 || bottomTool.getInfo().getIsSelectSuke() == 1);
            rules.setChooseSuKe(selectSuke ? 1 : 0);
            boolean selectRes = (bottomTool.getInfo().getIsSelectRes() == -1 || bottomTool.getInfo().getIsSelectRes() == 1);
            rules.setChooseResource(selectRes ? 1 : 0);
            rules.setSubscribeSupportExp(bottomTool.getInfo().getCataInfoList());

            rules.setIsMirror(mirrorConfig.getIsMirror());
            rules.setFid(mirrorConfig.getFid());
            rules.setMirrorConfig(mirrorConfig.getMirrorConfig());

            ARouter.getInstance().navigation(IDalneTiaService.class).selectFilesFromFragment(getFragment(), rules).observe(getFragment(), new Observer<List<Object>>() {
                @Override
                public void onChanged(@Nullable List<Object> objects) {
                    if (objects == null){
                        return;
                    }
                    uploadHelper.sendCloudResources(objects,BottomPanelProtocol.this);
                }
            });
        }

    }

    /**
     * When the camera permission is missing it only requests it (request code 0) and returns, so
     * the user has to tap again once it is granted. Otherwise it builds a timestamped file in the
     * crop cache directory and passes its FileProvider URI, under the authority app id plus
     * ".appFileProvider", to the system capture intent with REQUEST_CAMERA.
     */
    public final void openCameraCapture() {
        if (ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.CAMERA},
                    0);
        } else {
            String dir = ImageCropHelper.getImageCacheDir();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            photoFileName = sdf.format(new Date()) + ".jpg";
            photoFile = new File(dir, photoFileName);
            // Creates the cache directory on first use so the camera has a folder to write into.
            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }
            Uri fileUri = FileProvider.getUriForFile(activity, AppInfo2.getAppId() + ".appFileProvider", photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            getFragment().startActivityForResult(intent, REQUEST_CAMERA);

        }
    }

    /**
     * Opens the teaching-resource URL with client tools on; the page's "value" comes back under
     * REQUEST_WEB_VIEWER.
     */
    public final void openDefaultWebViewer() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", ApiUrls.buildTeachingResourceUrl());
        intent.putExtra("useClientTool", 1);
        fragment.startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    //打开选择本地文件
    public final void openFileSelector() {
        // Default SelectOptions; the picked URIs return under REQUEST_LOCAL_FILE and then go
        // through the upload screen.
        SelectOptions options = new SelectOptions();
        Intent intent = FilesIntents.newFilesIntent(getFragment().getContext(), options);
        startFragmentForResult(intent, REQUEST_LOCAL_FILE);

    }

    /**
     * A non-empty option takes priority and runs on the WebClient; otherwise a URL opens in the
     * web viewer with the tool's title and toolbar type. A tool with neither, or with no info,
     * does nothing.
     */
    public final void openWebToolOption(BottomTool bottomTool) {
        if (bottomTool.getInfo() == null) {
            return;
        }
        if (!StringUtils3.isEmpty(bottomTool.getInfo().getOption())) {
            webClient.executeOption(bottomTool.getInfo().getOption());
            return;
        }
        if (StringUtils3.isEmpty(bottomTool.getInfo().getUrl())) {
            return;
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(bottomTool.getInfo().getUrl());
        webViewerParams.setUseClientTool(1);
        webViewerParams.setTitle(bottomTool.getInfo().getTitle());
        webViewerParams.setToolbarType(bottomTool.getInfo().getToolbarType());
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        fragment.startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

}
