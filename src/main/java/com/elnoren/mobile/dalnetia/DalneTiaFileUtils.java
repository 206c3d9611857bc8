/*
 * Static helpers for cloud-drive file records. They sort files into icon resources and media kinds
 * by filename suffix, test share and ownership rules against the signed-in account, convert
 * between DalneTiaFile1, YunPan, AttDalneTiaFile, Attachment and Resource, and open local files in
 * a player, image viewer, reader or system chooser. Most suffix tests lower-case the suffix and
 * compare it with fixed lists, so the same extension groups recur across the icon, kind and
 * opening helpers. Conversions that know an object id replace an empty parent path, or one without
 * an object id, with a JSON object holding that id. The class keeps no state; each permission
 * helper reads AccountManager.getInstance().getAccount() on every call and dereferences it.
 */
package com.elnoren.mobile.dalnetia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.DownCloudData;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.video.player.ObdeniaPlayerActivity;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.util4.CommonUtils2;
import app.book.BookUtils;
import appinfo.AppInfo2;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云盘文件工具类
 * 负责文件相关的工具方法
 */
public class DalneTiaFileUtils {

    /**
     * 跟据文件后缀类型，设置相应的图标
     */
    public static int getCloudFileIconRes(Context context, DalneTiaFile1 cloudiskFile) {
        // The file type is checked before any suffix work. A SPEED_CLASS or COLLECT_CLASS file
        // gets the micro-course icon even when its suffix names a document or video. cloudiskFile
        // must be non-null, because getFiletype() is called on it directly.
        if (StringUtils3.isEqual(cloudiskFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name()) || StringUtils3.isEqual(cloudiskFile.getFiletype(), DalneTiaFile1.RES_TYPE.COLLECT_CLASS.name())) {
            return R.drawable.ic_res_micro_course;
        }

        // iconId starts at 0, but every path below assigns a drawable, so 0 is never returned.
        int iconId = 0;
        // The icon is chosen from the suffix field. When that field is blank the default icon
        // results.
        String mSuffix = cloudiskFile.getSuffix();
        if(StringUtils3.isBlank(mSuffix)){
            String fileName = cloudiskFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            }
        }

