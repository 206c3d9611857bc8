/*
 * Keeps one Item for each incoming Uri and uploads them strictly one at a time. uploadNext picks
 * the first waiting item and prepares it on a background thread, which may recompress it. upload()
 * then hands the file to DalneTiaUploader or CloudUploader, and their callback marks the item done
 * or failed and calls uploadNext again. Item state changes on the UI thread, and ItemAdapter shows
 * it. Back sets the cancelled flag, which stops the chain at its next step.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.dalnetia.upload.DalneTiaUploader;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.util.ImageUtils;
import com.gartetor.loader.Result;
import com.google.gson.reflect.TypeToken;

import app.json.JsonUtils;
import app.util4.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The upload list: uploads the files in "uris" one after another to the cloud disk as "uploadParams"
 * says (mode 0: into folderId, mode 3: into the shared folder shareId, else the default space with
 * the mirror, uploadParams (request headers) and uploadConfig of the page). When every file is up it
 * answers RESULT_OK with the uploaded files (DalneTiaFile1) in "data" and their JSON in "images".
 * Failed files can be retried; back cancels.
 */
public class UploadListActivity extends BaseActivity {

    /**
     * A double extra; when it is absent the activity reads 1.0, which means no quality-based
     * recompression.
     */
    public static final String EXTRA_IMAGE_QUALITY = "imageQuality";

    /**
     * An item moves from WAIT to UPLOADING, then to DONE or FAILED, and retry sends FAILED items
     * back to WAIT.
     */
    public static final int STATE_WAIT = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    private UploadParams params;
    private double imageQuality = 1.0;
    /**
     * The order of items follows the order of the uris, and files are uploaded and returned in
     * that same order.
     */
    private final List<Item> items = new ArrayList<>();
    private ItemAdapter adapter;
    private Button btnRetry;
    /**
     * Only back sets this flag; uploadNext and upload check it before doing any further work.
     */
    private boolean cancelled;

    public static class Item {
        Uri uri;
        String name;
        int state = STATE_WAIT;
        int progress;
        String message;
        DalneTiaFile1 file;
    }

    /**
     * Like startForFragmentSimple, this starts with quality 1.0 and with no upload params or
     * config.
     */
    public static void startForFragmentDefault(Fragment fragment, List<Uri> uris, MirrorConfig mirror, int requestCode) {
        startForFragment(fragment, uris, 1.0, mirror, null, null, requestCode);
    }

    public static void startForFragmentSimple(Fragment fragment, List<Uri> uris, MirrorConfig mirror, int requestCode) {
        startForFragment(fragment, uris, 1.0, mirror, null, null, requestCode);
    }

    public static void startForFragmentMirror(Fragment fragment, MirrorConfig mirror, List<Uri> uris, String uploadParams, String uploadConfig, int requestCode) {
        startForFragment(fragment, uris, 1.0, mirror, uploadParams, uploadConfig, requestCode);
    }

    public static void startForFragmentWithParams(Fragment fragment, List<Uri> uris, MirrorConfig mirror, String uploadParams, String uploadConfig, int requestCode) {
        startForFragment(fragment, uris, 1.0, mirror, uploadParams, uploadConfig, requestCode);
    }

    public static void startForFragmentCompressed(Fragment fragment, MirrorConfig mirror, double quality, List<Uri> uris, String uploadParams, String uploadConfig, int requestCode) {
        startForFragment(fragment, uris, quality, mirror, uploadParams, uploadConfig, requestCode);
    }

    /**
     * quality in (0, 1]: below 1 images are recompressed as JPEG at that quality first.
     */
    public static void startForFragment(Fragment fragment, List<Uri> uris, double quality, MirrorConfig mirror, String uploadParams, String uploadConfig, int requestCode) {
        fragment.startActivityForResult(buildIntent(fragment.getContext(), uris, quality, mirror, uploadParams, uploadConfig), requestCode);
    }

