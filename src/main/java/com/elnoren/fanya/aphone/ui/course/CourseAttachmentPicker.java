/*
 * Collects course attachments from several pickers (album, camera, notes, personal resources,
 * cloud-disk files, local and PC files, links, micro courses), turns each selection into a list of
 * Resource objects and posts it as JSON to the course API under mCourseId and mRootId. The host
 * fragment calls onAttachMenuClick with the tapped menu text, which starts a picker through
 * mFragment with one of the REQUEST_* codes, or registers a LiveData observer or selector
 * callback. The host must forward its activity results to handleActivityResult, which dispatches
 * on the request code. Some paths chain: a local file pick starts an upload that returns as
 * REQUEST_CLOUD_UPLOAD, and album or camera images upload and return as REQUEST_CLOUD_FILE. Most
 * paths end in sendSelectInfo and then submitSelectInfo, whose response triggers the optional
 * AttachmentsChangedCallback.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.UploadListActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardBuilder;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.MyClassListFragment;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.MediaSelectProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;

import api.service.CourseApi;
import ui.bottomoptions.BottomOptionsWindow;
import app.dalnetia.DalneTiaUrls;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.mirror.MirrorUtil;
import app.net2.RetrofitProvider;
import permission.PermissionRequester;
import app.book.Md5Util;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <pre>
 *      description: 课程附件选择器
 * </pre>
 */

public class CourseAttachmentPicker {
    /**
     * Log tag used by every LogFacade call in this class.
     */
    public static final String TAG = "b";

    /**
     * Host fragment that starts every picker, so results arrive at its onActivityResult; it also
     * supplies the context for strings, toasts and intents.
     */
    public Fragment mFragment;
    /**
     * Set up in the constructor with the mirror flag and fid; used to upload camera images and to
     * handle a selected video.
     */
    public MediaSelectProtocol mJsBridge;
    public ForwardBuilder mForwardHelper;
    /**
     * Passed to the video selection so the JSON for the uploaded file can be turned into a
     * resource and posted.
     */
    public JsonFileHandler mJsonHandler;
    public File mTempFile;
    public String mPendingData;
    /**
     * Handed to the album selector as the preselected list; cleared on camera and cloud-file
     * results and refilled with camera images.
     */
    public ArrayList<Uri> mSelectedUris = new ArrayList<>();
    /**
     * mCourseId and mRootId are the ids every submission is posted under; mCourseName is only
     * URL-encoded for the teaching resource library.
     */
    public String mCourseId;
    public final String mCourseName;
    public String mRootId;
    public String mUnitId;
    /**
     * Checked when the cloud-disk entry is tapped: 1 offers a school/public choice, any other
     * value goes straight to the public disk.
     */
    public int mIsMirror;
    public final String mFid;
    /**
     * Built once in the constructor from mFid and the constructor's isMirror, so changing
     * mIsMirror later does not change it.
     */
    public final MirrorConfig mMirrorConfig;
    /**
     * Optional; notifyAttachmentsChanged does nothing while it is null.
     */
    public AttachmentsChangedCallback mCallback;

    /**
     * Distinct request codes that let handleActivityResult tell which picker returned.
     */
    public static final int REQUEST_CAMERA = 65057;
    public static final int REQUEST_ALBUM = 65058;
    public static final int REQUEST_NOTE = 65061;
    public static final int REQUEST_VIDEO = 65073;
    public static final int REQUEST_CLOUD_FILE = 65074;
    public static final int REQUEST_LOCAL_FILE = 65076;
    public static final int REQUEST_LINKER = 65077;
    public static final int REQUEST_RESOURCE = 65078;
    public static final int REQUEST_MICROCOURSE = 65079;
    /**
     * Upper limit passed to the album selector for multi-selection.
     */
    public static final int MAX_ALBUM_COUNT = 9;
    /**
     * Result code for the upload activity started after local files are picked.
     */
    public static final int REQUEST_CLOUD_UPLOAD = 65080;

