/*
 * Shows the details screen for a single cloud-disk file passed in through the intent and lets the
 * user open, download, share, save, report, unzip or start a PPT class from it. onCreate copies
 * the extras into cloudFile and the flag fields, binds the views in initView, then calls
 * loadFileAndDisplay, which first fetches third-party data when needed; bindFileInfo fills the
 * header and loadDetails sends one of several detail requests. Those responses write into the
 * shared cloudFile (download URL, preview, duration) and then run handleDownloadUrl,
 * verifyLocalFile and refreshBottomOptions in that order. The primary button goes to
 * handlePrimaryAction, which picks a viewer, a download, or the zip polling in requestZip by file
 * type, previewMode and screen-cast state. Each request builds its own Retrofit API with a
 * MirrorTokenInterceptor and a base URL resolved from the file's fid, isMirror and mirrorConfig.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.BookshelfHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Book;
import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;
import com.elnoren.library.app.BaseActivity;
import com.gartetor.to.TData;
import com.elnoren.library.util.TimeFormatter;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaManager;
import com.elnoren.mobile.dalnetia.DalneTiaRefreshEvent;
import com.elnoren.mobile.dalnetia.DalneTiaStorage;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.dalnetia.QuestionInfo;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCopyRightResponse;
import com.elnoren.mobile.dalnetia.bean.CloudDetailsResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.dalnetia.bean.CloudThirdDataResponse;
import com.elnoren.mobile.dalnetia.bean.CloudZipResponse;
import com.elnoren.mobile.dalnetia.bean.DownCloudData;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.dalnetia.bean.IllegalParams;
import com.elnoren.mobile.dalnetia.bean.PPTClassResponseResult;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.controllerpanel.MediaCastController;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import accessibility.AccessibilityChecker;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.DalneTiaUrls;
import app.dalnetia.MirrorTokenInterceptor;

import cloud.zendezo.CloudDownManager;
import cloud.zendezo.DownloadListener;
import cloud.zendezo.DownloadRepository;

import cloud.belrafen.api.CloudFileApi;

import network.ResponseConverter;

import app.quanetix.DownloadController;

import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.content.GsonHolder;

import app.json.JsonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.mirror.MirrorUtil;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import note.NoteRemoteRepository;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.solvitor.CloudDownloadRepository;
import app.solvitor.CloudFileRepository;
import app.solvitor.IllegalParamsUploader;

import app.util4.CommonUtils2;

/**
 * Activity that keeps one DalneTiaFile1 in the cloudFile field and changes it in place as detail,
 * thumbnail and zip responses arrive. Most methods read cloudFile directly, so they assume
 * onCreate has already put a non-null file there.
 */
@NBSInstrumented
public class CloudDetailsActivity extends BaseActivity {
    /**
     * The zero default for every int flag read from the intent; initView also passes it as the "no
     * drawable" argument for the toolbar icons.
     */
    public static final int SOURCE_NONE = 0;
    public static final int SOURCE_SINGLE = 1;
    /**
     * Values matched against the "from" intent extra. FROM_THIRD_PARTY makes onCreate fetch the
     * file data before displaying it, FROM_CLOUD_SHARE changes which bottom buttons appear, and
     * FROM_PERSONAL_DISK enables the unzip text and the personal folder list.
     */
    public static final int FROM_THIRD_PARTY = 13107;
    public static final int FROM_CLOUD_SHARE = 13108;
    public static final int FROM_PERSONAL_DISK = 13109;
    /**
     * Request codes that onActivityResult switches on; a result for REQUEST_FOLDER_PICK ends this
     * screen.
     */
    public static final int REQUEST_OPEN_FILE = 34561;
    public static final int REQUEST_COPY_RIGHT = 34562;
    public static final int REQUEST_FOLDER_PICK = 34563;

    /**
     * The file being shown. The intent parcel supplies it at first. loadThirdPartyData can replace
     * it, and the response parsers overwrite its download URL, preview, thumbnail, duration and
     * object id.
     */
    public DalneTiaFile1 cloudFile;
    /**
     * When this is 1, refreshBottomOptions hides save, share and download, and the primary button
     * opens the file directly through openFileFromList.
     */
    public int forbidDownload = SOURCE_NONE;
    /**
     * The class button is shown for PPT files only when this is 0, the default.
     */
    public int canStartClass = SOURCE_NONE;
    /**
     * Copy of the "from" extra, compared with the FROM_* constants.
     */
    public int fromSource = SOURCE_NONE;
    /**
     * Ordinal of CloudFragment.CLOUD_TYPE. It defaults to the personal cloud when the extra is
     * missing, and together with fromSource it decides between the personal and shared folder
     * lists.
     */
    public int yunPanType = SOURCE_NONE;
    /**
     * Analysis object from the intent. openLocalFile creates one if it is missing, and it is
     * forwarded to the preview and file openers.
     */
    public YunPanAnalysis analysis;
    /**
     * Parameters for creating a PPT activity. A non-blank "courseId" here sends the class button
     * to requestPptActive instead of convertToPpt.
     */
    public Map<String, String> requestMap = new HashMap<>();
    /**
     * Preview mode from the server. It stays -1 until a detail response is parsed, and a value of
     * 1 makes office documents open locally or download instead of going to a web preview.
     */
    public int previewMode = -1;

    public View loadingView;
    public View bottomOption;

    public CToolbar toolbar;
    public TextView reportButton;
    public TextView onClassButton;
    public View copyRightLayout;
    public TextView authorText;
    public RoundedImageView userAvatar;

    public RoundedImageView logoImage;
    public View durationLayout;
    public TextView durationText;
    public TextView nameText;
    public TextView sizeText;
    public View progressView;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView downButton;
    public TextView saveButton;
    /**
     * Download controller taken from the router service in onCreate. downloadFile drives it and
     * onBackPressed cancels it.
     */
    public DownloadController downloader;
    /**
     * Local copy of the file. hasLocalFile, downloadFile and openLocalFile set it as a side
     * effect, and other methods read it right after calling hasLocalFile.
     */
    public File localFile;

    public CloudCopyRightResponse.CopyRight copyRight;
    /**
     * Tip shown after a background download is queued. Its click opens the download center for
     * this file's resid.
     */
    public View downTipView;
    public NBSTraceUnit _nbs_trace;
    /**
     * Routes toolbar taps: the left action goes back, the second right action shares the file, and
     * the first right action starts a background download after the network check.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == CloudDetailsActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == CloudDetailsActivity.this.toolbar.getRightAction2()) {
                // Shares the current cloudFile and also reports it through reportIllegalFile.
                shareCloudFile(CloudDetailsActivity.this,CloudDetailsActivity.this.cloudFile);
            } else if (v == toolbar.getRightAction()) {
                // Goes to the download service path, not the in-activity downloader; on mobile
                // data a large file first asks for confirmation.
                checkNetworkAndDownload();
            }
        }
    };
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.tv_report) {
                openGroupReport();
            } else if (id == R.id.tv_down) {
                handlePrimaryAction();
            } else if (id == R.id.tv_save) {
                // EPUB files are added to the bookshelf and recorded as a recent resource in place
                // of being saved into a cloud folder; every other type opens the folder picker.
                if (DalneTiaFileUtils.isEpubName(cloudFile.getName())) {
                    addToBookshelf();
                    addToYunPanResource();
                } else {
                    openFolderPicker();
                }
            } else if (id == R.id.tv_on_class) {
                // With no request parameters, or no non-blank courseId among them, the class
                // button converts the file to a PPT class; with a courseId it creates a PPT
                // activity for that course.
                if (requestMap == null || requestMap.isEmpty()) {
                    convertToPpt();
                } else {
                    if (CommonUtils2.isNotBlank(requestMap.get("courseId"))) {
                        requestPptActive();
                    } else {
                        convertToPpt();
                    }
                }
            } else if (id == R.id.ll_copy_right) {
                openCopyRightCourse();
            } else if (id == R.id.tv_tip2) {
                CloudDownCenterActivity.launch(CloudDetailsActivity.this, cloudFile.getResid());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * Set once requestZip gets code 2 (archive ready). From then on pollTask stops rescheduling
     * itself.
     */
    public boolean zipReady = false;
    /**
     * True while a zip request reports loading. requestZip clears it at the start of each call and
     * again when the request ends.
     */
    public boolean zipRequesting = false;
    /**
     * Folder returned by the zip request. When it is set, later primary-button taps open it
     * without asking for a new zip.
     */
    public DalneTiaFile1 shareFolder = null;
    /**
     * Handler that schedules pollTask and the tip-hide runnables. onDestroy clears it, which stops
     * any polling left running.
     */
    public Handler handler = new Handler();
    /**
     * Polls the zip endpoint once a second until the archive is ready, removing every pending
     * callback on the handler instead of rescheduling once zipReady or zipRequesting is true.
     */
    public Runnable pollTask = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            if (zipReady || zipRequesting) {
                // Passing null removes every message on this handler, including any pending
                // downTipView hide posted by startDownloadTask.
                handler.removeCallbacksAndMessages(null);
            } else {
                requestZip(false);
                // Reschedules itself 1000 ms later; each run calls requestZip(false), so no
                // "zipping" toast is repeated while polling.
                handler.postDelayed(pollTask, 1000);
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };
    /**
     * Set by convertToPpt while its request is outstanding, so repeated taps do not send duplicate
     * conversions. It is cleared on success or error.
     */
    public boolean pptRequesting = false;

    /**
     * Callbacks for the in-activity downloader that downloadFile attaches. They swap the primary
     * button for a progress bar and percentage, then open the downloaded file.
     */
    public DownloadController.DownloadListener downloadListener = new DownloadController.DownloadListener() {
        @Override
        public void onStart() {
            // Progress views are shown only when the network or Wi-Fi is reported available.
            // Otherwise each nested branch clears the progress text and shows the same
            // network-error toast.
            if (!CommonUtils2.isNetworkAvailable(CloudDetailsActivity.this) && !CommonUtils2.isWifiConnected(CloudDetailsActivity.this)) {
                if (!CommonUtils2.isWifiConnected(CloudDetailsActivity.this) || !CommonUtils2.isNetworkAvailable(CloudDetailsActivity.this)) {
                    if (!CommonUtils2.isWifiConnected(CloudDetailsActivity.this)) {
                        progressText.setText("");
                        CxToast.makeText(CloudDetailsActivity.this, "网络错误，请检查你的网络设置[1002]").show();
                    } else if (!CommonUtils2.isNetworkAvailable(CloudDetailsActivity.this)) {
                        progressText.setText("");
                        CxToast.makeText(CloudDetailsActivity.this, "网络错误，请检查你的网络设置[1002]").show();
                    } else {
                        progressText.setText("");
                        CxToast.makeText(CloudDetailsActivity.this, "网络错误，请检查你的网络设置[1002]").show();
                    }
                }
            } else {
                progressText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                downButton.setVisibility(View.GONE);
            }
        }
        @Override
        public void onProgress(long count, long current) {
            // Updates only when the second argument is positive and not smaller than the first,
            // which keeps the percentage in 0..100 and avoids dividing by zero. For example, (30,
            // 120) gives 100*30/120 = 25, shown as "25%" with the bar at 25.
            if (current > 0 && count <= current) {
                long progress = 100 * count / current;
                String texts = progress + "%";
                progressText.setText(texts);
                progressBar.setProgress((int) progress);
            }
        }
        @Override
        public void onSuccess(File file) {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            downButton.setVisibility(View.VISIBLE);
            downButton.setText(getString(R.string.open_right_now));
            // Opens localFile rather than the file passed to this callback, so localFile must
            // point at the download target before the download starts.
            openLocalFile(localFile.getAbsolutePath());
        }
        @Override
        public void onError(String err) {
            // Brings the primary button back so the user can retry, then toasts the failure.
            progressText.setVisibility(View.GONE);
            downButton.setVisibility(View.VISIBLE);
            CxToast.makeText(CloudDetailsActivity.this, "下载失败").show();
        }
    };

