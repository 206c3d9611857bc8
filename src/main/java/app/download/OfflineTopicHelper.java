/*
 * Opens downloaded topic packages offline. A finished download is shown from its extracted folder,
 * unzipped first if only the zip exists, or downloaded again when neither exists. Extraction runs
 * asynchronously behind a non-cancelable dialog. On completion, flat image files are moved into an
 * images subfolder and the local index.html opens in the web viewer; on failure, a dialog offers a
 * retry. Before the viewer starts, a missing index.html causes the folder and temp zip to be
 * deleted, so the next open falls through to a fresh download.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.gartetor.util.FileUtils;
import com.elnoren.mobile.util.ZipUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.subject.TurnPageProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class OfflineTopicHelper {

    /**
     * The viewer's extra URL is this base with the topic id appended, so id 42 gives the base
     * followed by 42.
     */
    public static final String TOCOURSE_URL = "https://special.courses.example/mobile/mooc/tocourse/";
    public static OfflineTopicHelper instance = new OfflineTopicHelper();

    public static OfflineTopicHelper getInstance() {
        return instance;
    }

    /**
     * True when the manager has no task whose id matches the given task's id, whatever that task's
     * state.
     */
    public boolean isNotInDownloads(DownloadTask downloadTask, DownloadManager downloadManager) {
        DownloadTask dtask = downloadManager.findTask(downloadTask.getId());
        return (dtask == null);
    }

    /**
     * Checks for index.html in the topic folder. When it is absent, this shows a toast, deletes
     * the extracted folder and the temp zip named id.zip, and returns true so the caller stops;
     * otherwise it returns false.
     */
    private boolean handleMissingLocalFiles(String id, Activity activity) {
        String targetPath = new File(DownloadDirs.getSubscriptDir(activity).createDirectory(id).getDirectory(), "index.html").getAbsolutePath();
        String localPath = new File(DownloadDirs.getSubscriptDir(activity).getDirectory(), id).getAbsolutePath();
        String tempPath = new File(DownloadDirs.getTempSubscriptDir(activity).getDirectory(), id + ".zip").getAbsolutePath();

        File targetFile  = new File(targetPath);
        if (targetFile.exists() == false) {
            CxToast.makeText(activity, activity.getString(R.string.downloadres_localfilenotexists)).show();
            File localFolder = new File(localPath);
            File tempFile = new File(tempPath);
            if (localFolder.exists()) {
                FileUtils.delete(localFolder);
            }
            if (tempFile.exists()) {
                FileUtils.delete(tempFile);
            }
            return true;
        }
        return false;
    }

    /**
     * Extraction can leave images directly in the topic folder under names containing a backslash,
     * such as images\a.png. Each such file is copied into the images subfolder under the remaining
     * name, and the flat file is removed. Nothing happens when the folder is absent or cannot be
     * listed.
     */
    private void relocateImages(Context context, String id){
        File dir=new File(DownloadDirs.getSubscriptDir(context).getDirectory(), id);
        if(dir.exists()){
            //位置有问题
            File[] files=dir.listFiles();
            if(files == null){
                return;
            }
            for (File f:files
                 ) {
                String fileName=f.getName();
                if(fileName.contains("images\\")){
                    // Drops the first seven characters, the length of images\, so images\a.png
                    // becomes a.png.
                    String fileIndex=fileName.substring(7);
                    moveImageFile(context, fileIndex, fileName, id);
                }
            }
        }
    }
    /**
     * Copies the flat file to images/fileIndex in 1 KB chunks and deletes the source only when the
     * loop ends without an IOException; a failed copy leaves the source and prints the trace. Each
     * stream is closed in its own try, so one failing close does not skip the other.
     */
    private void moveImageFile(Context context, String fileIndex, String fileName, String id){
        BufferedInputStream bufferedInputStream=null;
        BufferedOutputStream bufferedOutputStream=null;
        File targetFile;
        File imageFile;
        try {
            targetFile=new File(DownloadDirs.getSubscriptDir(context).createDirectory(id).getDirectory(), fileName);
            if(targetFile.exists()){
                //复制
                bufferedInputStream=new BufferedInputStream(new FileInputStream(targetFile));
                imageFile=new File(DownloadDirs.getSubscriptDir(context).createDirectory(id).createDirectory("images").getDirectory(), fileIndex);
                bufferedOutputStream=new BufferedOutputStream(new FileOutputStream(imageFile));
                byte[] bytes=new byte[1024];
                int count;
                while ((count=(bufferedInputStream.read(bytes)))!=-1){
                    bufferedOutputStream.write(bytes,0, count);
                    bufferedOutputStream.flush();
                }
                //删除
                targetFile.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(bufferedInputStream != null){
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bufferedOutputStream != null){
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    public void openDownloadedTopic(Activity activity, DownloadTask downloadTask, DownloadManager downloadManager) {
        if (downloadTask == null) {
            return;
        }
        // Only a finished download opens. The extracted folder is preferred, then the zip in the
        // temp directory named by the task's file name; otherwise a toast is shown and the manager
        // restarts the download.
        if (downloadTask.getDownloadState() == DownloadState.FINISHED) {
            File dir = new File(DownloadDirs.getSubscriptDir(activity).getDirectory(), downloadTask.getId());
            File zipFile = new File(DownloadDirs.getTempSubscriptDir(activity).getDirectory(), downloadTask.getFileName());
            if (dir.exists()) {
                openLocalTopic(activity, downloadTask);
            } else if (zipFile.exists()) {
                unzipTopic(downloadTask, activity);
            } else {
                CxToast.makeText(activity,activity.getString(R.string.downloadres_chapterDownload_localnofile)).show();
                downloadManager.startTask(downloadTask);
            }
        } else {
            CxToast.makeText(activity,activity.getString(R.string.downloadres_chapterDownload_isdownload)).show();
        }
    }

    public void openLocalTopic(final Activity activity, DownloadTask downloadTask) {
        // A request code of -1 makes startActivityForResult act like startActivity, so no result
        // is delivered back.
        launchOfflineViewer(activity, downloadTask, -1);
    }

    public void launchOfflineViewer(Activity activity, DownloadTask task, int requestCode) {
        if (task == null) {
            return;
        }
        // Stops when index.html is missing; the helper has already shown the toast and removed the
        // local files.
        if (handleMissingLocalFiles(task.getId(), activity)) {
            return;
        }
        String url = "file://" + new File(DownloadDirs.getSubscriptDir(activity).createDirectory(task.getId()).getDirectory(), "index.html").getAbsolutePath();
        WebViewerParams params = new WebViewerParams();
        params.setTitle(task.getTitle());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setIsOffline(1);
        params.setExtraUrl(TOCOURSE_URL + task.getId());

        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra("isLocal", true);
        // Clears the shared static offline flag on the page-turn protocol before each launch,
        // whatever an earlier session left in it.
        TurnPageProtocol.offlineMode = false;
        activity.startActivityForResult(intent, requestCode);
    }

    private void showUnzipFailedDialog(final DownloadTask downloadTask, final Activity activity) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage("专题解压失败，请重新点击进行解压！");
        dialog.setPositiveButton(activity.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retrying reruns the whole extraction with a new dialog and listener.
                unzipTopic(downloadTask, activity);
            }
        })
                .setNegativeButton(activity.getString(R.string.comment_cancle), null).show();
    }

    private void unzipTopic(final DownloadTask downloadTask, final Activity activity){
        if (downloadTask == null|| activity == null || activity.isFinishing()) {
            return;
        }
        // Image relocation only needs directory paths, so it gets the application context, while
        // the activity is still used for the viewer and dialogs.
        final Context context = activity.getApplicationContext();
        ZipUtils zipUtils = new ZipUtils();
        final CustomerDialog dialog = new CustomerDialog(activity);
        // The zip path is the task's file path plus id.zip, so path /d and id 7 give /d/7.zip.
        // Extraction targets the subscript directory itself.
        String path = downloadTask.getFilePath() + File.separator + downloadTask.getId() + ".zip";
        dialog.setTitle("提示");
        dialog.addMessage("专题包正在解压，请耐心等待");
        dialog.setCancelable(false);

        zipUtils.setListener(new ZipUtils.ZipListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onComplete(File[] files) {
                // Images are moved into place before the viewer is launched, and the progress
                // dialog is dismissed last.
                relocateImages(context, downloadTask.getId());
                openLocalTopic(activity, downloadTask);
                dialog.dismiss();
            }

            @Override
            public void onError() {
                showUnzipFailedDialog(downloadTask, activity);
                dialog.dismiss();
            }
        });
        File zip = new File(path);
        // With no zip at that path, extraction is not started and the method ends without a toast.
        if (zip.exists()) {
            zipUtils.extractAsync(zip, DownloadDirs.getSubscriptDir(activity)
                    .getDirectory().getAbsolutePath(), "ZIP_PASSWORD_PLACEHOLDER", true);
        }
    }
}