    /**
     * When the context is not an Activity, the screen opens in a new task and requestCode goes
     * unused, so no result comes back.
     */
    public static void startFromContext(Context context, MirrorConfig mirror, List<Uri> uris, String uploadParams, String uploadConfig, int requestCode) {
        Intent intent = buildIntent(context, uris, 1.0, mirror, uploadParams, uploadConfig);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static Intent buildIntent(Context context, List<Uri> uris, double quality, MirrorConfig mirror, String uploadParams, String uploadConfig) {
        UploadParams params = new UploadParams();
        // Mode 2 is neither 0 nor 3, so every upload started from these helpers goes through
        // CloudUploader.
        params.setMode(2);
        params.setMirrorConfig(mirror);
        params.setUploadParams(uploadParams);
        params.setUploadConfig(uploadConfig);
        // Compression is switched on only for 0 < quality < 1. For example, 0.8 turns it on, while
        // 1.0 and 0 leave it off.
        params.setCompressImage(quality > 0 && quality < 1);
        Intent intent = DalneTiaIntents.createUploadIntent(context, uris, params);
        intent.putExtra(EXTRA_IMAGE_QUALITY, quality);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_list);
        Intent intent = getIntent();
        params = intent.getParcelableExtra(DalneTiaIntents.EXTRA_UPLOAD_PARAMS);
        // A missing params extra falls back to mode 2 with no folder, mirror or config.
        if (params == null) {
            params = new UploadParams();
            params.setMode(2);
        }
        imageQuality = intent.getDoubleExtra(EXTRA_IMAGE_QUALITY, 1.0);
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(DalneTiaIntents.EXTRA_URIS);
        if (uris != null) {
            for (Uri uri : uris) {
                // Null entries are skipped, so the list can be shorter than the uris passed in.
                if (uri == null) continue;
                Item item = new Item();
                item.uri = uri;
                item.name = displayName(uri);
                items.add(item);
            }
        }
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        btnRetry = findViewById(R.id.btn_retry);
        // Resets every failed item to waiting, with no progress and no message, and then restarts
        // the chain.
        btnRetry.setOnClickListener(v -> {
            for (Item item : items) {
                if (item.state == STATE_FAILED) {
                    item.state = STATE_WAIT;
                    item.progress = 0;
                    item.message = null;
                }
            }
            btnRetry.setVisibility(View.GONE);
            uploadNext();
        });
        ListView listView = findViewById(R.id.lv_upload);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        // With nothing to upload, the screen answers cancelled at once and never starts an upload.
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        uploadNext();
    }