        if (StringUtils3.isBlank(mSuffix)) {
            iconId =  R.drawable.ic_default_file;
        } else {

            // Lower-casing makes the match case-insensitive: a suffix of "PPTX" becomes "pptx" and
            // picks the PowerPoint icon. Groups are tested from top to bottom and the first match
            // wins. Anything unmatched falls through to the default icon.
            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("ppt", lowerCase) ||
                    StringUtils3.isEqual("pptx", lowerCase) ||
                    StringUtils3.isEqual("pptm", lowerCase)) {
                iconId =  R.drawable.ic_ppt_file;
            } else if (StringUtils3.isEqual("doc", lowerCase) ||
                    StringUtils3.isEqual("docx", lowerCase)) {
                iconId =  R.drawable.ic_word_file;
            } else if (StringUtils3.isEqual("rar", lowerCase) ||
                    StringUtils3.isEqual("zip", lowerCase)) {

                iconId =  R.drawable.ic_rar_file;
            } else if (StringUtils3.isEqual("jpg", lowerCase) ||
                    StringUtils3.isEqual("png", lowerCase) ||
                    StringUtils3.isEqual("jpeg", lowerCase) ||
                    StringUtils3.isEqual("psd", lowerCase) ||
                    StringUtils3.isEqual("tiff", lowerCase) ||
                    StringUtils3.isEqual("gif", lowerCase) ||
                    StringUtils3.isEqual("bmp", lowerCase) ||
                    StringUtils3.isEqual("heic",lowerCase)) {
                // psd and tiff count as pictures for the icon, but isImageCloudFile does not treat
                // them as images. For those two suffixes the icon and the image check give
                // different answers.
                iconId =  R.drawable.ic_picture_file;
            } else if (StringUtils3.isEqual("mp4", lowerCase) ||
                    StringUtils3.isEqual("3gp", lowerCase) ||
                    StringUtils3.isEqual("avi", lowerCase) ||
                    StringUtils3.isEqual("rmvb", lowerCase) ||
                    StringUtils3.isEqual("rm", lowerCase) ||
                    StringUtils3.isEqual("asf", lowerCase) ||
                    StringUtils3.isEqual("divx", lowerCase) ||
                    StringUtils3.isEqual("mpg", lowerCase) ||
                    StringUtils3.isEqual("mpeg", lowerCase) ||
                    StringUtils3.isEqual("mpe", lowerCase) ||
                    StringUtils3.isEqual("mkv", lowerCase) ||
                    StringUtils3.isEqual("vob", lowerCase) ||
                    StringUtils3.isEqual("flv", lowerCase) ||
                    StringUtils3.isEqual("m4v", lowerCase) ||
                    StringUtils3.isEqual("mov", lowerCase) ||//视频后缀
                    StringUtils3.isEqual("f4v", lowerCase) ||
                    StringUtils3.isEqual("wmv", lowerCase)) {
                // This video list matches getVideoSuffixes() entry for entry. Adding a format
                // means editing that method, the isVideo* checks and every icon helper.
                iconId =  R.drawable.ic_video_file;
            } else if (StringUtils3.isEqual("mp3", lowerCase) ||
                    StringUtils3.isEqual("wav", lowerCase) ||
                    StringUtils3.isEqual("ogg", lowerCase) ||
                    StringUtils3.isEqual("amr", lowerCase) ||
                    StringUtils3.isEqual("mp3pro", lowerCase) ||
                    StringUtils3.isEqual("ra", lowerCase) ||
                    StringUtils3.isEqual("rma", lowerCase) ||
                    StringUtils3.isEqual("real", lowerCase) ||
                    StringUtils3.isEqual("midi", lowerCase) ||
                    StringUtils3.isEqual("mid", lowerCase) ||
                    StringUtils3.isEqual("mod", lowerCase) ||
                    StringUtils3.isEqual("flac", lowerCase) ||
                    StringUtils3.isEqual("ape", lowerCase) ||
                    StringUtils3.isEqual("aac", lowerCase) ||
                    StringUtils3.isEqual("aiff", lowerCase) ||
                    StringUtils3.isEqual("m4a", lowerCase) ||
                    StringUtils3.isEqual("wav", lowerCase) ||
                    StringUtils3.isEqual("wma", lowerCase)) {//音频后缀
                // This is the broad audio list, the same set isAudioSuffix holds.
                // isCommonAudioFile uses a narrower set.
                iconId =  R.drawable.ic_audio_file;
            } else if (StringUtils3.isEqual("pdf", lowerCase)) {
                iconId =  R.drawable.ic_pdf_file;
            } else if (StringUtils3.isEqual("epub", lowerCase)) {
                iconId =  R.drawable.ic_epub_file;
            } else if (StringUtils3.isEqual("xlsx", lowerCase)||StringUtils3.isEqual("xls", lowerCase)||
                    StringUtils3.isEqual("xlsm",lowerCase)||StringUtils3.isEqual("xltm",lowerCase)||StringUtils3.isEqual("xlsb",lowerCase)) {
                // xltm is in this spreadsheet group, but isOfficeDocument lists xlt instead, so
                // the two spreadsheet sets differ.
                iconId =  R.drawable.ic_excel_file;
            } else if (StringUtils3.isEqual("txt", lowerCase)) {
                iconId =  R.drawable.ic_txt_file;
            } else if (StringUtils3.isEqual("pdz", lowerCase)) {
                iconId =  R.drawable.ic_pdz_file;
            } else if (StringUtils3.isEqual("que", lowerCase)||StringUtils3.isEqual("ti", lowerCase)) {
                // que and ti share one icon. They are the same pair that isDocumentLike accepts.
                iconId =  R.drawable.ic_que_file;
            } else {
                iconId =  R.drawable.ic_default_file;
            }
        }

        return iconId;
    }

    /**
     * 跟据文件后缀类型，设置相应的图标
     */
    public static int getLocalFileIconRes(Context context, File f) {


        // f must be non-null. The suffix is everything after the last dot: "slides.PPTX" gives
        // "PPTX" and "a.tar.gz" gives "gz". A name with no dot gives the whole name, because
        // lastIndexOf returns -1 and -1 + 1 is 0. So "README" is tested as a suffix and ends at
        // the default icon.
        String imageName = f.getName();
        String mSuffix = imageName.substring(imageName.lastIndexOf(".") + 1, imageName.length());

        // The suffix is blank only for an empty name or a name ending in a dot: "draft." gives an
        // empty suffix.
        if (StringUtils3.isBlank(mSuffix)) {
            return R.drawable.ic_default_file;
        } else {

            // Each branch returns at once instead of collecting an id. There is no micro-course
            // check, because a plain File carries no file type.
            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("ppt", lowerCase) ||
                    StringUtils3.isEqual("pptx", lowerCase) ||
                    StringUtils3.isEqual("pptm", lowerCase)) {
                return R.drawable.ic_ppt_file;
            } else if (StringUtils3.isEqual("doc", lowerCase) ||
                    StringUtils3.isEqual("docx", lowerCase)) {
                return R.drawable.ic_word_file;
            } else if (StringUtils3.isEqual("rar", lowerCase) ||
                    StringUtils3.isEqual("zip", lowerCase)
                    ) {
                return R.drawable.ic_rar_file;
            } else if (StringUtils3.isEqual("jpg", lowerCase) ||
                    StringUtils3.isEqual("png", lowerCase) ||
                    StringUtils3.isEqual("jpeg", lowerCase) ||
                    StringUtils3.isEqual("psd", lowerCase) ||
                    StringUtils3.isEqual("tiff", lowerCase) ||
                    StringUtils3.isEqual("gif", lowerCase) ||
                    StringUtils3.isEqual("bmp", lowerCase)) {
                return R.drawable.ic_picture_file;
            } else if (StringUtils3.isEqual("mp4", lowerCase) ||
                    StringUtils3.isEqual("3gp", lowerCase) ||
                    StringUtils3.isEqual("avi", lowerCase) ||
                    StringUtils3.isEqual("rmvb", lowerCase) ||
                    StringUtils3.isEqual("rm", lowerCase) ||
                    StringUtils3.isEqual("asf", lowerCase) ||
                    StringUtils3.isEqual("divx", lowerCase) ||
                    StringUtils3.isEqual("mpg", lowerCase) ||
                    StringUtils3.isEqual("mpeg", lowerCase) ||
                    StringUtils3.isEqual("mpe", lowerCase) ||
                    StringUtils3.isEqual("mkv", lowerCase) ||
                    StringUtils3.isEqual("vob", lowerCase) ||
                    StringUtils3.isEqual("flv", lowerCase) ||
                    StringUtils3.isEqual("m4v", lowerCase) ||
                    StringUtils3.isEqual("mov", lowerCase) ||//视频后缀
                    StringUtils3.isEqual("f4v", lowerCase) ||
                    StringUtils3.isEqual("wmv", lowerCase)) {
                return R.drawable.ic_video_file;
            } else if (StringUtils3.isEqual("mp3", lowerCase) ||
                    StringUtils3.isEqual("wav", lowerCase) ||
                    StringUtils3.isEqual("ogg", lowerCase) ||
                    StringUtils3.isEqual("amr", lowerCase) ||
                    StringUtils3.isEqual("mp3pro", lowerCase) ||
                    StringUtils3.isEqual("ra", lowerCase) ||
                    StringUtils3.isEqual("rma", lowerCase) ||
                    StringUtils3.isEqual("real", lowerCase) ||
                    StringUtils3.isEqual("midi", lowerCase) ||
                    StringUtils3.isEqual("mid", lowerCase) ||
                    StringUtils3.isEqual("mod", lowerCase) ||
                    StringUtils3.isEqual("flac", lowerCase) ||
                    StringUtils3.isEqual("ape", lowerCase) ||
                    StringUtils3.isEqual("aac", lowerCase) ||
                    StringUtils3.isEqual("aiff", lowerCase) ||
                    StringUtils3.isEqual("m4a", lowerCase) ||
                    StringUtils3.isEqual("wav", lowerCase) ||
                    StringUtils3.isEqual("wma", lowerCase)) {//音频后缀
                return R.drawable.ic_audio_file;
            } else if (StringUtils3.isEqual("pdf", lowerCase)) {
                return R.drawable.ic_pdf_file;
            } else if (StringUtils3.isEqual("epub", lowerCase)) {
                return R.drawable.ic_epub_file;
            } else if (StringUtils3.isEqual("xlsx", lowerCase)||StringUtils3.isEqual("xls", lowerCase)||
                    StringUtils3.isEqual("xlsm",lowerCase)||StringUtils3.isEqual("xltm",lowerCase)||StringUtils3.isEqual("xlsb",lowerCase)) {
                return R.drawable.ic_excel_file;
            } else if (StringUtils3.isEqual("txt", lowerCase)) {
                return R.drawable.ic_txt_file;
            } else if (StringUtils3.isEqual("pdz", lowerCase)) {
                return R.drawable.ic_pdz_file;
            } else if (StringUtils3.isEqual("que", lowerCase)||StringUtils3.isEqual("ti", lowerCase)) {
                return R.drawable.ic_que_file;
            } else {
                return R.drawable.ic_default_file;
            }

        }

    }

    /**
     * 跟据文件后缀类型，设置相应的图标
     */
    public static int getFileNameIconRes(Context context, String fullName) {
        // A blank or null fullName leaves mSuffix empty and yields the default icon. A name
        // without a dot is tested whole: fullName "pdf" gives substring(0) = "pdf" and returns the
        // PDF icon.
        String mSuffix = "";
        if (!StringUtils3.isBlank(fullName)) {
            mSuffix = fullName.substring(fullName.lastIndexOf(".") + 1, fullName.length());
        }
        if (StringUtils3.isBlank(mSuffix)) {
            return R.drawable.ic_default_file;
        } else {

            // The group order and drawables are the same as in getCloudFileIconRes, heic among
            // pictures included. The two agree for any suffix they both receive.
            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("ppt", lowerCase) ||
                    StringUtils3.isEqual("pptx", lowerCase) ||
                    StringUtils3.isEqual("pptm", lowerCase)) {
                return R.drawable.ic_ppt_file;
            } else if (StringUtils3.isEqual("doc", lowerCase) ||
                    StringUtils3.isEqual("docx", lowerCase)) {
                return R.drawable.ic_word_file;
            } else if (StringUtils3.isEqual("rar", lowerCase) ||
                    StringUtils3.isEqual("zip", lowerCase)) {
                return R.drawable.ic_rar_file;
            } else if (StringUtils3.isEqual("jpg", lowerCase) ||
                    StringUtils3.isEqual("png", lowerCase) ||
                    StringUtils3.isEqual("jpeg", lowerCase) ||
                    StringUtils3.isEqual("psd", lowerCase) ||
                    StringUtils3.isEqual("tiff", lowerCase) ||
                    StringUtils3.isEqual("gif", lowerCase) ||
                    StringUtils3.isEqual("bmp", lowerCase)||
                    StringUtils3.isEqual("heic", lowerCase)) {
                return R.drawable.ic_picture_file;
            } else if (StringUtils3.isEqual("mp4", lowerCase) ||
                    StringUtils3.isEqual("3gp", lowerCase) ||
                    StringUtils3.isEqual("avi", lowerCase) ||
                    StringUtils3.isEqual("rmvb", lowerCase) ||
                    StringUtils3.isEqual("rm", lowerCase) ||
                    StringUtils3.isEqual("asf", lowerCase) ||
                    StringUtils3.isEqual("divx", lowerCase) ||
                    StringUtils3.isEqual("mpg", lowerCase) ||
                    StringUtils3.isEqual("mpeg", lowerCase) ||
                    StringUtils3.isEqual("mpe", lowerCase) ||
                    StringUtils3.isEqual("mkv", lowerCase) ||
                    StringUtils3.isEqual("vob", lowerCase) ||
                    StringUtils3.isEqual("flv", lowerCase) ||
                    StringUtils3.isEqual("m4v", lowerCase) ||
                    StringUtils3.isEqual("mov", lowerCase) ||//视频后缀
                    StringUtils3.isEqual("f4v", lowerCase) ||
                    StringUtils3.isEqual("wmv", lowerCase)) {
                return R.drawable.ic_video_file;
            } else if (StringUtils3.isEqual("mp3", lowerCase) ||
                    StringUtils3.isEqual("wav", lowerCase) ||
                    StringUtils3.isEqual("ogg", lowerCase) ||
                    StringUtils3.isEqual("amr", lowerCase) ||
                    StringUtils3.isEqual("mp3pro", lowerCase) ||
                    StringUtils3.isEqual("ra", lowerCase) ||
                    StringUtils3.isEqual("rma", lowerCase) ||
                    StringUtils3.isEqual("real", lowerCase) ||
                    StringUtils3.isEqual("midi", lowerCase) ||
                    StringUtils3.isEqual("mid", lowerCase) ||
                    StringUtils3.isEqual("mod", lowerCase) ||
                    StringUtils3.isEqual("flac", lowerCase) ||
                    StringUtils3.isEqual("ape", lowerCase) ||
                    StringUtils3.isEqual("aac", lowerCase) ||
                    StringUtils3.isEqual("aiff", lowerCase) ||
                    StringUtils3.isEqual("m4a", lowerCase) ||
                    StringUtils3.isEqual("wav", lowerCase) ||
                    StringUtils3.isEqual("wma", lowerCase)) {//音频后缀
                return R.drawable.ic_audio_file;
            } else if (StringUtils3.isEqual("pdf", lowerCase)) {
                return R.drawable.ic_pdf_file;
            } else if (StringUtils3.isEqual("epub", lowerCase)) {
                return R.drawable.ic_epub_file;
            } else if (StringUtils3.isEqual("xlsx", lowerCase)||StringUtils3.isEqual("xls", lowerCase)||
                    StringUtils3.isEqual("xlsm",lowerCase)||StringUtils3.isEqual("xltm",lowerCase)||StringUtils3.isEqual("xlsb",lowerCase)) {
                return R.drawable.ic_excel_file;
            } else if (StringUtils3.isEqual("txt", lowerCase)) {
                return R.drawable.ic_txt_file;
            } else if (StringUtils3.isEqual("pdz", lowerCase)) {
                return R.drawable.ic_pdz_file;
            } else if (StringUtils3.isEqual("que", lowerCase)||StringUtils3.isEqual("ti", lowerCase)) {
                return R.drawable.ic_que_file;
            } else {
                return R.drawable.ic_default_file;
            }

        }

    }

    /**
     * An unshared file gives true. A shared file gives true only when it carries read-write share
     * data and the share owner is the current account's puid. A null file gives false. Example:
     * share info with rw set and owner equal to the current puid gives true; the same share with
     * rw null gives false whoever the owner is.
     */
    public static boolean isOwnedShare(DalneTiaFile1 dalneTiaFile1) {
        if (dalneTiaFile1 == null) {
            return false;
        }
        if (dalneTiaFile1.getShareInfo() != null) {
            return dalneTiaFile1.getShareInfo().getRw() != null &&
                    StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile1.getShareInfo().getOwner());
        } else {
            return true;
        }
    }

    /**
     * dalneTiaFile1 must be non-null. Objects.equals is used, so a null current puid and a null
     * file puid count as equal.
     */
    public static boolean isOwnedByCurrentUser(DalneTiaFile1 dalneTiaFile1) {
        return Objects.equals(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile1.getPuid());
    }

    /**
     * Decides, from the folder being viewed, whether the current user may act on targetFile. With
     * no folder, or a folder whose objectId is "-1", only ownership of the target counts. In a
     * shared folder only the share owner may act, whatever the target is. In an unshared folder
     * the folder's owner may act on anything, and anyone else only on files they own.
     */
    public static boolean canOperateOnFile(DalneTiaFile1 currentFolder, DalneTiaFile1 targetFile) {
        if (targetFile == null) {
            return false;
        }
        if (currentFolder == null) {
            return StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), targetFile.getPuid());
        } else if (Objects.equals(currentFolder.getObjectId(), "-1")) {
            return StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), targetFile.getPuid());
        } else {
            if (currentFolder.getShareInfo() != null) {
                // targetFile plays no part in this branch. Only the share owner of the folder is
                // compared with the current puid.
                return StringUtils3.isEqual(currentFolder.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid());
            } else {
                // Example: a user viewing their own unshared folder gets true for a file another
                // puid uploaded. A visitor to the same folder gets true only for files whose puid
                // is theirs.
                if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), currentFolder.getPuid())) {
                    return true;
                } else {
                    return StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), targetFile.getPuid());
                }
            }
        }
    }

    /**
     * A shared folder uses the same rule as isOwnedShare. An unshared folder is editable only by
     * its owner, and a null folder gives false rather than true.
     */
    public static boolean isEditableByCurrentUser(DalneTiaFile1 currentFolder) {
        if (currentFolder == null) {
            return false;
        }
        if (currentFolder.getShareInfo() != null) {
            return currentFolder.getShareInfo().getRw() != null &&
                    StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), currentFolder.getShareInfo().getOwner());
        } else {
            return Objects.equals(AccountManager.getInstance().getAccount().getPuid(), currentFolder.getPuid());
        }
    }

    /**
     * The branches follow canOperateOnFile. With no folder or a "-1" folder the result is true
     * when the target belongs to someone other than the current user. In a shared folder it is
     * true when the current user is not the share owner. In an unshared folder owned by the
     * current user it is true; otherwise it is true when the target belongs to someone else.
     */
    public static boolean canModifyInFolder(DalneTiaFile1 currentFolder, DalneTiaFile1 targetFile) {
        if (targetFile == null) {
            return false;
        }
        if (currentFolder == null) {
            return !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), targetFile.getPuid());
        } else if (Objects.equals(currentFolder.getObjectId(), "-1")) {
            return !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), targetFile.getPuid());
        } else {
            if (currentFolder.getShareInfo() != null) {
                return !StringUtils3.isEqual(currentFolder.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid());
            } else {
                if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), currentFolder.getPuid())) {
                    return true;
                } else {
                    return !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), targetFile.getPuid());
                }
            }
        }
    }


    /**
     * True when the file type is COLLECT_CLASS or SPEED_CLASS, the same two types that get the
     * micro-course icon in getCloudFileIconRes. A null file gives false.
     */
    public static boolean isCollectOrSpeedClass(DalneTiaFile1 file) {
        if (file == null) {
            return false;
        }
        return StringUtils3.isEqual(DalneTiaFile1.RES_TYPE.COLLECT_CLASS.name(), file.getFiletype()) ||
                StringUtils3.isEqual(DalneTiaFile1.RES_TYPE.SPEED_CLASS.name(), file.getFiletype());
    }

    /**
     * Same test as isRootFolder: the resid equals "-1000". A null record gives false.
     */
    public static boolean isRootResId(DalneTiaFile1 dalneTiaFile1) {
        if (dalneTiaFile1 == null) {
            return false;
        }
        if (Objects.equals(dalneTiaFile1.getResid(), "-1000")) {
            return true;
        }
        return false;
    }

    /**
     * All three must hold: share info is present, the restype is RES_TYPE_YUNPAN_SHARED_RWFOLDER,
     * and the share owner equals the current puid. The && chain stops at missing share info before
     * getOwner() is reached.
     */
    public static boolean isSharedRwFolderOwnedByMe(DalneTiaFile1 selectedFile) {
        if (selectedFile == null) {
            return false;
        }
        return selectedFile.getShareInfo() != null &&

                StringUtils3.isEqual(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(),
                        selectedFile.getRestype()) &&
                StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(),
                        selectedFile.getShareInfo().getOwner());
    }

    /**
     * True for the item at the top of a read-write share: it has the shared rw-folder restype, rw
     * data is present, and its resid equals the resid stored in that rw data. A subfolder of the
     * same share has a different resid and gives false. isSharedRwSubItem tests the opposite resid
     * relation and has no restype test.
     */
    public static boolean isSharedRwFolderRoot(DalneTiaFile1 selectedFile) {
        if (selectedFile == null) {
            return false;
        }
        return selectedFile.getShareInfo() != null &&
                StringUtils3.isEqual(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(),
                        selectedFile.getRestype()) &&
                selectedFile.getShareInfo().getRw() != null &&
                StringUtils3.isEqual(selectedFile.getResid(), selectedFile.getShareInfo().getRw().getResid());
    }

    /**
     * Only destCloudFile is null-checked, so srcCloudFile must be non-null. If either side is
     * unshared the answer is false, so two unshared files do not count as the same type.
     */
    public static boolean isSameShareType(DalneTiaFile1 srcCloudFile, DalneTiaFile1 destCloudFile) {
        if (destCloudFile == null) {
            return false;
        }
        if (srcCloudFile.getShareInfo() == null || destCloudFile.getShareInfo() == null) {
            return false;
        }
        return Objects.equals(srcCloudFile.getShareInfo().getType(), destCloudFile.getShareInfo().getType());
    }

    /**
     * True for an item inside a read-write share whose owner is someone other than the current
     * account. A null item or a missing rw part gives false.
     */
    public static boolean isSharedRwNotOwner(DalneTiaFile1 selectedFile) {
        if (selectedFile == null) {
            return false;
        }
        return selectedFile.getShareInfo() != null &&
                selectedFile.getShareInfo().getRw() != null &&
                !StringUtils3.isEqual(selectedFile.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Compares the item's resid with the rw resid. An item holding the share root's resid gives
     * false; any other item in the share gives true.
     */
    public static boolean isSharedRwSubItem(DalneTiaFile1 selectedFile) {
        if (selectedFile == null) {
            return false;
        }
        return selectedFile.getShareInfo() != null &&
                selectedFile.getShareInfo().getRw() != null &&
                !StringUtils3.isEqual(selectedFile.getShareInfo().getRw().getResid(), selectedFile.getResid());
    }

    /**
     * srcCloudFile must be non-null. When both sides are shared, true means the current user owns
     * the source share and the target's puid is a different user. Otherwise the two plain puids
     * are compared. Example: an unshared source with puid "a" and a target with puid "b" gives
     * true.
     */
    public static boolean isSharedFromOtherOwner(DalneTiaFile1 srcCloudFile, DalneTiaFile1 targetCloudFile) {
        if (targetCloudFile == null) {
            return false;
        }
        if (srcCloudFile.getShareInfo() != null && targetCloudFile.getShareInfo() != null) {
            return Objects.equals(srcCloudFile.getShareInfo().getOwner(),
                    AccountManager.getInstance().getAccount().getPuid())
                    && !StringUtils3.isEqual(srcCloudFile.getShareInfo().getOwner(), targetCloudFile.getPuid());
        }
        return !Objects.equals(srcCloudFile.getPuid(), targetCloudFile.getPuid());
    }

    /**
     * Single-expression form of isRootResId, testing for the resid "-1000". Both must change
     * together if that value ever changes.
     */
    public static boolean isRootFolder(DalneTiaFile1 dalneTiaFile1) {
        return dalneTiaFile1 != null && StringUtils3.isEqual("-1000", dalneTiaFile1.getResid());
    }

    /**
     * A null record counts as not unshared: the result is false, not true.
     */
    public static boolean isNotShared(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        return dalneTiaFile.getShareInfo() == null;
    }

    /**
     * There are two routes to true. An item whose restype is the shared rw-folder type is accepted
     * unless isRootFolder holds for it. Any other item needs share info whose type is
     * SHARE_FOLDER_RW. Items with no share info give false on both routes.
     */
    public static boolean isSharedRwFolder(DalneTiaFile1 selectedFile) {
        if (selectedFile == null) {
            return false;
        }
        if (selectedFile.getShareInfo() != null && StringUtils3.isEqual(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(),
                selectedFile.getRestype())) {
            return !isRootFolder(selectedFile);
        } else {
            return selectedFile.getShareInfo() != null && StringUtils3.isEqual(DalneTiaFile1.FOLDER_TYPE.SHARE_FOLDER_RW.name(),
                    selectedFile.getShareInfo().getType());
        }
    }

    /**
     * Wraps the file as a Resource whose content is the JSON of its YunPan form. YunPan.isfile()
     * picks the id and key: the object id for a file, the resid for a folder. Owner and unit come
     * from the current account. The catalogue id and name are fixed strings, and
     * toResourceWithAccount uses a different pair.
     */
    public static Resource toFolderResource(DalneTiaFile1 dalneTiaFile1) {
        if (dalneTiaFile1 == null) {
            return null;
        }
        Resource cata = new Resource();
        cata.setCataid("100000036");
        cata.setCataName("云盘文件夹");
        // cloudFileToYunPan reads the name with substring, so a record with a null name throws
        // here.
        YunPan yp = cloudFileToYunPan(dalneTiaFile1);
        cata.setContent(JsonUtils.toJson(yp));
        cata.setId(yp.isfile() ? yp.getId() : yp.getResid());
        cata.setKey(yp.isfile() ? yp.getId() : yp.getResid());
        cata.setOwner(AccountManager.getInstance().getAccount().getUid());
        cata.setUnitId(AccountManager.getInstance().getAccount().getFid());
        return cata;
    }

    /**
     * A null file yields an empty AttDalneTiaFile rather than null, and account must be non-null.
     * Example: file "notes.pdf" of 2048 bytes with parentPath "/docs" gives parentPath
     * "/docs/notes.pdf", size "2048" and suffix "pdf".
     */
    public static AttDalneTiaFile fromLocalFile(File file, String parentPath, Account account) {
        if (file == null) {
            return new AttDalneTiaFile();
        }
        AttDalneTiaFile dalneTiaFile = new AttDalneTiaFile();
        dalneTiaFile.setName(file.getName());
        dalneTiaFile.setPuid(account.getPuid());
        // The stored parentPath is the full path including this file's own name, not just the
        // parent folder.
        dalneTiaFile.setParentPath(parentPath + "/" + file.getName());
        dalneTiaFile.setAuthor(account.getName());
        dalneTiaFile.setSize(String.valueOf(file.length()));
        // size keeps the raw byte count as text. fileSize holds the form produced by
        // FileSizeFormatter. Both come from file.length().
        dalneTiaFile.setFileSize(FileSizeFormatter.format(file.length()));
        dalneTiaFile.setIsfile(true);
        // With no dot lastIndexOf is -1, so the whole name becomes the suffix: "Makefile" gives
        // "Makefile".
        String suffix = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        dalneTiaFile.setSuffix(suffix);
        dalneTiaFile.setUid(account.getUid());

        return dalneTiaFile;
    }

    /**
     * downCloudData must be non-null. The result is always marked as a file, and totalSize becomes
     * text by string concatenation.
     */
    public static DalneTiaFile1 fromDownCloudData(DownCloudData downCloudData) {
        DalneTiaFile1 dalneTiaFile = new DalneTiaFile1();
        dalneTiaFile.setResid(downCloudData.getResId());
        dalneTiaFile.setSize("" + downCloudData.getTotalSize());
        dalneTiaFile.setObjectId(downCloudData.getObjectId());
        dalneTiaFile.setIsfile(true);
        // 名称以 ".temp" 结尾时去掉末尾 5 个字符
        if (downCloudData.getName() != null && downCloudData.getName().endsWith(".temp")) {
            // This cuts the last 5 characters when the name ends with ".temp". For example,
            // "a.mp4.temp" becomes "a.mp4".
            dalneTiaFile.setName(downCloudData.getName().substring(0, downCloudData.getName().length() - 5));
        } else {
            dalneTiaFile.setName(downCloudData.getName());
        }
        return dalneTiaFile;
    }

    /**
     * The result depends on the suffix field: a blank suffix returns false. The lower-cased suffix
     * is compared with the same 17 video extensions as getVideoSuffixes(): "MP4" gives true, "mp3"
     * gives false.
     */
    public static boolean isVideoAttachment(AttDalneTiaFile attDalneTiaFile) {
        if (attDalneTiaFile == null) {
            return false;
        }
        String mSuffix = attDalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = attDalneTiaFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("mp4", lowerCase) ||
                    StringUtils3.isEqual("3gp", lowerCase) ||
                    StringUtils3.isEqual("avi", lowerCase) ||
                    StringUtils3.isEqual("rmvb", lowerCase) ||
                    StringUtils3.isEqual("rm", lowerCase) ||
                    StringUtils3.isEqual("asf", lowerCase) ||
                    StringUtils3.isEqual("divx", lowerCase) ||
                    StringUtils3.isEqual("mpg", lowerCase) ||
                    StringUtils3.isEqual("mpeg", lowerCase) ||
                    StringUtils3.isEqual("mpe", lowerCase) ||
                    StringUtils3.isEqual("mkv", lowerCase) ||
                    StringUtils3.isEqual("vob", lowerCase) ||
                    StringUtils3.isEqual("flv", lowerCase) ||
                    StringUtils3.isEqual("m4v", lowerCase) ||
                    StringUtils3.isEqual("mov", lowerCase) ||
                    StringUtils3.isEqual("f4v", lowerCase) ||
                    StringUtils3.isEqual("wmv", lowerCase)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test as isVideoAttachment, applied to a cloud record. A null record or a blank suffix
     * field gives false.
     */
    public static boolean isVideoCloudFile(DalneTiaFile1 diskFile) {
        if (diskFile == null) {
            return false;
        }
        String mSuffix = diskFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = diskFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (
                    StringUtils3.isEqual("mp4", lowerCase) ||
                            StringUtils3.isEqual("3gp", lowerCase) ||
                            StringUtils3.isEqual("avi", lowerCase) ||
                            StringUtils3.isEqual("rmvb", lowerCase) ||
                            StringUtils3.isEqual("rm", lowerCase) ||
                            StringUtils3.isEqual("asf", lowerCase) ||
                            StringUtils3.isEqual("divx", lowerCase) ||
                            StringUtils3.isEqual("mpg", lowerCase) ||
                            StringUtils3.isEqual("mpeg", lowerCase) ||
                            StringUtils3.isEqual("mpe", lowerCase) ||
                            StringUtils3.isEqual("mkv", lowerCase) ||
                            StringUtils3.isEqual("vob", lowerCase) ||
                            StringUtils3.isEqual("flv", lowerCase) ||
                            StringUtils3.isEqual("m4v", lowerCase) ||
                            StringUtils3.isEqual("mov", lowerCase) ||//视频后缀
                            StringUtils3.isEqual("f4v", lowerCase) ||
                            StringUtils3.isEqual("wmv", lowerCase)
                    ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Takes the suffix from the name itself, as the text after the last dot. A name without a dot
     * leaves mSuffix null and returns false, so "movie" is false. "clip.MKV" lower-cases to "mkv"
     * and is true. A trailing dot gives an empty suffix and false.
     */
    public static boolean isVideoName(String fileName) {
        if (CommonUtils2.isEmpty(fileName)) {
            return false;
        }
        String tempFileName = fileName;
        String mSuffix = null;
        if (tempFileName.lastIndexOf(".") != -1) {
            mSuffix = tempFileName.substring(tempFileName.lastIndexOf(".") + 1, tempFileName.length());
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (
                    StringUtils3.isEqual("mp4", lowerCase) ||
                            StringUtils3.isEqual("3gp", lowerCase) ||
                            StringUtils3.isEqual("avi", lowerCase) ||
                            StringUtils3.isEqual("rmvb", lowerCase) ||
                            StringUtils3.isEqual("rm", lowerCase) ||
                            StringUtils3.isEqual("asf", lowerCase) ||
                            StringUtils3.isEqual("divx", lowerCase) ||
                            StringUtils3.isEqual("mpg", lowerCase) ||
                            StringUtils3.isEqual("mpeg", lowerCase) ||
                            StringUtils3.isEqual("mpe", lowerCase) ||
                            StringUtils3.isEqual("mkv", lowerCase) ||
                            StringUtils3.isEqual("vob", lowerCase) ||
                            StringUtils3.isEqual("flv", lowerCase) ||
                            StringUtils3.isEqual("m4v", lowerCase) ||
                            StringUtils3.isEqual("mov", lowerCase) ||//视频后缀
                            StringUtils3.isEqual("f4v", lowerCase) ||
                            StringUtils3.isEqual("wmv", lowerCase)
                    ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same rule as isVideoName, applied to File.getName(). Unlike the name-based icon helpers, a
     * dotless name here is never treated as its own suffix.
     */
    public static boolean isVideoLocalFile(File file) {
        if (file == null) {
            return false;
        }
        String tempFileName = file.getName();
        String mSuffix = null;
        if (tempFileName.lastIndexOf(".") != -1) {
            mSuffix = tempFileName.substring(tempFileName.lastIndexOf(".") + 1, tempFileName.length());
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (
                    StringUtils3.isEqual("mp4", lowerCase) ||
                            StringUtils3.isEqual("3gp", lowerCase) ||
                            StringUtils3.isEqual("avi", lowerCase) ||
                            StringUtils3.isEqual("rmvb", lowerCase) ||
                            StringUtils3.isEqual("rm", lowerCase) ||
                            StringUtils3.isEqual("asf", lowerCase) ||
                            StringUtils3.isEqual("divx", lowerCase) ||
                            StringUtils3.isEqual("mpg", lowerCase) ||
                            StringUtils3.isEqual("mpeg", lowerCase) ||
                            StringUtils3.isEqual("mpe", lowerCase) ||
                            StringUtils3.isEqual("mkv", lowerCase) ||
                            StringUtils3.isEqual("vob", lowerCase) ||
                            StringUtils3.isEqual("flv", lowerCase) ||
                            StringUtils3.isEqual("m4v", lowerCase) ||
                            StringUtils3.isEqual("mov", lowerCase) ||//视频后缀
                            StringUtils3.isEqual("f4v", lowerCase) ||
                            StringUtils3.isEqual("wmv", lowerCase)
                    ) {
                return true;
            }
        }

        return false;
    }

    /**
     * The image set for this check is narrower than the icon set: jpg, png, jpeg, gif, bmp and
     * heic, without psd or tiff. The suffix field is read, and a blank field gives false.
     */
    public static boolean isImageAttachment(AttDalneTiaFile attachment) {
        if (attachment == null) {
            return false;
        }
        String mSuffix = attachment.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = attachment.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("jpg", lowerCase) ||
                    StringUtils3.isEqual("png", lowerCase) ||
                    StringUtils3.isEqual("jpeg", lowerCase) ||
                    StringUtils3.isEqual("gif", lowerCase) ||
                    StringUtils3.isEqual("bmp", lowerCase)||
                    StringUtils3.isEqual("heic", lowerCase)
                    ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same six image suffixes as isImageAttachment, applied to a cloud record's suffix field.
     */
    public static boolean isImageCloudFile(DalneTiaFile1 diskFile) {
        if (diskFile == null) {
            return false;
        }
        String mSuffix = diskFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = diskFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("jpg", lowerCase) ||
                    StringUtils3.isEqual("png", lowerCase) ||
                    StringUtils3.isEqual("jpeg", lowerCase) ||
                    StringUtils3.isEqual("gif", lowerCase) ||
                    StringUtils3.isEqual("bmp", lowerCase)||
                    StringUtils3.isEqual("heic",lowerCase)
                    ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same six image suffixes, applied to a YunPan record's suffix field. Null or blank gives
     * false.
     */
    public static boolean isImageYunPan(YunPan selectedFile) {
        if (selectedFile == null) {
            return false;
        }
        String mSuffix = selectedFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = selectedFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("jpg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("png", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("jpeg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("gif", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("bmp", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("heic",lowerCase)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unwraps the cloud-file part of the attachment. A null attachment, or one without that part,
     * is not audio. The suffix field is then matched against the broad audio list, the same set
     * isAudioSuffix holds.
     */
    public static boolean isAudioAttachment(Attachment attachment) {
        if (attachment == null) {
            return false;
        }
        if (attachment.getAtt_dalnetia() == null) {
            return false;
        }
        AttDalneTiaFile attDalneTiaFile = attachment.getAtt_dalnetia();
        String mSuffix = attDalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = attDalneTiaFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (
                    StringUtils3.isEqual("mp3", lowerCase) ||
                            StringUtils3.isEqual("wav", lowerCase) ||
                            StringUtils3.isEqual("ogg", lowerCase) ||
                            StringUtils3.isEqual("amr", lowerCase) ||
                            StringUtils3.isEqual("mp3pro", lowerCase) ||
                            StringUtils3.isEqual("ra", lowerCase) ||
                            StringUtils3.isEqual("rma", lowerCase) ||
                            StringUtils3.isEqual("real", lowerCase) ||
                            StringUtils3.isEqual("midi", lowerCase) ||
                            StringUtils3.isEqual("mid", lowerCase) ||
                            StringUtils3.isEqual("mod", lowerCase) ||
                            StringUtils3.isEqual("flac", lowerCase) ||
                            StringUtils3.isEqual("ape", lowerCase) ||
                            StringUtils3.isEqual("aac", lowerCase) ||
                            StringUtils3.isEqual("aiff", lowerCase) ||
                            StringUtils3.isEqual("m4a", lowerCase) ||
                            StringUtils3.isEqual("wav", lowerCase) ||
                            StringUtils3.isEqual("wma", lowerCase)) {//音频后缀
                return true;
            }
        }

        return false;
    }

    /**
     * The broad audio list applied to a cloud record. toVoiceAttachmentFromCloud calls this to
     * decide whether it converts at all.
     */
    public static boolean isAudioCloudFile(DalneTiaFile1 diskFile) {
        if (diskFile == null) {
            return false;
        }
        String mSuffix = diskFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = diskFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (
                    StringUtils3.isEqual("mp3", lowerCase) ||
                            StringUtils3.isEqual("wav", lowerCase) ||
                            StringUtils3.isEqual("ogg", lowerCase) ||
                            StringUtils3.isEqual("amr", lowerCase) ||
                            StringUtils3.isEqual("mp3pro", lowerCase) ||
                            StringUtils3.isEqual("ra", lowerCase) ||
                            StringUtils3.isEqual("rma", lowerCase) ||
                            StringUtils3.isEqual("real", lowerCase) ||
                            StringUtils3.isEqual("midi", lowerCase) ||
                            StringUtils3.isEqual("mid", lowerCase) ||
                            StringUtils3.isEqual("mod", lowerCase) ||
                            StringUtils3.isEqual("flac", lowerCase) ||
                            StringUtils3.isEqual("ape", lowerCase) ||
                            StringUtils3.isEqual("aac", lowerCase) ||
                            StringUtils3.isEqual("aiff", lowerCase) ||
                            StringUtils3.isEqual("m4a", lowerCase) ||
                            StringUtils3.isEqual("wav", lowerCase) ||
                            StringUtils3.isEqual("wma", lowerCase)) {//音频后缀
                return true;
            }
        }

        return false;
    }

    /**
     * YunPan version of the broad audio check. A null record or a blank suffix field gives false.
     */
    public static boolean isAudioYunPan(YunPan attDalneTiaFile) {
        if (attDalneTiaFile == null) {
            return false;
        }
        String mSuffix = attDalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = attDalneTiaFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (
                    StringUtils3.isEqual("mp3", lowerCase) ||
                            StringUtils3.isEqual("wav", lowerCase) ||
                            StringUtils3.isEqual("ogg", lowerCase) ||
                            StringUtils3.isEqual("amr", lowerCase) ||
                            StringUtils3.isEqual("mp3pro", lowerCase) ||
                            StringUtils3.isEqual("ra", lowerCase) ||
                            StringUtils3.isEqual("rma", lowerCase) ||
                            StringUtils3.isEqual("real", lowerCase) ||
                            StringUtils3.isEqual("midi", lowerCase) ||
                            StringUtils3.isEqual("mid", lowerCase) ||
                            StringUtils3.isEqual("mod", lowerCase) ||
                            StringUtils3.isEqual("flac", lowerCase) ||
                            StringUtils3.isEqual("ape", lowerCase) ||
                            StringUtils3.isEqual("aac", lowerCase) ||
                            StringUtils3.isEqual("aiff", lowerCase) ||
                            StringUtils3.isEqual("m4a", lowerCase) ||
                            StringUtils3.isEqual("wav", lowerCase) ||
                            StringUtils3.isEqual("wma", lowerCase)) {//音频后缀
                return true;
            }
        }

        return false;
    }

    /**
     * A narrower audio set of nine suffixes: it adds m4r, which the broad list lacks, and leaves
     * out ogg, mid, midi, mod, aiff and others. Example: a suffix of "ogg" gives false here but
     * true in isAudioCloudFile.
     */
    public static boolean isCommonAudioFile(DalneTiaFile1 diskFile) {
        if (diskFile == null) {
            return false;
        }
        String mSuffix = diskFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = diskFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (
                    StringUtils3.isEqual("mp3", lowerCase) ||
                            StringUtils3.isEqual("m4a", lowerCase) ||
                            StringUtils3.isEqual("m4r", lowerCase) ||
                            StringUtils3.isEqual("amr", lowerCase) ||
                            StringUtils3.isEqual("aac", lowerCase) ||
                            StringUtils3.isEqual("wav", lowerCase) ||//音频后缀
                            StringUtils3.isEqual("flac", lowerCase) ||
                            StringUtils3.isEqual("ape", lowerCase) ||
                            StringUtils3.isEqual("wma", lowerCase)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The suffix comes from the file name after the last dot; a dotless name gives null and false.
     * The broad audio list then decides.
     */
    public static boolean isAudioLocalFile(File diskFile) {
        if (diskFile == null) {
            return false;
        }
        String mSuffix = null;
        String fileName = diskFile.getName();
        if (fileName.lastIndexOf(".") != -1) {
            mSuffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        }

        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (
                    StringUtils3.isEqual("mp3", lowerCase) ||
                            StringUtils3.isEqual("wav", lowerCase) ||
                            StringUtils3.isEqual("ogg", lowerCase) ||
                            StringUtils3.isEqual("amr", lowerCase) ||
                            StringUtils3.isEqual("mp3pro", lowerCase) ||
                            StringUtils3.isEqual("ra", lowerCase) ||
                            StringUtils3.isEqual("rma", lowerCase) ||
                            StringUtils3.isEqual("real", lowerCase) ||
                            StringUtils3.isEqual("midi", lowerCase) ||
                            StringUtils3.isEqual("mid", lowerCase) ||
                            StringUtils3.isEqual("mod", lowerCase) ||
                            StringUtils3.isEqual("flac", lowerCase) ||
                            StringUtils3.isEqual("ape", lowerCase) ||
                            StringUtils3.isEqual("aac", lowerCase) ||
                            StringUtils3.isEqual("aiff", lowerCase) ||
                            StringUtils3.isEqual("m4a", lowerCase) ||
                            StringUtils3.isEqual("wav", lowerCase) ||
                            StringUtils3.isEqual("wma", lowerCase)) {//音频后缀
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the suffix field, lower-cased, is "pdf". A blank field gives false.
     */
    public static boolean isPdfYunPan(YunPan diskFile) {
        if (diskFile == null) {
            return false;
        }
        String mSuffix = diskFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = diskFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }

        // The blank test runs first so toLowerCase is never called on a null suffix.
        return !StringUtils3.isBlank(mSuffix) && StringUtils3.isEqual("pdf", mSuffix.toLowerCase());
    }

    /**
     * Cloud-record twin of isPdfYunPan: true only for a lower-cased suffix field of "pdf".
     */
    public static boolean isPdfCloudFile(DalneTiaFile1 diskFile) {
        if (diskFile == null) {
            return false;
        }
        String mSuffix = diskFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = diskFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }

        return !StringUtils3.isBlank(mSuffix) && StringUtils3.isEqual("pdf", mSuffix.toLowerCase());
    }

    /**
     * Only the suffixes "que" and "ti", in any case, give true. The same pair gets the que icon in
     * the icon helpers.
     */
    public static boolean isDocumentLike(DalneTiaFile1 diskFile) {
        if (diskFile == null) {
            return false;
        }
        String mSuffix = diskFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = diskFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }

        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("que", lowerCase)||StringUtils3.isEqual("ti", lowerCase)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the lower-cased suffix field is "txt". Null or blank gives false.
     */
    public static boolean isTxtYunPan(YunPan diskFile) {
        if (diskFile == null) {
            return false;
        }
        String mSuffix = diskFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = diskFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }

        return !StringUtils3.isBlank(mSuffix) && StringUtils3.isEqual("txt", mSuffix.toLowerCase());
    }

    /**
     * Compares the raw suffix field with eight office suffixes without lower-casing, so "DOCX"
     * gives false and "docx" gives true. The set holds xlt, which the icon and Excel checks do not
     * list, and leaves out pptm, xltm and xlsb. A blank suffix matches nothing and gives false.
     */
    public static boolean isOfficeDocument(DalneTiaFile1 dalneTiaFile1) {
        if (dalneTiaFile1 == null) {
            return false;
        }
        String mSuffix = dalneTiaFile1.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = dalneTiaFile1.getName();
            if (!StringUtils3.isBlank(fileName)) {
                fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            }
        }

        for (String suffix : Arrays.asList("pptx", "ppt", "doc", "docx", "xlsx", "xlt", "xlsm", "xls")) {
            if (StringUtils3.isEqual(suffix, mSuffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same case-sensitive match as isOfficeDocument, with "pdf" added to the set.
     */
    public static boolean isOfficeOrPdfDocument(DalneTiaFile1 dalneTiaFile1) {
        if (dalneTiaFile1 == null) {
            return false;
        }
        String mSuffix = dalneTiaFile1.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = dalneTiaFile1.getName();
            if (!StringUtils3.isBlank(fileName)) {
                fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            }
        }

        for (String suffix : Arrays.asList("pptx", "ppt", "doc", "docx", "pdf", "xlsx", "xlt", "xlsm", "xls")) {
            if (StringUtils3.isEqual(suffix, mSuffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the text after the last dot and accepts it when it lower-cases to "epub". A dotless
     * name is tested whole, so "epub" on its own returns true. Null or empty input gives false
     * before any parsing.
     */
    public static boolean isEpubName(String fileName) {
        if (CommonUtils2.isEmpty(fileName)) {
            return false;
        }
        try {
            String mSuffix = StringUtils3.isBlank(fileName) ?
                    "" : fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            if (!StringUtils3.isBlank(mSuffix)) {
                String lowerCase = mSuffix.toLowerCase();
                if (StringUtils3.isEqual("epub", lowerCase)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * These spreadsheet suffixes match the icon helpers: xlsx, xls, xlsm, xltm and xlsb, in any
     * case.
     */
    public static boolean isExcelYunPan(YunPan diskFile) {
        if (diskFile == null) {
            return false;
        }
        String mSuffix = diskFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = diskFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("xlsx", lowerCase) ||
                    StringUtils3.isEqual("xls", lowerCase)||
                    StringUtils3.isEqual("xlsm",lowerCase)||
                    StringUtils3.isEqual("xltm",lowerCase)||
                    StringUtils3.isEqual("xlsb",lowerCase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Includes pptm, unlike isPptCloudFile, which accepts only ppt and pptx.
     */
    public static boolean isPptYunPan(YunPan diskFile) {
        if (diskFile == null) {
            return false;
        }
        String mSuffix = diskFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = diskFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("ppt", lowerCase) ||
                    StringUtils3.isEqual("pptx", lowerCase) ||
                    StringUtils3.isEqual("pptm", lowerCase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Word check covers doc and docx only, in any case.
     */
    public static boolean isWordYunPan(YunPan diskFile) {
        if (diskFile == null) {
            return false;
        }
        String mSuffix = diskFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = diskFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("doc", lowerCase) ||
                    StringUtils3.isEqual("docx", lowerCase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only ppt and pptx count here. pptm, which gets the PowerPoint icon, gives false.
     */
    public static boolean isPptCloudFile(DalneTiaFile1 diskFile) {
        if (diskFile == null) {
            return false;
        }
        String mSuffix = diskFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = diskFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("ppt", lowerCase) ||
                    StringUtils3.isEqual("pptx", lowerCase)
            ) {
                return true;
            }
        }
        return false;
    }
    /**
     * 设置缩略图
     */
    public static String buildThumbnailUrl(String url, int width, int height, int quality) {
        // Null or empty input returns null. Only the first "origin" is replaced, by the width,
        // height and quality joined with commas: ".../origin/a.jpg" with 200, 150, 80 becomes
        // ".../200,150,80/a.jpg". A URL without "origin" comes back unchanged.
        if (StringUtils3.isEmpty(url)) return null;
        if (url.contains("origin")) {
            return url.replaceFirst("origin", width + "," + height + "," + quality);
        } else {
            return url;
        }
    }

    /**
     * Opens a local path with no cloud record and no statistics. openDiskFile chooses the viewer.
     */
    public static void openLocalFile(Context context, String mFilePath, String mimeType) {
        openLocalFileWithAnalysis(context, mFilePath, mimeType, null);
    }

    /**
     * Passes a null cloud record to openDiskFile, so the reader branch does not tag the book with
     * a cloud source. yunPanAnalysis can still supply statistic fields.
     */
    public static void openLocalFileWithAnalysis(Context context, String mFilePath, String mimeType, YunPanAnalysis yunPanAnalysis) {
        openDiskFile(context, null, mFilePath, mimeType, yunPanAnalysis);
    }

    /**
     * file must be non-null. The text after the last dot is lower-cased and tested, so a dotless
     * name is tested whole. Office formats other than pptm, plus pdf, epub, txt and pdz, give
     * true. Images, media and archives give false.
     */
    public static boolean isReadableBookFile(File file) {
        if (file == null) {
            return false;
        }
        String fileName = file.getName();
        String mSuffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("ppt", lowerCase) ||
                    StringUtils3.isEqual("pptx", lowerCase) ||
                    StringUtils3.isEqual("doc", lowerCase) ||
                    StringUtils3.isEqual("docx", lowerCase) ||
                    StringUtils3.isEqual("xlsx", lowerCase)||
                    StringUtils3.isEqual("xls", lowerCase)||
                    StringUtils3.isEqual("xlsm",lowerCase)||
                    StringUtils3.isEqual("xltm",lowerCase)||
                    StringUtils3.isEqual("xlsb",lowerCase)) {
                return true;
            } else if (StringUtils3.isEqual("pdf", lowerCase)) {
                return true;
            } else if (StringUtils3.isEqual("epub", lowerCase)) {
                return true;
            } else if (StringUtils3.isEqual("txt", lowerCase)) {
                return true;
            } else if (StringUtils3.isEqual("pdz", lowerCase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是压缩文件类型(支持zip、rar)
     */
    public static boolean isArchiveFile(DalneTiaFile1 dalneTiaFile1) {
        // True for rar or zip in the lower-cased suffix field. A null record or a blank suffix
        // field gives false.
        if (dalneTiaFile1 == null) {
            return false;
        }
        String mSuffix = dalneTiaFile1.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = dalneTiaFile1.getName();
            if (!StringUtils3.isBlank(fileName)) {
                fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("rar", lowerCase) ||
                    StringUtils3.isEqual("zip", lowerCase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 封装安装应用信息包含转URI
     */
    public static Intent createApkInstallIntent(Context context, File f) {
        // NEW_TASK is set so the intent can be started from any context. Its data is the APK's
        // content URI with the Android package-archive MIME type.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 the installer is granted read permission on the content URI through these
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        // The authority is the package name plus ".appFileProvider". FileProvider throws
        // IllegalArgumentException when the file lies outside the paths that provider is
        // configured for.
        Uri uri = FileProvider.getUriForFile(context, AppInfo2.getPackageName() + ".appFileProvider", f);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * path must point at an existing file; otherwise a toast is shown and nothing opens. The
     * viewer is chosen from the MIME type FileSizeFormatter derives from the path. Video opens
     * AttachmentVideoActivity, player types open ObdeniaPlayerActivity, images open the topic
     * image viewer, reader formats open the in-app reader, and everything else goes to
     * openFileByMimeType.
     */
    public static void openDiskFile(Context context, DalneTiaFile1 diskFile, String path,
                                    String mimeType, YunPanAnalysis yunPanAnalysis) {

        File f = new File(path);
        if (!f.exists()) {
            CxToast.makeText(context, "文件路径不存在").show();
            return;
        }
        String mimeTypeFromFile = FileSizeFormatter.getMimeType(f.getAbsolutePath());
        // Both values are needed: a null mimeType from the caller, or a type that cannot be
        // derived from the path, stops here with an unsupported-format toast.
        if (mimeType == null || StringUtils3.isEmpty(mimeTypeFromFile)) {
            CxToast.makeText(context, "不支持打开的文件格式").show();
            return;
        }
        // Each matchXType helper is used as a test: the branch runs when it hands back the same
        // string it was given.
        if (StringUtils3.isEqual(mimeTypeFromFile, FileSizeFormatter.matchVideoType(mimeTypeFromFile))) {//打开视频文件
            Intent videoIntent = new Intent(context, AttachmentVideoActivity.class);
            // The video screen gets the cloud record as a forward attachment, not the local path.
            videoIntent.putExtra("videoAttachment", toForwardAttachment(diskFile));
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws. The same guard is repeated before
            // each startActivity below.
            if (!Activity.class.isInstance(context)) {
                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(videoIntent);
        } else if (StringUtils3.isEqual(mimeTypeFromFile, FileSizeFormatter.matchPlayerType(mimeTypeFromFile))) {
            Intent playerIntent = new Intent(context, ObdeniaPlayerActivity.class);
            Uri uri = Uri.fromFile(f);
            playerIntent.setData(uri);
            playerIntent.setAction("android.intent.action.VIEW");
            if (!Activity.class.isInstance(context)) {
                playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(playerIntent);
        } else if (StringUtils3.isEqual(mimeTypeFromFile, FileSizeFormatter.matchImageType(mimeTypeFromFile))) {
            ArrayList<String> imageUrls = new ArrayList<String>();
            Uri uri = Uri.fromFile(f);
            uri.getPath();
            // The image viewer gets a one-element list holding the file's path, and it starts at
            // index 0.
            imageUrls.add(Uri.fromFile(f).getPath());
            TopicImageViewerActivity.openUrlsFromContext(context, imageUrls, 0);
        } else if (StringUtils3.isEqual(mimeTypeFromFile, FileSizeFormatter.matchDocumentType(mimeTypeFromFile))) {
            // Here mimeType is compared, ignoring case, with extension-like values such as "epub"
            // or "pdz". Any other document type falls to openFileByMimeType.
            if ((StringUtils3.isEqualIgnoreCase(mimeType, "epub") ||
                    StringUtils3.isEqualIgnoreCase(mimeType, "txt") ||
                    StringUtils3.isEqualIgnoreCase(mimeType, "pdzx") ||
                    StringUtils3.isEqualIgnoreCase(mimeType, "pdz") ||
                    StringUtils3.isEqualIgnoreCase(mimeType, "pdg") ||
                    StringUtils3.isEqualIgnoreCase(mimeType, "pdf")
            )
                    ) {
                Book b = new Book();
                b.setBookPath(path);
                // Statistic fields are copied only when an analysis object was supplied.
                if (yunPanAnalysis != null) {
                    b.setSsid(yunPanAnalysis.getObjectId());
                    b.statisticFrom = yunPanAnalysis.getBookFrom();
                    b.statisticExt = yunPanAnalysis.getExt();
                }
                // A cloud record marks the book with source 14 and stores the record's JSON as
                // extras.
                if (diskFile != null) {
                    b.setBook_source(14);
                    b.setExtras(JsonUtils.toJson(diskFile));
                }
                CBook cb = BookUtils.toCBookWithFile(context, b, f);
                // If the book cannot be converted, nothing opens and no message is shown.
                if (cb != null) {
                    Intent intent = CReader.getOpenBookIntent(context, cb);
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            } else {
                openFileByMimeType(context, f, mimeTypeFromFile);
            }
        } else {
            openFileByMimeType(context, f, mimeTypeFromFile);
        }
    }

    /**
     * The content URI is built first, so a file outside the FileProvider paths throws and lands in
     * the catch, which shows the no-app toast. A file whose type equals the first entry of
     * APK_MIME_TYPES gets the install intent; anything else goes through an ACTION_VIEW chooser.
     */
    public static void openFileByMimeType(Context context, File file, String mimeType) {
        try {
            Uri uri = FileProvider.getUriForFile(context, AppInfo2.getPackageName() + ".appFileProvider", file);
            // Only the first entry of APK_MIME_TYPES is compared. Any other type takes the viewer
            // path.
            if (Objects.equals(FileSizeFormatter.APK_MIME_TYPES[0], mimeType)) {
                Intent intent = createApkInstallIntent(context, file);
                // Handlers are listed before launch, so a device with no installer shows a toast
                // instead of throwing ActivityNotFoundException.
                List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);
                if (resolveInfo.size() > 0) {
                    // From an Activity the install starts with request code 3000, so the result
                    // comes back to that Activity. Any other context starts it as a new task.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, 3000);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else {
                    CxToast.makeText(context, "沒有支持打开该应用的软件").show();
                }
            } else {
                // NEW_TASK plus a read grant lets the chosen app open the content URI.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, mimeType);
                List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);
                List<ComponentName> someActivities = new ArrayList<>();
                // An empty or null handler list shows the toast and returns before any chooser is
                // built.
                if (resolveInfo == null || resolveInfo.isEmpty()) {
                    CxToast.makeText(context, "沒有支持打开该应用的软件").show();
                    return;
                }
                // Handlers whose package name contains the fixed prefix are collected so they can
                // be left out of the chooser.
                for (ResolveInfo info : resolveInfo) {
                    if (info.activityInfo.packageName.contains("com.elnoren")) {
                        someActivities.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    }
                }
                Intent i = Intent.createChooser(intent, "立即打开");
                // EXTRA_EXCLUDE_COMPONENTS is only added from API 24, so on older devices those
                // handlers stay listed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    i.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, someActivities.toArray(new ComponentName[]{}));
                }
                if (!Activity.class.isInstance(context)) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CxToast.makeText(context, "沒有支持打开该应用的软件").show();
        }

    }

    /**
     * Expects a suffix that is already lower-cased: "MP3" gives false. It holds the same broad
     * audio list as the isAudio* checks.
     */
    public static boolean isAudioSuffix(String lowerCase) {
        return
                StringUtils3.isEqual("mp3", lowerCase) ||
                        StringUtils3.isEqual("wav", lowerCase) ||
                        StringUtils3.isEqual("ogg", lowerCase) ||
                        StringUtils3.isEqual("amr", lowerCase) ||
                        StringUtils3.isEqual("mp3pro", lowerCase) ||
                        StringUtils3.isEqual("ra", lowerCase) ||
                        StringUtils3.isEqual("rma", lowerCase) ||
                        StringUtils3.isEqual("real", lowerCase) ||
                        StringUtils3.isEqual("midi", lowerCase) ||
                        StringUtils3.isEqual("mid", lowerCase) ||
                        StringUtils3.isEqual("mod", lowerCase) ||
                        StringUtils3.isEqual("flac", lowerCase) ||
                        StringUtils3.isEqual("ape", lowerCase) ||
                        StringUtils3.isEqual("aac", lowerCase) ||
                        StringUtils3.isEqual("aiff", lowerCase) ||
                        StringUtils3.isEqual("m4a", lowerCase) ||
                        StringUtils3.isEqual("wav", lowerCase) ||
                        StringUtils3.isEqual("wma", lowerCase);
    }

    /**
     * dalneTiaFile and its name must be non-null, because the name-based suffix is computed before
     * the suffix field is checked. The YunPan gets the object id as both its id and its objectId.
     * A non-blank suffix field wins; otherwise the text after the last dot is used, so "talk.m4a"
     * gives "m4a" and a dotless name gives the whole name.
     */
    public static YunPan attToYunPan(AttDalneTiaFile dalneTiaFile) {
        YunPan yunPan = new YunPan();
        yunPan.setParentPath(dalneTiaFile.getParentPath());
        yunPan.setName(dalneTiaFile.getName());
        yunPan.setId(dalneTiaFile.getObjectId());
        yunPan.setPuid(dalneTiaFile.getPuid());
        String name = dalneTiaFile.getName();
        yunPan.setResid(dalneTiaFile.getResid());
        yunPan.setObjectId(dalneTiaFile.getObjectId());
        String filesuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils3.isBlank(dalneTiaFile.getSuffix())) {
            yunPan.setSuffix(dalneTiaFile.getSuffix());
        } else {
            yunPan.setSuffix(filesuffix);
        }
        yunPan.setCrc(dalneTiaFile.getCrc());
        yunPan.setSize(dalneTiaFile.getSize());
        yunPan.setIsfile(dalneTiaFile.isfile());
        yunPan.setThumbnail(dalneTiaFile.getThumbnail());
        yunPan.setPreview(dalneTiaFile.getPreview());
        yunPan.setExtinfo(dalneTiaFile.getExtinfo());
        yunPan.setDuration(dalneTiaFile.getDuration());
        yunPan.setIsMirror(dalneTiaFile.getIsMirror());
        yunPan.setFid(dalneTiaFile.getFid());
        yunPan.setMirrorConfig(dalneTiaFile.getMirrorConfig());
        return yunPan;
    }

    /**
     * Copies a cloud record into a YunPan. Unlike attToYunPan it also carries file type, file
     * path, share info and resource type values, which the share checks and isSpeedYunPan read.
     * The name must be non-null.
     */
    public static YunPan cloudFileToYunPan(DalneTiaFile1 dalneTiaFile) {
        YunPan yunPan = new YunPan();
        yunPan.setParentPath(dalneTiaFile.getParentPath());
        yunPan.setFiletype(dalneTiaFile.getFiletype());
        yunPan.setFilepath(dalneTiaFile.getFilepath());
        yunPan.setName(dalneTiaFile.getName());
        yunPan.setId(dalneTiaFile.getObjectId());
        yunPan.setPuid(dalneTiaFile.getPuid());
        String name = dalneTiaFile.getName();
        yunPan.setResid(dalneTiaFile.getResid());
        yunPan.setObjectId(dalneTiaFile.getObjectId());
        String filesuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils3.isBlank(dalneTiaFile.getSuffix())) {
            yunPan.setSuffix(dalneTiaFile.getSuffix());
        } else {
            yunPan.setSuffix(filesuffix);
        }
        yunPan.setCrc(dalneTiaFile.getCrc());
        yunPan.setSize(dalneTiaFile.getSize());
        yunPan.setIsfile(dalneTiaFile.isIsfile());
        yunPan.setThumbnail(dalneTiaFile.getThumbnail());
        yunPan.setPreview(dalneTiaFile.getPreview());
        yunPan.setExtinfo(dalneTiaFile.getExtinfo());
        yunPan.setDuration(dalneTiaFile.getDuration());
        yunPan.setIsMirror(dalneTiaFile.getIsMirror());
        yunPan.setFid(dalneTiaFile.getFid());
        yunPan.setMirrorConfig(dalneTiaFile.getMirrorConfig());
        yunPan.setShareInfo(dalneTiaFile.getShareInfo());
        yunPan.setRestype(dalneTiaFile.getRestype());
        yunPan.setRestypevalue(dalneTiaFile.getRestypevalue());
        return yunPan;
    }

    /**
     * Reverse of cloudFileToYunPan. Any exception is printed and the partly filled record is
     * returned. A null name with an empty suffix field throws at the suffix step, so the download
     * URL and later fields stay unset.
     */
    public static DalneTiaFile1 yunPanToCloudFile(YunPan yunPan) {
        DalneTiaFile1 dalneTiaFile = new DalneTiaFile1();
        try {
            dalneTiaFile.setName(yunPan.getName());
            dalneTiaFile.setIsfile(yunPan.isfile());
            dalneTiaFile.setSize(yunPan.getSize());
            String id = yunPan.getId();
            // An empty id falls back to objectId, so records carrying either field keep an object
            // id.
            dalneTiaFile.setObjectId(StringUtils3.isEmpty(id) ? yunPan.getObjectId() : id);
            dalneTiaFile.setPuid(yunPan.getPuid());
            dalneTiaFile.setResid(yunPan.getResid());
            dalneTiaFile.setCrc(yunPan.getCrc());
            String suffix = "";
            if (StringUtils3.isEmpty(yunPan.getSuffix())) {
                String name = yunPan.getName();
                // A dotless name leaves the suffix as "", unlike the substring fallback in
                // cloudFileToYunPan.
                if (name.lastIndexOf(".") != -1) {
                    suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
                }
            } else {
                suffix = yunPan.getSuffix();
            }
            dalneTiaFile.setSuffix(suffix);
            dalneTiaFile.setDownUrl(yunPan.getDownPath());
            dalneTiaFile.setThumbnail(yunPan.getThumbnail());
            dalneTiaFile.setPreview(yunPan.getPreview());
            String parentPath = yunPan.getParentPath();
            // When the YunPan has an id, a parent path that is empty or does not mention
            // "objectId" is replaced by a JSON object holding that id. Example: id "f9" with
            // parentPath "/a/b" becomes {"objectId":"f9"}, and a path already containing
            // "objectId" is kept. The test uses getId(), so a record with only objectId keeps its
            // path.
            if (!StringUtils3.isEmpty(yunPan.getId())) {
                JSONObject tempJSON = new JSONObject();
                tempJSON.put("objectId", yunPan.getId());
                if (StringUtils3.isEmpty(parentPath)) {
                    parentPath = tempJSON.toString();
                } else if (!parentPath.contains("objectId")) {
                    parentPath = tempJSON.toString();
                }
            }
            dalneTiaFile.setParentPath(parentPath);
            dalneTiaFile.setExtinfo(yunPan.getExtinfo());
            dalneTiaFile.setIsMirror(yunPan.getIsMirror());
            dalneTiaFile.setFid(yunPan.getFid());
            dalneTiaFile.setMirrorConfig(yunPan.getMirrorConfig());
            dalneTiaFile.setShareInfo(yunPan.getShareInfo());
            dalneTiaFile.setRestype(yunPan.getRestype());
            dalneTiaFile.setRestypevalue(yunPan.getRestypevalue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dalneTiaFile;
    }

    /**
     * Converts a cloud-file attachment into a voice attachment of type 26 when its suffix is
     * audio, and returns null otherwise. Failures inside are printed, and the attachment built so
     * far is still returned.
     */
    public static Attachment toVoiceAttachment(Attachment attachmentDalneTiaFile) {
        //音频后缀
        if (!isAudioAttachment(attachmentDalneTiaFile)) {
            return null;
        }
        Attachment tempAttachment = null;
        try {
            AttDalneTiaFile dalneTiaFile = attachmentDalneTiaFile.getAtt_dalnetia();
            tempAttachment = new Attachment();
            tempAttachment.setAttachmentType(26);
            AttVoice attVoice = new AttVoice();
            attVoice.setCreateTime(System.currentTimeMillis());
            try {
                // The size text is parsed as a double and truncated: "1048576" gives 1048576 and
                // "12.7" gives 12. Unparseable text leaves the file length unset without stopping
                // the conversion.
                attVoice.setFileLength((long) Double.parseDouble(dalneTiaFile.getSize()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            attVoice.setObjectId2(dalneTiaFile.getObjectId());
            // An empty object id falls back to the file id.
            if (CommonUtils2.isEmpty(dalneTiaFile.getObjectId())) {
                attVoice.setObjectId2(dalneTiaFile.getFileId());
            }
            // The voice record's objectId receives the crc, while objectId2 holds the cloud object
            // id.
            attVoice.setObjectId(dalneTiaFile.getCrc());
            attVoice.setFileTitle(dalneTiaFile.getName());
            attVoice.setVoiceLength(dalneTiaFile.getDuration());
            attVoice.setTitleEdited(1);
            attVoice.setIsMirror(dalneTiaFile.getIsMirror());
            attVoice.setFid(dalneTiaFile.getFid());
            attVoice.setMirrorConfig(dalneTiaFile.getMirrorConfig());
            tempAttachment.setAtt_voice(attVoice);
            // cid is copied from the source attachment. The variant built from a cloud record has
            // no cid to copy.
            tempAttachment.setCid(attachmentDalneTiaFile.getCid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempAttachment;
    }

    /**
     * Video version of toVoiceAttachment: type 29, cover taken from the thumbnail, the same size
     * parsing and object-id fallback, and the resid kept. A null attachment or a non-video suffix
     * returns null.
     */
    public static Attachment toVideoAttachment(Attachment attCloud) {
        if (attCloud == null) {
            return null;
        }
        if (!isVideoAttachment(attCloud.getAtt_dalnetia())) {
            return null;
        }

        Attachment tempAttachment = null;
        try {
            AttDalneTiaFile dalneTiaFile = attCloud.getAtt_dalnetia();
            tempAttachment = new Attachment();
            tempAttachment.setAttachmentType(29);
            AttVideo attVideo = new AttVideo();
            attVideo.setCoverUrl(dalneTiaFile.getThumbnail());
            attVideo.setCreateTime(System.currentTimeMillis());
            try {
                attVideo.setFileLength((long) Double.parseDouble(dalneTiaFile.getSize()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            attVideo.setObjectId2(CommonUtils2.isEmpty(dalneTiaFile.getObjectId()) ? dalneTiaFile.getFileId() : dalneTiaFile.getObjectId());
            attVideo.setVideoLength(dalneTiaFile.getDuration());
            attVideo.setResid(dalneTiaFile.getResid());
            attVideo.setObjectId(dalneTiaFile.getCrc());
            attVideo.setFileTitle(dalneTiaFile.getName());
            attVideo.setIsMirror(dalneTiaFile.getIsMirror());
            attVideo.setFid(dalneTiaFile.getFid());
            attVideo.setMirrorConfig(dalneTiaFile.getMirrorConfig());
            tempAttachment.setAtt_video(attVideo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempAttachment;
    }

    /**
     * 适配语音转换
     */
    public static Attachment toVoiceAttachmentFromCloud(DalneTiaFile1 dalneTiaFile) {
        //音频后缀
        if (!isAudioCloudFile(dalneTiaFile)) {
            return null;
        }
        // Only audio suffixes get this far. Unlike toVoiceAttachment there is no file-id fallback
        // for objectId2, no cid and no title-edited flag.
        Attachment tempAttachment = null;
        try {
            tempAttachment = new Attachment();
            tempAttachment.setAttachmentType(26);
            AttVoice attVoice = new AttVoice();
            attVoice.setCreateTime(System.currentTimeMillis());
            try {
                attVoice.setFileLength((long) Double.parseDouble(dalneTiaFile.getSize()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            attVoice.setObjectId2(dalneTiaFile.getObjectId());
            attVoice.setObjectId(dalneTiaFile.getCrc());
            attVoice.setFileTitle(dalneTiaFile.getName());
            attVoice.setVoiceLength(dalneTiaFile.getDuration());
            attVoice.setIsMirror(dalneTiaFile.getIsMirror());
            attVoice.setFid(dalneTiaFile.getFid());
            attVoice.setMirrorConfig(dalneTiaFile.getMirrorConfig());
            tempAttachment.setAtt_voice(attVoice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempAttachment;
    }

    /**
     * 适配视频转换
     */
    public static Attachment toVideoAttachmentFromCloud(DalneTiaFile1 dalneTiaFile) {
        //视频后缀
        if (!isVideoCloudFile(dalneTiaFile)) {
            return null;
        }
        // Builds a type 29 attachment from a cloud record with the same fields as
        // toVideoAttachment, except that objectId2 takes the object id with no file-id fallback.
        Attachment tempAttachment = null;
        try {
            tempAttachment = new Attachment();
            tempAttachment.setAttachmentType(29);
            AttVideo attVideo = new AttVideo();
            attVideo.setCoverUrl(dalneTiaFile.getThumbnail());
            attVideo.setCreateTime(System.currentTimeMillis());
            try {
                attVideo.setFileLength((long) Double.parseDouble(dalneTiaFile.getSize()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            attVideo.setObjectId2(dalneTiaFile.getObjectId());
            attVideo.setVideoLength(dalneTiaFile.getDuration());
            attVideo.setResid(dalneTiaFile.getResid());
            attVideo.setObjectId(dalneTiaFile.getCrc());
            attVideo.setFileTitle(dalneTiaFile.getName());
            attVideo.setIsMirror(dalneTiaFile.getIsMirror());
            attVideo.setFid(dalneTiaFile.getFid());
            attVideo.setMirrorConfig(dalneTiaFile.getMirrorConfig());
            tempAttachment.setAtt_video(attVideo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tempAttachment;
    }

    /**
     * 将云盘文件列表替换成视频文件列表
     */
    public static ArrayList<Attachment> replaceCloudVideos(List<Attachment> attachments) {
        // Returns a new list and leaves the caller's list as it was. Each video cloud-file
        // attachment is swapped for a video attachment at its original position, and every other
        // entry keeps its order. A null input throws inside the try, and an empty list comes back.
        ArrayList<Attachment> mSelectAttachmentTemps = new ArrayList<Attachment>();
        try {
            mSelectAttachmentTemps.addAll(attachments);
            if (mSelectAttachmentTemps.isEmpty()) {
                return mSelectAttachmentTemps;
            }
            Map<Integer, Attachment> videoIndexMap = new TreeMap<Integer, Attachment>();
            Iterator<Attachment> it = mSelectAttachmentTemps.iterator();
            while (it.hasNext()) {
                Attachment att = it.next();
                if (att.getAtt_dalnetia() != null) {
                    if (isVideoAttachment(att.getAtt_dalnetia())) {
                        // The index is read from the list after earlier matches have already been
                        // removed, so the count of those removals is added back. Reinsertion
                        // follows ascending key order.
                        int index = mSelectAttachmentTemps.indexOf(att) + videoIndexMap.size();
                        // Example: [A, V1, B, V2]. V1 sits at index 1 with no earlier removals, so
                        // its key is 1. After removal the list is [A, B, V2], and V2 at index 2
                        // plus one removal gets key 3. Reinserting at 1 and then at 3 gives [A,
                        // V1', B, V2'].
                        Attachment tempAttachment = toVideoAttachment(att);
                        videoIndexMap.put(index, tempAttachment);
                        // Removal goes through the iterator. Removing from the list directly would
                        // throw ConcurrentModificationException on the next step.
                        it.remove();
                    }
                }
            }
            // TreeMap keys come out in ascending order, so each lower index is filled before a
            // higher one is added and every insertion index stays valid.
            Set<Integer> keys = videoIndexMap.keySet();
            for (Integer key : keys) {
                mSelectAttachmentTemps.add(key, videoIndexMap.get(key));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSelectAttachmentTemps;
    }

    /**
     * Reads the "data" field of an extinfo JSON string. A missing field gives "" through
     * optString, and null or unparseable input prints the error and also gives "".
     */
    public static String getExtInfoData(String _extinfo) {
        String data = "";
        try {
            JSONObject extinfoJson = new JSONObject(_extinfo);
            data = extinfoJson.optString("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns the integer "type" field. A missing or non-numeric field, or input that cannot be
     * parsed, gives -1.
     */
    public static int getExtInfoType(String _extinfo) {
        int type = -1;
        try {
            JSONObject extinfoJson = new JSONObject(_extinfo);
            type = extinfoJson.optInt("type", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * YunPan version of the video check: the lower-cased suffix field against the 17 video
     * suffixes, with a blank field giving false.
     */
    public static boolean isVideoYunPan(YunPan diskFile) {
        if (diskFile == null) {
            return false;
        }
        String mSuffix = diskFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = diskFile.getName();
            if (!StringUtils3.isBlank(fileName)) {
                if (fileName.lastIndexOf(".") != -1) {
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            }
        }
        if (!StringUtils3.isBlank(mSuffix)) {
            String lowerCase = mSuffix.toLowerCase();
            if (
                    StringUtils3.isEqual("mp4", lowerCase) ||
                            StringUtils3.isEqual("3gp", lowerCase) ||
                            StringUtils3.isEqual("avi", lowerCase) ||
                            StringUtils3.isEqual("rmvb", lowerCase) ||
                            StringUtils3.isEqual("rm", lowerCase) ||
                            StringUtils3.isEqual("asf", lowerCase) ||
                            StringUtils3.isEqual("divx", lowerCase) ||
                            StringUtils3.isEqual("mpg", lowerCase) ||
                            StringUtils3.isEqual("mpeg", lowerCase) ||
                            StringUtils3.isEqual("mpe", lowerCase) ||
                            StringUtils3.isEqual("mkv", lowerCase) ||
                            StringUtils3.isEqual("vob", lowerCase) ||
                            StringUtils3.isEqual("flv", lowerCase) ||
                            StringUtils3.isEqual("m4v", lowerCase) ||
                            StringUtils3.isEqual("mov", lowerCase) ||//视频后缀
                            StringUtils3.isEqual("f4v", lowerCase) ||
                            StringUtils3.isEqual("wmv", lowerCase)
                    ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the whole file as text through StreamUtils. Any failure, including a missing file,
     * prints the error and returns "". An empty file also returns "", so empty and unreadable
     * cannot be told apart.
     */
    public static String readFileString(File file) {
        String defaultValue = "";
        String result = "";
        try {
            FileInputStream stream = new FileInputStream(file);
            result = StreamUtils.readString(stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !StringUtils3.isEmpty(result) ? result : defaultValue;
    }

    /**
     * The cloud keeps a file's md5 (hex) as its crc, as CloudUploader sends it; "" when the file can't be read.
     */
    public static String getFileCrc(File file) {
        String crc = "";
        try {
            FileInputStream stream = new FileInputStream(file);
            crc = Md5Util.computeMd5Hex(stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crc;
    }

    /**
     * 返回两个时间之差的大致描述（天、小时或分钟），不足一分钟时返回空串
     */
    public static String formatTimeSpan(long startTime, long endTime) {
        // Only the largest nonzero unit is reported and the rest is dropped. Example: a difference
        // of 90,061,000 ms is 1 day and 1 hour and gives "1天"; 5,400,000 ms gives "1小时". When
        // endTime is before startTime every unit is zero or negative, so "" is returned.
        long diff = endTime - startTime;
        long days = diff / 86400000L;
        long dayRemainder = diff % 86400000L;
        long hours = dayRemainder / 3600000L;
        long hourRemainder = dayRemainder % 3600000L;
        long minutes = hourRemainder / 60000L;
        long seconds = hourRemainder % 60000L / 1000L;
        if (days > 0L) {
            return days + "天";
        }
        if (hours > 0L) {
            return hours + "小时";
        }
        if (minutes > 0L) {
            return minutes + "分钟";
        }
        return "";
    }

    /**
     * Builds a cloud record from an attachment's cloud-file part, and a null attachment gives
     * null. The attachment must carry that part, because only JSONException is caught here. The
     * object id prefers the file id and falls back to objectId, the reverse of the order used by
     * the voice and video converters.
     */
    public static DalneTiaFile1 fromAttachment(Attachment attachment) {
        if (attachment == null) {
            return null;
        }

        DalneTiaFile1 dalneTiaFile = new DalneTiaFile1();
        try {
            AttDalneTiaFile attDalneTiaFile = attachment.getAtt_dalnetia();
            dalneTiaFile.setSize(attDalneTiaFile.getSize());
            dalneTiaFile.setName(attDalneTiaFile.getName());
            dalneTiaFile.setIsfile(attDalneTiaFile.isfile());
            String id = attDalneTiaFile.getFileId();
            dalneTiaFile.setObjectId(StringUtils3.isEmpty(id) ? attDalneTiaFile.getObjectId() : id);
            String parentPath = attDalneTiaFile.getParentPath();
            // Same parent-path rule as yunPanToCloudFile, keyed on the resolved object id: an
            // empty path, or one without "objectId", becomes a JSON object holding that id.
            if (!StringUtils3.isEmpty(dalneTiaFile.getObjectId())) {
                JSONObject tempJSON = new JSONObject();
                tempJSON.put("objectId", dalneTiaFile.getObjectId());
                if (StringUtils3.isEmpty(parentPath)) {
                    parentPath = tempJSON.toString();
                } else if (!parentPath.contains("objectId")) {
                    parentPath = tempJSON.toString();
                }
            }
            dalneTiaFile.setParentPath(parentPath);
            dalneTiaFile.setPuid(attDalneTiaFile.getPuid());
            dalneTiaFile.setResid(attDalneTiaFile.getResid());
            dalneTiaFile.setCrc(attDalneTiaFile.getCrc());
            dalneTiaFile.setDownUrl(attDalneTiaFile.getDownPath());
            dalneTiaFile.setPreview(attDalneTiaFile.getPreview());
            dalneTiaFile.setThumbnail(attDalneTiaFile.getThumbnail());
            String suffix = "";
            // A blank name, or a name without a dot, leaves the suffix empty.
            if (StringUtils3.isEmpty(attDalneTiaFile.getSuffix())) {
                String fileName = attDalneTiaFile.getName();
                if (!StringUtils3.isBlank(fileName)) {
                    if (fileName.lastIndexOf(".") != -1) {
                        suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                    }
                }
            } else {
                suffix = attDalneTiaFile.getSuffix();
            }
            dalneTiaFile.setSuffix(suffix);
            dalneTiaFile.setExtinfo(attDalneTiaFile.getExtinfo());
            dalneTiaFile.setIsMirror(attDalneTiaFile.getIsMirror());
            dalneTiaFile.setFid(attDalneTiaFile.getFid());
            dalneTiaFile.setMirrorConfig(attDalneTiaFile.getMirrorConfig());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dalneTiaFile;
    }

    /**
     * Produces one attachment per cloud record, in the same order, through
     * ForwardAttachmentFactory. A null list throws.
     */
    public static List<Attachment> toAttachmentList(List<DalneTiaFile1> dalneTiaFiles) {
        List<Attachment> attachments = new ArrayList<>();
        for (DalneTiaFile1 dalneTiaFile : dalneTiaFiles) {
            attachments.add(ForwardAttachmentFactory.createDalneTiaAttachment(dalneTiaFile));
        }
        return attachments;
    }

    /**
     * Single-item form of toAttachmentList.
     */
    public static Attachment toForwardAttachment(DalneTiaFile1 dalneTiaFile) {
        return ForwardAttachmentFactory.createDalneTiaAttachment(dalneTiaFile);
    }

    /**
     * Maps each attachment through fromAttachment, so a null attachment becomes a null entry and
     * positions are kept.
     */
    public static List<DalneTiaFile1> toCloudFileList(List<Attachment> attachments) {
        List<DalneTiaFile1> dalneTiaFiles = new ArrayList<>();
        for (Attachment attachment : attachments) {
            dalneTiaFiles.add(fromAttachment(attachment));
        }
        return dalneTiaFiles;
    }

    /**
     * ResourceClassBridge decodes the resource content according to its catalogue id. Only a
     * YunPan result is converted; anything else, including null, returns null.
     */
    public static DalneTiaFile1 fromResource(Resource resource) {
        if (resource == null) {
            return null;
        }
        Object content = ResourceClassBridge.parseContentByCataid(resource);
        if (content instanceof YunPan) {
            return yunPanToCloudFile((YunPan) content);
        }
        return null;
    }

    /**
     * Like toFolderResource, but it has its own fixed catalogue id and name, uses Gson for the
     * content, and takes owner and unit from the caller's account. The id and key are always the
     * YunPan id, which cloudFileToYunPan fills with the object id.
     */
    public static Resource toResourceWithAccount(DalneTiaFile1 dalneTiaFile1, Account account) {
        if (dalneTiaFile1 == null) {
            return null;
        }
        Resource cata = new Resource();
        cata.setCataid("100000019");
        cata.setCataName("云盘");
        YunPan yp = cloudFileToYunPan(dalneTiaFile1);
        cata.setContent(GsonHolder.gson().toJson(yp));
        cata.setId(yp.getId());
        cata.setKey(yp.getId());
        cata.setOwner(account.getUid());
        cata.setUnitId(account.getFid());
        return cata;
    }

    /**
     * Only COLLECT_CLASS counts. SPEED_CLASS gives false here, unlike isCollectOrSpeedClass.
     */
    public static boolean isCollectClass(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        if (StringUtils3.isEqual(DalneTiaFile1.RES_TYPE.COLLECT_CLASS.name(), dalneTiaFile.getFiletype())) {
            return true;
        }
        StringUtils3.isBlank(dalneTiaFile.getExtinfo());
        return false;
    }

    /**
     * With a blank suffix field, the text after the last dot of the name is used when it is
     * non-empty. Example: a blank suffix and the name "Report.PDF" give "PDF", lower-cased to
     * "pdf", and the attachment PDF icon. A blank name, or a name with no dot, ends at the default
     * attachment icon.
     */
    public static int getAttachmentIconRes(Context context, AttDalneTiaFile attDalneTiaFile) {
        String mSuffix = attDalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = attDalneTiaFile.getName();
            if (!CommonUtils2.isNotEmpty(fileName)) {
                return R.drawable.icon_att_default_cloudfile;
            }
            int lastDotIndex = fileName.lastIndexOf(".");
            if (lastDotIndex >= 0) {
                String suffix = fileName.substring(lastDotIndex + 1);
                if (CommonUtils2.isNotEmpty(suffix)) {
                    mSuffix = suffix;
                }
            }
        }

        if (StringUtils3.isBlank(mSuffix)) {
            return R.drawable.icon_att_default_cloudfile;
        } else {

            String lowerCase = mSuffix.toLowerCase();
            // Most groups use attachment-style drawables. Video and audio reuse ic_video_file and
            // ic_audio_file, and que or ti use ic_que_file.
            if (StringUtils3.isEqual("ppt", lowerCase) ||
                    StringUtils3.isEqual("pptx", lowerCase) ||
                    StringUtils3.isEqual("pptm", lowerCase)) {
                return R.drawable.icon_att_ppt;
            } else if (StringUtils3.isEqual("doc", lowerCase) ||
                    StringUtils3.isEqual("docx", lowerCase)) {
                return R.drawable.icon_att_word;
            } else if (StringUtils3.isEqual("rar", lowerCase) ||
                    StringUtils3.isEqual("zip", lowerCase)) {
                return R.drawable.icon_att_zip;
            } else if (StringUtils3.isEqual("jpg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("png", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("jpeg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("psd", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("tiff", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("gif", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("bmp", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("heic", lowerCase)) {
                return R.drawable.icon_att_pic;
            } else if (StringUtils3.isEqual("mp4", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("3gp", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("avi", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("rmvb", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("rm", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("asf", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("divx", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mpg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mpeg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mpe", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mkv", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("vob", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("flv", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("m4v", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mov", lowerCase.toLowerCase()) ||//视频后缀
                    StringUtils3.isEqual("f4v", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("wmv", lowerCase.toLowerCase())) {
                return R.drawable.ic_video_file;
            } else if (StringUtils3.isEqual("mp3", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("wav", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("ogg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("amr", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mp3pro", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("ra", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("rma", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("real", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("midi", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mid", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mod", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("flac", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("ape", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("aac", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("aiff", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("m4a", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("wav", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("wma", lowerCase.toLowerCase())) {//音频后缀
                return R.drawable.ic_audio_file;
            } else if (StringUtils3.isEqual("pdf", lowerCase)) {
                return R.drawable.icon_att_pdf;
            } else if (StringUtils3.isEqual("epub", lowerCase)) {
                return R.drawable.icon_att_epub;
            } else if (StringUtils3.isEqual("xlsx", lowerCase)||StringUtils3.isEqual("xls", lowerCase)||
                    StringUtils3.isEqual("xlsm",lowerCase)||StringUtils3.isEqual("xltm",lowerCase)||StringUtils3.isEqual("xlsb",lowerCase)) {
                return R.drawable.icon_att_excel;
            } else if (StringUtils3.isEqual("txt", lowerCase)) {
                return R.drawable.icon_att_txt;
            } else if (StringUtils3.isEqual("pdz", lowerCase)) {
                return R.drawable.icon_att_pdz;
            } else if (StringUtils3.isEqual("que", lowerCase)||StringUtils3.isEqual("ti", lowerCase)) {
                return  R.drawable.ic_que_file;
            } else {
                return R.drawable.icon_att_default_cloudfile;
            }

        }
    }

    /**
     * Returns drawable names as strings rather than resource ids, with the same suffix fallback as
     * getAttachmentIconRes. The names come from the general ic_*_file set. Example: a blank suffix
     * field and the name "song.FLAC" give "ic_audio_file".
     */
    public static String getAttachmentIconName(AttDalneTiaFile attDalneTiaFile) {
        String lowerCase;
        String mSuffix = attDalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(mSuffix)) {
            String fileName = attDalneTiaFile.getName();
            if (!CommonUtils2.isNotEmpty(fileName)) {
                return "ic_default_file";
            } else {
                int lastDotIndex = fileName.lastIndexOf(".");
                if (lastDotIndex >= 0) {
                    String suffix = fileName.substring(lastDotIndex + 1);
                    if (CommonUtils2.isNotEmpty(suffix)) {
                        mSuffix = suffix;
                    }
                }
            }
        }

        if (StringUtils3.isBlank(mSuffix)) {
            return "ic_default_file";
        } else {

            lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("ppt", lowerCase) ||
                    StringUtils3.isEqual("pptx", lowerCase) ||
                    StringUtils3.isEqual("pptm", lowerCase)) {
                return  "ic_ppt_file";
            } else if (StringUtils3.isEqual("doc", lowerCase) ||
                    StringUtils3.isEqual("docx", lowerCase)) {
                return "ic_word_file";
            } else if (StringUtils3.isEqual("rar", lowerCase) ||
                    StringUtils3.isEqual("zip", lowerCase)) {

                return "ic_rar_file";
            } else if (StringUtils3.isEqual("jpg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("png", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("jpeg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("psd", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("tiff", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("gif", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("bmp", lowerCase.toLowerCase())) {
                return "ic_picture_file";
            } else if (StringUtils3.isEqual("mp4", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("3gp", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("avi", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("rmvb", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("rm", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("asf", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("divx", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mpg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mpeg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mpe", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mkv", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("vob", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("flv", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("m4v", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mov", lowerCase.toLowerCase()) ||//视频后缀
                    StringUtils3.isEqual("f4v", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("wmv", lowerCase.toLowerCase())) {
                return  "ic_video_file";
            } else if (StringUtils3.isEqual("mp3", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("wav", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("ogg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("amr", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mp3pro", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("ra", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("rma", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("real", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("midi", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mid", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mod", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("flac", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("ape", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("aac", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("aiff", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("m4a", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("wav", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("wma", lowerCase.toLowerCase())) {//音频后缀
                return  "ic_audio_file";
            } else if (StringUtils3.isEqual("pdf", lowerCase)) {
                return  "ic_pdf_file";
            } else if (StringUtils3.isEqual("epub", lowerCase)) {
                return  "ic_epub_file";
            } else if (StringUtils3.isEqual("xlsx", lowerCase)||StringUtils3.isEqual("xls", lowerCase)||
                    StringUtils3.isEqual("xlsm",lowerCase)||StringUtils3.isEqual("xltm",lowerCase)||StringUtils3.isEqual("xlsb",lowerCase)) {
                return "ic_excel_file";
            } else if (StringUtils3.isEqual("txt", lowerCase)) {
                return "ic_txt_file";
            } else if (StringUtils3.isEqual("pdz", lowerCase)) {
                return "ic_pdz_file";
            } else if (StringUtils3.isEqual("que", lowerCase)||StringUtils3.isEqual("ti", lowerCase)) {
                return  "ic_que_file";
            } else {
                return "ic_default_file";
            }

        }
    }

    /**
     * Parses a JSON payload whose "typeflag" selects the item format. Empty data, a missing or
     * unknown typeflag, or malformed JSON returns null, not an empty list. A recognised typeflag
     * with no items gives an empty list. Every parsed file gets the given account's puid,
     * overwriting any puid in the payload.
     */
    public static ArrayList<DalneTiaFile1> parseCloudFileList(String data, Account mAccount) {
        ArrayList<DalneTiaFile1> dalneTiaFiles = new ArrayList<DalneTiaFile1>();

        try {
            if (StringUtils3.isEmpty(data)) {
                return null;
            }

            JSONObject json = new JSONObject(data);
            String typeFlag = json.optString("typeflag");
            if (StringUtils3.isEmpty(typeFlag)) {
                return null;
            }
            // These two flags carry cloud records directly. The "info" value is read as a string
            // and parsed into a JSONArray, and each item is decoded with Gson.
            if ("CX_SELECT_CLOUDRES".equals(typeFlag) ||
                    "CXWEB_DATA_TYPE_RESLIB_PPT".equals(typeFlag)) {
                String info = json.optString("info");
                JSONArray mJSONArray = new JSONArray(info);
                for (int i = 0; i < mJSONArray.length(); i++) {
                    JSONObject itemJson = mJSONArray.optJSONObject(i);
                    DalneTiaFile1 file = GsonHolder.gson().fromJson(itemJson.toString(), DalneTiaFile1.class);
                    // The parent path follows the same rule as in yunPanToCloudFile: it is
                    // replaced when empty or lacking "objectId".
                    if (!StringUtils3.isEmpty(file.getObjectId())) {
                        String parentPath = file.getParentPath();
                        JSONObject tempJSON = new JSONObject();
                        tempJSON.put("objectId", file.getObjectId());
                        if (StringUtils3.isEmpty(parentPath)) {
                            file.setParentPath(tempJSON.toString());
                        } else if (!parentPath.contains("objectId")) {
                            file.setParentPath(tempJSON.toString());
                        }
                    }
                    file.setPuid(mAccount.getPuid());
                    dalneTiaFiles.add(file);
                }
            } else if ("CXWEB_DATA_TYPE_RESLIB_RESOURCE".equals(typeFlag)) {
                String info = json.optString("info");
                JSONArray mJSONArray = new JSONArray(info);
                for (int i = 0; i < mJSONArray.length(); i++) {
                    JSONObject itemJson = mJSONArray.optJSONObject(i);
                    Resource resource = GsonHolder.gson().fromJson(itemJson.toString(), Resource.class);
                    DalneTiaFile1 file = fromResource(resource);
                    if (file == null) {
                        continue;
                    }
                    if (!StringUtils3.isEmpty(file.getObjectId())) {
                        String parentPath = file.getParentPath();
                        JSONObject tempJSON = new JSONObject();
                        tempJSON.put("objectId", file.getObjectId());
                        if (StringUtils3.isEmpty(parentPath)) {
                            file.setParentPath(tempJSON.toString());
                        } else if (!parentPath.contains("objectId")) {
                            file.setParentPath(tempJSON.toString());
                        }
                    }
                    file.setPuid(mAccount.getPuid());
                    dalneTiaFiles.add(file);
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return dalneTiaFiles;
    }

    /**
     * extraInfo is a JSON object: its "objectId" is the destination folder and its "data" object
     * is decoded as the base record. Any failure, including a missing "data" object, is printed
     * and null comes back. Example: {"objectId":"f1","data":{}} with a 2048-byte "a.pdf" gives
     * name "a.pdf", parent path {"objectId":"f1"}, suffix "pdf" and size "2048".
     */
    public static DalneTiaFile1 fromUriFile(UriFile uriFile, String extraInfo, Account mAccount) {
        String folderId = null;
        DalneTiaFile1 yunPan = null;
        try {
            JSONObject tempJson = new JSONObject(extraInfo);
            // optString gives "" when the key is absent, and an empty folder id leaves the decoded
            // parent path as it was.
            folderId = tempJson.optString("objectId");
            JSONObject dataJson = tempJson.optJSONObject("data");
            yunPan = GsonHolder.gson().fromJson(dataJson.toString(), DalneTiaFile1.class);
            if (yunPan == null) {
                yunPan = new DalneTiaFile1();
                yunPan.setObjectId(folderId);
            }
            yunPan.setName(uriFile.getName());
            if (!StringUtils3.isEmpty(folderId)) {
                JSONObject parentPathJson = new JSONObject();
                parentPathJson.put("objectId", folderId);
                yunPan.setParentPath(parentPathJson.toString());
            }
            yunPan.setIsfile(true);
            yunPan.setPuid(mAccount.getPuid());

            // A dotless name becomes its own suffix, as in the other substring fallbacks.
            String suffix = uriFile.getName().substring(uriFile.getName().lastIndexOf(".") + 1, uriFile.getName().length());
            yunPan.setSuffix(suffix);
            yunPan.setSize(uriFile.length() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return yunPan;
    }

    /**
     * Same steps as fromUriFile, with an ImportFileInfo supplying the name and length.
     */
    public static DalneTiaFile1 fromImportFile(ImportFileInfo importFileInfo, String extraInfo, Account mAccount) {
        String folderId = null;
        DalneTiaFile1 yunPan = null;
        try {
            JSONObject tempJson = new JSONObject(extraInfo);
            folderId = tempJson.optString("objectId");
            JSONObject dataJson = tempJson.optJSONObject("data");
            yunPan = GsonHolder.gson().fromJson(dataJson.toString(), DalneTiaFile1.class);
            if (yunPan == null) {
                yunPan = new DalneTiaFile1();
                yunPan.setObjectId(folderId);
            }
            yunPan.setName(importFileInfo.getName());
            if (!StringUtils3.isEmpty(folderId)) {
                JSONObject parentPathJson = new JSONObject();
                parentPathJson.put("objectId", folderId);
                yunPan.setParentPath(parentPathJson.toString());
            }
            yunPan.setIsfile(true);
            yunPan.setPuid(mAccount.getPuid());

            String suffix = importFileInfo.getName().substring(importFileInfo.getName().lastIndexOf(".") + 1, importFileInfo.getName().length());
            yunPan.setSuffix(suffix);
            yunPan.setSize(importFileInfo.length() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return yunPan;
    }

    /**
     * item must be non-null. Only SPEED_CLASS counts.
     */
    public static boolean isSpeedYunPan(YunPan item) {
        if (StringUtils3.isEqual(item.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new mutable list on each call, so a caller may change it without affecting other
     * callers. Its order and contents match the 17 video suffixes tested by the isVideo* checks
     * and the icon helpers.
     */
    public static List<String> getVideoSuffixes() {
        List<String> mSuffixs = new ArrayList<>();
        mSuffixs.add("mp4");
        mSuffixs.add("3gp");
        mSuffixs.add("avi");
        mSuffixs.add("rmvb");
        mSuffixs.add("rm");
        mSuffixs.add("asf");
        mSuffixs.add("divx");
        mSuffixs.add("mpg");
        mSuffixs.add("mpeg");
        mSuffixs.add("mpe");
        mSuffixs.add("mkv");
        mSuffixs.add("vob");
        mSuffixs.add("flv");
        mSuffixs.add("m4v");
        mSuffixs.add("mov");//视频后缀
        mSuffixs.add("f4v");
        mSuffixs.add("wmv");
        return mSuffixs;
    }

    /**
     * yunPan must be non-null. The suffix field is used when non-blank; otherwise the text after
     * the last dot of the name, if non-empty. Example: a blank suffix and the name "clip.MOV" give
     * "MOV", then "mov" and the video icon. The mapping and drawables match getCloudFileIconRes
     * except for the micro-course check.
     */
    public static int getYunPanIconRes(Context context, YunPan yunPan) {

        String mSuffix = null;

        if (!StringUtils3.isBlank(yunPan.getSuffix())) {
            mSuffix = yunPan.getSuffix();
        } else {
            String fileName = yunPan.getName();
            if (!CommonUtils2.isNotEmpty(fileName)) {
                mSuffix = null;
            } else {
                int lastDotIndex = fileName.lastIndexOf(".");
                if (lastDotIndex >= 0) {
                    String suffix = fileName.substring(lastDotIndex + 1);
                    if (CommonUtils2.isNotEmpty(suffix)) {
                        mSuffix = suffix;
                    }
                }
            }
        }

        if (StringUtils3.isBlank(mSuffix)) {
            return R.drawable.ic_default_file;
        } else {

            String lowerCase = mSuffix.toLowerCase();
            if (StringUtils3.isEqual("ppt", lowerCase) ||
                    StringUtils3.isEqual("pptx", lowerCase) ||
                    StringUtils3.isEqual("pptm", lowerCase)) {
                return R.drawable.ic_ppt_file;
            } else if (StringUtils3.isEqual("doc", lowerCase) ||
                    StringUtils3.isEqual("docx", lowerCase)) {
                return R.drawable.ic_word_file;
            } else if (StringUtils3.isEqual("rar", lowerCase) ||
                    StringUtils3.isEqual("zip", lowerCase)) {
                return R.drawable.ic_rar_file;
            } else if (StringUtils3.isEqual("jpg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("png", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("jpeg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("psd", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("tiff", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("gif", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("bmp", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("heic", lowerCase)) {
                return R.drawable.ic_picture_file;
            } else if (StringUtils3.isEqual("mp4", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("3gp", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("avi", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("rmvb", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("rm", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("asf", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("divx", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mpg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mpeg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mpe", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mkv", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("vob", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("flv", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("m4v", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mov", lowerCase.toLowerCase()) ||//视频后缀
                    StringUtils3.isEqual("f4v", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("wmv", lowerCase.toLowerCase())) {
                return R.drawable.ic_video_file;
            } else if (StringUtils3.isEqual("mp3", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("wav", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("ogg", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("amr", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mp3pro", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("ra", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("rma", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("real", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("midi", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mid", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("mod", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("flac", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("ape", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("aac", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("aiff", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("m4a", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("wav", lowerCase.toLowerCase()) ||
                    StringUtils3.isEqual("wma", lowerCase.toLowerCase())) {//音频后缀
                return R.drawable.ic_audio_file;
            } else if (StringUtils3.isEqual("pdf", lowerCase)) {
                return R.drawable.ic_pdf_file;
            } else if (StringUtils3.isEqual("epub", lowerCase)) {
                return R.drawable.ic_epub_file;
            } else if (StringUtils3.isEqual("xlsx", lowerCase)||StringUtils3.isEqual("xls", lowerCase)||
                    StringUtils3.isEqual("xlsm",lowerCase)||StringUtils3.isEqual("xltm",lowerCase)||StringUtils3.isEqual("xlsb",lowerCase)) {
                return R.drawable.ic_excel_file;
            } else if (StringUtils3.isEqual("txt", lowerCase)) {
                return R.drawable.ic_txt_file;
            } else if (StringUtils3.isEqual("pdz", lowerCase)) {
                return R.drawable.ic_pdz_file;
            } else if (StringUtils3.isEqual("que", lowerCase)||StringUtils3.isEqual("ti", lowerCase)) {
                return   R.drawable.ic_que_file;
            } else {
                return R.drawable.ic_default_file;
            }

        }
    }
}
