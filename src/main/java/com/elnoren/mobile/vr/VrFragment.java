/*
 * Shows a spherical panorama browser whose picture list comes from fragment arguments, either
 * fetched through a loader from an API URL or parsed from a raw JSON string on a worker thread.
 * Both paths parse the list in the background, number every area with a unique id, then hand the
 * result to applyResult on the main side, which replaces picList and shows the first picture.
 * loadPanorama reads each image from the disk cache or downloads it with Glide, scales it to the
 * fixed texture size and places one hotspot per area. A hotspot tap either opens a web page or
 * switches to another picture in picList. Touch events reach the panorama manager only through the
 * hosting activity's listener, which is set in onCreateView and cleared in onDestroyView.
 */
package com.elnoren.mobile.vr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.vr.model.AreaData;
import com.elnoren.mobile.vr.model.Config;
import com.elnoren.mobile.vr.model.VrPicData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.panoramagl.PLIView;
import com.panoramagl.PLImage;
import com.panoramagl.PLManager;
import com.panoramagl.PLSphericalPanorama;
import com.panoramagl.PLViewListener;
import com.panoramagl.hotspots.PLHotspot;
import com.panoramagl.hotspots.PLIHotspot;
import com.panoramagl.ios.structs.CGPoint;
import com.panoramagl.structs.PLPosition;
import com.panoramagl.utils.PLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import resource.cache.CacheFileUtil;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

@NBSInstrumented
public class VrFragment extends BaseFragment {
    public NBSTraceUnit _nbs_trace;
    /**
     * Every panorama image is stretched to this 2:1 width and height before it becomes a texture,
     * whatever the source size.
     */
    public final int maxWidth = 2048;
    public final int maxHeight = 1024;
    /**
     * One loader id is shared by every URL load, so loadFromUrl must destroy the old loader before
     * starting a new one.
     */
    public final int loaderId = 0xAA01;
    public PLManager panoManager;
    public PLSphericalPanorama sphericalPanorama;
    public View loadingView;
    public Activity activity;
    public LoaderManager loaderManager;
    public List<VrPicData> picList = new ArrayList<>();
    /**
     * Set only after a picture's image has actually been applied; a failed download uses it to
     * fall back to the last picture that was shown.
     */
    public VrPicData currentPic;
    public Handler handler = new Handler();
    /**
     * Glide targets for hotspot icons still downloading, kept so that switching pictures can
     * cancel them before they add stale hotspots to the new picture.
     */
    private final List<SimpleTarget<Bitmap>> iconTargets = new ArrayList<>();

    public VrFragment() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A non-empty vrUrl wins over vrParam; when both are empty nothing is loaded and the view
        // stays blank.
        Bundle mArgs = getArguments();
        String vrJsonApi = null, vrParam = null;

        if (mArgs != null) {
            vrJsonApi = mArgs.getString("vrUrl");
            vrParam = mArgs.getString("vrParam");
        }

