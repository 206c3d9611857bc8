/*
 * Runs the face check behind a punch as its own LifecycleOwner, so the LiveData it observes
 * delivers only while it is marked RESUMED and is dropped once it is marked DESTROYED.
 * loadFaceData fetches the stored face record, then either prompts the user to collect a face or
 * opens the camera through the CameraCaptureHelper. onCameraResult compresses the picture. With no
 * remote image URL it runs liveness detection, a cloud upload and a server check of the uploaded
 * object; with a URL it runs a face match. Each path ends in finishUploaded, finishMatched or
 * finishWithFailure, which report to the PunchSettingsListener, delete the image files and destroy
 * the lifecycle, which triggers reset. Within this class remoteImageUrl is set only from
 * loadFaceData's result, so without that call a photo always takes the liveness-and-upload path.
 */
package com.elnoren.mobile.office.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.log.LogFacade;
import com.gartetor.to.TData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadManager;
import com.elnoren.mobile.exam.bean.FaceData;
import com.elnoren.mobile.exam.persistence.FaceDataRepository;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.office.PunchSettingsListener;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.FaceDataUploadResult;
import com.elnoren.mobile.office.viewmodel.PunchViewModel;
import app.textcodec.Base642;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.common.CurrentFidHelper;

import app.util4.CommonUtils2;

import app.attendance.AttendanceApi;

import app.net2.Resource2;

import app.book.Md5Util;

import java.io.File;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

/**
 * RestrictedApi is suppressed for the library-internal GenericLifecycleObserver used in the
 * constructor.
 */
@SuppressLint("RestrictedApi")
public class FaceCaptureRecognitionLifeOwner implements LifecycleOwner {

    public static final String TAG = "FaceCaptureRecognitionLifeOwner";

    /**
     * Its state gates every observer registered with this owner: LiveData delivers only from
     * STARTED upward and removes observers on DESTROYED.
     */
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public CameraCaptureHelper faceCameraTools;
    /**
     * Passed unchanged as the second argument to every listener call; reset sets it back to false.
     */
    public boolean updatePunch = false;
    /**
     * Loaded from the fetched face data. Empty means no stored face, which sends a new photo to
     * liveness detection instead of matching. When set, it is also part of the request signature
     * in buildQueryParams.
     */
    public String remoteImageUrl;
    public PunchSettingsListener faceRecognitionCallback;

    /**
     * Uses the main looper so delayed messages post their toasts on the UI thread; reset removes
     * any that are still pending.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public static final int DELAY_MILLIS = 200;

    public FaceCaptureRecognitionLifeOwner() {
        // Starting at CREATED lets observers register without receiving data until a later step
        // marks the state RESUMED.
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        lifecycleRegistry.addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                // The observer removes itself first, so reset runs only on the first destroy of an
                // instance. Reset cancels pending delayed toasts and clears remoteImageUrl and
                // updatePunch.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    reset();
                }
            }
        });
    }

    /**
     * Only a JCameraResult under the key "data" with optMode 1 and at least one URI yields a file,
     * taken from the first URI. With an empty URI list the method returns before touching the
     * loading flag. With no result, or another mode, it only clears loading and the lifecycle is
     * not finished.
     */
    public void onCameraResult(Intent data, Context context, PunchViewModel punchViewModel) {
        File face2UploadFile = null;
        JCameraResult jCameraResult = data.getParcelableExtra("data");
        if (NullCheckUtils.isNotNull(jCameraResult)) {
            if (jCameraResult.getOptMode() == 1) {
                List<Uri> imageUris = jCameraResult.getImageUris();
                if (NullCheckUtils.isNull(imageUris) || imageUris.isEmpty()) {
                    return;
                } else {
                    // 从拍照界面获得的图像需要压缩
                    face2UploadFile = faceCameraTools.compressImage(context, imageUris.get(0).toString());
                }
            }
        }
        // Loading is cleared first and set again only when a compressed file exists.
        punchViewModel.setLoading(false);
        if (NullCheckUtils.isNotNull(face2UploadFile) && face2UploadFile.exists()) {
            punchViewModel.setLoading(true);
            // Must come before detectLiveness or matchFace observe their requests, because
            // observers receive nothing below STARTED.
            lifecycleRegistry.markState(Lifecycle.State.RESUMED);
            // 没有远程图像地址表示未采集过面部数据，先进行活体检测再上传图像；反之，直接进行人脸比对
            if (StringUtils3.isEmpty(remoteImageUrl)) {
                detectLiveness(context, face2UploadFile);
            } else {
                matchFace(context, face2UploadFile);
            }
        }
    }