    /**
     * Forwards the file as an attachment of source type 18 with the current account attached, then
     * reports it through reportIllegalFile. A null file returns before anything is sent.
     */
    public static void shareCloudFile(Activity activity, DalneTiaFile1 cloudFile) {
        if (cloudFile == null) {
            return;
        }
        try {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(18);
            // When the file has an object id, makes sure parentPath carries it. An empty
            // parentPath, or one whose text lacks "objectId", is replaced with {"objectId": <id>};
            // a parentPath that already mentions objectId is left as it is.
            if (!StringUtils3.isEmpty(cloudFile.getObjectId())) {
                String jsonStr = cloudFile.getParentPath();
                JSONObject parentPathJson = new JSONObject();
                parentPathJson.put("objectId", cloudFile.getObjectId());
                if (StringUtils3.isEmpty(jsonStr)) {
                    cloudFile.setParentPath(parentPathJson.toString());
                } else {
                    if (!jsonStr.contains("objectId")) {
                        cloudFile.setParentPath(parentPathJson.toString());
                    }
                }
            }
            sourceData.setDalneTiaFile(cloudFile);
            sourceData.setUser(AccountManager.getInstance().getAccount());
            ForwardAttachmentFactory.startForwardSingle(activity, sourceData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the report is still sent when building the parent path
        // throws JSONException and forwarding is skipped.
        reportIllegalFile(cloudFile);
    }

    //上报非法文件
    public static void reportIllegalFile(DalneTiaFile1 file) {
        // Files without an object id are not reported.
        if (CommonUtils2.isBlank(file.getObjectId())) {
            return;
        }
        // Only video, office, audio and image files are reported. Each report is a one-element
        // list sent with the account's puid and fid.
        if (DalneTiaFileUtils.isVideoCloudFile(file) || DalneTiaFileUtils.isOfficeDocument(file) || DalneTiaFileUtils.isAudioCloudFile(file) || DalneTiaFileUtils.isImageCloudFile(file)) {
            List<IllegalParams> _list = new ArrayList<>();
            IllegalParams iparams = new IllegalParams();
            iparams.setFileName(file.getName());
            iparams.setObjectId(file.getObjectId());
            _list.add(iparams);
            IllegalParamsUploader.getInstance().reportIllegalParams(AccountManager.getInstance().getAccount().getPuid(),
                    AccountManager.getInstance().getAccount().getFid(),
                    _list
            );
        }
    }

    /**
     * Decides which bottom and toolbar actions appear, and must run after the file details have
     * loaded. Forbidden downloads hide save, share and download. Mirror files hide save but keep
     * share. Other files label save for the bookshelf (EPUB) or the cloud and set save and report
     * visibility by source and by whether the current account owns the file.
     */
    public final void refreshBottomOptions() {
        bottomOption.setVisibility(View.VISIBLE);
        if (forbidDownload == 1) {
            saveButton.setVisibility(View.GONE);
            toolbar.getRightAction2().setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            // Mirror files cannot be saved elsewhere, so only the share action is turned on.
            if (cloudFile.getIsMirror() == 1) {
                saveButton.setVisibility(View.GONE);
                toolbar.getRightAction2().setVisibility(View.VISIBLE);
            } else {
                toolbar.getRightAction2().setVisibility(View.VISIBLE);

                if (DalneTiaFileUtils.isEpubName(cloudFile.getName())) {
                    saveButton.setText(getResources().getString(R.string.save_to_book_shelf));
                } else {
                    saveButton.setText(getResources().getString(R.string.save_to_cloud));
                }

                // Files opened from a cloud share always offer save, and show report only when
                // another account owns the file.
                if (fromSource == FROM_CLOUD_SHARE) {
                    saveButton.setVisibility(View.VISIBLE);
                    if (StringUtils3.isEqual(cloudFile.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                        reportButton.setVisibility(View.GONE);
                    } else {
                        reportButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Outside cloud shares the owner sees neither save nor report, and anyone else
                    // sees both.
                    if (StringUtils3.isEqual(cloudFile.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                        saveButton.setVisibility(View.GONE);
                        reportButton.setVisibility(View.GONE);
                    } else {
                        saveButton.setVisibility(View.VISIBLE);
                        reportButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Runs the duration and unzip updates again because the detail response may have changed
        // the duration and the file data.
        updateDurationView();
        updateUnzipButton();
    }

    /**
     * Fetches the download URL by puid and resid for files owned by the current account. The
     * converter passes the body through parseDetailsResponse, which fills cloudFile before the
     * observer sees the result.
     */
    public final void loadDetailsByFid() {
        DalneTiaApi diskApi = RetrofitProvider
                .createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudDetailsResponse>() {
                    @Override
                    public CloudDetailsResponse convert(ResponseBody responseBody) throws IOException {
                        String ss = responseBody.string();
                        return parseDetailsResponse(ss);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                .create(DalneTiaApi.class);
        // Success goes to handleDownloadUrl, which leads on to the local-file check and the button
        // refresh. An error only hides the loading view.
        diskApi.getDownloadUrl(cloudFile.getPuid(), cloudFile.getResid())
                .observe(this, new androidx.lifecycle.Observer<Resource2<CloudDetailsResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudDetailsResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleDownloadUrl(apiResponse);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Opens the report screen with the current account's uid and puid, type "dalnetia", the object
     * id as source id, and a JSON summary of the file from buildSourceContentJson.
     */
    public final void openGroupReport() {
        Intent intent = new Intent(this, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", "dalnetia");
        bundle.putString("sourceIdstr", cloudFile.getObjectId());
        bundle.putString("sourceContent", buildSourceContentJson());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    public final void loadDetails() {
        loadCopyRight();
        loadingView.setVisibility(View.VISIBLE);
        try {
            // Ownership means the account puid is non-empty and equal to the file's puid; an empty
            // account puid always takes the shared branch.
            if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid())
                    && StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), cloudFile.getPuid())) {
                if (cloudFile != null && !StringUtils3.isEmpty(cloudFile.getResid())) {
                    loadDetailsByFid();
                } else if (cloudFile != null && !StringUtils3.isEmpty((cloudFile.getObjectId()))) {
                    loadDetailsByObjectId();
                } else if (!StringUtils3.isEmpty(cloudFile.getParentPath())) {
                    loadFileByParentPath();
                } else {
                    CxToast.makeText(this, getString(R.string.cloud_error)).show();
                }
            } else {
                // A missing resid becomes "" so the share endpoint can still be called with just
                // the object id.
                String resid = cloudFile.getResid();
                if (StringUtils3.isEmpty(resid)) {
                    resid = "";
                }
                if (!StringUtils3.isEmpty(resid) ||
                        !StringUtils3.isEmpty(cloudFile.getObjectId())) {
                    loadDetailsByResId(resid);
                } else if (!StringUtils3.isEmpty(cloudFile.getParentPath())) {
                    loadFileByParentPath();
                } else {
                    CxToast.makeText(this, getString(R.string.cloud_error)).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves this file into a chosen folder through the "save share from" endpoint. The target
     * folder's resid goes in as fldid and this file's puid, objectId, resid and name as the
     * source. Null values are sent as "" so every key is present.
     */
    public final void saveFileToFolder(DalneTiaFile1 file) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());

        params.put("fldid", file.getResid() == null ? "" : file.getResid());
        params.put("sarepuid", cloudFile.getPuid() == null ? "" : cloudFile.getPuid());
        params.put("objectid", cloudFile.getObjectId() == null ? "" : cloudFile.getObjectId());
        params.put("fleid", cloudFile.getResid() == null ? "" : cloudFile.getResid());
        params.put("fn", cloudFile.getName() == null ? "" : cloudFile.getName());
        // extinfo and its type are added only when the file has ext info; both come from
        // DalneTiaFileUtils parsing the raw extinfo string.
        if (cloudFile.getExtinfo() != null) {
            String extinfo = DalneTiaFileUtils.getExtInfoData(cloudFile.getExtinfo());
            String extinfoType = String.valueOf(DalneTiaFileUtils.getExtInfoType(cloudFile.getExtinfo()));
            params.put("extinfo", extinfo);
            params.put("type", extinfoType);
        }
        DalneTiaApi diskApi = RetrofitProvider
                .createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                        String ss = responseBody.string();
                        return GsonHolder.gson().fromJson(ss, CloudBaseResponse.class);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                .create(DalneTiaApi.class);

        // A successful response toasts the server message; an error toasts the throwable's
        // message.
        diskApi.saveShareFrom(params)
                .observe(this, new androidx.lifecycle.Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                        if (apiResponse.isLoading()) {

                        } else if (apiResponse.isSuccess()) {
                            showBaseResponseMessage(apiResponse);
                        } else if (apiResponse.isError()) {
                            CxToast.makeText(CloudDetailsActivity.this, apiResponse.throwable.getMessage()).show();
                        }
                    }
                });
    }

    /**
     * Used when the file comes from a third party: it posts the external file URL for the resid
     * plus the file name. On success it replaces cloudFile with the returned file, stores its
     * preview mode, and only then starts the normal display and detail loading. A null body leaves
     * the screen as it is.
     */
    public final void loadThirdPartyData() {
        String thirdPartyFileUrl = DalneTiaUrls.getExternalFileUrl(cloudFile.getResid());
        DalneTiaApi diskApi = RetrofitProvider
                .createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudThirdDataResponse convert(ResponseBody responseBody) throws IOException {
                        String ss = responseBody.string();
                        return GsonHolder.gson().fromJson(ss, CloudThirdDataResponse.class);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                .create(DalneTiaApi.class);
        diskApi.fetchThirdPartyData(thirdPartyFileUrl, cloudFile.getName())
                .observe(this, new androidx.lifecycle.Observer<Resource2<CloudThirdDataResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudThirdDataResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (apiResponse.data != null) {
                                cloudFile = apiResponse.data.getData();
                                previewMode = apiResponse.data.getPreviewMode();
                                loadFileAndDisplay();
                            }
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 从文件夹选择界面回调，把文件保存到选中的文件夹
     *
     * @param selectedFolder 选中的文件夹
     * @param rootFolder     根文件夹，来自选择器返回值
     */
    public final void onFolderSelected(DalneTiaFile1 selectedFolder, @Nullable DalneTiaFile1 rootFolder) {
        // The choice between the two save calls rests only on whether the selected folder is an
        // owned share; rootFolder leads to the same calls either way.
        if (rootFolder == null) {
            if (!DalneTiaFileUtils.isOwnedShare(selectedFolder)) {
                saveToSelectedFolder(selectedFolder);
            } else {
                saveFileToFolder(selectedFolder);
            }
        } else {
            if (!DalneTiaFileUtils.isOwnedShare(selectedFolder)) {
                saveToSelectedFolder(selectedFolder);
            } else {
                saveFileToFolder(selectedFolder);
            }
        }
    }

    /**
     * Saves this file into a folder that is not an owned share through the "save share to pan"
     * endpoint. It sends the folder's resid and share id along with the file's resid, owner puid,
     * object id and, when present, ext info. Any exception while building the request is printed
     * and swallowed.
     */
    public final void saveToSelectedFolder(DalneTiaFile1 selectedFolder) {
        try {
            HashMap<String, Object> _params = new HashMap<>();
            _params.put("puid", AccountManager.getInstance().getAccount().getPuid());
            // 供存入文件的文件夹
            _params.put("fldid", selectedFolder.getResid() == null ? "" : selectedFolder.getResid());
            // 被选择的文件夹的shareId
            _params.put("shareid", selectedFolder.getShareInfo().getShareid() == null ? "" : selectedFolder.getShareInfo().getShareid());
            // 被保存的文件的resid
            _params.put("fleid", cloudFile.getResid() == null ? "" : cloudFile.getResid());
            // The file's owner is sent as frompuid here, while saveFileToFolder uses the key
            // sarepuid for the same value.
            _params.put("frompuid", cloudFile.getPuid() == null ? "" : cloudFile.getPuid());
            _params.put("objectid", cloudFile.getObjectId() == null ? "" : cloudFile.getObjectId());
            if (cloudFile.getExtinfo() != null) {
                String extinfo = DalneTiaFileUtils.getExtInfoData(cloudFile.getExtinfo());
                String extinfoType = String.valueOf(DalneTiaFileUtils.getExtInfoType(cloudFile.getExtinfo()));
                _params.put("extinfo", extinfo);
                _params.put("type", extinfoType);
            }
            DalneTiaApi diskApi = RetrofitProvider
                    .createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                            String ss = responseBody.string();
                            return GsonHolder.gson().fromJson(ss, CloudBaseResponse.class);
                        }
                    })
                    .build(MirrorUtil.resolveYunPanBaseUrl(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                    .create(DalneTiaApi.class);
            // Toasts the server message on success; errors only hide the loading view.
            diskApi.saveShareToPan(_params).observe(this, new androidx.lifecycle.Observer<Resource2<CloudBaseResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        CxToast.makeText(CloudDetailsActivity.this, apiResponse.data.getMsg()).show();
                    } else if (apiResponse.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadCopyRight() {
        try {
            DalneTiaApi diskApi = RetrofitProvider
                    .createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                        @Override
                        public CloudCopyRightResponse convert(ResponseBody responseBody) throws IOException {
                            String ss = responseBody.string();
                            return GsonHolder.gson().fromJson(ss, CloudCopyRightResponse.class);
                        }
                    })
                    .build(MirrorUtil.resolveYunPanBaseUrl(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                    .create(DalneTiaApi.class);
            diskApi.getCopyRight(cloudFile.getObjectId()).observe(this, new androidx.lifecycle.Observer<Resource2<CloudCopyRightResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudCopyRightResponse> apiResponse) {
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        // showCopyRight shows the author block only when the result is true and
                        // user info is present.
                        showCopyRight(apiResponse.data);
                    } else if (apiResponse.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows "duration: <formatted>" for audio and video files with a positive duration and hides
     * the row otherwise. getDuration is in seconds and is multiplied by 1000 before formatting.
     */
    public final void updateDurationView() {
        // Duration
        if (DalneTiaFileUtils.isVideoCloudFile(cloudFile) || DalneTiaFileUtils.isAudioCloudFile(cloudFile)) {
            if (cloudFile.getDuration() > 0) {
                // For example, a duration of 125 becomes 125000 ms, which is formatted with the TT
                // pattern at level 2.
                String duration = TimeFormatter.formatDurationWithLevel(
                        cloudFile.getDuration() * 1000,
                        TimeFormatter.Format.TT,
                        2);
                durationText.setText(getString(R.string.cloud_file_duration) + duration);
                durationLayout.setVisibility(View.VISIBLE);
            } else {
                durationLayout.setVisibility(View.GONE);
            }
        } else {
            durationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Owner-side detail request keyed by object id, used when the file has no resid. Unlike the
     * resid variant, an error here toasts the throwable's message.
     */
    public final void loadDetailsByObjectId() {
        DalneTiaApi diskApi = RetrofitProvider
                .createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudDetailsResponse>() {
                    @Override
                    public CloudDetailsResponse convert(ResponseBody responseBody) throws IOException {
                        String ss = responseBody.string();
                        return parseDetailsResponse(ss);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                .create(DalneTiaApi.class);
        diskApi.getDownloadUrlByObjectId(cloudFile.getPuid(), cloudFile.getObjectId())
                .observe(this, new androidx.lifecycle.Observer<Resource2<CloudDetailsResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudDetailsResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleDownloadUrl(apiResponse);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                            CxToast.makeText(CloudDetailsActivity.this, apiResponse.throwable.getMessage()).show();
                        }
                    }
                });
    }

    /**
     * Last-resort lookup when the file has neither resid nor object id. It URL-encodes parentPath
     * as UTF-8 into a status URL, and parseObjectInfo copies the download URL and object id from
     * the reply into cloudFile.
     */
    public final void loadFileByParentPath() {
        try {
            String url = DalneTiaUrls.getStatusUrl(URLEncoder.encode(cloudFile.getParentPath(), "utf-8"));
            DalneTiaApi diskApi = RetrofitProvider
                    .createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<DalneTiaFile1>() {
                        @Override
                        public DalneTiaFile1 convert(ResponseBody responseBody) throws IOException {
                            String ss = responseBody.string();
                            return parseObjectInfo(ss);
                        }
                    })
                    .build(MirrorUtil.resolveYunPanBaseUrl(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                    .create(DalneTiaApi.class);
            diskApi.fetchUrlData(url)
                    .observe(this, new androidx.lifecycle.Observer<Resource2<DalneTiaFile1>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<DalneTiaFile1> apiResponse) {
                            if (apiResponse.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (apiResponse.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                // parseObjectInfo always returns cloudFile itself, so
                                // response.data is non-null on success and the download URL is
                                // applied and checked.
                                handleDownloadUrlResponse(apiResponse);
                            } else if (apiResponse.isError()) {
                                loadingView.setVisibility(View.GONE);
                                CxToast.makeText(CloudDetailsActivity.this, "未获取到下载地址，请稍后再试[1004]").show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the size line to show the question count. A count of 0 or less clears the line, and a
     * null result leaves it unchanged.
     */
    public final void showQuestionCount(QuestionInfo result) {
        if (result == null) {
            return;
        }
        if (result.getNum() > 0) {
            String num = getString(R.string.string_question_num) + ": " + result.getNum();
            sizeText.setText(num);
        } else {
            sizeText.setText("");
        }
    }

    /**
     * Detail request for a file owned by another account. It sends the viewer's puid, the owner's
     * puid, the object id and the resid, which may be "" when only the object id is known.
     */
    public final void loadDetailsByResId(String resid) {
        DalneTiaApi diskApi = RetrofitProvider
                .createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudDetailsResponse>() {
                    @Override
                    public CloudDetailsResponse convert(ResponseBody responseBody) throws IOException {
                        String ss = responseBody.string();
                        return parseDetailsResponse(ss);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                .create(DalneTiaApi.class);
        diskApi.getShareDownloadUrl(AccountManager.getInstance().getAccount().getPuid(),
                cloudFile.getPuid(), cloudFile.getObjectId(), resid)
                .observe(this, new androidx.lifecycle.Observer<Resource2<CloudDetailsResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudDetailsResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleDownloadUrl(apiResponse);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                            CxToast.makeText(CloudDetailsActivity.this, apiResponse.throwable.getMessage()).show();
                        }
                    }
                });
    }

    /**
     * Labels the primary button "unzip" only for archives on the owner's personal disk outside the
     * unit cloud. Nothing here sets the label back; bindFileInfo and updateDownButton set the
     * button text elsewhere.
     */
    public final void updateUnzipButton() {
        if (DalneTiaFileUtils.isArchiveFile(cloudFile)
                && fromSource == FROM_PERSONAL_DISK
                && yunPanType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal()
                && StringUtils3.isEqual(cloudFile.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            downButton.setText(getResources().getString(R.string.unzip));
        }
    }

    /**
     * Shows the image thumbnail in the image viewer. When there is no thumbnail URL yet, it first
     * fetches ext info, which parseThumbnailInfo writes into cloudFile's thumbnail and preview.
     */
    public final void openThumbnail() {
        final ArrayList<String> images = new ArrayList<String>();
        images.add(cloudFile.getThumbnail());
        // The list built above is used only in the else branch, where the thumbnail is known to be
        // non-empty.
        if (StringUtils3.isEmpty(cloudFile.getThumbnail())) {
            DalneTiaApi diskApi = RetrofitProvider
                    .createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<DalneTiaFile1>() {
                        @Override
                        public DalneTiaFile1 convert(ResponseBody responseBody) throws IOException {
                            String ss = responseBody.string();
                            return parseThumbnailInfo(ss);
                        }
                    })
                    .build(MirrorUtil.resolveYunPanBaseUrl(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                    .create(DalneTiaApi.class);
            diskApi.getExtFilesInfoFile(cloudFile.getResid(), AccountManager.getInstance().getAccount().getPuid(), cloudFile.getObjectId())
                    .observe(this, new androidx.lifecycle.Observer<Resource2<DalneTiaFile1>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<DalneTiaFile1> apiResponse) {
                            if (apiResponse.isLoading()) {

                            } else if (apiResponse.isSuccess()) {
                                // Once the fetch returns, images open the new thumbnail and
                                // document-like files open the preview just stored; other types do
                                // nothing.
                                if (DalneTiaFileUtils.isImageCloudFile(cloudFile)) {
                                    handleThumbnailData(apiResponse.data);
                                } else if (DalneTiaFileUtils.isDocumentLike(cloudFile)) {
                                    openPreviewLink();
                                }
                            } else if (apiResponse.isError()) {
                                CxToast.makeText(CloudDetailsActivity.this, "文件已删除[1004]").show();
                            }
                        }
                    });
        } else {
            TopicImageViewerActivity.openUrlsFromContext(CloudDetailsActivity.this, images, 0);
        }
    }

    /**
     * Builds the JSON body for the PPT class request: object id, size, name and suffix, plus resid
     * and extinfo when they are non-blank. If a step throws, the exception is printed and whatever
     * was added so far is returned.
     */
    public final String buildCloudFileJson(DalneTiaFile1 diskFile) {
        JSONObject json = new JSONObject();
        try {
            json.put("objectId", diskFile.getObjectId());
            json.put("size", diskFile.getSize());
            String name = diskFile.getName();
            json.put("name", name);
            String suffix = diskFile.getSuffix();
            if (StringUtils3.isBlank(suffix)) {
                // A blank suffix is taken from the text after the last dot, for example
                // "notes.tar.gz" gives "gz". A name without a dot gives lastIndexOf -1, +1 = 0, so
                // the whole name becomes the suffix.
                suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
            }
            json.put("suffix", suffix);
            if (!StringUtils3.isBlank(diskFile.getResid())) {
                json.put("resid", diskFile.getResid());
            }
            if (!StringUtils3.isBlank(diskFile.getExtinfo())) {
                json.put("extinfo", diskFile.getExtinfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Entry point for display once cloudFile is final. A null file closes the screen; otherwise it
     * binds the header, then starts the detail and question-count requests.
     */
    public final void loadFileAndDisplay() {
        if (cloudFile == null) {
            finish();
            return;
        }
        bindFileInfo();
        loadDetails();
        loadQuestionInfo();
    }

    /**
     * Only document-like files ask for a question count. Loading and error states are ignored, so
     * the size line keeps its file size unless a count arrives.
     */
    public final void loadQuestionInfo() {
        if (DalneTiaFileUtils.isDocumentLike(cloudFile)) {
            CloudFileRepository repo = CloudFileRepository.getInstance(this);
            repo.getQuestionInfo(cloudFile).observe(this, new androidx.lifecycle.Observer<Resource2<TData<QuestionInfo>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<QuestionInfo>> apiResponse) {
                    if (apiResponse.isLoading()) {

                    } else if (apiResponse.isSuccess()) {
                        if (null != apiResponse.data) {
                            QuestionInfo info = apiResponse.data.getData();
                            showQuestionCount(info);
                        }
                    } else if (apiResponse.isError()) {

                    }
                }
            });
        }
    }

    /**
     * JSON of resid, objectId, downUrl, puid and name sent with a report. A JSONException leaves
     * the object partly filled.
     */
    public final String buildSourceContentJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("resid", cloudFile.getResid());
            json.put("objectId", cloudFile.getObjectId());
            json.put("downUrl", cloudFile.getDownUrl());
            json.put("puid", cloudFile.getPuid());
            json.put("name", cloudFile.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Toolbar download with a mobile-data warning. Without Wi-Fi, files larger than 5 MiB
     * (5,242,880 bytes) ask for confirmation before downloadWithService runs; smaller files and
     * Wi-Fi connections start at once.
     */
    public final void checkNetworkAndDownload() {
        if (!CommonUtils2.isWifiConnected(CloudDetailsActivity.this)) {
            CustomerDialog dialog = new CustomerDialog(CloudDetailsActivity.this);
            dialog.setTitleText(getString(R.string.hint));
            double size = 0.0;
            try {
                // Size is a string; if it fails to parse it stays 0.0, so the download starts
                // without a prompt.
                size = Double.parseDouble(cloudFile.getSize());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For example, size "6291456" (6 MiB) is above the limit and shows the dialog with the
            // formatted size, while "1048576" (1 MiB) downloads straight away.
            if (size > 1024 * 1024 * 5) {
                dialog.addMessage(String.format(getString(R.string.net_work_no_wifi_cloud_play), FileSizeFormatter.format(size)));
                dialog.setPositiveButton(getString(R.string.continuation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadWithService();
                        dialog.dismiss();
                    }
                });

                dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                downloadWithService();
            }
        } else {
            downloadWithService();
        }
    }

    /**
     * Used while screen casting is active: routes by type to the video player, the PDF web viewer,
     * the screen-cast media player for audio, the image viewer, or the document preview. Any other
     * type opens the local copy or starts the download flow.
     */
    public final void openFileByType() {
        if (DalneTiaFileUtils.isVideoCloudFile(cloudFile)) {
            openVideoAttachment();
        } else if (DalneTiaFileUtils.isPdfCloudFile(cloudFile)) {
            openWebViewer(cloudFile);
        } else if (DalneTiaFileUtils.isCommonAudioFile(cloudFile)) {
            openMediaVideo();
        } else if (DalneTiaFileUtils.isImageCloudFile(cloudFile)) {
            openThumbnail();
        } else if (DalneTiaFileUtils.isDocumentLike(cloudFile)) {
            if (StringUtils3.isBlank(cloudFile.getPreview())) {
                openThumbnail();
            } else {
                openPreviewLink();
            }
        } else {
            // hasLocalFile also sets localFile, so the path read in the else branch belongs to the
            // file just checked.
            if (!hasLocalFile()) {
                startDownloadFlow();
            } else {
                openLocalFile(localFile.getAbsolutePath());
            }
        }
    }

    /**
     * Queues a background download through CloudDownManager and shows the download tip. If the
     * manager is not yet bound, the download starts from onConnected once binding completes.
     */
    public final void startDownloadTask(DownCloudData downCloudData) {
        if (!CloudDownManager.getInstance().isConnected()) {
            // onDisconnected does nothing, so a download requested while binding fails is dropped
            // without notice.
            CloudDownManager.getInstance().bind(CloudDetailsActivity.this, new DownloadListener() {
                @Override
                public void onConnected() {
                    CloudDownManager.getInstance().startDownload(CloudDetailsActivity.this, downCloudData);
                    downTipView.setVisibility(View.VISIBLE);
                    // While a screen reader is active the tip is not hidden automatically on this
                    // path, so its download-center link stays reachable; otherwise it hides after
                    // 2000 ms.
                    if(!AccessibilityChecker.isScreenReaderActive(CloudDetailsActivity.this)) {
                        handler.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                downTipView.setVisibility(View.GONE);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 2000);
                    }
                }

                @Override
                public void onDisconnected() {

                }
            });
        } else {
            // On the already-connected path the tip is always hidden after 2000 ms.
            CloudDownManager.getInstance().startDownload(CloudDetailsActivity.this, downCloudData);
            downTipView.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    downTipView.setVisibility(View.GONE);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 2000);
        }

    }

    /**
     * Opens the video player with the file converted to a forward attachment.
     */
    public final void openVideoAttachment() {
        Intent intent = new Intent(CloudDetailsActivity.this, AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", DalneTiaFileUtils.toForwardAttachment(cloudFile));
        startActivity(intent);
    }

    /**
     * Downloads inside this activity. The storage key is the object id, or the resid when the
     * object id is empty. EPUB files are recorded as a recent resource first.
     */
    public final void downloadFile() {
        String objectId = cloudFile.getObjectId();
        if (StringUtils3.isEmpty(objectId)) {
            objectId = cloudFile.getResid();
        }
        if (DalneTiaFileUtils.isEpubName(cloudFile.getName())) {
            addToYunPanResource();
        }
        // With no download URL the file is treated as deleted, and no download is started.
        if (CommonUtils2.isEmpty(cloudFile.getDownUrl())) {
            CxToast.makeText(CloudDetailsActivity.this, "文件已删除[1001]").show();
            return;
        }
        // Storage is looked up per object id, so each file gets its own directory.
        DalneTiaStorage storage = DalneTiaStorage.getStorage(CloudDetailsActivity.this, objectId);
        File dir = storage.getDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
            localFile = new File(dir, localFileName(cloudFile.getName()));
        }
        downloader.startDownload(cloudFile.getDownUrl());
        downloader.resumeDownload(dir.getAbsolutePath());
        downloader.pauseDownload(localFileName(cloudFile.getName()));
        downloader.setDownloadListener(downloadListener);
    }

    /**
     * Reduces a name to its last path segment so the local file stays inside the storage
     * directory, and prefixes "_" to results that would be empty or point at the directory itself.
     * A null name gives null.
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        // For example, "a/b/report.pdf" gives "report.pdf" and "plain.txt" stays as it is.
        String fileName = name.substring(name.lastIndexOf('/') + 1);
        // "dir/" leaves "" and becomes "_", while ".." becomes "_..", which is an ordinary file
        // name.
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            fileName = "_" + fileName;
        }
        return fileName;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Sends a single-item playlist with this file's name as title to the screen-cast controller,
     * starting at index 0.
     */
    public final void playScreencastMedia(String medUrl) {
        List<MediaData> playData = new ArrayList<MediaData>();
        int playIndex = 0;
        MediaData mediaData = new MediaData();
        mediaData.setMediaPath(medUrl);
        mediaData.setTitle(cloudFile.getName());
        playData.add(mediaData);
        MediaCastController.getInstance().play(this, playData, playIndex);
    }

    public final void showCopyRight(CloudCopyRightResponse copyRightResponse) {
        if (copyRightResponse.getData() != null && copyRightResponse.getResult()) {
            copyRight = copyRightResponse.getData();
            if (copyRight != null) {
                CloudCopyRightResponse.CopyRight.UserInfo userInfo = copyRight.getUserInfo();
                if (userInfo != null) {
                    copyRightLayout.setVisibility(View.VISIBLE);
                    authorText.setText(userInfo.getRealname());
                    String imageUrl = userInfo.getPhoto();
                    ImageLoader2.loadImage(this, imageUrl, userAvatar, com.gartetor.R.drawable.icon_user_head_portrait, com.gartetor.R.drawable.icon_user_head_portrait);
                }
            }
        }

    }

    /**
     * Result 1 opens the returned URL, if it is non-blank, in a web app with an empty title; any
     * other result toasts the server message.
     */
    public final void handlePptResult(CreatePptActiveResponse result) {
        if (result.getResult() == 1) {
            if (CommonUtils2.isNotBlank(result.getData().getUrl())) {
                WebAppLauncher.launchWithTitle(CloudDetailsActivity.this, "", result.getData().getUrl());
            }
        } else {
            CxToast.makeText(CloudDetailsActivity.this, result.getMsg()).show();
        }
    }


    /**
     * 本地文件与服务端 crc 不一致时删除本地文件，然后刷新底部按钮
     */
    public final void verifyLocalFile() {
        // The check runs on the io scheduler because computing the local file's crc reads the
        // file. refreshBottomOptions then runs on the main thread, since it changes views.
        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                new Result<>();
                String crc = cloudFile.getCrc();
                // Objects.equals also covers a null crc: a null server crc matches only a null
                // local crc, so otherwise the local file is deleted.
                if (hasLocalFile() && !Objects.equals(crc, DalneTiaFileUtils.getFileCrc(localFile))) {
                    localFile.delete();
                }
                emitter.onNext(Boolean.TRUE);
                emitter.onComplete();
            }
        });
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean data) throws Exception {
                        if (data) {
                            refreshBottomOptions();
                        }
                    }
                });
    }

    /**
     * Handles a detail response. parseDetailsResponse has already replaced the data with
     * cloudFile, so copying downUrl here is a self-assignment on success. The local-file check
     * follows, and a false result toasts the server message or a fallback.
     */
    public final void handleDownloadUrl(Resource2<CloudDetailsResponse> apiResponse) {
        if (null != apiResponse.data) {
            if (apiResponse.data.getResult()) {
                DalneTiaFile1 fileInfo = apiResponse.data.getData();
                if (fileInfo != null) {
                    cloudFile.setDownUrl(fileInfo.getDownUrl());
                    verifyLocalFile();
                }
            } else {
                // The bracketed code in the fallback tells this case apart from a missing body,
                // which uses a different code below.
                String message = "未获取到下载地址，请稍后再试[1001]";
                if (CommonUtils2.isNotBlank(apiResponse.data.getMsg())) {
                    message = apiResponse.data.getMsg();
                }
                CxToast.makeText(CloudDetailsActivity.this, message).show();
            }
        } else {
            CxToast.makeText(CloudDetailsActivity.this, "未获取到下载地址，请稍后再试[1002]").show();
        }
    }

    /**
     * Applies the parent-path lookup result and runs the same local-file check as the other detail
     * paths. A response with null data does nothing.
     */
    public final void handleDownloadUrlResponse(Resource2<DalneTiaFile1> response) {
        if (null != response) {
            if (null != response.data) {
                cloudFile.setDownUrl(response.data.getDownUrl());
                verifyLocalFile();
            }
        } else {
            CxToast.makeText(CloudDetailsActivity.this, "未获取到下载地址，请稍后再试[1004]").show();
        }
    }

    /**
     * Toasts the server message whether the result is true or false.
     */
    public final void showBaseResponseMessage(Resource2<CloudBaseResponse> apiResponse) {
        if (apiResponse.data.getResult()) {
            CxToast.makeText(CloudDetailsActivity.this, apiResponse.data.getMsg()).show();
        } else {
            CxToast.makeText(CloudDetailsActivity.this, apiResponse.data.getMsg()).show();
        }
    }

    /**
     * Stores and opens a freshly fetched thumbnail. An empty thumbnail or a null object is
     * reported as a deleted file, with different codes.
     */
    public final void handleThumbnailData(DalneTiaFile1 object) {
        if (null != object) {
            if (!StringUtils3.isEmpty(object.getThumbnail())) {
                final ArrayList<String> images = new ArrayList<String>();
                cloudFile.setThumbnail(object.getThumbnail());
                images.add(object.getThumbnail());
                TopicImageViewerActivity.openUrlsFromContext(CloudDetailsActivity.this, images, 0);
            } else {
                CxToast.makeText(CloudDetailsActivity.this, "文件已删除[1003]").show();
            }
        } else {
            CxToast.makeText(CloudDetailsActivity.this, "文件已删除[1004]").show();
        }
    }

    /**
     * Picks the stream for screen casting. A true result with an empty HD and SD URL, or with no
     * data, is treated as still transcoding; a false result shows the server message or a
     * transcoding fallback.
     */
    public final void handleMediaResponse(CloudMediaResponse response) {
        if (response.getResult()) {
            if (response.getData() != null) {
                CloudVideoObject videoObject = response.getData();
                // HD is preferred; SD is used only when the HD URL is empty.
                String medUrl = videoObject.getHd();
                if (CommonUtils2.isEmpty(medUrl)) {
                    medUrl = videoObject.getSd();
                }
                if (CommonUtils2.isEmpty(medUrl)) {
                    CxToast.makeText(CloudDetailsActivity.this, "正在转码，请稍后再试[1001]").show();
                } else {
                    playScreencastMedia(medUrl);
                }
            } else {
                CxToast.makeText(CloudDetailsActivity.this, "正在转码，请稍后再试[1001]").show();
            }
        } else {
            // The fallback code here differs from the empty-URL case above, so the two failures
            // can be told apart.
            String msg = CommonUtils2.isEmpty(response.getMsg()) ? "正在转码，请稍后再试[1002]" : response.getMsg();
            CxToast.makeText(CloudDetailsActivity.this, msg).show();
        }
    }

    /**
     * Asks the server to share the unzipped folder, stores the returned share info on it, then
     * opens it as a shared folder list. It returns early when no zip folder is known.
     */
    public final void loadFolderShare() {
        if (shareFolder == null) {
            return;
        }
        CloudFileApi.getInstance().shareFolder(shareFolder).observe(this, new androidx.lifecycle.Observer<Resource2<CloudFolderShareResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudFolderShareResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                } else if (apiResponse.isSuccess()) {
                    if (apiResponse.data != null) {
                        CloudFolderShareResponse response = apiResponse.data;
                        if (response.getResult()) {
                            FolderShare shareResult = response.getData();
                            // openShareFolderList returns early without share info, so the info
                            // has to be set first.
                            shareFolder.setShareInfo(shareResult);
                            openShareFolderList();
                        } else {
                            CxToast.makeText(CloudDetailsActivity.this, response.getMsg()).show();
                        }
                    }
                } else if (apiResponse.isError()) {
                }
            }
        });
    }

    /**
     * Fills the header: icon or thumbnail, name, size, class button and primary button style,
     * duration row and unzip label. It marks the object as a file before the icon is chosen from
     * it.
     */
    public final void bindFileInfo() {
        cloudFile.setIsfile(true);
        int resId = DalneTiaFileUtils.getCloudFileIconRes(this, cloudFile);
        String thumbnailUrl = "";
        if (DalneTiaFileUtils.isImageCloudFile(cloudFile) || DalneTiaFileUtils.isVideoCloudFile(cloudFile)) {
            thumbnailUrl = cloudFile.getThumbnail();
            if (StringUtils3.isEmpty(thumbnailUrl)) {
                logoImage.setImageResource(resId);
            } else {
                // Non-empty image and video thumbnails are requested at 150x150 with the extra
                // argument 50; an empty URL keeps the type icon, which also serves as the loader's
                // placeholder and error image.
                thumbnailUrl = DalneTiaFileUtils.buildThumbnailUrl(thumbnailUrl, 150, 150, 50);
            }
            ImageLoader2.loadImage(CloudDetailsActivity.this, thumbnailUrl, logoImage, resId, resId);
        } else {
            logoImage.setImageResource(resId);
        }
        nameText.setText(cloudFile.getName());
        // A missing or unparseable size clears the line instead of showing 0.
        if (StringUtils3.isEmpty(cloudFile.getSize())) {
            sizeText.setText("");
        } else {
            try {
                double size = Double.parseDouble(cloudFile.getSize());
                String sizeString = getString(R.string.comment_size) + ("：") + FileSizeFormatter.format(size);
                sizeText.setText(sizeString);
            } catch (Exception e) {
                e.printStackTrace();
                sizeText.setText("");
            }
        }
        // default button
        if (DalneTiaFileUtils.isPptCloudFile(cloudFile) && canStartClass == 0) {
            // PPT files with canStartClass 0 show the class button, and the primary button
            // switches to a blue outlined style so the class button stands out; otherwise the
            // solid download style is used.
            onClassButton.setVisibility(View.VISIBLE);
            downButton.setBackgroundResource(com.gartetor.R.drawable.blue_border_corner_0099ff);
            downButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
        } else {
            downButton.setBackgroundResource(R.drawable.cloud_file_btn_down);
            downButton.setTextColor(getResources().getColor(R.color.white));
            onClassButton.setVisibility(View.GONE);
        }
        // The unzip label is applied after the style so archive files on the personal disk end up
        // labelled for unzipping.
        updateDurationView();
        updateUnzipButton();
    }

    /**
     * Reports whether this file is already stored locally and, as a side effect, sets localFile to
     * the expected path. It returns true only when the storage directory already existed and the
     * file is in it.
     */
    public final boolean hasLocalFile() {
        // Same storage key rule as downloadFile: the object id, or the resid when the object id is
        // empty.
        String objectId = StringUtils3.isEmpty(cloudFile.getObjectId()) ? cloudFile.getResid() : cloudFile.getObjectId();
        DalneTiaStorage storage = DalneTiaStorage.getStorage(CloudDetailsActivity.this, objectId);
        File dir = storage.getDirectory();
        // A missing directory is created and the method returns false, since a new directory
        // cannot hold the file yet; localFile is still set so a later download has a target.
        if (!dir.exists()) {
            dir.mkdirs();
            if (StringUtils3.isBlank(cloudFile.getName())) {
                return false;
            }
            localFile = new File(dir, localFileName(cloudFile.getName()));
        } else {
            if (StringUtils3.isBlank(cloudFile.getName())) {
                return false;
            }
            localFile = new File(dir, localFileName(cloudFile.getName()));
            // A blank name returns false before localFile is touched.
            if (localFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a PPT class from this file by posting buildCloudFileJson to the class endpoint, then
     * opens the returned URL in the client web viewer. Taps within 300 ms of the last one, and
     * taps while a request is outstanding, are ignored.
     */
    public final void convertToPpt() {
        if (CommonUtils.isFastClick(300)) {
            return;
        }
        if (pptRequesting) {
            return;
        }
        pptRequesting = true;
        DalneTiaApi diskApi = RetrofitProvider
                .createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<PPTClassResponseResult>() {
                    @Override
                    public PPTClassResponseResult convert(ResponseBody responseBody) throws IOException {
                        String ss = responseBody.string();
                        return GsonHolder.gson().fromJson(ss, PPTClassResponseResult.class);
                    }
                })
                .build("https://mobilelearn.example/")
                .create(DalneTiaApi.class);
        diskApi.beginCloudPptClass(buildCloudFileJson(cloudFile))
                .observe(this, new androidx.lifecycle.Observer<Resource2<PPTClassResponseResult>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<PPTClassResponseResult> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            // Any HTTP code other than 200 is reported as unsupported emoji or
                            // characters in the request.
                            if (apiResponse.code == 200) {
                                if (apiResponse.data != null) {
                                    PPTClassResponseResult result = apiResponse.data;
                                    if (result.getResult() == 1) {
                                        if (result.getData() != null) {
                                            openWebPage(result.getData().getUrl());
                                        }
                                    } else {
                                        CxToast.makeText(CloudDetailsActivity.this, result.getErrorMsg()).show();
                                    }
                                }
                            } else {
                                CxToast.makeText(CloudDetailsActivity.this, "含有不支持的表情或字符").show();
                            }
                            // The flag is reset after every successful response, including failed
                            // results, so the button can be tapped again.
                            pptRequesting = false;
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                            pptRequesting = false;
                        }
                    }
                });
    }

    /**
     * Primary button routing. Screen casting uses openFileByType, and forbidden downloads open
     * directly. Office and PDF files prefer a local copy or a web preview, with previewMode 1
     * forcing local open or download. Archives with a resid go through the zip flow, and
     * everything else opens or downloads.
     */
    public final void handlePrimaryAction() {

        // A cast status of 1 takes priority over the forbid flag and the type-specific handling
        // below.
        if (ClassCastScreenManager.getInstance().getStatus() == 1) {
            openFileByType();

        } else {
            if (forbidDownload == 1) {
                openFileFromList();
                return;
            }
            // The return at the end of this block keeps office documents from falling through to
            // the archive check.
            if (DalneTiaFileUtils.isOfficeDocument(
                    cloudFile) || DalneTiaFileUtils.isOfficeOrPdfDocument(cloudFile)) {
                if (previewMode == 1) {
                    openOrDownload();
                    return;
                }
                // A local copy is used only for files matching isOfficeOrPdfDocument, and
                // hasLocalFile sets localFile before it is opened.
                if (DalneTiaFileUtils.isOfficeOrPdfDocument(
                        cloudFile) && hasLocalFile()) {
                    openLocalFile(localFile.getAbsolutePath());
                } else {
                    // 预览地址为空时用 objectId 拼出预览地址
                    if (CommonUtils2.isBlank(cloudFile.getPreview()) && CommonUtils2.isNotBlank(
                            cloudFile.getObjectId())) {
                        // The name is URL-encoded as UTF-8 for the preview URL; a blank name, or
                        // an encoding failure, leaves it as "".
                        String name = "";
                        if (CommonUtils2.isNotBlank(cloudFile.getName())) {
                            try {
                                name = URLEncoder.encode(cloudFile.getName(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        String baseUrl = "";
                        // Mirror files need their mirror base URL. For other files baseUrl stays
                        // "" and DalneTiaUrls builds the URL from its own default.
                        if (cloudFile.getIsMirror() == 1) {
                            baseUrl = MirrorUtil.resolveYunPanBaseUrl(cloudFile.getFid(), cloudFile.getIsMirror(),
                                    cloudFile.getMirrorConfig());
                        }
                        // The built preview is stored on cloudFile, so later taps reuse it instead
                        // of building it again.
                        String preview = DalneTiaUrls.getObjectPreviewUrl(baseUrl,
                                AccountManager.getInstance().getAccount().getPuid(),
                                cloudFile.getObjectId(), name);
                        cloudFile.setPreview(preview);
                    }
                    // If no preview could be found or built, the file is opened locally or
                    // downloaded.
                    if (CommonUtils2.isBlank(cloudFile.getPreview())) {
                        openOrDownload();
                    } else {
                        openPreviewActivity();
                    }
                }
                return;
            }
            // Archives without a resid are opened or downloaded like ordinary files.
            if (DalneTiaFileUtils.isArchiveFile(cloudFile) && !StringUtils3.isBlank(cloudFile.getResid())) {
                // A zip folder from an earlier request is reused. Personal-disk sources open it as
                // a personal folder; others open it as a share, fetching share info first when it
                // is missing.
                if (shareFolder != null) {
                    if (!isPersonalClassSourceNow()) {
                        DalneTiaFile1 file = shareFolder;
                        if (file != null && file.getShareInfo() == null) {
                            loadFolderShare();
                        } else {
                            openShareFolderList();
                        }
                    } else {
                        openPersonalFolderList();
                    }
                } else {
                    // The button is disabled and labelled "zipping" until requestZip ends, and the
                    // first request shows a hint toast.
                    updateDownButton(false);
                    requestZip(true);
                }
            } else {
                openOrDownload();
            }
        }
    }

    /**
     * Adds the EPUB to the bookshelf with source 14 and book type 1. It uses the resid as the book
     * id, or the object id when the resid is blank, the download URL as both the file and protocol
     * URL, and the whole cloudFile as JSON extras.
     */
    public final void addToBookshelf() {
        Book book = new Book();
        book.setTitle(cloudFile.getName());
        book.setSsid(CommonUtils2.isNotBlank(cloudFile.getResid()) ? cloudFile.getResid() : cloudFile.getObjectId());
        book.setCover("");
        book.setBook_source(14);
        book.setExtras(JsonUtils.toJson(cloudFile));
        book.setBookType(1);
        book.pdzUrl = cloudFile.getDownUrl();
        book.bookProtocol = cloudFile.getDownUrl();
        BookshelfHelper.addBookToShelf(this, book, null);
    }

    public final void openCopyRightCourse() {
        if (copyRight != null) {
            WebAppLauncher.launchWithTitle(this, "", ApiUrls.getBelongerUrl(copyRight
                    .getObjectid()));
        }
    }

    /**
     * Called once from onCreate, so opening a PPT file records it as recently visited.
     */
    public final void addCataResourceIfEligible() {
        // PPT 文件加入最近访问
        if (DalneTiaFileUtils.isPptCloudFile(cloudFile)) {
            addToYunPanResource();
        }
    }

    /**
     * Opens a file already on disk and stores its path on cloudFile. Audio goes to the in-app
     * player; other types go to DalneTiaFileUtils.openDiskFile with an analysis object that
     * carries this file's object id.
     */
    public final void openLocalFile(String localPath) {
        localFile = new File(localPath);
        // The suffix comes from cloudFile first; if it is empty it is taken from the local name,
        // for example "report.pdf" gives "pdf".
        String ext = cloudFile.getSuffix();
        if (StringUtils3.isEmpty(ext)) {
            String fileName = localFile.getName();
            ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        cloudFile.setLocal_path(localPath);
        if (DalneTiaFileUtils.isCommonAudioFile(cloudFile)) {
            openInDalneTia();
        } else {
            if (analysis == null) {
                analysis = new YunPanAnalysis();
            }
            analysis.setObjectId(cloudFile.getObjectId());
            DalneTiaFileUtils.openDiskFile(CloudDetailsActivity.this, cloudFile, localFile.getAbsolutePath(), ext, analysis);
        }
    }

    /**
     * Opens the local copy if present, recording EPUB files as recent first; otherwise it hands
     * off to startDownloadFlow, which may preview instead of downloading.
     */
    public final void openOrDownload() {
        if (!hasLocalFile()) {
            startDownloadFlow();
        } else {
            if (DalneTiaFileUtils.isEpubName(cloudFile.getName())) {
                addToYunPanResource();
            }
            openLocalFile(localFile.getAbsolutePath());
        }
    }

    /**
     * 观察下载状态，控制下载按钮的显示与隐藏
     */
    public final void observeDownloadState() {
        // Watches this file's background download record. When a completed download's file still
        // exists, the toolbar download action is hidden; in every other case it is shown. A
        // completed record with an empty path leaves the action unchanged.
        CloudDownloadRepository cloudDownloadRepository = CloudDownloadRepository.getInstance(CloudDetailsActivity.this);
        cloudDownloadRepository.findDownloadByObjectId(cloudFile.getObjectId()).observe(this, new androidx.lifecycle.Observer<DownCloudData>() {
            @Override
            public void onChanged(@Nullable DownCloudData data) {
                if (null != data && data.getDownState() == DownCloudData.DownState.STATE_COMPLETE.ordinal()) {
                    String downLoadPath = data.getLocalPath();
                    if (!TextUtils.isEmpty(downLoadPath)) {
                        File file = new File(downLoadPath);
                        if (file.exists()) {
                            toolbar.getRightAction().setVisibility(View.GONE);
                        } else {
                            toolbar.getRightAction().setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    toolbar.getRightAction().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Opens a URL in the web viewer with client tool mode 2.
     */
    public final void openWebPage(String url) {
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the screen-file viewer for a PDF. A "t=<current millis>" parameter is added when the
     * URL has none, presumably so each open gets a distinct URL.
     */
    public final void openWebViewer(DalneTiaFile1 cloud) {
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls.screenFileUrl(cloud.getObjectId());
        // For example, "…/screen" becomes "…/screen?t=<millis>", while "…/screen?id=1" gets
        // "&t=<millis>" instead.
        if (!url.contains("t=")) {
            if (!url.contains("?")) {
                url += ("?t=" + System.currentTimeMillis());
            } else {
                url += ("&t=" + System.currentTimeMillis());
            }
        }
        params.setUrl(url);
        // The analysis extension is posted as the "ext" field only when an analysis object exists.
        if (analysis != null) {
            HashMap<String, String> postFields = new HashMap<>();
            postFields.put("ext", analysis.getExt());
            params.setPostFields(postFields);
        }
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Passes cloudFile, including any preview built in handlePrimaryAction, and the analysis to
     * the preview screen.
     */
    public final void openPreviewActivity() {
        Intent intent = new Intent(this, CloudPreviewActivity.class);
        intent.putExtra("cloudFile", cloudFile);
        intent.putExtra("cloud_analysis", analysis);
        startActivity(intent);
    }

    /**
     * Opens the folder picker; a picked folder is passed to onFolderSelected and a cancel does
     * nothing.
     */
    public final void openFolderPicker() {
        DalneTiaFolderPicker.pickFolder(CloudDetailsActivity.this, new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 selectedFolder, @Nullable DalneTiaFile1 rootFolder) {
                onFolderSelected(selectedFolder, rootFolder);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * A blank preview is reported as a deleted file; otherwise the preview opens in a web app with
     * an empty title.
     */
    public final void openPreviewLink() {
        if (StringUtils3.isBlank(cloudFile.getPreview())) {
            CxToast.makeText(CloudDetailsActivity.this, "文件已删除[1002]").show();
        } else {
            WebAppLauncher.launchWithTitle(CloudDetailsActivity.this, "", cloudFile.getPreview());
        }
    }

    /**
     * 请求压缩包，尚未生成时通过 pollTask 轮询
     *
     * @param showHint 是否提示正在压缩
     */
    public final void requestZip(boolean showHint) {
        // Resets the flag before sending so pollTask is not blocked by a previous request. The
        // loading callback sets it again at once.
        zipRequesting = false;
        String destFilePuid = cloudFile.getPuid();
        if (StringUtils3.isBlank(destFilePuid)) {
            destFilePuid = "";
        }
        // A blank target folder id is sent as "0", and a blank owner puid as "".
        String destFid = cloudFile.getCfid();
        if (StringUtils3.isBlank(destFid)) {
            destFid = "0";
        }
        boolean isClassSource = false;
        isClassSource = isPersonalClassSourceNow();
        // Asks the server to zip the archive for the current account. Result code 1 means not
        // ready and starts polling, code 2 carries the folder, a false result falls back to
        // opening or downloading, and an error re-enables the button.
        CloudFileApi.getInstance().zipFiles(cloudFile, AccountManager.getInstance().getAccount().getPuid(), destFilePuid, destFid, isClassSource).observe(CloudDetailsActivity.this, new androidx.lifecycle.Observer<Resource2<CloudZipResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudZipResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    zipRequesting = true;
                } else if (apiResponse.isSuccess()) {
                    zipRequesting = false;
                    if (apiResponse.data != null) {
                        CloudZipResponse response = apiResponse.data;
                        if (response.getResult()) {
                            // pollTask calls back into this method every second until code 2 sets
                            // zipReady.
                            if (response.getCode() == 1) {// zip not ready yet, keep polling
                                if (showHint) {
                                    CxToast.makeText(CloudDetailsActivity.this, getResources().getString(R.string.ziping))
                                            .setDuration(1).show();
                                }
                                // Posting without a delay runs the poll on the next loop, and the
                                // poll then reschedules itself.
                                handler.post(pollTask);
                            } else if (response.getCode() == 2) {// zip ready
                                // The folder is kept in shareFolder so a later tap on the primary
                                // button opens it directly.
                                shareFolder = response.getData();
                                zipReady = true;
                                handler.removeCallbacks(pollTask);
                                updateDownButton(true);
                                // Same choice as in handlePrimaryAction: non-personal sources open
                                // a share, fetching share info first if it is missing; personal
                                // sources open a personal folder.
                                if (!isPersonalClassSourceNow()) {
                                    if (shareFolder != null && shareFolder.getShareInfo() == null) {
                                        loadFolderShare();
                                    } else {
                                        openShareFolderList();
                                    }
                                } else {
                                    openPersonalFolderList();
                                }
                            }
                        } else {
                            // When the server declines to zip, polling stops and the archive is
                            // opened or downloaded as a plain file.
                            handler.removeCallbacks(pollTask);
                            updateDownButton(true);
                            openOrDownload();
                        }
                    }
                } else if (apiResponse.isError()) {
                    // Clearing shareFolder makes the next tap request the zip again.
                    shareFolder = null;
                    zipRequesting = false;
                    handler.removeCallbacks(pollTask);
                    updateDownButton(true);
                }
            }
        });
    }

    /**
     * Opens the zip folder as a personal cloud list with folder selection and title clicks turned
     * off. Its result closes this screen through REQUEST_FOLDER_PICK.
     */
    public final void openPersonalFolderList() {
        Intent intent = new Intent(this, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        DalneTiaFile1 file = shareFolder;
        if (file == null) {
            return;
        }
        bundle.putParcelable("folder", file);
        bundle.putInt("folderEnable", SOURCE_NONE);
        bundle.putInt("titleClickAble", SOURCE_NONE);
        bundle.putInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_FOLDER_PICK);
    }

    /**
     * Opens the zip folder as a shared list with this screen's cloud type and a comeFrom marker;
     * it does nothing until the folder and its share info exist.
     */
    public final void openShareFolderList() {
        if (shareFolder == null || shareFolder.getShareInfo() == null) {
            return;
        }
        if (shareFolder.getShareInfo() != null) {
            Intent intent = new Intent(this, CloudFileListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("editMode", SOURCE_NONE);
            bundle.putParcelable("folder", shareFolder);
            bundle.putInt("folderEnable", SOURCE_NONE);
            bundle.putInt("titleClickAble", SOURCE_NONE);
            bundle.putInt("comeFrom", 20498);
            intent.putExtra("yunPanType", yunPanType);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_FOLDER_PICK);
        }
    }

    /**
     * Creates a PPT activity for the course in requestMap. The file, as a one-element JSON list,
     * is stored under "pptData", which changes requestMap for later calls too.
     */
    public final void requestPptActive() {
        List<DalneTiaFile1> data = new ArrayList<>();
        data.add(cloudFile);
        String json = GsonHolder.gson().toJson(data);
        requestMap.put("pptData", json);
        NoteRemoteRepository.getInstance().createPptActive(requestMap).observe(this, new androidx.lifecycle.Observer<Resource2<CreatePptActiveResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CreatePptActiveResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (apiResponse.data != null) {
                        handlePptResult(apiResponse.data);
                    }
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Response converter for the detail endpoints. On a true result it records previewMode and the
     * duration, fills a missing preview, sets downUrl from the response URL, and replaces the
     * response data with cloudFile itself. An empty body returns null.
     */
    public final CloudDetailsResponse parseDetailsResponse(String ss) {
        if (StringUtils3.isEmpty(ss)) {
            return null;
        }
        CloudDetailsResponse response = JsonUtils.fromJson(ss, CloudDetailsResponse.class);
        if (response != null && response.getResult()) {
            DalneTiaFile1 data = response.getData();
            // previewMode is updated before the data check, so a true result with null data still
            // sets it.
            previewMode = response.getPreviewMode();
            if (data != null) {
                if (data.getDuration() > 0) {
                    cloudFile.setDuration(data.getDuration());
                }
                // A preview already on cloudFile is kept. Without a resid the object-id preview
                // URL is used; with a resid the server's preview comes first, then the file's own
                // preview URL.
                if (CommonUtils2.isBlank(cloudFile.getPreview())) {// 预览Url为空才需要获取
                    if (CommonUtils2.isBlank(cloudFile.getResid())) {
                        cloudFile.setPreview(response.getObjectIdPreviewUrl());
                    } else {
                        if (CommonUtils2.isNotBlank(data.getPreview())) {
                            cloudFile.setPreview(data.getPreview());
                        }
                        if (CommonUtils2.isEmpty(cloudFile.getPreview())) {
                            cloudFile.setPreview(cloudFile.getPreviewUrl());
                        }
                    }
                }
            }
            // downUrl is set even when the response data is null.
            cloudFile.setDownUrl(response.getUrl());
            response.setData(cloudFile);
        }
        return response;
    }

    /**
     * Prepares a background download record for this file and queues it with startDownloadTask
     * only when the result is 1; any other result is dropped without feedback.
     */
    public final void downloadWithService() {
        DownloadRepository downloadRepository = DownloadRepository.getInstance();
        downloadRepository.prepareDownload(CloudDetailsActivity.this, cloudFile).observe(CloudDetailsActivity.this, new androidx.lifecycle.Observer<com.gartetor.loader.Result<DownCloudData>>() {
            @Override
            public void onChanged(@Nullable Result<DownCloudData> response) {
                if (response != null && response.getResult() == 1) {
                    startDownloadTask(response.getData());
                }
            }
        });
    }

    /**
     * Converter for the parent-path lookup. It copies the download URL and object id into
     * cloudFile and returns cloudFile, even when the body is empty.
     */
    public final DalneTiaFile1 parseObjectInfo(String ss) {
        if (!StringUtils3.isEmpty(ss)) {
            CloudObject object = GsonHolder.gson().fromJson(ss, CloudObject.class);
            if (object != null) {
                cloudFile.setDownUrl(object.getDownload());
                cloudFile.setObjectId(object.getObjectid());
            }
        }
        return cloudFile;
    }

    /**
     * Converter for the ext-info request. It takes the first element of the "data" array and
     * copies its http URL as the thumbnail and its preview URL. A missing or empty array leaves
     * cloudFile unchanged, and parse errors are printed.
     */
    public final DalneTiaFile1 parseThumbnailInfo(String ss) {
        if (!StringUtils3.isEmpty(ss)) {
            try {
                JSONObject json = new JSONObject(ss);
                JSONArray bodyArray = json.optJSONArray("data");
                if (bodyArray != null && bodyArray.length() > 0) {
                    CloudObject object = GsonHolder.gson().fromJson(bodyArray.get(0).toString(), CloudObject.class);
                    cloudFile.setThumbnail(object.getHttp());
                    cloudFile.setPreview(object.getPreview());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cloudFile;
    }

    /**
     * Handles a file with no local copy. Video streams in the player, audio plays in the app
     * player, images and documents preview, and other types download. Video and downloads on
     * mobile data ask for confirmation above 5 MiB, and with no network at all a connection error
     * is shown.
     */
    public final void startDownloadFlow() {
        if (DalneTiaFileUtils.isVideoCloudFile(cloudFile)) {
            // Wi-Fi skips both the size check and the dialog.
            if (CommonUtils2.isWifiConnected(CloudDetailsActivity.this)) {
                openVideoAttachment();
            } else if (CommonUtils2.isNetworkAvailable(CloudDetailsActivity.this)) {
                CustomerDialog dialog = new CustomerDialog(CloudDetailsActivity.this);
                dialog.setTitleText(getString(R.string.hint));
                double size = 0.0;
                try {
                    size = Double.parseDouble(cloudFile.getSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same 5,242,880-byte limit as checkNetworkAndDownload; an unparseable size counts
                // as 0 and plays without a prompt.
                if (size > 1024 * 1024 * 5) {
                    dialog.addMessage(String.format(getString(R.string.net_work_no_wifi_cloud_play), FileSizeFormatter.format(size)));
                    dialog.setPositiveButton(getString(R.string.continuation), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openVideoAttachment();
                            dialog.dismiss();
                        }
                    });

                    dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    openVideoAttachment();
                }
            } else {
                CxToast.makeText(CloudDetailsActivity.this, getString(R.string.downloadres_Network_connection_exception)).show();
            }
        } else if (DalneTiaFileUtils.isCommonAudioFile(cloudFile)) {
            openInDalneTia();
        } else if (DalneTiaFileUtils.isImageCloudFile(cloudFile)) {
            openThumbnail();
        } else if (DalneTiaFileUtils.isDocumentLike(cloudFile)) {
            if (StringUtils3.isBlank(cloudFile.getPreview())) {
                openThumbnail();
            } else {
                openPreviewLink();
            }
        } else {
            // The same Wi-Fi, mobile-data and offline split as video, but confirming here starts
            // the in-activity downloadFile.
            if (CommonUtils2.isWifiConnected(CloudDetailsActivity.this)) {
                downloadFile();
            } else if (CommonUtils2.isNetworkAvailable(CloudDetailsActivity.this)) {
                CustomerDialog dialog = new CustomerDialog(CloudDetailsActivity.this);
                dialog.setTitleText(getString(R.string.hint));
                double size = 0.0;
                try {
                    size = Double.parseDouble(cloudFile.getSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (size > 1024 * 1024 * 5) {
                    dialog.addMessage(String.format(getString(R.string.net_work_no_wifi_cloud_play), FileSizeFormatter.format(size)));
                    dialog.setPositiveButton(getString(R.string.continuation), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadFile();
                            dialog.dismiss();
                        }
                    });

                    dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    downloadFile();
                }
            } else {
                CxToast.makeText(CloudDetailsActivity.this, getString(R.string.downloadres_Network_connection_exception)).show();
            }
        }
    }

    /**
     * Plays this file in the app player. If the file is already its loaded item, a playing player
     * only notifies its listeners and a paused one resumes; otherwise a new one-item playlist
     * starts at index 0.
     */
    public final void openInDalneTia() {
        List<DalneTiaFile1> localData = new ArrayList<DalneTiaFile1>();
        localData.add(cloudFile);
        if (DalneTiaManager.getInstance(CloudDetailsActivity.this).hasLocal(localData)) {
            if (DalneTiaManager.getInstance(CloudDetailsActivity.this).isLocal(cloudFile)) {
                // Notifying listeners keeps playback going without restarting it.
                if (DalneTiaManager.getInstance(CloudDetailsActivity.this).getPlayer().requirePlayer().isPlaying()) {
                    DalneTiaManager.getInstance(CloudDetailsActivity.this).getPlayer().requirePlayer().notifyChangeListeners();
                } else {
                    DalneTiaManager.getInstance(CloudDetailsActivity.this).getPlayer().requirePlayer().play();
                }
            } else {
                DalneTiaManager.getInstance(CloudDetailsActivity.this).play(CloudDetailsActivity.this, localData, 0);
            }
        } else {
            DalneTiaManager.getInstance(CloudDetailsActivity.this).play(CloudDetailsActivity.this, localData, 0);
        }
    }

    /**
     * True only when the cloud type is personal or mirror personal and the file was opened from
     * the personal disk; in that case zip results open as personal folders instead of shares.
     */
    public final boolean isPersonalClassSourceNow() {
        return (yunPanType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal() || yunPanType == CloudFragment.CLOUD_TYPE.TYPE_MIRROR_PERSONAL_CLOUD.ordinal()) && fromSource == FROM_PERSONAL_DISK;
    }

    /**
     * Used when downloads are forbidden. It routes like openFileByType, except that audio plays in
     * the app player instead of being cast.
     */
    public final void openFileFromList() {
        if (DalneTiaFileUtils.isVideoCloudFile(cloudFile)) {
            openVideoAttachment();
        } else if (DalneTiaFileUtils.isPdfCloudFile(cloudFile)) {
            openWebViewer(cloudFile);
        } else if (DalneTiaFileUtils.isCommonAudioFile(cloudFile)) {
            openInDalneTia();
        } else if (DalneTiaFileUtils.isImageCloudFile(cloudFile)) {
            openThumbnail();
        } else if (DalneTiaFileUtils.isDocumentLike(cloudFile)) {
            if (StringUtils3.isBlank(cloudFile.getPreview())) {
                openThumbnail();
            } else {
                openPreviewLink();
            }
        } else {
            if (!hasLocalFile()) {
                startDownloadFlow();
            } else {
                openLocalFile(localFile.getAbsolutePath());
            }
        }
    }

    /**
     * Toggles the primary button between its usable "open now" state and a disabled "zipping"
     * state with its own colour and background, used while requestZip is running.
     */
    public final void updateDownButton(boolean enabled) {
        if (enabled) {
            downButton.setEnabled(true);
            downButton.setClickable(true);
            downButton.setBackgroundResource(R.drawable.cloud_file_btn_down);
            downButton.setTextColor(ContextCompat.getColor(CloudDetailsActivity.this, R.color.white));
            downButton.setText(getResources().getString(R.string.open_right_now));
        } else {
            downButton.setEnabled(false);
            downButton.setClickable(false);
            downButton.setTextColor(ContextCompat.getColor(CloudDetailsActivity.this, R.color.color_ebf7ff));
            downButton.setText(getResources().getString(R.string.ziping));
            downButton.setBackgroundResource(R.drawable.cloud_file_ziping);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPEN_FILE) {
            openInDalneTia();
        } else if (requestCode == REQUEST_COPY_RIGHT) {
            if (resultCode == 0) {
                if (data != null) {
                    copyRight = data.getParcelableExtra("copyRight");
                }
            }
        } else if (requestCode == REQUEST_FOLDER_PICK) {
            // Posts a refresh event so other cloud screens reload after the folder list changes,
            // then closes this screen.
            EventBus.getDefault().post(new DalneTiaRefreshEvent());
            finish();
        }
    }

    /**
     * Fetches transcoded media URLs for casting. A missing body or a request error is shown as
     * still transcoding; a body goes through handleMediaResponse.
     */
    public final void openMediaVideo() {

        DalneTiaApi diskApi = RetrofitProvider
                .createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody responseBody) throws IOException {
                        String ss = responseBody.string();
                        return JsonUtils.fromJson(ss, CloudMediaResponse.class);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig()))
                .create(DalneTiaApi.class);
        diskApi.getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), cloudFile.getResid(), cloudFile.getObjectId())
                .observe(this, new androidx.lifecycle.Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> apiResponse) {
                        if (apiResponse.isLoading()) {

                        } else if (apiResponse.isSuccess()) {
                            if (apiResponse.data != null) {
                                handleMediaResponse(apiResponse.data);
                            } else {
                                CxToast.makeText(CloudDetailsActivity.this, "正在转码，请稍后再试[1002]").show();
                            }
                        } else if (apiResponse.isError()) {
                            CxToast.makeText(CloudDetailsActivity.this, "正在转码，请稍后再试[1002]").show();
                        }
                    }
                });
    }

    /**
     * Cancels the in-activity download before leaving, so a partly downloaded file does not keep
     * loading after the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (downloader != null) {
            downloader.cancel();
        }
        super.onBackPressed();
    }

    /**
     * Builds the screen from intent extras. It closes when the file is missing or belongs to a
     * mirror this client does not have, appends the suffix to names that lack a dot, and reads the
     * flags. It then binds the views and loads the data, through the third-party fetch when the
     * source requires it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_details);
        // The downloader comes from the router-provided service, so the download listener has a
        // controller to attach to.
        downloader = ARouter.getInstance().navigation(IDalneTiaService.class).getDalneTiaApi();
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Every early finish also calls the instrumentation end hook, because those paths
            // return before the one at the end.
            cloudFile = bundle.getParcelable("cloudFile");
            if (null == cloudFile) {
                CxToast.makeText(this, "无法打开该云盘资源").show();
                finish();
                NBSAppInstrumentation.activityCreateEndIns();
                return;
            }
            // A mirror file with a fid is accepted only when that mirror is known locally. A
            // mirror file without a fid skips the check.
            if (cloudFile.getIsMirror() == 1) {
                if (CommonUtils2.hasNonBlankText(cloudFile.getFid())) {
                    if (!MirrorUtil.hasMirror(cloudFile.getFid())) {
                        CxToast.makeText(this, "暂不支持打开非当前单位的云盘资源").show();
                        finish();
                        NBSAppInstrumentation.activityCreateEndIns();
                        return;
                    }
                }
                // The resolved URL is not kept; each request resolves it again from the same three
                // values.
                MirrorUtil.resolveYunPanBaseUrl(cloudFile.getFid(), cloudFile.getIsMirror(), cloudFile.getMirrorConfig());
            }
            // For example, name "report" with suffix "pdf" becomes "report.pdf". Names that
            // already contain a dot, and blank suffixes, are left as they are.
            if (!StringUtils3.isBlank(cloudFile.getName()) && cloudFile.getName().lastIndexOf(".") == -1) {
                if (!StringUtils3.isBlank(cloudFile.getSuffix())) {
                    cloudFile.setName(cloudFile.getName() + "." + cloudFile.getSuffix());
                }
            }
            forbidDownload = bundle.getInt("forbidDownload", SOURCE_NONE);
            canStartClass = bundle.getInt("canStartClass", SOURCE_NONE);
            fromSource = bundle.getInt("from", SOURCE_NONE);
            String mapStr = bundle.getString("requestMap");
            if (CommonUtils2.isNotBlank(mapStr)) {
                // The map arrives as a JSON string and is parsed into a plain HashMap.
                requestMap = JsonUtils.fromJson(mapStr, HashMap.class);
            }
            yunPanType = bundle.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            analysis = bundle.getParcelable("cloud_analysis");
        }
        // Views must exist before loading, because both load paths write to them.
        initView();
        if (fromSource == FROM_THIRD_PARTY) {
            loadThirdPartyData();
        } else {
            loadFileAndDisplay();
        }
        // Runs after loading has started, and reads the file from the intent, not the third-party
        // result.
        addCataResourceIfEligible();
        observeDownloadState();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Clears all pending runnables so pollTask and the tip-hide tasks do not run after the
     * activity is gone.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public final void initView() {
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        bottomOption = findViewById(R.id.bottom_option);

        toolbar = (CToolbar) findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarListener);

        reportButton = (TextView) findViewById(R.id.tv_report);
        reportButton.setVisibility(View.GONE);
        reportButton.setOnClickListener(clickListener);

        onClassButton = (TextView) findViewById(R.id.tv_on_class);
        onClassButton.setVisibility(View.GONE);
        onClassButton.setOnClickListener(clickListener);
        // SOURCE_NONE fills the three unused drawable slots with 0, meaning no drawable.
        toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, SOURCE_NONE, SOURCE_NONE, SOURCE_NONE);
        toolbar.getRightAction2().setVisibility(View.GONE);
        // The share icon is hidden from accessibility services, while the back and download
        // actions get spoken descriptions.
        toolbar.getRightAction2().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.getLeftAction().setContentDescription(getResources().getString(R.string.accessibility_back_content_description));
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.btn_cloud_down, SOURCE_NONE, SOURCE_NONE, SOURCE_NONE);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setContentDescription(getResources().getString(R.string.accessibility_down_content_description));
        copyRightLayout = findViewById(R.id.ll_copy_right);
        copyRightLayout.setVisibility(View.GONE);
        copyRightLayout.setOnClickListener(clickListener);
        authorText = (TextView) findViewById(R.id.tv_author);
        userAvatar = (RoundedImageView) findViewById(R.id.iv_user);

        progressView = findViewById(R.id.progress_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.tv_progress);
        downButton = (TextView) findViewById(R.id.tv_down);
        downButton.setOnClickListener(clickListener);
        saveButton = (TextView) findViewById(R.id.tv_save);
        saveButton.setOnClickListener(clickListener);
        // file info
        nameText = (TextView) findViewById(R.id.tv_name);
        sizeText = (TextView) findViewById(R.id.tv_size);
        // The bottom bar stays hidden until refreshBottomOptions runs after the details load.
        bottomOption.setVisibility(View.GONE);
        logoImage = (RoundedImageView) findViewById(R.id.iv_logo);
        durationLayout = findViewById(R.id.rl_duration);
        durationLayout.setVisibility(View.GONE);
        durationText = (TextView) findViewById(R.id.tv_duration);
        downTipView = findViewById(R.id.down_tip_view);
        downTipView.setVisibility(View.GONE);
        findViewById(R.id.tv_tip2).setOnClickListener(clickListener);
    }

    /**
     * Records the file as a recently visited cloud resource under a fixed category id and name.
     * The converted YunPan's id is used as both id and key, and the account's uid and fid as owner
     * and unit.
     */
    public final void addToYunPanResource() {
        // 添加到最近访问
        Resource resource = new Resource();
        resource.setCataid("100000019");
        resource.setCataName("云盘");
        // The YunPan is serialized to JSON as the resource content, so the recent list can rebuild
        // the file later.
        YunPan yunPan = DalneTiaFileUtils.cloudFileToYunPan(cloudFile);

        String jsonStr = JsonUtils.toJson(yunPan);
        resource.setContent(jsonStr);
        resource.setId(yunPan.getId());
        resource.setKey(yunPan.getId());
        resource.setOwner(AccountManager.getInstance().getAccount().getUid());
        resource.setUnitId(AccountManager.getInstance().getAccount().getFid());
        RecentManager.getInstance().recordResourceAsync(this, resource);
    }

}
