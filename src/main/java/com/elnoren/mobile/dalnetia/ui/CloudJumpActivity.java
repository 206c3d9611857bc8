/*
 * Handles an outside request to open a file or content URI in the cloud save screen. On creation
 * it first passes a guest through loginIfNeeded. It then either locates or copies the shared file
 * and starts OtherCloudSaveActivity with a file URI, or, when the intent carries no usable URI,
 * brings up the main tabs. Each launch goes through startIntentsAndFinish, which places the main
 * tabs underneath when they are not running and then closes this activity with no exit animation.
 * Content URIs are copied into a temp folder in the external cache on an I/O thread, and the save
 * screen is started from the main thread.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;

import app.file.AppDirectories;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CloudJumpActivity extends BaseActivity {

    public static final String SCHEME_FILE = "file";
    public static final String SCHEME_CONTENT = "content";
    public static final int REQUEST_CODE_JUMP = 26240;

    /**
     * Only file and content schemes are accepted. A missing URI, an empty URI string, a missing
     * scheme or any other scheme such as http returns false.
     */
    public final boolean hasValidIntentUri() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return false;
        }

        String uriStr = uri.toString();
        String scheme = uri.getScheme();
        if (StringUtils3.isEmpty(uriStr) || StringUtils3.isEmpty(scheme)) {
            return false;
        } else if (StringUtils3.isEqual(scheme, SCHEME_FILE) || StringUtils3.isEqual(scheme, SCHEME_CONTENT)) {
            return true;
        }
        return false;
    }

    /**
     * For a guest, the same choice between the URI and the main tabs is wrapped in a LoginAction
     * handed to loginIfNeeded; any exception thrown here closes the activity.
     */
    public final void checkLoginAndOpen() {
        try {
            if (AccountManager.getInstance().isGuest()) {
                AccountManager.getInstance().loginIfNeeded(CloudJumpActivity.this, new LoginAction() {
                    @Override
                    public void run() {
                        if (hasValidIntentUri()) {  // 判断是否有效，如果无效，就打开首页
                            openIntentUri();
                        } else {
                            startMainTabs();
                        }
                    }
                });
            } else {
                if (hasValidIntentUri()) {
                    openIntentUri();
                } else {
                    startMainTabs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
    public final Intent getLoginIntent() {
        return AccountManager.getInstance().getLoginIntent();
    }

    // createMainTabIntent 创建打开首页的Intent
    public final Intent createMainTabIntent() {
        Intent mainTabIntent = new Intent(this, MainTabActivity.class);
        mainTabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return mainTabIntent;
    }

    /**
     * Passes an empty list, so the result is only the main tabs when they are not active, or the
     * package's launch intent when they are.
     */
    public final void startMainTabs() {
        List<Intent> intents = new ArrayList<>();
        startIntentsAndFinish(intents);
    }

    /**
     * startActivities puts the last intent on top, so inserting the main tabs at index 0 leaves
     * them below the target. For example, with the tabs inactive and [save] passed in, the stack
     * becomes main tabs, then the save screen. An empty list with active tabs falls back to the
     * launch intent, and the activity finishes in every case.
     */
    public final void startIntentsAndFinish(List<Intent> intents) {
        if (!MainTabActivity.isActive()) {
            intents.add(0, createMainTabIntent());
        }

        if (!intents.isEmpty()) {
            startActivities(intents.toArray(new Intent[intents.size()]));
        } else {
            final Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                startActivity(launch);
            }
        }
        finish();
    }

    /**
     * Copies the flags of the intent that started this activity, and returns null for a null URI.
     */
    public final Intent createSaveIntent(Uri uri) {
        if (uri == null) {
            return null;
        }
        Intent intent = new Intent(this, OtherCloudSaveActivity.class);
        intent.setFlags(getIntent().getFlags());
        intent.putExtra("uri",uri);
        return intent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is reported to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * File URIs are used in place and content URIs are copied to a local file first; both routes
     * end in the save screen with a file URI.
     */
    public final void openIntentUri() {

        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }

        final String uriStr = uri.toString();
        LogFacade.createConfig().logText("Cloud_Jump_third_uri_" + uriStr);
        String scheme = uri.getScheme();
        if (StringUtils3.isEmpty(uriStr) || StringUtils3.isEmpty(scheme)) {
            finish();
        } else if (StringUtils3.isEqual(scheme, SCHEME_FILE)) {
            String path = uri.getPath();
            LogFacade.createConfig().logText("Cloud_Jump_third_file_path_" + path);
            File externalCacheDir = AppDirectories.getExternalCacheSubDirectory(this, "temp").getDirectory();
            if (!externalCacheDir.exists()) {
                externalCacheDir.mkdirs();//如果不存在该文件夹，创建文件夹
            }
            File file = new File(path);
            // Paths inside the app's own data directory are refused and the activity just closes,
            // so an incoming intent cannot route the app's private files into the save screen.
            if (isInAppDataDir(file)) {
                finish();
            } else if (!StringUtils3.isBlank(file.getAbsolutePath())) {
                Intent saveIntent = new Intent(CloudJumpActivity.this, OtherCloudSaveActivity.class);
                saveIntent.putExtra("uri", Uri.fromFile(file));

                saveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<Intent> intents = new ArrayList<>();
                intents.add(saveIntent);

                startIntentsAndFinish(intents);
            }
        } else if (StringUtils3.isEqual(scheme, SCHEME_CONTENT)) {
            // The resolver query and the stream copy run on the I/O scheduler, and the resulting
            // file is delivered on the main thread.
            Observable.create(new ObservableOnSubscribe<File>() {
                @Override
                public void subscribe(ObservableEmitter<File> emitter) throws Exception {

                    // The cursor closes with this try. If the query yields null or no rows, the
                    // calls below throw, the catch only prints the error, nothing is emitted and
                    // the save screen is not started.
                    try (Cursor query = getContentResolver().query(uri, null, null, null, null)) {
                        LogFacade.createConfig().logText("Cloud_Jump_third_content_uri_");
                        int fileNameColumn = query.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        // column holding the size of the file in bytes
                        int fileSizeColumn = query.getColumnIndex(OpenableColumns.SIZE);
                        // Only the first row's display name is used to name the copy.
                        query.moveToFirst();
                        String displayName = query.getString(fileNameColumn);
                        LogFacade.createConfig().logText("Cloud_Jump_third_content_name_" + displayName);
                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        File externalCacheDir = AppDirectories.getExternalCacheSubDirectory(CloudJumpActivity.this, "temp").getDirectory();
                        if (!externalCacheDir.exists()) {
                            externalCacheDir.mkdirs();//如果不存在该文件夹，创建文件夹
                        }
                        // keep only the last path segment so the copy stays inside the temp directory
                        File f = new File(externalCacheDir.getAbsolutePath(), new File(displayName).getName());
                        // A leftover file with the same name is deleted so the new content
                        // replaces it completely.
                        if(f.exists()){
                            f.delete();
                        }
                        // Wrapping the input stream in an Okio source ties its closing to this
                        // try, and writeAll reads the source to its end.
                        try (BufferedSink sink = Okio.buffer(Okio.sink(f));
                             Source source = Okio.source(inputStream);
                        ) {
                            sink.writeAll(source);
                            sink.flush();
                        }
                        emitter.onNext(f);
                        emitter.onComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                @Override
                public void accept(File file) throws Exception {
                    try {
                        // The copy may finish after the activity has started closing, and in that
                        // case nothing more is launched.
                        if (isFinishing()) return;
                        if (file != null) {
                            if (!StringUtils3.isBlank(file.getAbsolutePath())) {
                                Intent saveIntent = new Intent(CloudJumpActivity.this, OtherCloudSaveActivity.class);
                                saveIntent.putExtra("uri", Uri.fromFile(file));

                                saveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                List<Intent> intents = new ArrayList<>();
                                intents.add(saveIntent);

                                startIntentsAndFinish(intents);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Compares canonical paths so that symlinks and ".." segments resolve to the real location.
     * With a data directory of /d/app, /d/app/files/a matches, but /d/appx/a does not, because the
     * separator is appended before the prefix test. If a path cannot be resolved, the file is
     * treated as inside, which closes the activity.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Every finish, including the one in startIntentsAndFinish, drops the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump);
        // The routing decision runs straight away on creation.
        checkLoginAndOpen();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * setIntent is not called, so getIntent and the URI checks keep reading the intent that
     * created this activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
