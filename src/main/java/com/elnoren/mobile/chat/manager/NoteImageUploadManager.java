/*
 * Uploads images attached to notes and tracks which ones are in flight in a static pending list,
 * where two holders count as the same when both the local path and the note cid match.
 * addAndUpload de-duplicates against that list and then starts an upload. uploadImages checks each
 * file, notifies listeners, and runs a NoteImageUploader asynchronously. When a result arrives,
 * the holder leaves the pending list. On success the note for its cid is uploaded and listeners
 * hear onSuccess; result code 0 or a null result means onError, and code 2 means onRejected.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.NoteImageHolder;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.manager.NoteImageUploader;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NoteImageUploadManager {

    /**
     * Callbacks for each image upload's lifecycle, fired to every registered listener.
     */
    public interface UploadListener {
        void onUploadStart(NoteImageHolder holder);
        void onSuccess(NoteImageHolder holder);
        void onCancelled(NoteImageHolder holder);
        void onError(NoteImageHolder holder);
        void onRejected(NoteImageHolder holder);

        void onProgress2(NoteImageHolder holder, long completed, long total);

    }

    public static NoteImageUploadManager instance;

    public Context context;
    /**
     * Static, so the pending list is shared by all manager instances and by the static helpers
     * below.
     */
    public static ArrayList<NoteImageHolder> pendingImages = new ArrayList<>();
    /**
     * A set, so registering the same listener twice still yields one callback per event.
     */
    public Set<UploadListener> listeners = new HashSet<>();

    public NoteImageUploadManager(Context context) {
        this.context = context;
    }

    public static synchronized NoteImageUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteImageUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    public static ArrayList getPendingImages() {
        return pendingImages;
    }

    /**
     * Ignores null holders and holders without an image, and adds nothing when an entry with the
     * same local path and note cid is already pending.
     */
    public static void addPendingImage(NoteImageHolder noteUploadImage) {
        if (noteUploadImage == null) {
            return;
        }
        if (noteUploadImage.getNoteImage() == null) {
            return;
        }
        for (NoteImageHolder local :
                pendingImages) {
            if (TextUtils.equals(local.getNoteImage().getLocalPath(), noteUploadImage.getNoteImage().getLocalPath()) &&
                    TextUtils.equals(local.noteCid, noteUploadImage.noteCid)) {
                return;
            }
        }
        pendingImages.add(noteUploadImage);
    }

    /**
     * Once a match on path and cid is found, the argument itself is what gets passed to remove, so
     * the removal uses the holder's equals.
     */
    public static void removePendingImage(NoteImageHolder noteUploadImage) {
        if (noteUploadImage == null) {
            return;
        }
        if (noteUploadImage.getNoteImage() == null) {
            return;
        }
        for (NoteImageHolder local :
                pendingImages) {
            if (TextUtils.equals(local.getNoteImage().getLocalPath(), noteUploadImage.getNoteImage().getLocalPath()) &&
                    TextUtils.equals(local.noteCid, noteUploadImage.noteCid)) {
                pendingImages.remove(noteUploadImage);
                break;
            }
        }
    }

    public boolean isPendingImage(NoteImageHolder noteUploadImage) {
        if (noteUploadImage == null) {
            return false;
        }
        if (noteUploadImage.getNoteImage() == null) {
            return false;
        }
        for (NoteImageHolder local :
                pendingImages) {
            if (TextUtils.equals(local.getNoteImage().getLocalPath(), noteUploadImage.getNoteImage().getLocalPath()) &&
                    TextUtils.equals(local.noteCid, noteUploadImage.noteCid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same match as isPendingImage, with the two comparisons done in the other order.
     */
    public boolean containsImage(NoteImageHolder noteUploadImage) {
        if (noteUploadImage == null) {
            return false;
        }
        if (noteUploadImage.getNoteImage() == null) {
            return false;
        }
        for (NoteImageHolder local :
                pendingImages) {
            if (TextUtils.equals(local.noteCid, noteUploadImage.noteCid) &&
                    TextUtils.equals(local.getNoteImage().getLocalPath(), noteUploadImage.getNoteImage().getLocalPath())) {
                return true;
            }
        }
        return false;
    }

    public void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Images that already have a URL count as uploaded and are skipped, as are duplicates of a
     * pending entry. The holder is pending before its upload starts.
     */
    public void addAndUpload(NoteImageHolder noteUploadImage) {
        if (noteUploadImage.getNoteImage() == null) {
            return;
        }
        if (!TextUtils.isEmpty(noteUploadImage.getNoteImage().getImgUrl())) {
            return;
        }
        for (NoteImageHolder local : pendingImages) {
            if (TextUtils.equals(noteUploadImage.getNoteImage().getLocalPath(),
                    local.getNoteImage().getLocalPath()) &&
                    TextUtils.equals(noteUploadImage.noteCid, local.noteCid)) {
                return;
            }
        }
        pendingImages.add(noteUploadImage);
        ArrayList<NoteImageHolder> noteImageHolders = new ArrayList<>();
        noteImageHolders.add(noteUploadImage);
        uploadImages(noteImageHolders);
    }

    /**
     * Null holders and images that already have a URL are skipped. Each of the rest gets its own
     * uploader, and the results come back later through the callback.
     */
    public void uploadImages(ArrayList<NoteImageHolder> pendingImageList) {
        if (pendingImageList == null || pendingImageList.isEmpty()) {
            return;
        }
        for (int i = 0; i < pendingImageList.size(); i++) {
            final NoteImageHolder holder = pendingImageList.get(i);
            if (holder == null) {
                continue;
            }
            TopicImage image = holder.getNoteImage();
            if (!TextUtils.isEmpty(image.getImgUrl())) {
                continue;
            }

            File imgFile = new File(image.getLocalPath());
            // A local file that no longer exists is dropped from the pending list and reported as
            // cancelled, with no upload attempted.
            if (!imgFile.exists()) {
                pendingImages.remove(holder);
                for (UploadListener listener : listeners) {
                    if (listener != null) {
                        listener.onCancelled(holder);
                    }
                }
                continue;
            }

            for (UploadListener listener : listeners) {
                if (listener != null) {
                    listener.onUploadStart(holder);
                }
            }
            NoteImageUploader imageUploader = new NoteImageUploader(holder, context);
            imageUploader.uploadAsync(new NoteImageUploader.ImageUploadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(long progress,long total) {
                    for (UploadListener listener : listeners) {
                        if (listener != null) {
                            listener.onProgress2(holder,progress,total);
                        }
                    }
                }

                @Override
                public void onResult(TData<NoteImageHolder> result) {
                    // When the context counts as destroyed, the result is dropped and the holder
                    // stays in the pending list.
                    if (ImageLoader2.isActivityDestroyed(getContext(NoteImageUploadManager.this))) {
                        return;
                    }
                    // 移除上传中的图片
                    ArrayList<NoteImageHolder> pendingImages = NoteImageUploadManager.getPendingImages();
                    pendingImages.remove(holder);
                    // 上传结果
                    if (result != null) {
                        if (result.getResult() == 1) {
                            // On success, the note owning this image is uploaded by its cid with a
                            // null callback before the listeners are told.
                            NoteDataManager.getInstance(NoteImageUploadManager.getContext(NoteImageUploadManager.this)).uploadNoteByCid(holder.getNoteCid(), null);
                            for (UploadListener listener : listeners) {
                                if (listener != null) {
                                    listener.onSuccess(holder);
                                }
                            }
                        } else if (result.getResult() == 0) {
                            for (UploadListener listener : listeners) {
                                if (listener != null) {
                                    listener.onError(holder);
                                }
                            }
                        } else if (result.getResult() == 2) {
                            for (UploadListener listener : listeners) {
                                if (listener != null) {
                                    listener.onRejected(holder);
                                }
                            }
                        }
                    } else {
                        for (UploadListener listener : listeners) {
                            if (listener != null) {
                                listener.onError(holder);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Static accessor used from the anonymous callback to reach the manager's stored context.
     */
    public static Context getContext(NoteImageUploadManager manager) {
        return manager.context;
    }
}
