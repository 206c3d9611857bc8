/*
 * Hosts a web-based rich-text editor inside the base web viewer, with a title field, a submit
 * action in the toolbar and a bottom attachment panel for creating or editing a card. Once the
 * activity exists, the arguments are read into card, chapter and course ids, the allowed tool list
 * and a mirror configuration; when the page finishes loading, the fragment either fetches the
 * existing card or sets a placeholder. Each panel entry opens a picker or recorder, and its result
 * comes back through onActivityResult, a LiveData observer or a callback. The result is turned
 * into JSON with Gson and handed to the page through HtmlEditorBridge. Submitting asks the page
 * for its attachments, then its content, and posts both with the title as a form. Back presses,
 * submit and panel changes share the "UPLOADTASKSTATE" preference, the panel's tip flags,
 * contentState and previousEnabled.
 */
package com.elnoren.mobile.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.SelectOptions;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.libhtmleditor.bean.AttDababase;
import com.elnoren.libhtmleditor.bean.CloudInfo;
import com.elnoren.libhtmleditor.bean.EditorDataInfo;
import com.elnoren.libhtmleditor.bean.MenuInfoList;
import com.elnoren.libhtmleditor.bean.ResoureKuInfo;
import com.elnoren.libhtmleditor.ui.HtmlEditorBridge;
import com.elnoren.libhtmleditor.ui.OperationBottomFragment;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.DomainSwitcher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChatCoursePage;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.PageType;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.UploadListActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.course.persistence.MobileLearnRepository;
import com.elnoren.mobile.fanya.ui.ChapterSelectorManager;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.MyClassListFragment;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.notify.bean.EditorDiscussionResult;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebActionView;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.config.DomainConfig;
import app.content.GsonHolder;
import app.book.Md5Util;
import app.file.FileExtensionUtils;
import app.htmleditor.IdentifiedBase;
import app.launch.FragmentIntents;
import app.mirror.MirrorUtil;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import app.web.WebUrlUtil;
import holder.ContextTextHolder;
import ui.bottomoptions.BottomOptionsWindow;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class EditorForHtmlFragment extends WebAppViewerFragment implements BackPressHandler, ChatExpressionCallback, RecordVoiceFragment.RecordVoiceListener, View.OnClickListener {

    /**
     * Request codes tell onActivityResult which picker produced a result, so they must stay
     * distinct from each other and from the literal codes handled there (20565, 65331, 65332).
     * Every value here is below 0x10000, which the androidx Fragment result routing requires for
     * codes started from a fragment.
     */
    public static final int REQUEST_LINKER = 0xF329;
    public static final int REQUEST_UPLOAD_LIST = 0xF330;
    public static final int REQUEST_CLOUD_UPLOAD = 0xF331;
    public static final int REQUEST_CAMERA = 0xF321;
    public static final int REQUEST_ALBUM = 0xF322;
    public static final int REQUEST_SPARE = 0xF324;
    /**
     * showMenu appends an entry with this text as the last menu row. The item click handler
     * compares each row's menu text against it to tell the cancel row apart from an editor
     * command.
     */
    public static final String CANCEL_LABEL = "取消";                 //取消选择标签
    public static final int REQUEST_RESOURCE_LIBRARY = 0xFF30;      //资源库选择
    public static final int REQUEST_TOPIC = 0xFF29;                 //话题选择
    public static final int REQUEST_QA = 0XFF28;                    //问答选择
    public static final int REQUEST_NOTE_LIST = 0xFF25;              //笔记选择
    public static final int REQUEST_CHAPTER_SELECT = 0xFF27;        //章节选择
    /**
     * The recording fragment is added to the child fragment manager under this tag. The start,
     * confirm, ready and delete paths each look it up by this tag and remove it, so
     * startVoiceRecording never stacks a second recorder on top of an old one.
     */
    public static String VOICE_TAG = "voice";                       //语音
    public String tempPath;
    public static final int REQUEST_SPARE_2 = 0xF326;
    public static final int REQUEST_FILE = 0xF327;
    public static final int REQUEST_MICROCOURSE= 0xF328;

    /**
     * Holds the raw JSON string from the "params" argument. readArguments takes cardid,
     * knowledgeid and courseid out of it, and submitCard sends the whole string back unchanged
     * under the form key "params".
     */
    public String params = "";                                       //页面上的参数

    /**
     * An empty value or "0" means a new card; any other value marks an existing card. For an
     * existing card, readArguments disables submit, onPageLoaded fetches the card, and
     * loadEditorContent asks the page isDirty instead of hasContents.
     */
    public String cardId = "";                                         //卡片id

    public String knowledgeId = "";                                    //章节id

    public String courseId = "";                                       //课程id

    /**
     * unitId and personId come straight from the arguments. submitCard adds them to the save form
     * as "unitid" and "cpi", but only when they are non-empty.
     */
    public String unitId;

    public String personId;

    /**
     * A fresh random value is generated in onActivityCreated and passed to each recorder as
     * "record_uuid". onRecordDeleted and onDestroyView hand the same value to
     * AudioRecordManager.releaseIfSource.
     */
    public String recordUuid;

    public EditText titleEdit;

    public WebActionView rightAction;

    /**
     * The panel is created in onActivityCreated, and its public flags are shared state. isShowTip
     * makes back and submit go through confirmDiscardRecording and changes how onPanelStateChanged
     * reacts. panelState is read in onStopped to decide whether to reopen the panel.
     */
    public OperationBottomFragment operationPanel;

    public FrameLayout footerLayout;

    public File tempFile;

    /**
     * The bridge is built in onActivityCreated over the base class's web view. Every insert, query
     * and raw command to the page goes through it, so nothing may call these paths before that
     * point.
     */
    public HtmlEditorBridge editorBridge;

    /**
     * Holds display labels (string resources), not the raw tool keys. parseToolList fills the list
     * from conf's "tools" array, and pushToolsToPanel passes it to the panel under "list_tools".
     */
    public List<String> tools = new ArrayList<>();

    public String conf = "";

    public TextView uploadingText;     //是否正在上传

    /**
     * A value of 1 selects mirror mode. In that mode, cloud files and tests are inserted through
     * insertObject or insertObjectData with a domain taken from the mirror found for fid. If
     * DomainSwitcher finds no mirror, nothing is inserted.
     */
    public int isMirror = 0;

    public String fid;

    /**
     * Built in readArguments from fid, isMirror and the "mirrorConfig" argument string. It is
     * passed to video, image and file uploads and to the recorder, and it supplies the fid and
     * mirror JSON written into cloud entries.
     */
    public MirrorConfig mirrorConfig;

    /**
     * openChapterResourceSelector registers this callback with the ResourceSelectionManager
     * singleton. The selected resources are converted and inserted by addResources.
     */
    public ResourceSelectionManager.ResourceSelectorCallback resourceCallback = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> listSelected) {
            addResources(listSelected);
        }
    };

    /**
     * The URL is fixed when the fragment is constructed, from the configured API base plus the
     * library page path. openResourceLibrary opens it in a web viewer for a result.
     */
    public String resourceLibraryUrl = DomainConfig.MOOC1_API_URL + "ananas/ueditor/dialogs/insertziliao/ziliao/teachingResourceLibrary.html";

    public TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    };


    /**
     * showMenu replaces this list from an EventBus payload and appends the cancel row.
     * EditorMenuAdapter and the item click handler both index into the list by position.
     */
    public List<MenuInfoList> menuList = new ArrayList<>();//菜单

    @Override
    public int getLayoutId() {
        return R.layout.fragment_html_editor;
    }

    /**
     * Base viewer code may read viewerParams, so an empty WebViewerParams is put in place when
     * none was supplied. The footer container is also looked up here.
     */
    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        if (viewerParams == null) {
            viewerParams = new WebViewerParams();
        }
        footerLayout = (FrameLayout) AndroidUtil.findChildView(rootView, R.id.fl_footer);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate so that the base class's creation work falls inside
        // the trace.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.editor.EditorForHtmlFragment", container);
        // The toolbar's right action only exists after super.onCreateView has built the base
        // layout, so it is configured after that call. Clicks go through handleSubmitClick.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        rightAction = toolbar.getRightWebAction2();
        rightAction.setBackgroundColor(getResources().getColor(R.color.bg_tm_color));
        rightAction.setActionText(getString(R.string.course_teacher_new_class_ok));
        rightAction.setVisibility(View.VISIBLE);
        rightAction.setOnClickListener(v -> handleSubmitClick(v));
        titleEdit = (EditText) AndroidUtil.findChildView(view, R.id.ed_editor_title);
        titleEdit.addTextChangedListener(titleWatcher);
        uploadingText = (TextView) AndroidUtil.findChildView(view, R.id.tvUploading);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.editor.EditorForHtmlFragment");
        return view;
    }

    /**
     * Returns true when handleBackNavigation has consumed the press with a dialog or a deferred
     * check. Otherwise it hides the keyboard over the title and returns false so the host handles
     * the back press.
     */
    @Override
    public boolean onBackPressed() {
        if (handleBackNavigation()) return true;
        ImageLoader2.hideSoftInput(getContext(), titleEdit);
        return false;
    }


    @Override
    public void onSmileSelected(SmileUtils.SmileData smileData) {

    }

    @Override
    public void onSendReply(CharSequence charSequence, ChatMsgReply chatMsgReply, LoginAction loginAction) {

    }

    @Override
    public void onExpressionDeleteClicked() {

    }

    @Override
    public void onExpressionSelected(ExpressionInfo expressionInfo) {

    }

    /**
     * A new default expression page with no extra data is built on every call.
     */
    @Override
    public ChatCoursePage getExpressionPanel() {
        return new ChatCoursePage(PageType.DEFAULT, null);
    }

    /**
     * Handles only request code 14720 with a non-null bundle. Its "value" string is parsed into
     * cloud files for the current account. Each file becomes a CloudInfo whose filetype is the
     * extension of its name, and the whole list goes to the page as one JSON array. If parsing
     * yields null, nothing is inserted.
     */
    @Override
    public void deliver(Activity hostActivity, int requestCode, Bundle out) {
        if (requestCode == 14720 && out != null) {
            String selected = out.getString("value");
            ArrayList<DalneTiaFile1> listFiles = DalneTiaFileUtils.parseCloudFileList(selected, AccountManager.getInstance().getAccount());
            if (listFiles != null) {
                List<CloudInfo> cloudInfoList = new ArrayList<>();
                for (DalneTiaFile1 file : listFiles) {
                    CloudInfo info = new CloudInfo();
                    info.name = file.getName();
                    info.size = file.getSize();
                    info.objectid = file.getObjectId();
                    info.filetype = FileExtensionUtils.getExtension(file.getName());
                    cloudInfoList.add(info);
                }
                String json = GsonHolder.gson().toJson(cloudInfoList);
                if (isMirror == 1) {
                    Mirror mirror = DomainSwitcher.findMirror(fid);
                    if (mirror != null) {
                        editorBridge.insertObject("cloud",json, mirror.getCsDomain());
                    }
                }else{
                    editorBridge.insertCloud(json);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int resourceId) {
        // The upload state is read once per selection. The video entry is checked first because it
        // is the only one that stays usable during an upload: it shows the upload dialog instead
        // of a selector. All other entries are blocked with a toast while an upload runs.
        boolean bUploading = (boolean) SharedPrefsUtils.getValue(hostActivity, "UPLOADTASKSTATE", false);
        if (resourceId == R.string.attach_video) {
            if (bUploading) {
                VideoUploadHelper.showUploadDialog(hostActivity,rightAction);
            } else {
                VideoUploadHelper.openVideoSelector(hostActivity);
            }
            return;
        }
        if (bUploading) {
            CxToast.makeText(hostActivity, "视频上传中,请稍后...").show();
            return;
        }
        // The entries are matched by the same string resource ids that parseToolList uses as
        // labels, so a tool key, its label and the branch here must agree. Ids that match no
        // branch do nothing.
        if (resourceId == R.string.attach_take_pic) {
            openCameraCapture();
        } else if (resourceId == R.string.attach_aubum) {
            openAlbumChooser();
        } else if (resourceId == R.string.attach_test) {
            // In mirror mode the test object is inserted with the mirror's course domain. If the
            // mirror lookup fails, nothing is inserted.
            if (isMirror == 1) {
                Mirror mirror = DomainSwitcher.findMirror(fid);
                if (mirror != null) {
                    editorBridge.insertObjectData("work",mirror.getMoocDomain());
                }
            } else {
                editorBridge.insertObjectByType("work");
            }
        } else if (resourceId == R.string.attach_qa) {
            openQaWebViewer();
        } else if (resourceId == R.string.attach_my) {
            openChapterResourceSelector();
        } else if (resourceId == R.string.attach_note) {
            openNoteChooser();
        } else if (resourceId == R.string.attach_yun_pan) {
            openDalneTiaPicker();
        } else if (resourceId == R.string.attach_file) {
            showFileSourceMenu();
        } else if (resourceId == R.string.attach_select_chapter) {
            openChapterSelector();
        } else if (resourceId == R.string.attach_voice) {
            startVoiceRecording();
        } else if (resourceId == R.string.attach_topic) {
            openTopicChooser();
        } else if (resourceId == R.string.attach_resoure_ku) {
            openResourceLibrary();
        } else if (resourceId == R.string.attach_microcourse) {
            openMicroCourseSelector();
        } else if (resourceId == R.string.attach_linker) {
            openLinkerPicker();
        }else if(resourceId == com.elnoren.libhtmleditor.R.string.attach_experience){
            editorBridge.insertObjectByType("experience");
        }

    }

    /**
     * 跳转到链接编辑器
     */
    public final void openLinkerPicker() {
        Intent intent = new Intent(getContext(), NoteLinkerActivity.class);
        startActivityForResult(intent,REQUEST_LINKER);
    }

    /**
     * 打开章节资源选择器
     */
    public void openChapterResourceSelector(){
        // The selector is limited to five fixed category codes and given the value 20. The
        // callback is set right after launching; the selection is delivered through
        // resourceCallback, not through onActivityResult.
        List<String> list = new ArrayList<>();
        list.add("100000001");
        list.add("100000006");
        list.add("100000017");
        list.add("100000015");
        list.add("100000021");
        Intent intent = ResourceSelectorFragment.buildIntent(getActivity(), ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), 20, list);
        if (intent != null) {
            startActivityForResult(intent,REQUEST_CHAPTER_SELECT);
        }
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceCallback);
    }

    public void openTopicChooser() {
        openTopicChooser(this, REQUEST_TOPIC);
    }

    /** The topic discussion's editor, its result handed to the fragment (the HTML editor's Discussion too). */
    public static void openTopicChooser(Fragment fragment, int requestCode) {
        // The chooser gets an empty SelPersonInfo, the fixed "camera" value 257 and the topic
        // source marker. onActivityResult reads its result as an EditorDiscussionResult under
        // "EDResult".
        Intent intent = new Intent(fragment.getActivity(), TopicDiscussionActivity.class);
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        intent.putExtra("selPersonInfo", selPersonInfo);
        intent.putExtra("camera", 257);
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_TOPIC);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开分节选择页面
     */
    public void openCourseChapterSelector() {
        // The chooser is started without a request code, so its selection only returns through
        // this singleton callback. The callback must therefore be set before the launch, and it
        // forwards to applyCourseChapterList. The "mode" value 26929 is passed through as is.
        ChapterSelectorManager.getInstance().setCallback(new ChapterSelectorManager.ChapterSelectCallback() {
            @Override
            public void onChaptersSelected(Course course, ArrayList<Knowledge> selectedList) {
                EditorForHtmlFragment.this.applyCourseChapterList(course,selectedList);
            }
        });
        Bundle args = new Bundle();
        args.putInt("toolBar", 1);
        args.putInt("mode", 26929);
        FragmentLauncher.startFragment(getContext(), ResCourseFragment.class, args);
    }

    public final void openChapterSelector() {
        openCourseChapterSelector();
    }

    /**
     * 打开微课选择页面
     */
    public final void openMicroCourseSelector(){
        openMicroCourseSelector(this, REQUEST_MICROCOURSE);
    }

    /** The micro course selector, its result handed to the fragment (the HTML editor's Microcourse too). */
    public static void openMicroCourseSelector(Fragment fragment, int requestCode){
        // Choice mode is switched on and both selection lists start empty, so nothing is
        // preselected. The selection comes back as "attachmentList" in the REQUEST_MICROCOURSE
        // branch.
        Intent intent = new Intent(fragment.getActivity(), MyClassListFragment.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList", new ArrayList<>());
        intent.putExtra("selectedItems", new ArrayList<>());
        FragmentIntents.startFragmentForResult(fragment,intent,requestCode);
    }

    public final void openAlbumChooser() {
        // Allows up to 9 items with an in-picker camera and returns media Uris. The REQUEST_ALBUM
        // branch collects them, and they are uploaded together at the end of onActivityResult.
        AlbumSelector.newBuilder()
                .selectMode(2)
                .selectedMaxCount(9)
                .useCamera(true)
                .selectedList(new ArrayList<>())
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithFragment(this, REQUEST_ALBUM);
    }


    /**
     * 跳转到问答窗口列表
     */
    public void openQaWebViewer() {
        // The question page URL is built from the host activity, the value 16 and courseId, and it
        // uses the client toolbar. The chosen items come back as "attachmentList" and are inserted
        // with insertQa.
        WebViewerParams ppt = new WebViewerParams();
        ppt.setUrl(ApiUrls.preAddPptQuestionUrl(hostActivity, 16, courseId));
        ppt.setUseClientTool(1);
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", ppt);
        startActivityForResult(intent, REQUEST_QA);
    }

    /**
     * 跳转到课堂笔记
     */
    public void openNoteChooser() {
        openNoteChooser(this, REQUEST_NOTE_LIST);
    }

    /** The note chooser, its result handed to the fragment (the HTML editor's Note too). */
    public static void openNoteChooser(Fragment fragment, int requestCode) {
        Bundle args = null;
        // The note list runs in choice mode. Its result carries only a DataHolder id under
        // "_note_data_holder_id", which onActivityResult resolves to the selected notes.
        args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_CHOICE);
        FragmentLauncher.startFragmentForResultFromFragment(fragment, NoteListResultFragment.class, args, requestCode);
    }

    /**
     * 拍照
     */
    public final void openCameraCapture() {
        openCameraCapture(this, REQUEST_CAMERA);
    }

    /** The app's camera, its result handed to the fragment (the HTML editor's Take photo too). */
    public static void openCameraCapture(Fragment fragment, int requestCode) {
        // The status starts at 260. An active voice call only adds a message and keeps that
        // status. Otherwise, a recorder in state 1 switches the status to 257 and adds its own
        // message. The call check runs first, so it wins when both a call and a recording are
        // active.
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withStatus(260);
        AudioRecordManager recorder = AudioRecordManager.peekInstance();
        if (VoiceCallManager.hasInstance()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (recorder != null && recorder.getState() == 1) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }
        JCameraActivity.startFromFragment(fragment, builder.build(), requestCode);
    }

    /**
     * 上传视频并插入编辑器
     */
    public final void uploadMediaUri(Uri uri) {
        // Serves the camera's video mode and request codes 65331 and 65332. Success inserts the
        // attachment JSON as a video, and failure shows a toast only when the message is
        // non-empty. Both outcomes hide the loading indicator first.
        VideoUploadHelper.uploadMirrorVideo(hostActivity, mirrorConfig, uri, new VideoUploadHelper.UploadListener() {
            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                if (!StringUtils3.isEmpty(errorMsg)) {
                    CxToast.makeText(hostActivity, errorMsg).show();
                }
            }

            @Override
            public void onAttachment(Attachment attachment) {
                dismissLoading();
                String json = GsonHolder.gson().toJson(attachment);
                editorBridge.insertVideo(json);
            }
        }, rightAction);
    }

    /**
     * 上传图片列表
     *
     * @param listImage
     */
    public final void uploadImageList(List<Uri> listImage) {
        // The panel is closed even when there is nothing to upload. A non-empty list is handed to
        // the upload list screen, whose finished files return as REQUEST_UPLOAD_LIST and are
        // inserted as cloud entries.
        operationPanel.closePanel();
        if (listImage == null || listImage.isEmpty()) {
            return;
        }
        UploadListActivity.startForFragmentDefault(this, listImage, mirrorConfig, REQUEST_UPLOAD_LIST);
    }

    /**
     * 选择文件来源
     */
    public final void showFileSourceMenu() {
        BottomOptionsWindow optionsWindow = new BottomOptionsWindow();
        optionsWindow.show(hostActivity, buildFileSourceOptions());
        optionsWindow.showAtBottom(toolbar.getTitleView());
        // A tapped option is matched by comparing its displayed text with the same resources used
        // in buildFileSourceOptions. Cancelling does nothing.
        optionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String item) {
                if (StringUtils3.isEqual(item, hostActivity.getResources().getString(R.string.pupop_window_local_file))) {
                    openLocalFileChooser();
                } else if (StringUtils3.isEqual(item, hostActivity.getResources().getString(R.string.pc_file))) {
                    openPcFileUpload();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public final List<String> buildFileSourceOptions() {
        // The order shown is the computer upload option first, then the local file option.
        List<String> options = new ArrayList<>();
        options.add(hostActivity.getResources().getString(R.string.pc_file));
        options.add(hostActivity.getResources().getString(R.string.pupop_window_local_file));
        return options;
    }

    /**
     * 打开电脑端上传页面
     */
    public final void openPcFileUpload() {
        WebViewerParams pcParams = new WebViewerParams();
        // The page URL comes from fid and isMirror with an empty third argument. The viewer is
        // started without a request code, so nothing uploaded there is inserted into the editor
        // from here.
        pcParams.setUrl(WebUrlUtil.wrapUrl(MirrorUtil.getPcUploadUrl(fid, isMirror, "")));
        pcParams.setUseClientTool(0);
        pcParams.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", pcParams);
        startActivity(intent);
    }

    /**
     * 打开本地文件选择
     */
    public final void openLocalFileChooser() {
        SelectOptions options = new SelectOptions();
        // Uses default select options. The chosen Uris return as REQUEST_FILE, are uploaded to the
        // cloud folder, and then come back as REQUEST_CLOUD_UPLOAD to be inserted.
        Intent intent = FilesIntents.newFilesIntent(getContext(),options);
        startActivityForResult(intent,REQUEST_FILE);
    }

    /**
     * 云盘选择
     */
    public final void openDalneTiaPicker() {
        // Allows up to 10 items, allows folders, and passes an empty supported-extension list. It
        // uses the same five category codes as the chapter selector plus one more, and copies the
        // mirror mode and fid into the rules. The picker's result arrives through a LiveData
        // observer tied to this fragment's lifecycle, not through onActivityResult.
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(10);
        rules.setFolderEnable(1);
        rules.setSupportExp(new ArrayList<String>());
        rules.setChooseSuKe(1);
        rules.setChooseResource(1);
        rules.setContainZTChapter(1);
        List<String> list = new ArrayList<>();
        list.add("100000001");
        list.add("100000006");
        list.add("100000017");
        list.add("100000015");
        list.add("100000021");
        list.add("100000026");
        rules.setSubscribeSupportExp(list);
        rules.setIsMirror(isMirror);
        rules.setFid(fid);
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFilesFromFragment(this,rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> list) {
                if (list != null) {
                        // Each cloud file produces its own one-element JSON array and its own
                        // insert call, so three files selected mean three bridge calls. Resource
                        // items go through insertMySpace one by one, and items of any other type
                        // are skipped.
                        for (Object item : list) {
                            if (item instanceof DalneTiaFile1) {
                                List<CloudInfo> cloudInfoList = new ArrayList<>();
                                DalneTiaFile1 model = (DalneTiaFile1) item;
                                CloudInfo cloudInfo = new CloudInfo();
                                cloudInfo.name = ((DalneTiaFile1) item).getName();
                                cloudInfo.size = model.getSize();
                                cloudInfo.objectid = model.getObjectId();
                                cloudInfo.filePath =model.getFilepath();
                                cloudInfo.filetype = FileExtensionUtils.getExtension(model.getName());
                                // Unlike the upload branch in onActivityResult, this path writes
                                // fid and the mirror JSON into every entry, whether or not mirror
                                // mode is on.
                                cloudInfo.isMirror = mirrorConfig.getIsMirror();
                                cloudInfo.fid = mirrorConfig.getFid();
                                cloudInfo.mirrorConfig = MirrorUtil.buildMirrorJson(mirrorConfig.getFid());
                                cloudInfoList.add(cloudInfo);
                                String json = GsonHolder.gson().toJson(cloudInfoList);
                                if (isMirror == 1) {
                                        Mirror mirror = DomainSwitcher.findMirror(fid);
                                        if (mirror != null) {
                                            editorBridge.insertObject("cloud",json, mirror.getCsDomain());
                                        }
                                }else{
                                        editorBridge.insertCloud(json);
                                }
                            }else if(item instanceof Resource){
                                List<Attachment> listSelect = new ArrayList<>();
                                Attachment attachment = ForwardAttachmentFactory.createResourceAttachment((Resource) item,AccountManager.getInstance().getAccount());
                                if (attachment != null) {
                                    listSelect.add(attachment);
                                    String json = GsonHolder.gson().toJson(listSelect);
                                    editorBridge.insertMySpace(json);
                                }
                            }
                        }
                }
            }
        });
    }

    /**
     * 跳转到教学资源库
     */
    public final void openResourceLibrary() {
        // The viewer receives the URL, an empty title and client toolbar mode. The chosen items
        // come back under "value" as JSON whose "info" field holds the array parsed in the
        // REQUEST_RESOURCE_LIBRARY branch.
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("url", resourceLibraryUrl);
        intent.putExtra("title", "");
        intent.putExtra("useClientTool", 1);
        startActivityForResult(intent,REQUEST_RESOURCE_LIBRARY);
    }

    public final void startVoiceRecording() {
        // Any existing recorder is removed before a new one is added, so exactly one fragment
        // carries VOICE_TAG. State-loss commits let the transaction go through even after state
        // has been saved.
        Fragment voiceCmtFragment = getChildFragmentManager().findFragmentByTag(VOICE_TAG);
        if (voiceCmtFragment != null) {
            getChildFragmentManager().beginTransaction().remove(voiceCmtFragment)
                    .commitAllowingStateLoss();
        }
        voiceCmtFragment = new RecordVoiceFragment();
        Bundle args = new Bundle();
        args.putString("record_uuid", recordUuid);
        args.putParcelable("mirrorConfig", mirrorConfig);
        voiceCmtFragment.setArguments(args);
        ((RecordVoiceFragment) voiceCmtFragment).setListener(this);
        getChildFragmentManager().beginTransaction()
                .add(R.id.fl_footer_panel, voiceCmtFragment, VOICE_TAG)
                .commitAllowingStateLoss();
        // Both tip flags are cleared before opening the panel, so the panel's state listener does
        // not treat the freshly opened recorder as an unfinished recording.
        operationPanel.isShowTip = false;
        operationPanel.isShownTip = false;
        operationPanel.openPanel();
    }

    @Override
    public void onConfirmWithoutRecord() {
        // Removes the recorder and closes the panel without releasing the recording, unlike
        // onRecordDeleted.
        Fragment voiceCmtFragment = getChildFragmentManager().findFragmentByTag(VOICE_TAG);
        if (voiceCmtFragment != null) {
            getChildFragmentManager().beginTransaction().remove(voiceCmtFragment)
                    .commitAllowingStateLoss();
        }
        operationPanel.isShowTip = false;
        operationPanel.closePanel();
    }

    @Override
    public void onRecordClose() {

    }

    @Override
    public void onRecordCancelled() {
        // Only sets isShownTip. The recorder fragment stays attached and isShowTip is left
        // unchanged.
        operationPanel.isShownTip = true;
    }

    @Override
    public void onStopped() {
        // Reopens the panel only when its state is 0, so a recording that stops while the panel is
        // collapsed becomes visible again.
        if (operationPanel.panelState == 0) {
            operationPanel.openPanel();
        }

    }

    @Override
    public void onPermissionResult(boolean recording) {

    }

    @Override
    public void onResumeRecord() {

    }

    @Override
    public void onAttachmentReady(Attachment attachment) {
        // The audio JSON is inserted only for a non-null attachment. The recorder is still
        // removed, the uploading label hidden and the panel closed in either case.
        if (attachment != null) {
            String audioJson = GsonHolder.gson().toJson(attachment);
            editorBridge.insertAudio(audioJson);
        }
        Fragment voiceCmtFragment = getChildFragmentManager().findFragmentByTag(VOICE_TAG);
        if (voiceCmtFragment != null) {
            getChildFragmentManager().beginTransaction().remove(voiceCmtFragment)
                    .commitAllowingStateLoss();
        }
        operationPanel.isShowTip = false;
        uploadingText.setVisibility(View.GONE);
        operationPanel.closePanel();
    }

    @Override
    public void onRecordDeleted() {
        Fragment voiceCmtFragment = getChildFragmentManager().findFragmentByTag(VOICE_TAG);
        if (voiceCmtFragment != null) {
            getChildFragmentManager().beginTransaction().remove(voiceCmtFragment)
                    .commitAllowingStateLoss();
        }
        // Unlike onConfirmWithoutRecord, this also releases the recording tied to recordUuid. The
        // confirm dialog and the panel state listener rely on this when discarding.
        AudioRecordManager.releaseIfSource(recordUuid);
        operationPanel.isShowTip = false;
        operationPanel.closePanel();
    }

    public void readArguments() {
        // Expects non-null arguments. Missing "params" or "conf" leaves null, which the isEmpty
        // checks below skip. When fid is empty, the account's fid is used before the mirror
        // configuration is built.
        params = (String) getArguments().get("params");//课程传过来的参数集合
        conf = (String) getArguments().get("conf");
        unitId = getArguments().getString("unitId");
        personId = getArguments().getString("personId");

        isMirror = getArguments().getInt("isMirror");

        fid = getArguments().getString("fid");
        String mirrorConfigStr = getArguments().getString("mirrorConfig","");

        if (CommonUtils2.isEmpty(fid)) {
            fid = AccountManager.getInstance().getAccount().getFid();
        }
        mirrorConfig = new MirrorConfig(fid,isMirror,mirrorConfigStr);

        // Both strings are parsed in one try block, so malformed params JSON also skips the tool
        // list and leaves the existing ArrayList in tools. optString gives an empty string for a
        // missing knowledgeid or courseid.
        try {
            if (!StringUtils3.isEmpty(params)) {
                JSONObject jsonObject = new JSONObject(params);
                cardId = jsonObject.optString("cardid", "");
                knowledgeId = jsonObject.optString("knowledgeid");
                courseId = jsonObject.optString("courseid");
            }
            if (!StringUtils3.isEmpty(conf)) {
                JSONObject jsonObject = new JSONObject(conf);
                tools = parseToolList(jsonObject.optString("tools"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Because && binds tighter than ||, submit is disabled when cardId or knowledgeId is
        // non-empty and not "0". For example, params {"cardid":"0","knowledgeid":"12"} disable it
        // until handleLoadResult re-enables it after the card loads; params with neither id enable
        // it at once.
        if (!StringUtils3.isEmpty(cardId) && !cardId.equals("0") || (!StringUtils3.isEmpty(knowledgeId) && !StringUtils3.isEqual("0", knowledgeId))) {
            setSubmitEnabled(false);
        } else {
            setSubmitEnabled(true);
        }
    }

    /**
     * 把选中的章节写入课程后插入编辑器
     *
     * @param course
     * @param selectedList
     */
    public final void applyCourseChapterList(Course course,ArrayList<Knowledge> selectedList) {
        // The course's chapter list is replaced only when something was selected. Setting the type
        // to 1 and clearing the map and root list means the JSON sent to insertChapter carries
        // just the selected chapters.
        if (selectedList != null && selectedList.size() > 0) {
            course.chapterList = new ArrayList<>();
            course.chapterList.addAll(selectedList);
        }
        course.chaptertype = 1;
        course.chapterMap = new HashMap<>();
        course.chapterRootList = new ArrayList<>();
        String json = GsonHolder.gson().toJson(course);
        editorBridge.insertChapter(json);
    }

    @Override
    public void onKeyboardShown() {
        // The panel is closed 100 ms after the keyboard appears, and only while the fragment is
        // still added.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                operationPanel.closePanel();
            }
        }, 100);
    }

    public void pushToolsToPanel() {
        // The panel's argument bundle is replaced with one holding only "list_tools", so the copy
        // of this fragment's arguments set in onActivityCreated no longer reaches it. The cast
        // holds because tools is always created as an ArrayList.
        if (operationPanel != null) {
            Bundle args = new Bundle();
            args.putStringArrayList("list_tools", (ArrayList<String>) tools);
            operationPanel.setArguments(args);
        }
    }

    /**
     * 解析请求列表
     *
     * @param json
     * @return
     */
    public List<String> parseToolList(String json) {
        // Unknown keys are dropped and order is kept. For example, ["image","audio","foo"] gives
        // the album label and then the voice label. A missing "tools" field arrives as an empty
        // string, which makes the JSONArray constructor throw, so the result is empty. Labels
        // added before a parse error are kept.
        List<String> tools = new ArrayList<>();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String itemJson = jsonArray.getString(i);
                if (itemJson.equals("work")) {
                    tools.add(getResources().getString(R.string.attach_test));
                } else if (itemJson.equals("cloud")) {
                    tools.add(getResources().getString(R.string.attach_yun_pan));
                } else if (itemJson.equals("file")) {
                    tools.add(getResources().getString(R.string.attach_file));
                } else if (itemJson.equals("note")) {
                    tools.add(getResources().getString(R.string.attach_note));
                } else if (itemJson.equals("image")) {
                    tools.add(getResources().getString(R.string.attach_aubum));
                } else if (itemJson.equals("camera")) {
                    tools.add(getResources().getString(R.string.attach_take_pic));
                } else if (itemJson.equals("chapter")) {
                    tools.add(getResources().getString(R.string.attach_select_chapter));
                } else if (itemJson.equals("qa")) {
                    tools.add(getResources().getString(R.string.attach_qa));
                } else if (itemJson.equals("audio")) {
                    tools.add(getResources().getString(R.string.attach_voice));
                } else if (itemJson.equals("bbs")) {
                    tools.add(getResources().getString(R.string.attach_topic));
                } else if (itemJson.equals("video")) {
                    tools.add(getResources().getString(R.string.attach_video));
                } else if (itemJson.equals("resourceLibrary")) {
                    tools.add(getResources().getString(R.string.attach_resoure_ku));
                }else if (itemJson.equals("microCourse")){
                    tools.add(getResources().getString(R.string.attach_microcourse));
                }else if (itemJson.equals("cx_copy_link")){
                    tools.add(getResources().getString(R.string.attach_linker));
                }else if (itemJson.equals("experience")){
                    tools.add(getResources().getString(com.elnoren.libhtmleditor.R.string.attach_experience));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tools;
    }

    public final void loadPageUrl(String url) {
        // The given URL is passed to the page as an image insertion.
        editorBridge.insertImage(url);
    }

    /**
     * 查询编辑器中是否已有内容
     */
    public final void loadEditorContent() {
        // An existing card asks the page isDirty, while a new card asks hasContents. Both answers
        // arrive later through the callback and land in contentState, which handleBackNavigation
        // compares with "false".
        if (!StringUtils3.isEmpty(cardId) && !cardId.equals("0")) {
            editorBridge.isDirty(new IdentifiedBase() {
                @Override
                public void process(final String content) {
                    contentState = content;
                }
            });
            return;
        }
        editorBridge.hasContents(new IdentifiedBase() {
            @Override
            public void process(String result) {
                contentState = result;
            }
        });
    }

    public final String buildChapterJson(String description) {
        // For example, the description "abc" yields
        // {"typeflag":"CXWEB_DATA_CHAPTER_CONTENT","info":"abc"}. sendCardExtraInfo sends that
        // text to the page.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("typeflag", "CXWEB_DATA_CHAPTER_CONTENT");
            jsonObject.put("info", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * 显示编辑菜单栏
     */
    public final void showEditorMenu() {
        // Builds a full-screen, focusable popup, anchored at the bottom of the screen through
        // titleEdit's window. Tapping the container dismisses it, and PopupManager keeps a
        // reference to it.
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.pw_editor_options, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(com.gartetor.R.style.popup_window);
        View container = view.findViewById(R.id.viewContainer);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(titleEdit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        PopupManager.getInstance().add(popupWindow);

        ListView lvMenu = view.findViewById(R.id.lv_menu);
        lvMenu.setAdapter(new EditorMenuAdapter(hostActivity));
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cancel row only dismisses the popup. Any other row sends its option string
                // to the page with executeRaw and then dismisses. The keyboard is hidden after
                // either choice.
                String option = menuList.get(position).option;
                //取消
                if(CANCEL_LABEL.equals(menuList.get(position).menu)){
                    //判断popupWindow是否显示
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                } else {
                    //其他
                    editorBridge.executeRaw(option);
                    //判断popupWindow是否显示
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
                ImageLoader2.hideSoftInput(hostActivity, view);
            }
        });
    }

    /**
     * Reads the outer menuList directly rather than a copy, so showMenu assigns the new list
     * before it builds this adapter.
     */
    public class EditorMenuAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public EditorMenuAdapter(Context mContext) {
            inflater = LayoutInflater.from(mContext);
        }


        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public Object getItem(int position) {
            return menuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through a tag-stored holder. Concatenating with an empty string
            // turns a null menu name into the text "null".
            EditorMenuAdapter.MenuItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.pw_editor_options_items, null);
                holder = new EditorMenuAdapter.MenuItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (EditorMenuAdapter.MenuItemHolder) convertView.getTag();
            }
            MenuInfoList data = (MenuInfoList) getItem(position);
            holder.nameView.setText(data.menu + "");
            return convertView;
        }

        public class MenuItemHolder {

            public TextView nameView;

            public MenuItemHolder(View view) {
                nameView = view.findViewById(R.id.tv_name);
            }
        }
    }

    @Override
    public void onUploadStart() {
        // The uploading label is shown at upload start and hidden again by onUploadFailed or
        // onAttachmentReady.
        uploadingText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUploadStarted() {
        // Marks the panel as having unfinished work, so back presses and submit go through
        // confirmDiscardRecording until the flag is cleared.
        operationPanel.isShowTip = true;
        operationPanel.isShownTip = false;
    }

    @Override
    public void onUploadFailed() {
        operationPanel.isShowTip = false;
        uploadingText.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the camera photo path and the album path fill this list, and it is uploaded once at
        // the end. Every other branch inserts into the page directly.
        List<Uri> listImage = new ArrayList<>();
        // The camera branch checks only for a non-null intent, not the result code. Option mode 1
        // carries image Uris and mode 2 a single video Uri, while other modes are ignored.
        if (requestCode == REQUEST_CAMERA && intent != null) {
            // 拍照
            JCameraResult result = intent.getParcelableExtra("data");
            if (result != null) {
                switch (result.getOptMode()) {
                    case 1:
                        // 本次操作方式为拍照
                        List<Uri> uriList = result.getImageUris();
                        if (uriList == null || uriList.isEmpty()) return;

                        listImage.addAll(uriList);
                        break;
                    case 2:
                        // 本次操作方式为录像
                        Uri videoUri = result.getVideoUri();
                        uploadMediaUri(videoUri);
                        break;
                    default:
                        break;
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            // 相册
            if (resultCode == Activity.RESULT_OK && intent != null) {
                AlbumResult result = AlbumSelector.getResult(intent);
                List<Uri> uriList = result.getSelectedList();
                // The method returns early when the album returns an empty selection, so the final
                // upload step is skipped too.
                if (uriList.isEmpty()) return;
                listImage.addAll(uriList);
            }
        }else if (requestCode == 20565) { //获取到文件路径
            if (intent != null) {
                String filePath = intent.getStringExtra("Vaule");
                if (!StringUtils3.isEmpty(filePath)) {
                    try {
                        JSONObject jsonObject = new JSONObject(filePath);
                        String callBack = "";
                        String args = jsonObject.optString("args");
                        callBack = jsonObject.optString("callbackName") + "(" + args + ")";
                        editorBridge.evaluate(callBack);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(requestCode == REQUEST_FILE){
            if(resultCode == Activity.RESULT_OK && intent != null){
                List<Uri> uriList = null;
                com.elnoren.files.Result result = intent.getParcelableExtra("result");
                if (result != null) {
                    uriList = result.getFileUriList();
                }
                if (uriList != null && !uriList.isEmpty()) {
                    // Selected local files are first uploaded to the cloud folder "/Upload-Files"
                    // in mode 2 with the mirror configuration. The uploaded files come back under
                    // REQUEST_CLOUD_UPLOAD.
                    UploadParams params = new UploadParams();
                    params.setDestination("/Upload-Files");
                    params.setMode(2);
                    params.setMirrorConfig(mirrorConfig);
                    startActivityForResult(DalneTiaIntents.createUploadIntent(getContext(), uriList, params), REQUEST_CLOUD_UPLOAD);
                }

            }
        }else if(requestCode == REQUEST_CLOUD_UPLOAD || requestCode == REQUEST_UPLOAD_LIST){//云盘和相册上传完成
            if (resultCode == Activity.RESULT_OK && intent != null) { //选择了文件
                ArrayList<DalneTiaFile1> listFiles = intent.getParcelableArrayListExtra("data");
                if (listFiles != null && !listFiles.isEmpty()) {
                    List<CloudInfo> cloudInfoList = new ArrayList<>();
                    for (DalneTiaFile1 file : listFiles) {
                        CloudInfo info = new CloudInfo();
                        info.name = file.getName();
                        info.size = file.getSize();
                        info.objectid = file.getObjectId();
                        info.isMirror = mirrorConfig.getIsMirror();
                        info.filetype = FileExtensionUtils.getExtension(file.getName());
                        if(mirrorConfig.getIsMirror() == 1) {
                            info.fid = mirrorConfig.getFid();
                            info.mirrorConfig = MirrorUtil.buildMirrorJson(mirrorConfig.getFid());
                        }
                        cloudInfoList.add(info);
                    }
                    String json = GsonHolder.gson().toJson(cloudInfoList);
                    if (isMirror == 1) {
                        Mirror mirror = DomainSwitcher.findMirror(fid);
                        if (mirror != null) {
                            editorBridge.insertObject("cloud",json, mirror.getCsDomain());
                        }
                    } else {
                        editorBridge.insertCloud(json);
                    }
                }

            }
        }else if (requestCode == REQUEST_RESOURCE_LIBRARY) {  //资源库选择
            // Each array element must carry dataSize, dataName, dataType and objectid. getInt and
            // getString throw on a missing field, and the catch sits outside the loop, so one bad
            // element drops the whole batch. Non-object elements are skipped, and every entry gets
            // attachment type 32.
            if (resultCode == Activity.RESULT_OK) {
                String json = intent.getStringExtra("value");
                List<ResoureKuInfo> listResource = new ArrayList<>();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String infoStr = jsonObject.optString("info");

                        JSONArray jsonResource = new JSONArray(infoStr);
                        for (int i = 0; i < jsonResource.length(); i++) {
                            JSONObject jsonObj = jsonResource.optJSONObject(i);
                            if (jsonObj != null) {
                                ResoureKuInfo resourceInfo = new ResoureKuInfo();
                                //解析赋值
                                resourceInfo.setAttachmentType(32);
                                AttDababase att_dababase = new AttDababase();
                                att_dababase.setDataSize(jsonObj.getInt("dataSize"));
                                att_dababase.setDataName(jsonObj.getString("dataName"));
                                att_dababase.setDataType(jsonObj.getString("dataType"));
                                att_dababase.setObjectid(jsonObj.getString("objectid"));
                                resourceInfo.setAtt_dababase(att_dababase);
                                listResource.add(resourceInfo);
                            }
                        }
                        if (listResource.size() > 0) {
                            String resourceJson = GsonHolder.gson().toJson(listResource);
                            editorBridge.insertResourceLibrary(resourceJson);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(requestCode == REQUEST_NOTE_LIST){  //笔记选中
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // The selection is collected from the DataHolder whose id came back in the intent.
                // take() is called once, and an empty selection reaches addNoteSelections, which
                // returns without inserting.
                String key = intent.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> listSelected = new ArrayList<>();
                if (!StringUtils3.isEmpty(key)) {
                    DataHolder<SelectNoteData> holder = DataHolder.findById(key, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData model = holder.take();
                        if (model != null) {
                            listSelected.addAll(model);
                        }
                    }
                }
                addNoteSelections(listSelected);
            }
        }
        else if (requestCode == REQUEST_QA) {

            if (resultCode == Activity.RESULT_OK && intent != null) {
                // The chosen question items are inserted only when the list is present.
                ArrayList<Attachment> attachments = intent.getParcelableArrayListExtra("attachmentList");
                if (attachments != null) {
                    String json = GsonHolder.gson().toJson(attachments);
                    editorBridge.insertQa(json);
                }
            }
        }else if (requestCode == REQUEST_TOPIC) {    //话题

            if (resultCode == Activity.RESULT_OK && intent != null) {
                // The discussion result is serialised whole and inserted with insertBbs.
                EditorDiscussionResult result = intent.getParcelableExtra("EDResult");
                if (result != null) {
                    String json = GsonHolder.gson().toJson(result);
                    editorBridge.insertBbs(json);
                }
            }
        }else if(requestCode == 65331){
            if(resultCode == Activity.RESULT_OK){
                uploadMediaUri(intent.getData());
            }
        }else if(requestCode == 65332){
            if(resultCode == Activity.RESULT_OK){
                String videoPath = intent.getStringExtra("video_uri");
                uploadMediaUri(Uri.fromFile(new File(videoPath)));
            }
        }else if(requestCode == REQUEST_MICROCOURSE){//微课资源
            if(resultCode == Activity.RESULT_OK && intent != null){
                // Selected micro courses are inserted as one JSON array, and an empty selection
                // inserts nothing.
                ArrayList<? extends Parcelable> listSelect = intent.getParcelableArrayListExtra("attachmentList");
                if (listSelect != null && !listSelect.isEmpty()) {
                    String json = GsonHolder.gson().toJson(listSelect);
                    editorBridge.insertMicroCourse(json);
                }
            }
        }else if(requestCode == REQUEST_LINKER){//链接添加
            if(resultCode == Activity.RESULT_OK && intent != null){
                handleLinkerResult(intent);
            }
        }
        // Runs after whichever branch handled the result. Only the camera photo path and the album
        // path fill the list.
        if (!listImage.isEmpty()) {
            uploadImageList(listImage);
        }
    }

    /**
     * 处理链接编辑器回传
     */
    public final void handleLinkerResult(Intent intent){
        // The single link attachment is wrapped in a one-element list, because insertMySpace takes
        // a JSON array.
        ArrayList<Attachment> listResource = new ArrayList<>();
        listResource.add(createLinkerAttachment(intent));
        String json = GsonHolder.gson().toJson(listResource);
        editorBridge.insertMySpace(json);
    }

    /** The link the link editor handed back, as the web resource attachment the editors put in their page. */
    public static Attachment createLinkerAttachment(Intent intent){
        // The title, text, image and URL are copied from the intent into a web resource with
        // toolbar type 2, which becomes a resource with a fixed category code and its JSON as
        // content.
        String title = intent.getStringExtra("title");
        String context = intent.getStringExtra("text");
        String imgUrl = intent.getStringExtra("img");
        String linkerUrl = intent.getStringExtra("linker_url");
        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle(title);
        resWeb.setResLogo(imgUrl);
        resWeb.setResContent(context);
        resWeb.setResUrl(linkerUrl);
        resWeb.setToolbarType(2);
        Resource resource = new Resource();
        resource.setCataid("100000015");
        String key = "";
        // One trailing slash is removed before hashing, so "x/y/" and "x/y" get the same key. The
        // attachment is then built for the current account.
        if(linkerUrl.lastIndexOf("/") == linkerUrl.length() - 1){
            key = Md5Util.md5Hex(linkerUrl.substring(0,linkerUrl.length() - 1));
        }else{
            key = Md5Util.md5Hex(linkerUrl);
        }
        resource.setKey(key);
        resource.setContent(GsonHolder.gson().toJson(resWeb));
        return ForwardAttachmentFactory.createResourceAttachment(resource,AccountManager.getInstance().getAccount());
    }


    /**
     * 将笔记和笔记本的话题集合起来
     *
     * @param listSelectedNoteBook
     * @param listSelectedNote
     */
    public final void addNoteBookAndNotes(ArrayList<NoteBook> listSelectedNoteBook,
                                     ArrayList<Note> listSelectedNote) {
        // Returns when both lists are null or empty. Each notebook may expand to several
        // attachments and each note gives at most one. Notebook entries come before note entries
        // in the JSON, and entries that fail to convert are skipped.
        if ((listSelectedNoteBook == null || listSelectedNoteBook.isEmpty()) &&
                (listSelectedNote == null || listSelectedNote.isEmpty())) return;

        List<Attachment> listSelect = new ArrayList<>();
        if (listSelectedNoteBook != null) {
            for (NoteBook book : listSelectedNoteBook) {
                List<Attachment> listAttachment = AttachmentBuilder.notebookToAttachments(hostActivity, book);
                if (listAttachment != null && !listAttachment.isEmpty()) {
                    listSelect.addAll(listAttachment);
                }
            }
        }

        if (listSelectedNote != null) {
            for (Note note : listSelectedNote) {
                Attachment attachment = ForwardAttachmentFactory.createNoteAttachment(hostActivity, note, AccountManager.getInstance().getAccount());
                if (attachment != null) {
                    listSelect.add(attachment);
                }
            }
        }

        String json = GsonHolder.gson().toJson(listSelect);
        editorBridge.insertNote(json);
    }

    /**
     * 添加选中的笔记和笔记本
     *
     * @param listSelected
     */
    public final void addNoteSelections(ArrayList<Parcelable> listSelected) {
        if (listSelected == null || listSelected.isEmpty()) return;

        // Converts the mixed selection with noteSelectionAttachments and sends the result to the
        // page in one insertNote call.
        String json = GsonHolder.gson().toJson(noteSelectionAttachments(hostActivity, listSelected));
        editorBridge.insertNote(json);
    }

    /** The chosen notes and books as the attachments the editors put in their page (the HTML editor's Note too). */
    public static List<Attachment> noteSelectionAttachments(Context hostActivity, List<? extends Parcelable> listSelected) {
        // Output order follows the selection. A notebook adds every attachment its builder
        // returns, and items of any other type are skipped.
        List<Attachment> listSelect = new ArrayList<>();
        for (Parcelable parcelable : listSelected) {
            if (parcelable instanceof NoteBook) {
                NoteBook book = (NoteBook) parcelable;
                List<Attachment> listAttachment = AttachmentBuilder.notebookToAttachments(hostActivity, book);
                if (listAttachment != null && !listAttachment.isEmpty()) {
                    listSelect.addAll(listAttachment);
                }
            } else if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                Note note = (Note) parcelable;
                Attachment attachment = ForwardAttachmentFactory.createNoteAttachment(hostActivity, note, AccountManager.getInstance().getAccount());
                if (attachment != null) {
                    listSelect.add(attachment);
                }
            }
        }
        return listSelect;
    }

    /**
     * 添加选中的资源
     */
    public final void addResources(final List<Resource> listSelected) {
        // Resources that fail to convert are dropped. If none convert, an empty JSON array is
        // still sent to insertMySpace.
        if (listSelected == null || listSelected.isEmpty()) return;

        List<Attachment> listSelect = new ArrayList<>();
        for (Resource model : listSelected) {
            Attachment attachment = ForwardAttachmentFactory.createResourceAttachment(model,AccountManager.getInstance().getAccount());
            if (attachment != null) {
                listSelect.add(attachment);
            }
        }
        String json = GsonHolder.gson().toJson(listSelect);
        editorBridge.insertMySpace(json);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * While true, handleBackNavigation runs its checks and consumes the press. It is cleared just
     * before the host's back handling or finish() runs, so that the next pass goes straight
     * through.
     */
    public boolean previousEnabled = true;  //是不是可以返回上一页

    /**
     * 返回上一页处理
     *
     * @return
     */
    public final boolean handleBackNavigation() {
        // Checks run in a fixed order: an active upload, then an unfinished recording, then
        // unsaved content. The first two return true at once after showing their dialog.
        if (!previousEnabled) return previousEnabled;
        if ((boolean) SharedPrefsUtils.getValue(hostActivity, "UPLOADTASKSTATE", false)) {
            VideoUploadHelper.showUploadDialog(hostActivity,rightAction);
            previousEnabled = true;
            return previousEnabled;
        }
        if (operationPanel.isShowTip) {
            confirmDiscardRecording(true);
            previousEnabled = true;
        } else {
            // loadEditorContent fills contentState through an asynchronous bridge callback, so the
            // decision is deferred by 200 ms below; if the callback has not arrived by then, the
            // discard dialog is shown.
            contentState = "";
            loadEditorContent();
            previousEnabled = true;
            ImageLoader2.hideSoftInput(getContext(), titleEdit);
            titleEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    if(contentState.equals("false")){ //false没有 true有
                        // Clearing the flag before calling the host's onBackPressed makes
                        // handleBackNavigation return false on this second pass, so the host
                        // navigates back instead of looping.
                        previousEnabled = false;
                        hostActivity.onBackPressed();
                    }else{
                        CustomerDialog dialog = new CustomerDialog(hostActivity);
                        dialog.addMessage(R.string.html_edit_abord)
                                .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                                .setPositiveButton(getString(R.string.common_abadon), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        previousEnabled = false;
                                        getActivity().finish();
                                    }
                                }).show();
                    }
                }
            }, 200);
        }
        return previousEnabled;
    }

    /**
     * Defaults to "false" and is reset to an empty string at each back check. Only the exact
     * answer "false" counts as an empty editor.
     */
    public String contentState = "false";

    @Override
    public boolean hasPrevious() {
        // Both paths return the current value of previousEnabled.
        if (previousEnabled) {
            return true;
        }
        return previousEnabled;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The steps must run in this order. The panel is created with this fragment's arguments
        // and attached, and the bridge is built over the web view. readArguments then fills tools,
        // which pushToolsToPanel passes on, and the title takes focus with its hint.
        recordUuid = UUID.randomUUID().toString();
        operationPanel = new OperationBottomFragment();
        operationPanel.setArguments(getArguments());
        getChildFragmentManager() //添加一个底部页面
                .beginTransaction()
                .replace(R.id.fl_footer, operationPanel)
                .commitAllowingStateLoss();
        operationPanel.setAttachListener(this);
        editorBridge = new HtmlEditorBridge(webClient.getWebView());
        readArguments();
        pushToolsToPanel();
        //获取焦点
        titleEdit.setFocusable(true);
        titleEdit.setFocusableInTouchMode(true);
        titleEdit.requestFocus();
        titleEdit.setHint(this.getString(R.string.course_chapter_add_chapter_title_hint));
        operationPanel.setPictureListener(new OperationBottomFragment.PictureSelectListener() {
            @Override
            public void onPictureSelected(String picPath) {
                // A single picture path is wrapped as a file Uri and uploaded like album images,
                // while an empty path is ignored.
                if (StringUtils3.isEmpty(picPath)) {
                    return;
                }
                List<Uri> listImage = new ArrayList<>();
                listImage.add(Uri.fromFile(new File(picPath)));
                if (!listImage.isEmpty()) {
                    uploadImageList(listImage);
                }
            }
        });
        operationPanel.setPanelListener(new OperationBottomFragment.PanelStateListener() {
            @Override
            public void onPanelStateChanged(int state) {
                // With a pending tip, state 0 reopens the panel and state 2 asks whether to
                // discard. Without one, state 0 discards any recorder before reopening and state 2
                // just closes. Other states are ignored.
                if (operationPanel.isShowTip) {
                    switch (state) {
                        case 0:
                            operationPanel.openPanel();//底部弹出
                            break;
                        case 2://底部收回
                            confirmDiscardRecording(true);
                            break;
                    }
                } else {
                    switch (state) {
                        case 0:
                            onRecordDeleted();
                            operationPanel.openPanel();//底部弹出
                            break;
                        case 2://底部收回
                            operationPanel.closePanel();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The recording tied to this fragment is released before the base view is torn down.
        AudioRecordManager.releaseIfSource(recordUuid);
        super.onDestroyView();
    }

    /**
     * 提交内容
     *
     * @param v
     */
    private void handleSubmitClick(View v) {
        // Wraps the submit flow in the click instrumentation enter and exit calls.
        NBSActionInstrumentation.onClickEventEnter(v);
        handleSubmitFlow();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 提交内容流程
     */
    public final void handleSubmitFlow() {
        // An active upload only shows the dialog, and an unfinished recording asks first.
        // Otherwise submit is disabled until submitCard or handleSaveResult re-enables it.
        if ((boolean) SharedPrefsUtils.getValue(hostActivity, "UPLOADTASKSTATE", false)) { //视频正在上传
            VideoUploadHelper.showUploadDialog(hostActivity,rightAction);
        } else {
            if (operationPanel.isShowTip) {
                confirmDiscardRecording(false);
            } else {
                setSubmitEnabled(false);
                fetchEditorValue();
            }
        }
    }

    /**
     * 录音未完成时确认是否放弃
     *
     * @param closeOnly true 只关闭录音面板 false 关闭后继续提交
     */
    public void confirmDiscardRecording(final boolean closeOnly) {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.addMessage(com.elnoren.libhtmleditor.R.string.recode_not_finish_message);
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The recording is stopped and deleted before anything else. With closeOnly false,
                // the editor content is fetched and submitted straight afterwards.
                AudioRecordManager.getInstance().stopRecording();
                if (closeOnly) {
                    onRecordDeleted();
                } else {
                    onRecordDeleted();
                    fetchEditorValue();
                }
            }
        });
        dialog.show();
    }

    /**
     * 设置submitbtn是否能点击
     *
     * @param enabled true 可点击 false 不可点击
     */
    public void setSubmitEnabled(boolean enabled) {
        // Does nothing when the fragment is not added. Otherwise it toggles clickability and
        // switches the text between blue and gray.
        if (isAdded()) {
            if (enabled) {
                rightAction.setClickable(true);
                rightAction.getActionView().setTextColor(getResources().getColor(R.color.normal_blue));
            } else {
                rightAction.setClickable(false);
                rightAction.getActionView().setTextColor(getResources().getColor(R.color.normal_gray));
            }
        }
    }

    /**
     * 获取到编辑器的值
     */
    public final void fetchEditorValue() {
        // Makes two asynchronous page round trips in a fixed order: attachments first, then
        // content inside submitWithAttachments, and only then submitCard.
        editorBridge.getAttachments(new IdentifiedBase() {
            @Override
            public void process(String json) {
                submitWithAttachments(json);
            }
        });
    }

    /**
     * @param attachments json 格式的字符串
     */
    public final void submitWithAttachments(final String attachments) {
        editorBridge.getContent(new IdentifiedBase() {
            @Override
            public void process(String content) {
                submitCard(attachments, content);
            }
        });
    }

    /**
     * 上传html编辑器内容
     *
     * @param attachments attachments json or null
     * @param content     内容
     */
    public void submitCard(String attachments, String content) {
        // The title is trimmed and required: an empty title shows a toast and re-enables submit.
        // Attachments, unitid and cpi are added only when non-empty, and the ids are sent even
        // when empty.
        String title = titleEdit.getText().toString().trim();
        if (StringUtils3.isEmpty(title)) {
            CxToast.makeText(getContext(), "标题不能为空").show();
            setSubmitEnabled(true);
            return;
        }
        String url = ApiUrls.editPhoneSaveUrl();
        HashMap<String, Object> params = new HashMap<>();
        if (!StringUtils3.isEmpty(attachments)) {
            params.put("attachments", attachments);
        }
        params.put("cardid", cardId);
        params.put("courseid", courseId);
        params.put("knowledgeid", knowledgeId);
        params.put("title", title);
        params.put("content", content);
        params.put("params", this.params);
        if (!StringUtils3.isEmpty(unitId)) {
            params.put("unitid", unitId);
        }
        if (!StringUtils3.isEmpty(personId)) {
            params.put("cpi", personId);
        }
        MobileLearnRepository.getInstance()
                .postForm(url, params)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            hideWebProgress();
                        } else if (apiResponse.isSuccess()) {
                            dismissLoading();
                            Result result = apiResponse.data;
                            if (result != null) {
                                handleSaveResult(result);
                            }
                        } else if (apiResponse.isError()) {
                            dismissLoading();
                            setSubmitEnabled(true);
                        }
                    }
                });
    }

    public void dismissLoading() {
        if (webClient != null) {
            webClient.hideLoading();
        }
    }

    public void hideWebProgress() {
        if (webClient != null) {
            webClient.hideLoading();
        }
    }

    /**
     * 处理保存结果
     *
     * @param result
     */
    public final void handleSaveResult(Result result) {
        // Status 1 shows a toast, sets RESULT_OK on the activity and finishes it. Any other status
        // shows the server message. Submit is re-enabled in every case.
        if (result != null) {
            if (result.getStatus() == 1) {
                CxToast.makeText(hostActivity, "保存成功").show();
                getActivity().setResult(Activity.RESULT_OK);
                finishIfAdded();
            } else {
                CxToast.makeText(hostActivity, result.getMessage()).show();
            }
        } else {
            CxToast.makeText(hostActivity, "保存失败").show();
        }
        setSubmitEnabled(true);
    }

    public final void finishIfAdded() {
        // finish() is skipped once the fragment has been detached, because getActivity() would
        // then be null.
        if (isAdded()) {
            getActivity().finish();
        }
    }

    /**
     * 处理加载结果
     *
     * @param result
     */
    public final void handleLoadResult(Result result) {
        // The first entry's name becomes the title. Each card whose id matches cardId sends its
        // description to the page. Then submit is enabled, the placeholder set and the cursor
        // moved to the end. An empty list shows the server's error text, or a default message when
        // none is given.
        TData<List<EditorDataInfo>> listTData = (TData<List<EditorDataInfo>>) result.getData();
        if (listTData.getData() != null) {
            if (listTData.getData() != null && !listTData.getData().isEmpty()) {
                if (listTData.getData().get(0) != null && listTData.getData().get(0).getName() != null) {
                    titleEdit.setText(listTData.getData().get(0).getName());
                }

                List<EditorDataInfo.CardList> cardDataList = listTData.getData().get(0).getCard().getData();
                if (cardDataList != null && !cardDataList.isEmpty()) {
                    for (EditorDataInfo.CardList list : cardDataList) {
                        if (StringUtils3.isEqual(cardId, list.getId())) {
                            String description = list.getDescription();
                            sendCardExtraInfo(description);
                        }
                    }
                }

                setSubmitEnabled(true);
                editorBridge.setPlaceholder("请输入正文");
                titleEdit.setSelection(titleEdit.getText().length()); //将光标移到最后
                titleEdit.setFocusable(true);
                titleEdit.setFocusableInTouchMode(true);
                titleEdit.requestFocus();
                // The keyboard is shown on the main thread 300 ms later, to let focus settle.
                titleEdit.postDelayed(() -> ImageLoader2.showSoftInput(hostActivity, titleEdit), 300);
            } else {
                dismissLoading();
                String errorMsg = listTData.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "加载失败";
                }
                CxToast.makeText(hostActivity, errorMsg).show();
            }
        } else {
            dismissLoading();
            CxToast.makeText(hostActivity, "加载失败").show();
        }
    }

    public final void sendCardExtraInfo(String description) {
        // Sends the wrapped description to the page as the named client event through the base
        // class.
        sendJsEvent("CLIENT_WEB_EXTRAINFO", buildChapterJson(description));
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        super.onPageLoaded(view, url);
        // 获取页面内容，和标题
        if ((!StringUtils3.isEmpty(cardId) && !cardId.equals("0")) || (!StringUtils3.isEmpty(knowledgeId) && !StringUtils3.isEqual("0", knowledgeId))) {
            observeCardInfo();
        } else {
            String placeHold = getResources().getString(R.string.editor_insert_hint);
            editorBridge.setPlaceholder(placeHold);
        }
    }

    /**
     * 加载卡片内容
     */
    public final void observeCardInfo() {
        // The request is observed with this fragment as lifecycle owner. Status 1 leads to
        // handleLoadResult and any other status to a toast, while an error only hides the loading
        // indicator.
        MobileLearnRepository.getInstance()
                .fetchKnowledge(knowledgeId, courseId)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            hideWebProgress();
                        } else if (apiResponse.isSuccess()) {
                            dismissLoading();
                            if (apiResponse.data.getStatus() == 1) {
                                handleLoadResult(apiResponse.data);
                            } else {
                                CxToast.makeText(getContext(), "加载数据出错了").show();
                            }
                        } else if (apiResponse.isError()) {
                            dismissLoading();
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.editor.EditorForHtmlFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.editor.EditorForHtmlFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.editor.EditorForHtmlFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.editor.EditorForHtmlFragment");
    }

    /**
     * An EventBus subscriber that ignores events from other contexts. The holder's text is parsed
     * as a JSON array of menu entries, which replaces menuList. A cancel row with option "option"
     * is appended before the popup is shown.
     */
    @Subscribe
    public void showMenu(ContextTextHolder holder){
        if(hostActivity != holder.getContext()){
            return;
        }
        if(menuList  != null && menuList.size() > 0){
            menuList.clear();
        }
        String json = holder.getText();
        Type typeArrayList = new com.google.gson.reflect.TypeToken<ArrayList<MenuInfoList>>(){}.getType();
        menuList = GsonHolder.gson().fromJson(json,typeArrayList);

        MenuInfoList menuInfoCancel = new MenuInfoList();
        menuInfoCancel.menu = CANCEL_LABEL;
        menuInfoCancel.option = "option";
        menuList.add(menuInfoCancel);

        showEditorMenu();
    }

}