    public String displayName(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            // For content uris this asks the provider for the display name; a missing name or an
            // exception falls through to the last path segment.
            try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * Starts the next waiting file; when none is left, answers with all uploaded files, or shows
     * retry if some failed.
     */
    public void uploadNext() {
        // Upload callbacks can still arrive after back or finish, so this stops them from starting
        // more work.
        if (cancelled || isFinishing()) return;
        for (Item item : items) {
            if (item.state == STATE_WAIT) {
                item.state = STATE_UPLOADING;
                adapter.notifyDataSetChanged();
                // prepareUri may recompress an image, so it runs off the UI thread, and only the
                // upload call is posted back to the UI.
                new Thread(() -> {
                    Uri uri = prepareUri(item.uri);
                    runOnUiThread(() -> upload(item, uri));
                }).start();
                // Returning here keeps a single upload in flight; the next one starts from that
                // upload's callback.
                return;
            }
        }
        // No item is waiting here. Any item that is not DONE counts as a failure and shows retry
        // instead of finishing.
        ArrayList<DalneTiaFile1> files = new ArrayList<>();
        boolean failed = false;
        for (Item item : items) {
            if (item.state == STATE_DONE) {
                files.add(item.file);
            } else {
                failed = true;
            }
        }
        if (failed) {
            btnRetry.setVisibility(View.VISIBLE);
            return;
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("data", files);
        data.putExtra("images", JsonUtils.toJson(files));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Images are recompressed when the caller asked for it; only local files can be read by path.
     */
    public Uri prepareUri(Uri uri) {
        // Only file uris with a path can be recompressed; content uris and uploads without
        // compression go out unchanged.
        if (!params.isCompressImage() || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return uri;
        }
        String path = uri.getPath();
        String lower = path.toLowerCase();
        // The extension check ignores case, so "IMG_1.JPG" qualifies, while names without an image
        // extension are sent as they are.
        if (!(lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".bmp") || lower.endsWith(".webp"))) {
            return uri;
        }
        String compressed;
        if (imageQuality > 0 && imageQuality < 1) {
            // The fraction becomes a 0-100 quality; for example, 0.75 gives 75, and the longest
            // edge is limited to ImageUtils.MAX_EDGE.
            compressed = ImageUtils.compressImageFileWithQuality(path, ImageUtils.MAX_EDGE, (int) Math.round(imageQuality * 100));
        } else {
            compressed = ImageUtils.compressImageFile(path);
        }
        // If compression returns a blank path, the original uri is uploaded instead.
        return CommonUtils2.isNotBlank(compressed) ? Uri.fromFile(new File(compressed)) : uri;
    }

    public void upload(final Item item, Uri uri) {
        // Back may have been pressed while prepareUri was running in the background.
        if (cancelled || isFinishing()) return;
        UploadCallback callback = new UploadCallback() {
            @Override
            public void onResult(Result result) {
                runOnUiThread(() -> {
                    // Success needs status 1 and a DalneTiaFile1 payload. Anything else, including
                    // a null result, marks the item failed with the result's message if there is
                    // one.
                    if (result != null && result.getStatus() == 1 && result.getData() instanceof DalneTiaFile1) {
                        item.state = STATE_DONE;
                        item.file = (DalneTiaFile1) result.getData();
                        item.progress = 100;
                    } else {
                        item.state = STATE_FAILED;
                        item.message = result != null ? result.getMessage() : null;
                    }
                    adapter.notifyDataSetChanged();
                    // Continues the chain after either outcome, so a single failure does not stop
                    // the remaining files.
                    uploadNext();
                });
            }

            @Override
            public void onProgress(int current, int total) {
                // A total of zero or less would divide by zero, so such progress reports are
                // dropped.
                if (total <= 0) return;
                // The 100L keeps current * 100 in long arithmetic; for example, 30,000,000 of
                // 60,000,000 gives 50 without int overflow.
                final int percent = (int) (current * 100L / total);
                runOnUiThread(() -> {
                    // A progress report that arrives late cannot overwrite a DONE or FAILED item,
                    // and an unchanged percent skips the redraw.
                    if (item.state == STATE_UPLOADING && percent != item.progress) {
                        item.progress = percent;
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onStart() {
            }
        };
        int mode = params.getMode();
        // Mode 0 or 3 with a non-blank folderId uploads into that folder; a blank folderId falls
        // through to CloudUploader even in these modes.
        if ((mode == 0 || mode == 3) && CommonUtils2.isNotBlank(params.getFolderId())) {
            DalneTiaFile1 folder = new DalneTiaFile1();
            folder.setResid(params.getFolderId());
            // For mode 3 the folder carries share info built from shareId, with the same folder id
            // as its rw resid.
            if (mode == 3) {
                FolderShare share = new FolderShare();
                share.setShareid(params.getShareId());
                FolderShare.Rw rw = new FolderShare.Rw();
                rw.setResid(params.getFolderId());
                share.setRw(rw);
                folder.setShareInfo(share);
            }
            DalneTiaUploader.getInstance().uploadFromUri(uri, folder, callback);
        } else {
            CloudUploader uploader = CloudUploader.getInstance();
            // CloudUploader is a shared instance, so the mirror config is set again before each
            // upload.
            uploader.updateMirrorConfig(params.getMirrorConfig());
            uploader.uploadWithConfig(uri, buildConfig(), callback);
        }
    }

    /**
     * uploadParams (a JSON map) become request headers and uploadConfig (a JSON map) the upload
     * settings (uploadUrl, uploadCrcUrl, isYunPan, isMirror, fid, checkCrc).
     */
    public CloudUploadConfig buildConfig() {
        CloudUploadConfig config = new CloudUploadConfig();
        // The TypeToken keeps the Map<String, String> generic type so the JSON can be parsed into
        // that map.
        java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        if (CommonUtils2.isNotBlank(params.getUploadParams())) {
            Map<String, String> map = JsonUtils.fromJsonType(params.getUploadParams(), type);
            if (map != null) {
                for (String key : map.keySet()) {
                    // Each entry of uploadParams becomes a request param on the config.
                    config.putRequestParams(key, map.get(key));
                }
            }
        }
        if (CommonUtils2.isNotBlank(params.getUploadConfig())) {
            Map<String, String> map = JsonUtils.fromJsonType(params.getUploadConfig(), type);
            if (map != null) {
                config.setUploadConfigs(map);
            }
        }
        return config;
    }

    @Override
    public void onBackPressed() {
        cancelled = true;
        CloudUploader uploader = CloudUploader.getInstance();
        // Only the current CloudUploader call is cancelled, and only if one exists.
        if (uploader.getCall() != null) {
            uploader.getCall().cancel();
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    public class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the list supplies one, and inflates a new row only
            // otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_list, parent, false);
            }
            Item item = items.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.name);
            ProgressBar progressBar = convertView.findViewById(R.id.pb_upload);
            progressBar.setProgress(item.progress);
            TextView status = convertView.findViewById(R.id.tv_status);
            switch (item.state) {
                case STATE_UPLOADING:
                    status.setText(getString(R.string.cross7_upload_progress, item.progress));
                    break;
                case STATE_DONE:
                    status.setText(R.string.cross7_upload_done);
                    break;
                case STATE_FAILED:
                    // A failed row shows the server's message when there is one, and the generic
                    // failure text otherwise.
                    status.setText(CommonUtils2.isNotBlank(item.message) ? item.message : getString(R.string.cross7_upload_failed));
                    break;
                default:
                    status.setText(R.string.cross7_upload_waiting);
                    break;
            }
            // Failed rows are red, done rows green, and waiting or uploading rows grey.
            status.setTextColor(item.state == STATE_FAILED ? 0xFFD32F2F : item.state == STATE_DONE ? 0xFF388E3C : 0xFF757575);
            return convertView;
        }
    }
}
