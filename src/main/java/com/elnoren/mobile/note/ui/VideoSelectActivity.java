/*
 * Lets the user pick one local video and returns its path to the caller in the extra video_uri.
 * onCreate reads the compress and limitVideoSize extras, sets up the title bar and list, then asks
 * for storage read permission. Only on grant does init build the lists and query MediaStore for
 * videos that still exist on disk, newest modified first. A row tap, or the footer's file picker,
 * yields one file. When compression is on, that file goes through CompressActivity first;
 * otherwise it is returned at once, and onActivityResult relays the compressor's videoPath the
 * same way.
 */
package com.elnoren.mobile.note.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.android.util.StorageUnit;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import media.MediaFileUtils;
import permission.PermissionRequester;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 本地视频选择界面
 */
@NBSInstrumented
public class VideoSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int REQUEST_CODE_ONE = 1;
    /**
     * Request code for the footer's file picker; onActivityResult branches on it.
     */
    public static final int REQUEST_PICK_FILE = 2;
    /**
     * Request code for CompressActivity; onActivityResult reads any OK result with data under a
     * request code other than REQUEST_PICK_FILE as a compressed path.
     */
    public static final int REQUEST_COMPRESS = 100;

    public Context context;
    public View titleBar;
    public TextView tvTitle;
    public Button btnLeft;
    public Button btnRight;

    public ListView listView;
    public View loadingView;
    public TextView tvLoading;
    public View emptyView;
    public VideoFileAdapter videoFileAdapter;
    /**
     * The adapter holds this same list; loadVideoFiles clears and refills it in place, then
     * notifies the adapter.
     */
    public ArrayList<File> videoFiles;
    public View footerView;
    public ArrayList<File> selectedFiles;   //已经选中的文件列表
    public ArrayList<File> pendingFiles;
    public int fileType;
    public boolean selectedOver = false;
    /**
     * Taken from the compress extra in onCreate with a default of true; chooses whether a picked
     * file goes through CompressActivity.
     */
    public boolean isCompress = true;
    public boolean isLimitVideoSize = true; // 是否限制视频大小（200MB）
    /**
     * File extensions accepted by the footer's file picker.
     */
    public String[] mAcceptedExtensions = {"mp4", "3gp", "flv"};
    public NBSTraceUnit _nbs_trace;

    /**
     * On grant the list is built. On denial a toast is shown and the activity closes, so init runs
     * only after permission is granted.
     */
    private void onPermissionResult(Boolean isGranted) throws Exception {
        if (isGranted) {
            init();
        } else {
            CxToast.makeText(this, R.string.fz_permission_write_external_storage).show();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        context = this;
        // The views must exist before the permission result arrives, because init sets the adapter
        // on listView.
        setContentView(com.elnoren.mobile.R.layout.activity_video_file_select);
        isCompress = getIntent().getBooleanExtra("compress", true);
        isLimitVideoSize = getIntent().getBooleanExtra("limitVideoSize", true);
        initViews();
        // init is reached only from this subscription, so the list stays empty until the result
        // comes in.
        new PermissionRequester(this)
                .request("android.permission.READ_EXTERNAL_STORAGE")
                .subscribe(isGranted -> onPermissionResult(isGranted));
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initViews() {
        footerView = getLayoutInflater().inflate(com.elnoren.mobile.R.layout.video_list_footer, null);

        titleBar = findViewById(com.elnoren.mobile.R.id.viewTitleBar);
        listView = (ListView) findViewById(com.elnoren.mobile.R.id.lv);
        loadingView = findViewById(com.elnoren.mobile.R.id.pbWait);
        tvLoading = (TextView) findViewById(com.elnoren.mobile.R.id.tvLoading);
        emptyView = findViewById(com.elnoren.mobile.R.id.vg_no_list_tip);

        tvTitle = (TextView) findViewById(com.elnoren.mobile.R.id.tvTitle);
        btnLeft = (Button) findViewById(com.elnoren.mobile.R.id.btnLeft);
        btnRight = (Button) findViewById(com.elnoren.mobile.R.id.btnRight);

        tvTitle.setText("相册视频");
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnRight.setText(getString(com.elnoren.mobile.R.string.comment_done));
        // The done button is hidden, disabled and greyed out; a selection finishes on a row tap
        // instead.
        btnRight.setClickable(false);
        btnRight.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.normal_gray));
        listView.setOnItemClickListener(this);
        // The footer row opens the file picker through onClick.
        footerView.setOnClickListener(this);
    }

    public final void init() {
        fileType = UploadFileInfo.audioType;
        videoFiles = new ArrayList<File>();
        selectedFiles = new ArrayList<File>();
        pendingFiles = new ArrayList<File>();
        // The adapter gets the same videoFiles list that loadVideoFiles fills.
        videoFileAdapter = new VideoFileAdapter(videoFiles, this);
        listView.setAdapter(videoFileAdapter);
        loadingView.setVisibility(View.GONE);
        loadVideoFiles();
    }

    public final void loadVideoFiles() {
        ContentResolver resolver = context.getContentResolver();
        // All three lists are cleared first, so a repeat call starts from empty.
        videoFiles.clear();
        selectedFiles.clear();
        pendingFiles.clear();

        if (context != null) {
            // All columns are requested, and rows are sorted by DATE_MODIFIED descending, so the
            // newest videos come first.
            Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String audioPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    File targetFile = new File(audioPath);
                    // Paths with no file on disk are dropped, so a stale MediaStore row never
                    // shows up as a list entry.
                    if (targetFile.exists()) {
                        videoFiles.add(targetFile);
                    }
                }
                cursor.close();
            }
        }

        // Every listed video is also copied into selectedFiles, so isAlreadySelected returns true
        // for each of them.
        selectedFiles.addAll(videoFiles);

        // Added after the query, so the footer sits below the last video row.
        listView.addFooterView(footerView);

        videoFileAdapter.notifyDataSetChanged();
    }

    /**
     * Limits the picker to one mp4, 3gp or flv file of at most 200 megabytes. The choice comes
     * back in onActivityResult under REQUEST_PICK_FILE.
     */
    public void openFilePicker() {
        SelectOptions options = new SelectOptions();
        ArrayList<String> acceptData = new ArrayList<>();
        Collections.addAll(acceptData, mAcceptedExtensions);
        options.setAcceptFileExtensions(acceptData);
        options.setMaxCount(1);
        options.setMaxFileSize(StorageUnit.MEGABYTES.toBytez(200L));
        Intent intent2 = FilesIntents.newFilesIntent(this, options);
        startActivityForResult(intent2, REQUEST_PICK_FILE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_FILE) {
            if (resultCode == RESULT_OK && data != null) {
                // The picker's Result parcel carries the chosen URIs; a missing result or an empty
                // list leaves the activity open with nothing returned.
                Result result = data.getParcelableExtra("result");
                ArrayList<Uri> uris = result != null ? result.getFileUriList() : null;
                if (uris != null && !uris.isEmpty()) {
                    Uri uri = uris.get(0);
                    if (isCompress) {
                        Intent intent = new Intent(this, CompressActivity.class);
                        // Only the URI's path is passed on, so the choice is treated as a file
                        // path both for compression and for a direct return.
                        intent.putExtra("video_path", uri.getPath());
                        startActivityForResult(intent, REQUEST_COMPRESS);
                    } else {
                        returnVideoPath(uri.getPath());
                    }
                }
            }
        } else if (data != null & resultCode == RESULT_OK) {
            // An OK result with data under any other request code, such as the one from
            // CompressActivity, is read as a videoPath extra and returned.
            String videoPath = data.getStringExtra("videoPath");
            returnVideoPath(videoPath);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The left button cancels with RESULT_CANCELED and the footer opens the picker; other
        // views only pass through the instrumentation calls.
        if (v == btnLeft) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == footerView) {
            openFilePicker();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Read through listView, so the footer's position yields null here, and the else branch
        // below ends the tap with no result.
        File file = (File) listView.getItemAtPosition(position);

        if (file != null && file.isFile()) {
            long videoTime = MediaFileUtils.getFileSize(this, Uri.fromFile(file), 540);
            // 200 << 20 is 209,715,200 bytes, the 200 MB limit. The value checked comes from
            // MediaFileUtils.getFileSize with 540 as its third argument. With limiting on, a
            // larger value shows a toast and selects nothing.
            if (isLimitVideoSize && videoTime > (200 << 20)) {
                CxToast.makeText(this, "文件大小超过上限！").show();
                // Each early return closes the instrumentation call opened at the top of the
                // method, keeping enter and exit paired.
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
        } else {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }

        if (isCompress) {
            Intent intent = new Intent(this, CompressActivity.class);
            intent.putExtra("video_path", file.getPath());
            startActivityForResult(intent, REQUEST_COMPRESS);
        } else {
            returnVideoPath(file.getPath());
        }

        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Every successful path ends here: the path goes out under video_uri with RESULT_OK, then the
     * activity closes.
     */
    public final void returnVideoPath(String videoPath) {
        Intent intent = new Intent();
        intent.putExtra("video_uri", videoPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Linear scan comparing paths with StringUtils3.isEqual; returns false when selectedFiles is
     * empty.
     */
    public boolean isAlreadySelected(File file) {
        boolean isSelected = false;
        for (File selectedFile : selectedFiles) {
            if (StringUtils3.isEqual(file.getPath(), selectedFile.getPath())) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Finds the audio row whose DATA column equals filePath and copies its fields into an
     * AudioItem. Returns null when the query gives no cursor or no matching row.
     */
    public AudioItem queryAudioItem(Context context, String filePath) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + "=?", new String[]{filePath}, null);
        if (cursor == null) {
            return null;
        }
        AudioItem audioItem = null;
        if (cursor != null && cursor.moveToFirst()) {
            audioItem = new AudioItem();
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String arrtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            // The <unknown> artist marker is replaced with the display text 未知艺术家 before it is
            // stored.
            if ("<unknown>".equals(arrtist)) {
                arrtist = "未知艺术家";
            }
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));

            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

            audioItem.setTitle(title);
            audioItem.setArrtist(arrtist);
            audioItem.setAlbum(album);
            audioItem.setSize(size);
            audioItem.setUrl(url);
            audioItem.setDuration(duration);
            audioItem.setName(name);
            audioItem.setId(id);
            cursor.close();
        }
        return audioItem;
    }

    /**
     * These lifecycle overrides only wrap the super calls with instrumentation begin and end
     * hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor agent = NBSApplicationStateMonitor.getInstance();
        agent.activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor agent = NBSApplicationStateMonitor.getInstance();
        agent.activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Defers entirely to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
