/*
 * Process-wide singleton that prepares native face detection and liveness engines on a background
 * thread. init queues a job that deletes and recreates the weltarix folder under the app's files
 * directory, copies assets into it, then initializes FastDetectJniInf, CoordnationJniInf and
 * RecoLiveProcessor, retrying once with the lic folder cleared if any of them fails. release
 * queues teardown on the same single-thread executor, so it runs after any init already queued.
 * The volatile flags mLoading and mInitSuccess keep init from queuing repeat jobs and back
 * isInitSuccess.
 */
package com.weltarix.java;

import android.content.Context;

import com.weltarix.algorithm.RecoLiveProcessor;
import com.weltarix.utils.FileTool;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceInitializer {

    /**
     * Held by each queued init and teardown job for its whole run.
     */
    private final Object mLock = new Object();
    /**
     * One worker thread, so init and release jobs run strictly in submission order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * True from the moment an init job is queued until it finishes, so further init calls in
     * between are ignored.
     */
    private volatile boolean mLoading;
    private volatile boolean mInitSuccess;

    /**
     * Double-checked locking; sInstance being volatile makes other threads see a fully constructed
     * instance.
     */
    public static FaceInitializer get() {
        if (sInstance == null) {
            synchronized (FaceInitializer.class) {
                if (sInstance == null)
                    sInstance = new FaceInitializer();
            }
        }
        return sInstance;
    }

    private static volatile FaceInitializer sInstance;

    private FaceInitializer() {
    }

    /**
     * Clears the whole weltarix folder so assets are copied fresh on each init.
     */
    private void compat(Context context) {
        // 删除已存在的 weltarix 目录
        File file = new File(context.getFilesDir(), "weltarix");
        if (file.exists()) {
            FileTool.deleteFiles(file);
            file.delete();
        }
    }

    /**
     * Assets are recopied on every call, but the three engines are initialized only while
     * mInitSuccess is false.
     */
    private synchronized boolean initFaceDetector(Context context, boolean forceLicence) {

        Context appContext = context.getApplicationContext();

        // Deleting first means the copy below starts from an empty folder, and any old lic
        // contents are gone too.
        compat(appContext);

        File externalStorageDir = new File(appContext.getFilesDir(), "weltarix");
        if (!externalStorageDir.exists()) {
            externalStorageDir.mkdirs();
        }

        String modelPath = externalStorageDir.getAbsolutePath();
        FileTool.copyAssetFiles2(appContext, modelPath);
        if (!mInitSuccess) {
            File licenseDir = new File(externalStorageDir, "lic");
            if (forceLicence && licenseDir.exists()) {
                FileTool.deleteFiles(licenseDir);
            }
            if (!licenseDir.exists()) {
                licenseDir.mkdirs();
            }
            // All three inits run even if an earlier one fails; success needs every one to return
            // 0.
            int res = FastDetectJniInf.getInstance().rwFastDetectInit(modelPath, licenseDir.getAbsolutePath(), appContext);
            int res1 = CoordnationJniInf.getInstance().rwNDynamicInit(modelPath, licenseDir.getAbsolutePath(), appContext);
            int res2 = RecoLiveProcessor.getInstance().init(appContext, modelPath, 360, 640);
            if (res == 0 && res1 == 0 && res2 == 0) {
                // Applied only once all three engines are up.
                FastDetectJniInf.getInstance().SetFaceSize(80, 600);
                mInitSuccess = true;
                return true;
            }
            // A false result makes the init job run this once more with forceLicence set.
            return false;
        }
        return true;
    }

    public int getErrorCode(){
        return RecoLiveProcessor.getInstance().getErrorCode();
    }

    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (!mLoading && !mInitSuccess) {
            mLoading = true;
            mExecutor.execute(() -> {
                synchronized (mLock) {
                    // At most two attempts; the second result is not checked here, only recorded
                    // through mInitSuccess.
                    if (!initFaceDetector(appContext, false)) {
                        initFaceDetector(appContext, true);
                    }
                }
                // Cleared outside the lock, after the job is done, whether or not it succeeded.
                mLoading = false;
            });
        }
    }

    public boolean isInitSuccess() {
        return mInitSuccess;
    }

    /**
     * Runs asynchronously after any queued loading; the flags are reset at once so init can run
     * again.
     */
    public void release() {
        mLoading = false;
        mInitSuccess = false;
        mExecutor.execute(() -> {
            synchronized (mLock) {
                FastDetectJniInf.getInstance().rwfinalize();
                CoordnationJniInf.getInstance().rwfinalize();
                RecoLiveProcessor.getInstance().liveRelease();
                // An init job that ran between the release call and this job may have set
                // mInitSuccess; clearing it again keeps the flag matching the engines just
                // finalized.
                mLoading = false;
                mInitSuccess = false;
            }
        });
    }
}