    /**
     * 处理失败时通知回调，删除已采集的图像文件并结束生命周期
     *
     * @param imageCaptureFile 表示需要删除的已经采集到的图像文件
     */
    public void finishWithFailure(File imageCaptureFile) {
        // Reports false as the first argument, then removes both the given file and the helper's
        // own image file before destroying the lifecycle.
        if (NullCheckUtils.isNotNull(faceRecognitionCallback)) {
            faceRecognitionCallback.onAutoPunchSettingChanged(false, updatePunch);
        }
        if (NullCheckUtils.isNotNull(imageCaptureFile) && imageCaptureFile.exists()) {
            imageCaptureFile.delete();
        }
        if (NullCheckUtils.isNotNull(faceCameraTools)) {
            faceCameraTools.deleteImageFile();
        }
        // DESTROYED removes every LiveData observer bound to this owner and runs the reset
        // observer from the constructor.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    /**
     * Same cleanup as finishWithFailure, but passes the Base64 image to the listener. The first
     * argument is false here and true in finishUploaded.
     */
    public void finishMatched(File face2UploadFile, String uploadBase64Image) {
        if (NullCheckUtils.isNotNull(faceRecognitionCallback)) {
            faceRecognitionCallback.onPunchSettingChangedWithMessage(false, updatePunch, uploadBase64Image);
        }
        if (NullCheckUtils.isNotNull(face2UploadFile) && face2UploadFile.exists()) {
            face2UploadFile.delete();
        }
        if (NullCheckUtils.isNotNull(faceCameraTools)) {
            faceCameraTools.deleteImageFile();
        }
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    public void finishUploaded(File face2UploadFile, String uploadBase64Image) {
        if (NullCheckUtils.isNotNull(faceRecognitionCallback)) {
            faceRecognitionCallback.onPunchSettingChangedWithMessage(true, updatePunch, uploadBase64Image);
        }
        if (NullCheckUtils.isNotNull(face2UploadFile) && face2UploadFile.exists()) {
            face2UploadFile.delete();
        }
        if (NullCheckUtils.isNotNull(faceCameraTools)) {
            faceCameraTools.deleteImageFile();
        }
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    private static FaceCaptureRecognitionLifeOwner instance;

    /** The one the punch pages share; a new one after release. */
    public static FaceCaptureRecognitionLifeOwner getInstance() {
        if (instance == null) {
            instance = new FaceCaptureRecognitionLifeOwner();
        }
        return instance;
    }

    /** Ends this one (destroy) and lets the next getInstance start afresh. */
    public void release() {
        destroy();
        // The identity check keeps the release of an older instance from clearing a newer shared
        // one.
        if (instance == this) {
            instance = null;
        }
    }

    public void destroy() {
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    public FaceCaptureRecognitionLifeOwner setFaceCameraTools(CameraCaptureHelper faceCameraTools) {
        this.faceCameraTools = faceCameraTools;
        return this;
    }

    public void setFaceRecognitionCallback(PunchSettingsListener faceRecognitionCallBack) {
        this.faceRecognitionCallback = faceRecognitionCallBack;
    }

    public FaceCaptureRecognitionLifeOwner setUpdatePunch(boolean updatePunch) {
        this.updatePunch = updatePunch;
        return this;
    }

    /** 加载面部数据 */
    public void loadFaceData(Context context) {
        // Marked RESUMED before observing, so the fetch result reaches the lambda below.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // 1 获取面部数据，若已采集过面部数据就跳过采集
        // 2 若存在对应ID，则启动摄像头进行远程面部匹配；反之，弹出提示询问是否采集面部数据，确定启动摄像头采集；
        FaceDataRepository.getInstance().fetchFaceData(puid).observe(this, resource -> {
            handleFaceDataResult(context, resource);
        });
    }

    private void handleFaceDataResult(Context context, Resource2<TData<FaceData>> resource) {
        // A loading emission is ignored; the same observer receives the final success or error
        // later.
        if (NullCheckUtils.isNotNull(resource) && resource.isLoading()) {
            // loading state
        } else if (NullCheckUtils.isNotNull(resource) && resource.isSuccess()) {
            TData<FaceData> dataModel = resource.data;
            // A result code of 1 counts as success. remoteImageUrl is stored even when objectId is
            // blank, and a blank objectId shows the collect prompt instead of opening the camera.
            if (NullCheckUtils.isNotNull(dataModel) && dataModel.getResult() == 1) {
                String objectId = dataModel.getData().getObjectId();
                remoteImageUrl = dataModel.getData().getHttp();
                if (CommonUtils2.isBlank(objectId)) {
                    showCollectFaceHint(context);
                } else {
                    // 已采集过面部数据，直接请求打开摄像头
                    if (NullCheckUtils.isNotNull(faceCameraTools)) {
                        faceCameraTools.requestCameraAndCapture();
                    }
                }
            } else {
                // With a non-null model and a failing code, the server message is shown, falling
                // back to a local string. A null model shows nothing and leaves the lifecycle
                // resumed.
                if (NullCheckUtils.isNotNull(dataModel)) {
                    String errorMsg = StringUtils3.isEmpty(dataModel.getErrorMsg()) ? context.getResources().getString(R.string.not_face_data_and_retry) : dataModel.getErrorMsg();
                    showMessageDelayed(context, errorMsg, null);
                }
            }
        } else if (NullCheckUtils.isNotNull(resource) && resource.isError()) {
            // The throwable is a format argument to the string resource. The null file means only
            // the helper's image is deleted on finish.
            String errorMsg = context.getResources().getString(R.string.request_server_error, resource.throwable);
            showMessageDelayed(context, errorMsg, null);
        }
    }

    public final void showCollectFaceHint(Context context) {
        // The dialog's clicks go to onHintClick, so the camera opens only from the confirm text.
        ToastUtils.getInstance().showGoToCollectDialog(context, context.getResources().getString(R.string.collect_face_hint),
                this::onHintClick);
    }

    /**
     * 将提示信息使用Handler延迟一段时间显示
     *
     * @param context 表示创建Toast的执行上下文对象
     * @param message 表示采集面部数据提示消息
     * @param file    表示已经请求相机拍摄到的图像文件，是原始文件
     */
    public final void showMessageDelayed(Context context, String message, File file) {
        // The toast and finishWithFailure run 200 ms later on the main looper; if reset runs
        // first, the pending call is dropped and no failure is reported.
        handler.postDelayed(() -> {
            showMessageAndFinish(context, message, file);
        }, DELAY_MILLIS);
    }

    private void showMessageAndFinish(Context context, String message, File file) {
        ToastUtils.getInstance().showSimpleMessage(context, message);
        finishWithFailure(file);
    }

    private void onHintClick(View view) {
        if (view.getId() == R.id.textTv) {
            ToastUtils.getInstance().dismissAll();
            if (NullCheckUtils.isNotNull(faceCameraTools)) {
                faceCameraTools.requestCameraAndCapture();
            }
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public final void detectLiveness(Context context, File imageFile) {
        // The whole image is read into memory and Base64-encoded. The same string is signed, sent
        // with the request and later passed to the listener. try-with-resources closes the source
        // before the request completes.
        try (BufferedSource buffer = Okio.buffer(Okio.source(imageFile))) {
            final String imageBase64 = Base642.encode(buffer.readByteArray());
            ASQueryParams queryParams = buildQueryParams(imageBase64);
            AttendanceApi.getInstance().submitPunchImage(queryParams, imageBase64).observe(this, resource -> {
                handleLiveDetectResult(context, imageFile, imageBase64, resource);
            });
        } catch (Throwable ignore) {
            String errorMsg = context.getResources().getString(R.string.face_verify_error) + "," + ignore.getLocalizedMessage();
            showMessageDelayed(context, errorMsg, imageFile);
            LogFacade.createWriter().e(TAG, null, ignore);
        }
    }

    /**
     * 进行远程面部匹配操作，需要上面的接口请求到学生的远程图像URL才可以进行
     *
     * @param context         表示创建提示信息Toast的执行上下文对象
     * @param imageCaptureFile 表示从摄像采集到的原始图像文件
     */
    public final void matchFace(Context context, File imageCaptureFile) {
        try (BufferedSource buffer = Okio.buffer(Okio.source(imageCaptureFile));) {
            final String imageBase64 = Base642.encode(buffer.readByteArray());
            ASQueryParams queryParams = buildQueryParams(imageBase64);
            AttendanceApi.getInstance().submitPunchWithImageUrls(queryParams, remoteImageUrl, imageBase64).observe(this, resource -> {
                handleFaceMatchResult(imageCaptureFile, imageBase64, context, resource);
            });
        } catch (Throwable ignore) {
            String errorMsg = context.getResources().getString(R.string.face_match_error) + "," + ignore.getLocalizedMessage();
            showMessageDelayed(context, errorMsg, imageCaptureFile);
            LogFacade.createWriter().e(TAG, null, ignore);
        }
    }

    /**
     * Upload happens only when the response succeeded and has data with errorCode 0 and
     * verifyResult 1. Every other non-loading case, including a null resource, shows a liveness
     * failure message and finishes with failure. Where data exists, the server's msg is preferred.
     */
    private void handleLiveDetectResult(Context context, File imageCaptureFile, String imageBase64, Resource2<CommonResponse<VerifyInfo>> resource) {
        if (NullCheckUtils.isNotNull(resource) && resource.isLoading()) {
            // loading state
        } else if (NullCheckUtils.isNotNull(resource) && resource.isSuccess()
                && NullCheckUtils.isNotNull(resource.data) && NullCheckUtils.isNotNull(resource.data.getData())) {
            if (resource.data.getData().getErrorCode() == 0) {
                if (resource.data.getData().getVerifyResult() == 1) {
                    // 上传图像，以便保存面部数据
                    uploadFaceImage(context, imageCaptureFile).observe(this, faceDataUploadResult -> {
                        handleUploadResult(imageCaptureFile, imageBase64, context, faceDataUploadResult);
                    });
                } else {
                    String errorMsg = StringUtils3.isEmpty(resource.data.getMsg()) ? context.getResources().getString(R.string.live_detect_failed) : resource.data.getMsg();
                    showMessageDelayed(context, errorMsg, imageCaptureFile);
                }
            } else {
                String errorMsg = StringUtils3.isEmpty(resource.data.getMsg()) ? context.getResources().getString(R.string.live_detect_failed) + ",请重试" : resource.data.getMsg();
                showMessageDelayed(context, errorMsg, imageCaptureFile);
            }
        } else {
            String errorMsg = context.getResources().getString(R.string.live_detect_failed) + "请重试!";
            showMessageDelayed(context, errorMsg, imageCaptureFile);
        }
    }

    private void handleUploadResult(File imageCaptureFile, String imageBase64, Context context, FaceDataUploadResult faceDataUploadResult) {
        if (NullCheckUtils.isNotNull(faceDataUploadResult)) {
            // uploadStatus 1 is set only by postUploadStatus after the server confirms the
            // uploaded object; anything else shows the message and finishes with failure.
            if (faceDataUploadResult.getUploadStatus() == 1) {
                finishUploaded(imageCaptureFile, imageBase64);
            } else {
                String errorMsg = StringUtils3.isEmpty(faceDataUploadResult.getMsg()) ? context.getResources().getString(R.string.upload_face_failed) : faceDataUploadResult.getMsg();
                showMessageDelayed(context, errorMsg, imageCaptureFile);
            }
        } else {
            String errorMsg = context.getResources().getString(R.string.upload_face_failed) + ",请重试";
            showMessageDelayed(context, errorMsg, imageCaptureFile);
        }
    }

    /**
     * Unlike the liveness path, this one does not check isSuccess: any response with data is read.
     * A match needs errorCode 0, verifyResult 1 and result 1.
     */
    private void handleFaceMatchResult(File imageCaptureFile, String imageBase64, Context context, Resource2<CommonResponse<VerifyInfo>> resource) {
        if (NullCheckUtils.isNotNull(resource) && resource.isLoading()) {
            // loading state
        } else if (NullCheckUtils.isNotNull(resource)
                && NullCheckUtils.isNotNull(resource.data) && NullCheckUtils.isNotNull(resource.data.getData())) {
            if (resource.data.getData().getErrorCode() == 0) {
                if (resource.data.getData().getVerifyResult() == 1) {
                    if (resource.data.getData().getResult() == 1) {
                        finishMatched(imageCaptureFile, imageBase64);
                    } else {
                        String errorMsg = StringUtils3.isEmpty(resource.data.getMsg()) ? context.getResources().getString(R.string.face_match_failed) : resource.data.getMsg();
                        showMessageDelayed(context, errorMsg, imageCaptureFile);
                    }
                } else {
                    // A verifyResult other than 1 reuses the liveness failure message here.
                    String errorMsg = context.getResources().getString(R.string.live_detect_failed);
                    showMessageDelayed(context, errorMsg, imageCaptureFile);
                }
            } else {
                String errorMsg = StringUtils3.isEmpty(resource.data.getMsg()) ? context.getResources().getString(R.string.face_match_failed) + ",请重试" : resource.data.getMsg();
                showMessageDelayed(context, errorMsg, imageCaptureFile);
            }
        } else {
            String errorMsg = context.getResources().getString(R.string.face_match_failed) + "请重试!";
            showMessageDelayed(context, errorMsg, imageCaptureFile);
        }
    }

    public final LiveData<FaceDataUploadResult> uploadFaceImage(Context context, File imageFile) {
        // Returned at once and filled later from the upload callback, either directly with a
        // failure or by forwarding the verification LiveData.
        final MediatorLiveData<FaceDataUploadResult> uploadResultLiveData = new MediatorLiveData<>();
        CloudUploadManager.getInstance().uploadUriSimple(this, Uri.fromFile(imageFile),
                o -> onCloudUploadResult(context, uploadResultLiveData, o));
        return uploadResultLiveData;
    }

    private void onCloudUploadResult(Context context, MediatorLiveData<FaceDataUploadResult> uploadResultLiveData, Object result) {
        FaceDataUploadResult faceDataUploadResult = new FaceDataUploadResult();
        // Only a Result with status 1 whose data is a non-null DalneTiaFile1 sets status 1 and
        // records the objectId.
        if (result instanceof Result) {
            if (((Result) result).getStatus() == 1) {
                DalneTiaFile1 file = (DalneTiaFile1) ((Result) result).getData();
                if (NullCheckUtils.isNotNull(file)) {
                    faceDataUploadResult.setStatus(1);
                    faceDataUploadResult.setObjectId(file.getObjectId());
                }
            }
        }
        // With status 0 the failure is posted straight away with a retry message. Otherwise the
        // objectId is verified by the server before anything is posted.
        if (faceDataUploadResult.getStatus() == 0) {
            // 1 立即发送上传未成功的通知
            faceDataUploadResult.setStatus(0);
            faceDataUploadResult.setMsg(context.getResources().getString(R.string.collect_face_failed_and_retry));
            uploadResultLiveData.postValue(faceDataUploadResult);
        } else {
            // 2 图像文件已经在服务器上传成功，下面要将该信息返回到接口
            LiveData<FaceDataUploadResult> verifyUploadObjectLiveData = queryFaceUploadStatus(context, this, faceDataUploadResult);
            // addSource forwards every value the verification LiveData emits into the returned
            // LiveData.
            uploadResultLiveData.addSource(verifyUploadObjectLiveData, uploadResultLiveData::postValue);
        }
    }

    /**
     * The verify request is observed with the given owner, so it is dropped if that owner is
     * destroyed first.
     */
    public final LiveData<FaceDataUploadResult> queryFaceUploadStatus(Context context, LifecycleOwner lifecycleOwner, FaceDataUploadResult faceDataUploadResult) {
        MutableLiveData<FaceDataUploadResult> postUploadStatusLiveData = new MutableLiveData<>();
        FaceDataRepository.getInstance().verifyObject(faceDataUploadResult.getObjectId()).observe(lifecycleOwner, resource -> {
            // 图像文件验证
            postUploadStatus(faceDataUploadResult, context, postUploadStatusLiveData, resource);
        });
        return postUploadStatusLiveData;
    }

    /**
     * Mutates and posts the same FaceDataUploadResult it received, and posts nothing for loading
     * emissions. uploadStatus becomes 1 only for a successful resource whose Result has status 1,
     * so an error or null resource gives 0 with a retry message.
     */
    public static void postUploadStatus(FaceDataUploadResult faceDataUploadResult, Context context, MutableLiveData<FaceDataUploadResult> postUploadStatusLiveData, Resource2<Result> resource) {
        if (NullCheckUtils.isNotNull(resource) && resource.isLoading()) {
            // loading state
        } else {
            int uploadStatus = NullCheckUtils.isNotNull(resource) && resource.isSuccess() && NullCheckUtils.isNotNull(resource.data) && resource.data.getStatus() == 1 ? 1 : 0;
            faceDataUploadResult.setUploadStatus(uploadStatus);
            if (uploadStatus != 1) {
                faceDataUploadResult.setMsg(context.getResources().getString(R.string.collect_face_failed_and_retry));
            }
            postUploadStatusLiveData.postValue(faceDataUploadResult);
        }
    }

    public void reset() {
        // Passing null removes every pending callback and message of this handler, including
        // delayed failure toasts.
        handler.removeCallbacksAndMessages(null);
        remoteImageUrl = null;
        setUpdatePunch(false);
    }

    /**
     * dateTime is the current time formatted by formatHourKey, and uid is parsed from the account
     * puid, so a non-numeric puid throws here. enc is the MD5 hex of bracketed key=value parts in
     * a fixed order: datetime, deptId, the full Base64 image, remoteImage only when remoteImageUrl
     * is non-empty, sign=officeApp, uid, then PunchUtils.getSignTag(). Changing any part, its
     * spelling or its order changes the digest.
     */
    public final ASQueryParams buildQueryParams(String imageBase64) {
        ASQueryParams queryParams = new ASQueryParams();
        queryParams.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        queryParams.setDeptId(CurrentFidHelper.getCurrentWfwfid());
        queryParams.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        String pureMd5Sign = Md5Util.md5Hex("[datetime=" +
                queryParams.getDateTime() + "]" +
                "[deptId=" + queryParams.getDeptId() + "]" +
                "[image=" + imageBase64 + "]" +
                (!StringUtils3.isEmpty(remoteImageUrl) ? "[remoteImage=" : "") +
                (!StringUtils3.isEmpty(remoteImageUrl) ? remoteImageUrl : "") +
                (!StringUtils3.isEmpty(remoteImageUrl) ? "]" : "") +
                "[sign=officeApp]" +
                "[uid=" + queryParams.getUid() + "]" +
                PunchUtils.getSignTag());
        queryParams.setEnc(pureMd5Sign);
        return queryParams;
    }
}
