/*
 * Implements the DalneTiaBridge contract by handing each call to a helper. File classification and
 * conversion go to DalneTiaFileUtils, and listener and attachment queues go to the
 * VoiceUploadManager and ChatAttachmentManager singletons. Uploads go either to a FileUploadTask
 * on the shared AsyncTask pool or to the CloudUploader singleton. Listener calls come in pairs:
 * loadUserFiles and loadDalneTia add and remove a callback on the voice manager, and clearDalneTia
 * and refreshDalneTia do the same on the chat manager. The only state is the application context
 * kept at construction and used for upload tasks.
 */
package com.elnoren.mobile.librarys.common;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.callbacks.DalneTiaBridge;
import app.dalnetia.DalneTiaApi;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.mirror.PanConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;
import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.FileUploadTask;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import network.ResponseConverter;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class DalneTiaServiceImpl implements DalneTiaBridge {
    /**
     * Holds the application context rather than the one passed in, so keeping this bridge alive
     * does not hold on to an Activity.
     */
    public Context context;

    /**
     * The context must be non-null, because getApplicationContext is called on it at once.
     */
    public DalneTiaServiceImpl(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int getCloudFileStatus(Context ctx, AttDalneTiaFile file) {
        // Returns the icon resource id the helper picks for the file.
        return DalneTiaFileUtils.getAttachmentIconRes(ctx, file);
    }

    @Override
    public boolean isVideoFile(AttDalneTiaFile file) {
        return DalneTiaFileUtils.isVideoAttachment(file);
    }

    @Override
    public boolean isImageFile(AttDalneTiaFile file) {
        return DalneTiaFileUtils.isImageAttachment(file);
    }

    @Override
    public List<DalneTiaFile1> toDalneTiaFiles(List<Attachment> selectedCloudList) {
        return DalneTiaFileUtils.toCloudFileList(selectedCloudList);
    }

    @Override
    public ArrayList<DalneTiaFile1> toDalneTiaFileList(String source, Account account) {
        return DalneTiaFileUtils.parseCloudFileList(source, account);
    }

    @Override
    public String buildThumbnailUrl(String downldUrl, int w, int h, int method) {
        return DalneTiaFileUtils.buildThumbnailUrl(downldUrl, w, h, method);
    }

    @Override
    public void uploadFiles(List<String> uploadFile, UploadCallback callback) {
        // A null or empty list starts no task and never invokes the callback.
        if (uploadFile != null && !uploadFile.isEmpty()) {
            // The task gets the stored application context, so the upload does not depend on the
            // caller's screen.
            FileUploadTask uploadTask = new FileUploadTask(context, uploadFile);
            // Each event is forwarded only when a callback was given; a null callback still lets
            // the upload run to the end.
            uploadTask.setUploadFileListener(new FileUploadTask.UploadFileListener() {
                @Override
                public void onResult(Result result) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }

                @Override
                public void onProgress(int upload, int total) {
                    if (callback != null) {
                        callback.onProgress(upload, total);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // THREAD_POOL_EXECUTOR lets uploads run in parallel instead of waiting behind other
            // AsyncTasks on the default serial executor.
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void loadDalneTia(attachment2.UploadCallback callback) {
        // Removes the callback from the voice upload manager; loadUserFiles is the call that adds
        // it.
        VoiceUploadManager.getInstance(ContextHelper.getContext()).removeListener(callback);
    }

    @Override
    public boolean isCloudAttachment(Attachment attachment) {
        // Converts the attachment to the file model, then reports whether that model is a PPT
        // cloud file.
        return DalneTiaFileUtils.isPptCloudFile(DalneTiaFileUtils.fromAttachment(attachment));
    }

    @Override
    public void refreshDalneTia(attachment2.UploadCallback callback) {
        // Removes the callback from the chat attachment manager; clearDalneTia is the call that
        // registers it.
        ChatAttachmentManager.getInstance(ContextHelper.getContext()).removeListener(callback);
    }

    @Override
    public boolean isFileDownloaded(AttDalneTiaFile file) {
        // Answers with the same image check that isImageFile uses.
        return DalneTiaFileUtils.isImageAttachment(file);
    }

    @Override
    public Resource toResource(DalneTiaFile1 cloudFile, Account account) {
        return DalneTiaFileUtils.toResourceWithAccount(cloudFile, account);
    }

    @Override
    public void observeUserToken(Context context, Observer<Resource2<UserToken>> observer) {
        // The context must be a LifecycleOwner because the returned LiveData is observed with it.
        // Any other context, a null context or a null observer does nothing.
        if (context != null && observer != null && context instanceof LifecycleOwner) {
            RetrofitProvider
                    .createRetrofitBuilder()
                    .setJsonConverter(new ResponseConverter<UserToken>() {
                        @Override
                        public UserToken convert(ResponseBody value) throws IOException {
                            String source = value.string();
                            return GsonHolder.gson().fromJson(source, UserToken.class);
                        }
                    })
                    .build(PanConfig.yunPanUrl)
                    .create(DalneTiaApi.class)
                    .fetchUserToken().observe(((LifecycleOwner) context), observer);
        }
    }

    @Override
    public void uploadRecording(File file, Map<String, String> params, UploadCallback callback) {
        // A null or missing file uploads nothing, and the callback is never called.
        if (file != null && file.exists()) {
            if (params != null && !params.isEmpty()) {
                // The two special keys are removed from the caller's map before the loop, so they
                // are not sent as request parameters; the caller's map is changed as a result.
                String uploadConfigs = params.remove("uploadConfigs");
                MirrorConfig mirrorConfig = JsonUtils.fromJson(params.remove("mirrorConfig"), MirrorConfig.class);
                CloudUploadConfig config = new CloudUploadConfig();
                // Every remaining entry becomes a request parameter. For example,
                // {"uploadConfigs": "...", "folder": "x"} leaves only folder=x.
                for (String key : params.keySet()) {
                    config.putRequestParams(key, params.get(key));
                }
                // Blank uploadConfigs leaves the config's upload configs unset; otherwise the JSON
                // object is read as a string-to-string map.
                if (CommonUtils2.isNotBlank(uploadConfigs)) {
                    Map<String, String> configs = JsonUtils.fromJsonType(uploadConfigs, new TypeToken<Map<String, String>>() {
                    }.getType());
                    config.setUploadConfigs(configs);
                }
                // The mirror config is set on the shared uploader before the upload starts, so the
                // upload runs with it already in place.
                CloudUploader.getInstance().updateMirrorConfig(mirrorConfig);
                CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(file), config, callback);
            } else {
                // A null or empty params map uploads with the uploader's own settings and leaves
                // the mirror config untouched.
                CloudUploader.getInstance().upload(Uri.fromFile(file), callback);
            }
        }
    }

    @Override
    public void addUploadAttachment(UploadAttachment uploadAttachment) {
        // Queues the attachment as pending on the chat attachment manager.
        ChatAttachmentManager.getInstance(ContextHelper.getContext()).enqueuePending(uploadAttachment);
    }

    @Override
    public List<Attachment> toAttachments(ArrayList<DalneTiaFile1> selectedList) {
        return DalneTiaFileUtils.toAttachmentList(selectedList);
    }

    @Override
    public boolean isFileAvailable(AttDalneTiaFile file) {
        // Answers with the same video check that isVideoFile uses.
        return DalneTiaFileUtils.isVideoAttachment(file);
    }

    @Override
    public void loadUserFiles(attachment2.UploadCallback callback) {
        VoiceUploadManager.getInstance(ContextHelper.getContext()).addListener(callback);
    }

    @Override
    public Attachment toAttachment(Resource resource, Account account) {
        return ForwardAttachmentFactory.createResourceAttachment(resource, account);
    }

    @Override
    public void openAttachment(Attachment attachment, String chatId, int from) {
        ChatAttachmentManager.getInstance(ContextHelper.getContext()).addVideoAttachment(attachment, chatId, from);
    }

    @Override
    public void clearDalneTia(attachment2.UploadCallback callback) {
        ChatAttachmentManager.getInstance(ContextHelper.getContext()).addListener(callback);
    }

    @Override
    public void shareAttachment(Attachment attachment, String chatId, int fromType) {
        // Hands the attachment to the voice upload manager along with chat id and source type.
        VoiceUploadManager.getInstance(ContextHelper.getContext()).addVoiceAttachment(attachment, chatId, fromType);
    }

    @Override
    public void removeUploadAttachment(UploadAttachment uploadAttachment) {
        // Enqueues the attachment on the voice upload manager.
        VoiceUploadManager.getInstance(ContextHelper.getContext()).enqueueVoiceUpload(uploadAttachment);
    }
}