        if (!StringUtils3.isEmpty(vrJsonApi)) {
            loadFromUrl(vrJsonApi);
        } else if (!StringUtils3.isEmpty(vrParam)) {
            loadFromParam(vrParam);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onCreateView builds the panorama manager from it and later callbacks
        // launch activities through it.
        this.activity = activity;
        loaderManager = getLoaderManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.vr.VrFragment", container);

        // The manager inflates the layout itself, and the fragment returns that manager's content
        // view instead of inflating its own.
        panoManager = new PLManager(activity);
        panoManager.setContentView(R.layout.fragment_vr_view);

        // Add onDestroy support
        panoManager.onCreate();

        // Create the panorama
        sphericalPanorama = new PLSphericalPanorama();

        // Rotate the camera angle
        sphericalPanorama.getCamera().lookAt(10.0f, -30.0f);

        // Set a panorama to manager
        panoManager.setPanorama(sphericalPanorama);

        setupTouchListener();

        View contentView = panoManager.getContentView();
        loadingView = contentView.findViewById(R.id.rlLoading);
        // The panorama only receives touches forwarded by one of these two hosts; under any other
        // activity the hotspots and camera cannot be dragged or tapped.
        if (activity instanceof MainTabActivity) {
            ((MainTabActivity) activity).setTouchListener(new MainTabActivity.TouchEventListener() {
                @Override
                public boolean onTouch(MotionEvent event) {
                    return panoManager.onTouchEvent(event);
                }
            });
        } else if (activity instanceof VrActivity) {
            ((VrActivity) activity).setTouchListener(new VrActivity.OnTouchListener() {
                @Override
                public boolean onTouch(MotionEvent ev) {
                    return panoManager.onTouchEvent(ev);
                }
            });
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.vr.VrFragment");
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Remove listener and add onDestroy support
        if (activity instanceof MainTabActivity) {
            ((MainTabActivity) activity).setTouchListener(null);
        } else if (activity instanceof VrActivity) {
            ((VrActivity) activity).setTouchListener(null);
        }
        // Listeners are cleared first so the activity cannot forward a touch into a manager that
        // has already been destroyed.
        panoManager.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        // Add onPause support to manager
        panoManager.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.vr.VrFragment");
        super.onResume();
        // Add onResume support to manager
        panoManager.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.vr.VrFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.vr.VrFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.vr.VrFragment");
    }

    /**
     * Maps a pixel in the source image to angles measured from the image centre, a full width
     * being 360 and a full height 180. Example: oriW 4096, oriH 2048, hotX 3072, hotY 512 gives
     * (3072 - 2048) * 360 / 4096 = 90 and (512 - 1024) * 180 / 2048 = -45, returned as {90, -45}.
     */
    public final float[] toSphericalCoord(float oriW, float oriH, float hotX, float hotY) {
        float o1 = (hotX - oriW / 2) * 360 / oriW, o2 = (hotY - oriH / 2) * 180 / oriH;
        return new float[]{o1, o2};
    }

    public final void setupTouchListener() {
        panoManager.setListener(new PLViewListener() {
            @Override
            public void onDidClickHotspot(PLIView view, PLIHotspot hotspot, CGPoint screenPoint, PLPosition scene3DPoint) {
                // The hotspot identifier is the area id set by assignAreaIds, which is unique
                // across all pictures, so the lookup searches every picture rather than only the
                // current one.
                AreaData targetArea = findAreaById((int) hotspot.getIdentifier());
                if (targetArea == null) return;

                // Action "1" opens the area's URL in the web viewer; action "2" jumps to the
                // picture whose id equals the config id; any other action does nothing.
                if (targetArea.getAction().equals("1")) {
                    Config config = targetArea.getConfig();
                    if (config != null && !StringUtils3.isEmpty(config.getUrl())) {
                        startWebViewer(config.getUrl());
                    }
                } else if (targetArea.getAction().equals("2")) {
                    Config config = targetArea.getConfig();
                    if (config != null) {
                        int pid = config.getId();
                        // This local shadows the field of the same name; the field is only updated
                        // by loadPanorama once the new image is in place. When no picture matches,
                        // loadPanorama receives null and returns at once.
                        VrPicData currentPic = findPicById(pid);
                        loadPanorama(currentPic);
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void loadFromParam(final String vrParam) {
        loadingView.setVisibility(View.VISIBLE);
        // Parsing runs off the main thread, and the handler then carries the result back to the
        // thread whose looper it was created with so that views can be touched.
        new Thread() {
            @Override
            public void run() {
                final Result result = new Result();
                result.setRawData(vrParam);
                parsePicList(result);
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        applyResult(result);
                        loadingView.setVisibility(View.GONE);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        }.start();
    }

    public final void loadFromUrl(String apiUrl) {
        // initLoader reuses an existing loader with the same id and ignores new arguments, so
        // destroying it here forces a fresh load for this URL.
        loaderManager.destroyLoader(loaderId);
        loadingView.setVisibility(View.VISIBLE);

        Bundle mArgs = new Bundle();
        mArgs.putString("apiUrl", apiUrl);

        loaderManager.initLoader(loaderId, mArgs, new ResultLoaderCallbacks());
    }

    public final void applyResult(Result data) {
        // Status 1 is treated as a successful parse; on any other status, or an empty or null
        // list, picList and the current panorama are left unchanged.
        if (data.getStatus() == 1) {
            ListData<VrPicData> newsData = (ListData<VrPicData>) data.getData();
            List<VrPicData> list = newsData.getList();
            if (list != null && !list.isEmpty()) {
                picList.clear();
                picList.addAll(list);
                VrPicData currentPic = list.get(0);
                loadPanorama(currentPic);
            }
        }
    }

    public final void parsePicList(Result result) {
        // Runs on a background thread in both load paths; ids are assigned here so they already
        // exist when applyResult later copies the list into picList.
        DataParser.parseList(activity, result, VrPicData.class);
        if (result.getStatus() == 1) {
            List<VrPicData> list = ((ListData<VrPicData>) result.getData()).getList();
            assignAreaIds(list);
        }
    }

    /**
     * Numbers areas consecutively across all pictures starting at 1, skipping pictures without
     * areas. Example: pictures with 2, 0 and 3 areas get ids 1, 2, then 3, 4, 5.
     */
    public final void assignAreaIds(List<VrPicData> picDataList) {
        int id = 1;
        if (picDataList == null || picDataList.isEmpty()) return;

        for (VrPicData picData : picDataList) {
            if (picData.getAreas() == null || picData.getAreas().isEmpty()) continue;

            for (AreaData area : picData.getAreas()) {
                area.setId(id);
                id++;
            }
        }
    }

    /**
     * imgWidth and imgHeight must be the source image's own size, not the scaled texture size,
     * because area coordinates are pixels of the source image.
     */
    public final void addHotspots(VrPicData picData, int imgWidth, int imgHeight) {
        List<AreaData> areaList = picData.getAreas();
        if (areaList == null || areaList.isEmpty()) return;

        for (final AreaData area : areaList) {
            float[] coords = parseCoord(area.getCoord(), imgWidth, imgHeight);
            String iconUrl = area.getIcon();
            final String path = CacheFileUtil.getImagePath(iconUrl);
            File file = new File(path);
            // An icon already cached on disk is used at once; otherwise it is downloaded and saved
            // to the same cache path so that the next visit finds the file.
            if (file.exists()) {
                // The angle pair is passed vertical first, then horizontal, which is why coords[1]
                // comes before coords[0]; the icon size is a fixed 0.04.
                PLHotspot hotspot = new PLHotspot(area.getId(), new PLImage(path, Bitmap.Config.ARGB_8888), coords[1], coords[0], .04f, .04f);
                sphericalPanorama.addHotspot(hotspot);
            } else {
                iconTargets.add(Glide.with(this).asBitmap()
                        .load(iconUrl).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Removed from the pending list once done so that a later picture switch
                        // does not clear a target that has already delivered.
                        iconTargets.remove(this);
                        PLHotspot hotspot = new PLHotspot(area.getId(), new PLImage(resource, false), coords[1], coords[0], .04f, .04f);
                        sphericalPanorama.addHotspot(hotspot);
                        saveAsPng(resource, path);
                    }
                }));
            }
        }
    }

    public final void loadPanorama(final VrPicData picData) {
        if (picData == null) return;
        String fileUrl = picData.getImgUrl(), imgUrl = fileUrl;
        final String path = CacheFileUtil.getImagePath(imgUrl);
        // Old hotspots and pending icon downloads are dropped before the new image loads, so no
        // hotspot from the previous picture can appear on the new one.
        sphericalPanorama.removeAllHotspots();
        for (SimpleTarget<Bitmap> target : iconTargets) Glide.with(this).clear(target);
        iconTargets.clear();

        File file = new File(path);
        // A cached image is decoded synchronously; hotspots are placed from the decoded bitmap's
        // size before it is scaled to maxWidth by maxHeight.
        if (file.exists()) {
            imgUrl = "file://" + path;
            Bitmap mBitmap = PLUtils.getBitmap(activity, imgUrl);
            PLImage image = new PLImage(scaleBitmap(mBitmap, maxWidth, maxHeight), false);
            sphericalPanorama.setImage(image);
            addHotspots(picData, mBitmap.getWidth(), mBitmap.getHeight());
            currentPic = picData;
        } else {
            Glide.with(this).asBitmap()
                    .load(fileUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    loadingView.setVisibility(View.GONE);
                    // Hotspots were already cleared, so when switching to another picture fails,
                    // the last shown picture is reloaded to restore its image and hotspots. If
                    // nothing has been shown yet, currentPic is null and the reload returns
                    // immediately.
                    if (currentPic != picData) loadPanorama(currentPic);
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // The downloaded image is cached as JPEG at quality 60 under the same path
                    // that the cached branch checks above.
                    saveAsJpeg(resource, path);
                    PLImage image = new PLImage(scaleBitmap(resource, maxWidth, maxHeight), false);
                    sphericalPanorama.setImage(image);
                    loadingView.setVisibility(View.GONE);
                    addHotspots(picData, resource.getWidth(), resource.getHeight());
                    currentPic = picData;
                }
            });
        }
    }

    public final float[] parseCoord(String coord, float imgWidth, float imgHeight) {
        // Expects "x,y" in source image pixels; only the first two comma-separated values are
        // read.
        String[] coordArr = coord.split(",");
        float x = Float.parseFloat(coordArr[0]);
        float y = Float.parseFloat(coordArr[1]);
        return toSphericalCoord(imgWidth, imgHeight, x, y);
    }

    public final void startWebViewer(String url) {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        // The web viewer receives the URL wrapped in a params object under the "webViewerParams"
        // extra, with the client tool flag set to 1.
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    // 保存图片为PNG
    public void saveAsPng(Bitmap bitmap, String strFileName) {
        if (null == bitmap) {
            return;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(strFileName);
            // Any existing file is replaced; failures are only printed, so a failed save just
            // means the icon is downloaded again next time.
            if (file.exists()) file.delete();
            file.createNewFile();
            fos = new FileOutputStream(file);

            // The quality value has no effect on PNG output, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void saveAsJpeg(Bitmap bitmap, String strFileName) {
        if (null == bitmap) {
            return;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(strFileName);
            if (file.exists()) file.delete();
            file.createNewFile();
            fos = new FileOutputStream(file);
            // Unlike the PNG save, quality 60 here does reduce the stored image, and the cached
            // panorama is what later loads decode.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 缩放到指定宽高
     */
    public Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return origin;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        // Width and height are scaled independently, so the aspect ratio is not kept. Example:
        // 4000x2000 to 2048x1024 scales both by 0.512, but 3000x1000 scales by about 0.683 and
        // 1.024 and is stretched.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        Bitmap newBM = null;
        try {
            // If createBitmap throws, the error is printed and null is returned instead of the
            // original bitmap.
            newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newBM;
    }

    public AreaData findAreaById(int areaId) {
        // Linear search over every area of every picture; returns the first match, or null when
        // the id is not found.
        for (VrPicData picData : picList) {
            if (picData.getAreas() == null || picData.getAreas().isEmpty()) continue;
            for (AreaData area : picData.getAreas()) {
                if (areaId == area.getId()) return area;
            }
        }
        return null;
    }

    public VrPicData findPicById(int picId) {
        for (VrPicData picData : picList) {
            // Matches on the server-given picture id, not on the list position; returns null when
            // no picture has that id.
            if (picId == picData.getId()) return picData;
        }
        return null;
    }

    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result result) {
                    // Parsing happens here in the loader's background callback, so onLoadFinished
                    // receives an already parsed result.
                    parsePicList(result);
                }
            });

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The finished loader is destroyed before the result is applied, so its result is not
            // delivered again later to a new set of callbacks under the same id.
            loaderManager.destroyLoader(loaderId);

            applyResult(data);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }
}