    public CourseAttachmentPicker(Fragment fragment,
                                  String courseId,
                                  String courseName,
                                  String rootId,
                                  String unitId,
                                  int isMirror,
                                  String fid) {
        mFragment = fragment;
        mCourseId = courseId;
        mCourseName = courseName;
        mRootId = rootId;
        mUnitId = unitId;
        mIsMirror = isMirror;
        mFid = fid;
        // The third MirrorConfig argument is always empty here; the same config is reused for
        // album, camera, local-file and PC-file uploads.
        mMirrorConfig = new MirrorConfig(mFid, isMirror, "");
        mForwardHelper = ForwardBuilder.getInstance();
        mJsBridge = new MediaSelectProtocol();
        // The bridge gets the same mirror flag and fid as mMirrorConfig, so bridge uploads and the
        // upload activities target the same disk.
        mJsBridge.setMirrorIsMirror(isMirror);
        mJsBridge.setMirrorFid(fid);
        mJsonHandler = new JsonFileHandler();
    }

    /**
     * Static helper that starts the video picker from any fragment; the result comes back to that
     * fragment with the given request code. Compression and the video size limit are both turned
     * off.
     */
    public static void startVideoSelect(Fragment mFragment, int requestCode) {
        Intent intent = new Intent(mFragment.getContext(), VideoSelectActivity.class);
        intent.putExtra("Meizu", 3);
        intent.putExtra("compress", false);//压缩
        intent.putExtra("limitVideoSize", false);
        mFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开云盘选择器
     */
    public final void launchDalneTia(int isMirror, String fid) {

        // Allows at most 10 picks, limits subscribed types to the catalog ids from getCataIds and
        // leaves the plain support list empty; isMirror and fid pick the school or public disk.
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(10);
        rules.setFolderEnable(1);
        rules.setTitleClickAble(0);
        rules.setChooseResource(1);
        rules.setChooseSuKe(1);
        rules.setSubscribeSupportExp(getCataIds());
        rules.setSupportExp(new ArrayList<>());
        rules.setIsMirror(isMirror);
        rules.setFid(fid);

        // The cloud-disk service is looked up through ARouter by its interface and not created
        // here.
        IDalneTiaService dalneTiaService = ARouter.getInstance().navigation(IDalneTiaService.class);

        // The observer is tied to the fragment's lifecycle, so selections are only delivered while
        // the fragment is alive.
        dalneTiaService.selectFilesFromFragment(mFragment, rules).observe(mFragment, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> selectedCloudList) {

                // A null or empty selection posts nothing.
                if (selectedCloudList == null || selectedCloudList.isEmpty()) {
                    return;
                }

                List<Resource> resourceList = new ArrayList<>();

                // DalneTiaFile1 items are converted with the current account, Resource items are
                // added as they are, and any other type is skipped.
                for (Object o : selectedCloudList) {
                    if (o instanceof DalneTiaFile1) {

                        DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) o;

                        // Files outside the collect class have resid and preview cleared before
                        // conversion, so the built resource does not carry them.
                        if (!DalneTiaFileUtils.isCollectClass(dalneTiaFile)) {
                            dalneTiaFile.setResid("");
                            dalneTiaFile.setPreview("");
                        }

                        resourceList.add(mForwardHelper.buildDalneTiaResource(dalneTiaFile, AccountManager.getInstance().getAccount()));
                    } else if (o instanceof Resource) {
                        resourceList.add((Resource) o);
                    }
                }

                // If no item matched either type, the posted JSON is the empty array "[]".
                sendSelectInfo(GsonHolder.gson().toJson(resourceList));
            }
        });
    }

    public void setCallback(AttachmentsChangedCallback callback) {
        mCallback = callback;
    }

    public final void notifyAttachmentsChanged() {
        // Copied to a local so the null check and the call use the same reference.
        AttachmentsChangedCallback c = mCallback;
        if (c != null) {
            c.onAttachmentsChanged();
        }
    }

    /**
     * showFileMenu compares the tapped title with these same string resources, so the labels here
     * and the checks there must stay in step.
     */
    public final List<String> getPopupFileOptions() {
        List<String> attachFileList = new ArrayList<>();
        attachFileList.add(mFragment.getResources().getString(com.elnoren.mobile.R.string.pc_file));//pc文件
        attachFileList.add(mFragment.getResources().getString(com.elnoren.mobile.R.string.pupop_window_local_file));//本地文件
        return attachFileList;
    }

    /**
     * Returns the constants that showYunPanMenu matches against, school disk first.
     */
    public final List<String> getYunPanOptions() {

        List<String> opts = new ArrayList<>();
        opts.add(YUN_PAN_SCHOOL);
        opts.add(YUN_PAN_PUBLIC);

        return opts;
    }

    /**
     * Fixed catalog ids used as the subscription filter for the cloud-disk picker. A new list is
     * built on each call, so callers may change it; "100000015" is also the cataid
     * handleLinkerResult sets on link resources.
     */
    public static List<String> getCataIds() {
        final List<String> cataIds = new ArrayList<String>();
        cataIds.add("100000001");
        cataIds.add("100000006");
        cataIds.add("100000017");
        cataIds.add("100000019");
        cataIds.add("100000020");
        cataIds.add("100000021");
        cataIds.add("100000015");
        cataIds.add("100000028");
        cataIds.add("100000022");
        cataIds.add("100000026");
        return cataIds;
    }

    private static final String YUN_PAN_PUBLIC = "公网云盘";

    private static final String YUN_PAN_SCHOOL = "本校云盘";

    /**
     * Chooses the action by comparing the tapped text with localized strings, so the menu must
     * show exactly these strings. Text that matches none of them does nothing.
     */
    public void onAttachMenuClick(String text, View v) {

        if (StringUtils3.isEqual(text, mFragment.getString(com.elnoren.mobile.R.string.attach_aubum))) {

            openAlbum();
        } else if (StringUtils3.isEqual(text, mFragment.getString(com.elnoren.mobile.R.string.attach_take_pic))) {

            openCamera();
        } else if (StringUtils3.isEqual(text, mFragment.getString(com.elnoren.mobile.R.string.attach_note))) {
            //笔记

            openNoteSelector();
        } else if (StringUtils3.isEqual(text, mFragment.getString(com.elnoren.mobile.R.string.attach_my))) {
            //我的资源

            openMyResources();
        } else if (StringUtils3.isEqual(text, mFragment.getString(com.elnoren.mobile.R.string.attach_yun_pan))) {
            //云盘资源

            if (mIsMirror == 1) {
                // Mirror courses let the user choose the school or the public disk; other courses
                // open the public disk with isMirror 0 and an empty fid.
                showYunPanMenu(v);
            } else {
                launchDalneTia(0, "");
            }
        } else if (StringUtils3.isEqual(text, mFragment.getString(com.elnoren.mobile.R.string.attach_mirror_yun_pan))) {


        } else if (StringUtils3.isEqual(text, mFragment.getString(com.elnoren.mobile.R.string.attach_resource))) {
            //资源

            openResourceWebApp();
        } else if (StringUtils3.isEqual(text, mFragment.getString(com.elnoren.mobile.R.string.attach_file))) {
            //展示弹框

            showFileMenu(v);
        } else if (StringUtils3.isEqual(text, mFragment.getString(com.elnoren.mobile.R.string.attach_linker))) { //链接
            openNoteLinker();
        } else if (StringUtils3.isEqual(text, mFragment.getString(com.elnoren.libhtmleditor.R.string.course_teach_res_lib))) {
            openTeachResourceLib();
        } else if (StringUtils3.isEqual(text, mFragment.getString(com.elnoren.mobile.R.string.attach_microcourse))) {
            openMicroCourseSelector();
        }
    }

    /**
     * The result returns as REQUEST_LINKER and goes to handleLinkerResult.
     */
    public final void openNoteLinker() {
        Intent intent = new Intent(mFragment.getContext(), NoteLinkerActivity.class);
        mFragment.startActivityForResult(intent, REQUEST_LINKER);
    }


    /**
     * Multi-select of up to 9 items, seeded with mSelectedUris; the result returns as
     * REQUEST_ALBUM and is passed to uploadLocalFiles.
     */
    public final void openAlbum() {
        AlbumSelector
                .newBuilder()
                .selectMode(2)
                .selectedMaxCount(MAX_ALBUM_COUNT)
                .multiSelect(true)
                .selectedList(mSelectedUris)
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithFragment(mFragment, REQUEST_ALBUM);
    }

    /**
     * Asks for the runtime CAMERA permission first; onCameraPermissionResult opens the camera if
     * it is granted and shows a toast if it is not.
     */
    public final void openCamera() {
        new PermissionRequester(mFragment)
                .request(Manifest.permission.CAMERA)
                .subscribe(this::onCameraPermissionResult);
    }

    private void onCameraPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            openJCamera();
        } else {
            CxToast.makeText(mFragment.getContext(), R.string.fz_permission_camera).show();
        }
    }

    /**
     * The camera opens even during a call or a recording; it only gets a message to show. If both
     * are active, the voice-call message wins because it is checked first.
     */
    public final void openJCamera() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withStatus(257);

        // 正在通话或录音时设置提示信息
        AudioRecordManager audioRecordManager = AudioRecordManager.peekInstance();
        if (VoiceCallManager.hasInstance()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (audioRecordManager != null && audioRecordManager.getState() == 1) {
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }

        JCameraActivity.startFromFragment(mFragment, builder.build(), REQUEST_CAMERA);
    }

    /**
     * Starts the upload list with the shared mirror config. Uploaded files come back as
     * REQUEST_CLOUD_FILE, the same code that camera uploads use.
     */
    public final void uploadLocalFiles(List<Uri> sourceUris) {
        UploadListActivity.startForFragmentDefault(mFragment, sourceUris, mMirrorConfig, REQUEST_CLOUD_FILE);
    }

    /**
     * Hosts NoteListResultFragment in a container activity in choice mode with up to 10 notes,
     * marked as coming from a course. The selection comes back as a DataHolder id, not in the
     * intent.
     */
    public final void openNoteSelector() {
        Intent intent = new Intent(mFragment.getContext(), FragmentContainerActivity.class);
        intent.putExtra("fragment", NoteListResultFragment.class.getName());
        intent.putExtra("choiceModel", true);
        intent.putExtra("limitCount", 10);
        intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_COURSE);
        mFragment.startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * Started without a request code; the selection arrives through mResourceSelectListener, which
     * is registered on the shared ResourceSelectionManager before launch so it is in place when
     * the selector reports.
     */
    public final void openMyResources() {
        Intent intent = ResourceSelectorFragment.buildIntent(mFragment.getContext(), ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, 100);
        ResourceSelectionManager.getInstance().setSelectorCallback(mResourceSelectListener);
        mFragment.startActivity(intent);
    }

    public final void openTeachResourceLib() {
        // The course name is URL-encoded as UTF-8 for the query. Any exception is only printed,
        // and then no activity is opened.
        try {
            Intent intent = new Intent(mFragment.getContext(), WebAppViewerActivity.class);
            intent.putExtra("url", ApiUrls.searchMoocNameTypeTwoUrl(mCourseId, URLEncoder.encode(mCourseName, "utf-8")));
            intent.putExtra("useClientTool", 1);
            mFragment.startActivityForResult(intent, REQUEST_RESOURCE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openMicroCourseSelector() {
        // Opens the micro-course list in choice mode with empty preselection lists; picks return
        // under "attachmentList" as REQUEST_MICROCOURSE.
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        bundle.putParcelableArrayList("mSelectedFixedItemList", new ArrayList<>());
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>());
        FragmentLauncher.startFragmentForResultFromFragment(mFragment, MyClassListFragment.class, bundle, REQUEST_MICROCOURSE);
    }

    /**
     * Started without a request code, so nothing from this screen comes back to
     * handleActivityResult.
     */
    public final void openResourceWebApp() {
        Intent intent = new Intent(mFragment.getContext(), WebAppViewerActivity.class);
        intent.putExtra("url", ApiUrls.buildTeachingResourceUrl());
        intent.putExtra("useClientTool", 1);
        mFragment.startActivity(intent);
    }

    /**
     * 文件功能菜单
     */
    public final void showFileMenu(View v) {
        // The window is filled with the options from getPopupFileOptions and then anchored at the
        // bottom of v.
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        bottomOptionsWindow.show(mFragment.getContext(), getPopupFileOptions());
        bottomOptionsWindow.showAtBottom(v);
        bottomOptionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String title) {
                // Both labels are read from the same resources getPopupFileOptions uses; any other
                // title does nothing.
                if (StringUtils3.isEqual(title, mFragment.getResources().getString(com.elnoren.mobile.R.string.pupop_window_local_file))) {
                    openLocalFileFromPopup();
                } else if (StringUtils3.isEqual(title, mFragment.getResources().getString(com.elnoren.mobile.R.string.pc_file))) {
                    openPcFileViewer();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 打开本地文件选择器
     */
    public final void openLocalFileFromPopup() {

        // Allows up to 10 files. The result returns as REQUEST_LOCAL_FILE, which starts an upload
        // to the cloud disk.
        SelectOptions selectOptions = new SelectOptions();
        selectOptions.setMaxCount(10);
        Intent intent = FilesIntents.newFilesIntent(mFragment.getContext(), selectOptions);
        mFragment.startActivityForResult(intent, REQUEST_LOCAL_FILE);
    }

    public final void openPcFileViewer() {
        WebViewerParams webViewerParams = new WebViewerParams();
        // The upload-key URL is built on the mirror-aware cloud-disk base URL for the config's fid
        // and isMirror, with null, 10 and "" passed as they are.
        webViewerParams.setUrl(DalneTiaUrls.getUploadKeyUrlWithFid(MirrorUtil.getYunPanBaseUrl(mMirrorConfig.getFid(), mMirrorConfig.getIsMirror()), null, 10
                , "", mMirrorConfig.getFid()));
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);

        Intent intent = new Intent(mFragment.getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        mFragment.startActivity(intent);
    }

    public final void showYunPanMenu(View v) {
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        // A focusable window; school passes isMirror 1 and mFid, public passes 0 and an empty fid,
        // the same values the non-mirror path uses.
        bottomOptionsWindow.showFocusable(mFragment.getContext(), getYunPanOptions(), true);
        bottomOptionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String title) {
                if (StringUtils3.isEqual(YUN_PAN_SCHOOL, title)) {
                    launchDalneTia(1, mFid);
                } else if (StringUtils3.isEqual(YUN_PAN_PUBLIC, title)) {
                    launchDalneTia(0, "");
                }

            }

            @Override
            public void onCancel() {

            }
        });
        bottomOptionsWindow.showAtBottom(v);
    }

    /**
     * Must be called from the host's onActivityResult. Only RESULT_OK results are handled; v is
     * used only by the video branch.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, View v) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // Cleared before the result is read, so an earlier selection is dropped even if
                // this result has no images.
                mSelectedUris.clear();
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    // Only opt mode 1 is acted on; for any other mode the selection stays empty
                    // and nothing is uploaded.
                    switch (result.getOptMode()) {
                        case 1:
                            List<Uri> imageUris = result.getImageUris();
                            if (imageUris == null || imageUris.isEmpty()) {
                                return;
                            }
                            // The images become the current selection and are uploaded through the
                            // bridge; the uploaded files come back as REQUEST_CLOUD_FILE.
                            mSelectedUris.addAll(imageUris);
                            mJsBridge.uploadImagesWithFragment(mFragment, mMirrorConfig, imageUris, REQUEST_CLOUD_FILE);
                            break;
                    }
                }
            } else if (requestCode == REQUEST_ALBUM) {
                if (data == null) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    List<Uri> albumSelectedUris = AlbumSelector.getResult(data).getSelectedList();
                    // An empty pick starts no upload.
                    if (albumSelectedUris.isEmpty())
                        return;
                    uploadLocalFiles(albumSelectedUris);
                }
            } else if (requestCode == REQUEST_CLOUD_FILE) {
                if (data == null) {
                    return;
                }
                try {
                    // Clearing here means the next album launch starts with nothing preselected.
                    mSelectedUris.clear();
                    ArrayList<Resource> list = new ArrayList<>();

                    // Each returned file becomes a resource built with the current account. Any
                    // exception, such as a missing list, is logged and nothing is posted.
                    ArrayList<DalneTiaFile1> files = data.getParcelableArrayListExtra("data");
                    for (DalneTiaFile1 dalneTiaFile : files) {
                        list.add(ForwardBuilder.getInstance().buildDalneTiaResource(dalneTiaFile, AccountManager.getInstance().getAccount()));
                    }

                    if (!CollectionUtils.isEmpty(list)) {
                        sendSelectInfo(GsonHolder.gson().toJson(list));
                    }
                } catch (Exception e) {
                    LogFacade.createWriter().e(TAG, null, e);
                }
            } else if (requestCode == REQUEST_NOTE) {
                if (data == null) {
                    return;
                }

                // The intent carries only a DataHolder id; the picked notes are fetched from the
                // holder with take().
                String treeId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> tempNotes = new ArrayList<>();
                if (!StringUtils3.isEmpty(treeId)) {
                    DataHolder notesHolder = DataHolder.findById(treeId, SelectNoteData.class);
                    if (notesHolder != null) {
                        SelectNoteData selectNoteData = (SelectNoteData) notesHolder.take();
                        if (selectNoteData != null) {
                            tempNotes.addAll(selectNoteData);
                        }
                    }
                }

                ArrayList<Resource> list = new ArrayList<>();
                if (!CollectionUtils.isEmpty(tempNotes)) {
                    for (Parcelable note : tempNotes) {
                        // NoteInfo extends Note, so a plain NoteInfo passes the cast too and is
                        // copied like any Note.
                        if (note instanceof Note || note instanceof NoteInfo) {
                            // Creator id, puid, name and picture are replaced with the current
                            // account's values before the note resource is built.
                            NoteInfo noteInfo = NoteInfo.convertFromNote((Note) note);
                            noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                            noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
                            noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                            noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                            list.add(ForwardBuilder.getInstance().buildNoteResource(noteInfo, mFragment.getContext()));
                        }
                    }

                    // Posts only when at least one note was converted.
                    if (!list.isEmpty()) {
                        sendSelectInfo(GsonHolder.gson().toJson(list));
                    }
                }
            } else if (requestCode == REQUEST_LOCAL_FILE) {// 本地文件
                if (data == null) {
                    return;
                }

                if (resultCode == Activity.RESULT_OK) {
                    Result result = data.getParcelableExtra("result");
                    // A missing result or an empty file list returns without uploading.
                    ArrayList<Uri> sourceUris = result == null ? null : result.getFileUriList();
                    if (sourceUris == null || sourceUris.isEmpty()) {
                        return;
                    }
                    //上传
                    UploadParams params = new UploadParams();
                    // Picked files are uploaded to "/Upload-Files" with mode 2 and the shared
                    // mirror config; the uploaded files return as REQUEST_CLOUD_UPLOAD.
                    params.setDestination("/Upload-Files");
                    params.setMode(2);
                    params.setMirrorConfig(mMirrorConfig);
                    Intent intent = DalneTiaIntents.createUploadIntent(mFragment.getContext(), sourceUris, params);
                    mFragment.startActivityForResult(intent, REQUEST_CLOUD_UPLOAD);
                }
            } else if (requestCode == REQUEST_CLOUD_UPLOAD) {

                // Null entries are skipped. A non-empty list holding only nulls still posts the
                // empty array "[]".
                ArrayList<DalneTiaFile1> dalneTiaFiles = data.getParcelableArrayListExtra("data");
                if (!CollectionUtils.isEmpty(dalneTiaFiles)) {

                    List<Resource> resources = new ArrayList<>();

                    for (DalneTiaFile1 dalneTia : dalneTiaFiles) {

                        if (dalneTia == null) {
                            continue;
                        }
                        resources.add(mForwardHelper.buildDalneTiaResource(dalneTia, AccountManager.getInstance().getAccount()));
                    }

                    sendSelectInfo(GsonHolder.gson().toJson(resources));
                }
            } else if (requestCode == REQUEST_VIDEO) {
                if (data == null) {
                    return;
                }
                String videoUri = data.getStringExtra("video_uri");
                // The bridge handles the video and reports the uploaded file to mJsonHandler,
                // which posts it.
                Uri uri = Uri.parse(videoUri);
                mJsBridge.selectVideoForCallback(mFragment.getActivity(), uri, mJsonHandler, v);
            } else if (requestCode == REQUEST_LINKER) {
                if (data == null) {
                    return;
                }
                handleLinkerResult(data);
            } else if (requestCode == REQUEST_MICROCOURSE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    // Only attachments that carry micro-course data are kept, and nothing is
                    // posted if none do.
                    ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                    ArrayList<Resource> resources = new ArrayList<>();
                    if (attachmentList != null && !attachmentList.isEmpty()) {
                        for (Attachment attachment : attachmentList) {
                            if (attachment.getAtt_micro_course() != null) {
                                resources.add(ForwardHeader.getResource(attachment, null));
                            }
                        }
                        if (!resources.isEmpty()) {
                            sendSelectInfo(GsonHolder.gson().toJson(resources));
                        }
                    }
                }
            }
        }
    }

    public final void handleLinkerResult(Intent data) {
        // String concatenation turns a missing extra into the text "null" in the ResWeb fields.
        String title = data.getStringExtra("title");
        String text = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String url = data.getStringExtra("linker_url");
        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle("" + title);
        resWeb.setResContent("" + text);
        resWeb.setResLogo("" + img);
        resWeb.setResUrl("" + url);
        resWeb.setToolbarType(2);
        Resource resource = new Resource();
        // Link resources use the catalog id that also appears in getCataIds.
        resource.setCataid("100000015");
        // The key is the MD5 of the URL with one trailing slash dropped: for "a/b/"
        // lastIndexOf("/") is 3, which equals length 4 minus 1, so "a/b" is hashed, the same as
        // for "a/b". Only one slash is stripped, so "a//" hashes "a/".
        resource.setKey(url.lastIndexOf("/") == url.length() - 1 ? Md5Util.md5Hex(url.substring(0, url.length() - 1)) : Md5Util.md5Hex(url));
        // The content is the serialized ResWeb; the resource is posted as a list of one.
        resource.setContent(GsonHolder.gson().toJson(resWeb, ResWeb.class));
        List<Resource> list = new ArrayList<>();
        list.add(resource);
        //存储附件
        sendSelectInfo(GsonHolder.gson().toJson(list));
    }

    /**
     * Puts the JSON array into the "selectInfo" field as a string, not as a nested array:
     * "[{...}]" becomes {"selectInfo":"[{...}]"}. The submission is async, so the log line runs
     * before any response arrives.
     */
    public void sendSelectInfo(String revourceStr) {
        JSONObject selectJsonObject = new JSONObject();
        try {
            selectJsonObject.put("selectInfo", revourceStr);
            submitSelectInfo(selectJsonObject.toString());
            LogFacade.createWriter().e(TAG, selectJsonObject.toString());
        } catch (JSONException e) {
            LogFacade.createWriter().e(TAG, null, e);
        }
    }

    /**
     * Converts one uploaded file's JSON into a resource. The keys datasize, objectid, type and
     * name are all required: a missing key throws, which is logged, and nothing is posted. Empty
     * input is ignored.
     */
    public class JsonFileHandler implements OnItemSelectedListener {

        @Override
        public void onItemSelected(String jsonStr) {
            if (!StringUtils3.isEmpty(jsonStr)) {
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    ArrayList<Resource> list = new ArrayList<>();
                    DalneTiaFile1 dalneTiaFile = new DalneTiaFile1();
                    dalneTiaFile.setSize(object.getString("datasize"));
                    dalneTiaFile.setObjectId(object.getString("objectid"));
                    // The entry is marked as a file, with its size, object id, suffix and name
                    // taken from the JSON.
                    dalneTiaFile.setIsfile(true);
                    dalneTiaFile.setSuffix(object.getString("type"));
                    dalneTiaFile.setName(object.getString("name"));
                    list.add(ForwardBuilder.getInstance().buildDalneTiaResource(dalneTiaFile, AccountManager.getInstance().getAccount()));
                    sendSelectInfo(GsonHolder.gson().toJson(list));
                } catch (Exception e) {
                    LogFacade.createWriter().e(TAG, null, e);
                }
            }
        }
    }

    /**
     * 资源选择器回调
     */
    public ResourceSelectionManager.ResourceSelectorCallback mResourceSelectListener = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> selectedResource) {
            if (!CollectionUtils.isEmpty(selectedResource)) {
                sendSelectInfo(GsonHolder.gson().toJson(selectedResource));
            }
        }
    };

    /**
     * Posts to the course API with the course id and root id. Failures show the add-fail toast;
     * non-success HTTP codes show no feedback, and the callback is not notified for either.
     */
    public void submitSelectInfo(String info) {
        try {
            // A new Retrofit instance and CourseApi service are built for each submission against
            // the MOOC1 base URL.
            CourseApi courseApi = RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL).create(CourseApi.class);
            Call<String> call = courseApi.forwardDataBasic(mCourseId, mRootId, info);
            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LogFacade.createWriter().e(TAG, null, t);
                    // The context is checked because the fragment may be detached by the time the
                    // request fails.
                    if (mFragment.getContext() != null) {
                        CxToast.makeText(mFragment.getContext(), com.elnoren.mobile.R.string.add_fail).show();
                    }
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        if (response.isSuccessful()) {
                            String ret = response.body();
                            // The body must be JSON with a boolean "status": true shows the
                            // success toast, false the fail toast. Parse errors are printed, with
                            // no toast and no callback.
                            JSONObject jsonObject = new JSONObject(ret);
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                CxToast.makeText(mFragment.getContext(), mFragment.getContext().getResources().getString(com.elnoren.mobile.R.string.add_success)).show();
                            } else {
                                CxToast.makeText(mFragment.getContext(), mFragment.getContext().getResources().getString(com.elnoren.mobile.R.string.add_fail)).show();
                            }
                            // Runs whether status was true or false, so the host refreshes after
                            // either outcome.
                            notifyAttachmentsChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host to reload attachments after a submission response.
     */
    public interface AttachmentsChangedCallback {
        void onAttachmentsChanged();
    }

    /**
     * JsonFileHandler treats the argument as the JSON of one file, whatever its parameter name
     * suggests.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(String title);
    }
}
