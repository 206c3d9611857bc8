/*
 * Links a screen to the upload service. bind() must come first, because startUpload reads context.
 * Uploads asked for before the service connects wait as Runnables in pending and run in
 * onServiceConnected. startUpload saves the upload's row, then wraps the caller's listener in a
 * relay. The relay passes on each callback and then sends local broadcasts, and it removes the row
 * once the upload completes.
 */
package uploadservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.download.DownloadListener;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.upload.service.UploadService;

import java.util.ArrayList;
import java.util.List;

import uploadcache.UploadDao;

/**
 * A screen's link to the upload service: binds it, hands it uploads (kept in the upload table
 * until they finish or are cancelled) and tells the upload screens by local broadcast when an
 * upload changes or finishes.
 */
public class UploadHelper {

    /**
     * Set by bind and cleared by unbind.
     */
    public Context context;

    /**
     * Non-null only while the service is connected; startUpload and cancelUpload test it to decide
     * whether to queue or to do nothing.
     */
    public UploadService.UploadBinder binder;

    /** Uploads asked for before the service was connected. */
    public final List<Runnable> pending = new ArrayList<>();

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (UploadService.UploadBinder) service;
            // Runs the queued uploads in the order they were asked for, then empties the queue.
            for (Runnable r : pending) {
                r.run();
            }
            pending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, new uploads queue again until the next connection.
            binder = null;
        }
    };

    public void bind(Context context) {
        this.context = context;
        context.bindService(new Intent(context, UploadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        // The null test keeps unbind from calling unbindService when nothing is bound, such as a
        // second unbind.
        if (context != null) {
            context.unbindService(connection);
            context = null;
        }
        binder = null;
        // Uploads still queued are dropped without running.
        pending.clear();
    }

    public void startUpload(final UploadDao dao, final UploadFileInfo info, final DownloadListener listener) {
        // The row is written before the upload starts, so it exists during the whole run.
        dao.saveIfAbsent(info);
        // The relay holds the application context, so it can still broadcast after unbind clears
        // context.
        final Context appContext = context.getApplicationContext();
        final DownloadListener relay = new DownloadListener() {
            @Override
            public void onPrepare(String id) {
                if (listener != null) listener.onPrepare(id);
                changed(id);
            }

            @Override
            public void onStart(String id) {
                if (listener != null) listener.onStart(id);
                changed(id);
            }

            @Override
            public void onRestart(String id) {
                if (listener != null) listener.onRestart(id);
                changed(id);
            }

            @Override
            public void onProgress(String id, long completedSize, long totalSize, long bytesPerSecond) {
                if (listener != null) listener.onProgress(id, completedSize, totalSize, bytesPerSecond);
                changed(id);
            }

            @Override
            public boolean confirmDownload(String id, Context ctx, long completedSize, long totalSize) {
                // With no listener, the answer is false.
                return listener != null && listener.confirmDownload(id, ctx, completedSize, totalSize);
            }

            @Override
            public void onCompleted(String id) {
                // The row is removed before anyone is told, so a receiver that reloads the table
                // no longer finds it.
                dao.deleteByUid(id);
                if (listener != null) listener.onCompleted(id);
                changed(id);
                // A completion sends both broadcasts, CHANGED first.
                send(UploadActions.ACTION_UPLOAD_FINISHED, id);
            }

            @Override
            public void onError(String id, Throwable reason) {
                // Errors and stops keep the row in the table.
                if (listener != null) listener.onError(id, reason);
                changed(id);
            }

            @Override
            public void onStopped(String id) {
                if (listener != null) listener.onStopped(id);
                changed(id);
            }

            private void changed(String id) {
                send(UploadActions.ACTION_UPLOAD_CHANGED, id);
            }

            private void send(String action, String id) {
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(action).putExtra("id", id));
            }
        };
        Runnable upload = new Runnable() {
            @Override
            public void run() {
                // Runs only when binder is set: directly, or from onServiceConnected.
                binder.upload(info, relay);
            }
        };
        if (binder != null) {
            upload.run();
        } else {
            pending.add(upload);
        }
    }

    /** Stops the upload and drops it from the service's task list. */
    public void cancelUpload(String upid) {
        // When not connected this does nothing, and an upload still waiting in pending stays
        // there.
        if (binder != null) {
            binder.cancelTask(upid);
        }
    }
}
