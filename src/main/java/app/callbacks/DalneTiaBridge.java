/*
 * Declares the cloud-disk operations callers need: observing the user token, loading, refreshing
 * and clearing file lists, uploading files and recordings, building thumbnail URLs, checking a
 * file's state and type, and converting between DalneTiaFile1, Attachment and Resource objects.
 * The nested DefaultDalneTiaBridge, held in the shared DEFAULT constant, carries out none of
 * these. Its void methods return at once and never invoke the listener they are given. Its boolean
 * checks return false, its status is 0, and its URL builder and every converter return null. Code
 * that may run against DEFAULT must therefore handle null results and must not wait on a callback.
 */
package app.callbacks;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;

import app.net2.Resource2;
import attachment2.UploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 云盘桥接接口
 * 
 * 封装云盘相关操作，提供统一的云盘功能接口
 */
public interface DalneTiaBridge {
    /**
     * 默认空实现
     */
    DalneTiaBridge DEFAULT = new DefaultDalneTiaBridge();

    /**
     * 获取用户Token
     *
     * @param context Context
     * @param observer Observer
     */
    void observeUserToken(Context context, Observer<Resource2<UserToken>> observer);

    /**
     * The UploadCallback here comes from the attachment2 package, unlike the dalnetia callback
     * type used by uploadFiles.
     */
    void loadUserFiles(UploadCallback listener);

    /**
     * Takes the same attachment2 UploadCallback as loadUserFiles, so a single listener type serves
     * loading, refreshing and clearing.
     */
    void loadDalneTia(UploadCallback listener);

    void refreshDalneTia(UploadCallback listener);

    void clearDalneTia(UploadCallback listener);

    /**
     * 上传文件
     *
     * @param uploadFile 文件路径列表
     * @param listener 上传回调
     */
    void uploadFiles(List<String> uploadFile, com.elnoren.mobile.dalnetia.UploadCallback listener);

    /**
     * 上传录音文件
     *
     * @param recordFile 录音文件
     * @param uploadConfigs 上传配置
     * @param listener 上传回调
     */
    void uploadRecording(File recordFile, Map<String, String> uploadConfigs, com.elnoren.mobile.dalnetia.UploadCallback listener);

    /**
     * 获取缩略图URL
     *
     * @param thumbnail 缩略图地址
     * @param width 宽度
     * @param height 高度
     * @param quality 质量
     * @return 缩略图URL（可为null）
     */
    String buildThumbnailUrl(String thumbnail, int width, int height, int quality);

    /**
     * Reports whether a cloud file is already downloaded.
     */
    boolean isFileDownloaded(AttDalneTiaFile attDalneTiaFile);

    Attachment toAttachment(Resource resource, Account account);

    /**
     * Converts a selection of cloud files into attachments; toDalneTiaFiles performs the reverse
     * mapping.
     */
    List<Attachment> toAttachments(ArrayList<DalneTiaFile1> selectedCloudList);

    boolean isFileAvailable(AttDalneTiaFile diskFile1);

    List<DalneTiaFile1> toDalneTiaFiles(List<Attachment> selectedCloudList);

    /**
     * Tells whether an attachment refers to a cloud-disk file.
     */
    boolean isCloudAttachment(Attachment attachment);

    /** Whether a cloud-disk file is a video (by its name or type); the default says no. */
    boolean isVideoFile(AttDalneTiaFile file);

    /** Whether a cloud-disk file is an image; the default says no. */
    boolean isImageFile(AttDalneTiaFile file);

    /**
     * Adds an upload to the set this bridge tracks; removeUploadAttachment takes it back out.
     */
    void addUploadAttachment(UploadAttachment uploadAttachment);

    void removeUploadAttachment(UploadAttachment uploadAttachment);

    void shareAttachment(Attachment attachment, String id, int from);

    /**
     * The id and from arguments are passed through unchanged alongside the attachment, exactly as
     * in shareAttachment.
     */
    void openAttachment(Attachment attachment, String id, int from);

    Resource toResource(DalneTiaFile1 dalneTiaFile1, Account account);
    /**
     * 获取云盘文件状态
     *
     * @param context  Context
     * @param cloudFile 云盘文件
     * @return 文件状态
     */
    int getCloudFileStatus(Context context, AttDalneTiaFile cloudFile);

    /**
     * Builds a list of cloud files from a string value for the given account.
     */
    ArrayList<DalneTiaFile1> toDalneTiaFileList(String value, Account account);

    /**
     * 默认空实现
     */
    class DefaultDalneTiaBridge implements DalneTiaBridge {
        @Override
        public void observeUserToken(Context context, Observer<Resource2<UserToken>> observer) {
        }

        @Override
        public void loadUserFiles(UploadCallback listener) {
        }

        @Override
        public void loadDalneTia(UploadCallback listener) {
        }

        @Override
        public void refreshDalneTia(UploadCallback listener) {
        }

        @Override
        public void clearDalneTia(UploadCallback listener) {
        }

        @Override
        public void uploadFiles(List<String> uploadFile, com.elnoren.mobile.dalnetia.UploadCallback listener) {
        }

        @Override
        public void uploadRecording(File recordFile, Map<String, String> uploadConfigs, com.elnoren.mobile.dalnetia.UploadCallback listener) {
        }

        @Override
        public String buildThumbnailUrl(String thumbnail, int width, int height, int quality) {
            // Returns null rather than the thumbnail it was given, so the caller gets no URL at
            // all.
            return null;
        }

        @Override
        public boolean isFileDownloaded(AttDalneTiaFile attDalneTiaFile) {
            return false;
        }

        @Override
        public int getCloudFileStatus(Context context, AttDalneTiaFile cloudFile) {
            // Returns 0 for every file and context.
            return 0;
        }

        @Override
        public Attachment toAttachment(Resource resource, Account account) {
            return null;
        }

        @Override
        public List<Attachment> toAttachments(ArrayList<DalneTiaFile1> selectedCloudList) {
            // Returns null, not an empty list, so a caller must check for null before iterating.
            return null;
        }

        @Override
        public boolean isFileAvailable(AttDalneTiaFile diskFile1) {
            return false;
        }

        @Override
        public List<DalneTiaFile1> toDalneTiaFiles(List<Attachment> selectedCloudList) {
            // Also returns null instead of an empty list.
            return null;
        }

        @Override
        public boolean isCloudAttachment(Attachment attachment) {
            return false;
        }

        @Override
        public boolean isVideoFile(AttDalneTiaFile file) {
            // Returns false for every file, so no file counts as a video or an image under the
            // default.
            return false;
        }

        @Override
        public boolean isImageFile(AttDalneTiaFile file) {
            return false;
        }

        @Override
        public void addUploadAttachment(UploadAttachment uploadAttachment) {
            // Default implementation: do nothing
        }

        @Override
        public void removeUploadAttachment(UploadAttachment uploadAttachment) {
            // Default implementation: do nothing
        }

        @Override
        public void shareAttachment(Attachment attachment, String id, int from) {
            // Default implementation: do nothing
        }

        /**
         * Does nothing: the attachment is not opened and no error is raised.
         */
        @Override
        public void openAttachment(Attachment attachment, String id, int from) {
        }

        @Override
        public Resource toResource(DalneTiaFile1 dalneTiaFile1, Account account) {
            return null;
        }

        @Override
        public ArrayList<DalneTiaFile1> toDalneTiaFileList(String value, Account account) {
            // Returns null for any value and account.
            return null;
        }
    }
}
