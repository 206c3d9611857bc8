package uploadservice;

/** Local broadcasts sent while files go up through the upload service; the "id" extra names the upload. */
public class UploadActions {

    /** An upload started, moved on, stopped, failed or finished: the upload lists reload. */
    public static final String ACTION_UPLOAD_CHANGED = "com.elnoren.upload.action.UPLOAD_CHANGED";

    /** An upload finished. */
    public static final String ACTION_UPLOAD_FINISHED = "com.elnoren.upload.action.UPLOAD_FINISHED";
}
