/*
 * Shows a full-screen pager of images, with one fragment per image, built either from plain URL
 * strings or from TopicImage objects that the static open methods pack into an "args" bundle.
 * onCreate parses that bundle and wires the screen-cast control bar. It then collects http links
 * into validUrls, creates the fragments, attaches them to the pager and lays the window out edge
 * to edge. While ClassCastScreenManager reports status 1, page changes and control-bar actions
 * (zoom, rotate, move, spotlight, laser pen) go to the server through loaders keyed by fixed IDs,
 * and optNo counts each operation report. Doodle edits reported by the fragments collect in
 * editImageList and are returned as the activity result on back press when any exist.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import androidx.loader.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import androidx.loader.content.Loader;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.reminder.view.ImageViewPager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TimerHelper;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.RockerView;
import com.elnoren.study.screencast.view.ScreenCastImageController;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.google.gson.JsonArray;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.sso.HttpHelper;
import app.util4.CommonUtils2;
import imagecompare.ImageCompareHelper;
import screencast.classroom.ScreenCastStarter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import insets.InsetsHelper;
import insets.InsetsProvider;

/**
 * Implementing OnImageEditedListener lets every fragment built in initData report doodle edits
 * back to onImageEdited, which keeps one editImageList entry per pager position.
 */
@NBSInstrumented
public class TopicImageViewerActivity extends BaseActivity implements InsetsProvider, TopicImageViewerFragment.OnImageEditedListener {
    /**
     * Mode values passed to ScreenCastStarter.dispatchMode; onTouchEnd uses MODE_NORMAL to drop
     * back to the default mode.
     */
    public static final int MODE_ZOOM = 1; // 投屏控制条中放大缩小的模式
    public static final int MODE_NORMAL = 0; // 投屏控制条中默认模式

    /**
     * Sent as the "moveType" field by moveImage; the rocker listener sends the four directions
     * repeatedly on timer ticks and CENTER once.
     */
    public static final int DIRECTION_UP = 1; // 投屏控制条中移动的方向 上
    public static final int DIRECTION_DOWN = 2; // 投屏控制条中移动的方向 下
    public static final int DIRECTION_LEFT = 3; //  投屏控制条中移动的方向 左
    public static final int DIRECTION_RIGHT = 4; // 投屏控制条中移动的方向 右
    public static final int DIRECTION_CENTER = -1; // 投屏控制条中移动的方向 按下

    /**
     * Each ID names one LoaderManager slot. Every request destroys its slot before initLoader, so
     * initLoader builds a new loader with the new fields instead of reusing a finished one.
     * onLoadFinished switches on these IDs to pick the result handler, and it has no case for
     * LOADER_ID_OPERATION.
     */
    public static final int LOADER_ID_OPERATION = 0x8979; // 操作数据数据提交 loaderId
    public static final int LOADER_ID_ZOOM = 0x8980; // 图片缩放操作 loaderId
    public static final int LOADER_ID_CHECK = 0x8981;  // 图片旋转操作 loaderId
    public static final int LOADER_ID_MOVE = 0x8982;   // 图片移动 loaderId

    /**
     * Static and mutable, so a new value applies to every later open call from any caller;
     * openFromContext passes 0, 0 instead of these.
     */
    public static int enterAnim = android.R.anim.fade_in; // 默认打开的动画
    public static int exitAnim = android.R.anim.fade_out; // 默认关闭的动画

    public View rootView;
    public ImageViewPager viewPager;
    /**
     * Read from the "offset" argument. setupPager resets it to 0 when it is outside the fragment
     * list. getCurrentTopicImage reads this field, not the pager's current page.
     */
    public int startPosition;
    public boolean canCheckOriImg;
    public boolean webp;
    public ScreenCastImageController screenControl; // 图片投屏控制条
    /**
     * Refreshed from ClassCastScreenManager in collectImageUrls. Only the value 1 shows the
     * control bar, reports page changes and turns off original-image viewing.
     */
    public int castState = -1; // 投屏状态
    /**
     * buildOperationJson writes the current value, and sendOperation increments it only after
     * starting the loader, so the first report carries 0.
     */
    public int optNo = 0; // 投屏上报每次自增
    /**
     * When this list is non-empty it takes precedence over imageItems in getCurrentImageUrl,
     * initData and collectImageUrls.
     */
    public ArrayList<String> imageUrls; // 图片的URL集合
    public List<TopicImageViewerFragment> fragments = new ArrayList<>(); // fragment 集合
    public FragmentStatePagerAdapter pagerAdapter; // ViewPager 的适配器
    public ArrayList<TopicImage> imageItems; // 图片对象
    /**
     * Holds only entries starting with "http", so it can be shorter than the fragment list;
     * onPageSelected indexes it by page position only when that position is within its size.
     */
    public ArrayList<String> validUrls = new ArrayList<>(); // 解析后的有效的 图片集合
    /**
     * Holds TopicImage entries that carry only a local path and a position, at most one per
     * position (see onImageEdited).
     */
    public ArrayList<TopicImage> editImageList = new ArrayList<>();
    /**
     * from and jsonSrt are not used here beyond being copied into every fragment's arguments in
     * initData.
     */
    public int from;
    public String jsonSrt;
    /**
     * Defaults to true in parseArguments; false puts the control bar into preview mode in
     * initView.
     */
    public boolean canCompare;
    public NBSTraceUnit traceUnit;

    /**
     * Copies the list into an ArrayList because putParcelableArrayList needs one. The "webp" key
     * is not set, so parseArguments falls back to true. The caller gets the result in
     * onActivityResult with requestCode.
     */
    public static void openFromActivity(Activity activity, List<TopicImage> imageItemList, int position, boolean canCheckOriImg, int requestCode) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(imageItemList));
        args.putInt("offset", position);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Wraps the single item in a one-element list at offset 0, so the pager shows exactly one
     * page.
     */
    public static void openSingleFromActivity(Activity activity, TopicImage imageItem, boolean canCheckOriImg, int requestCode) {
        Bundle args = new Bundle();
        List<TopicImage> imageItemList = new ArrayList<>();
        imageItemList.add(imageItem);
        args.putParcelableArrayList("imageItemList", new ArrayList<>(imageItemList));
        args.putInt("offset", 0);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Same as openFromFragmentWithWebp with webp fixed to true.
     */
    public static void openFromFragment(Fragment fragment, List<TopicImage> imageItemList, int position, boolean canCheckOriImg, int requestCode) {
        openFromFragmentWithWebp(fragment, imageItemList, position, canCheckOriImg, true, requestCode);
    }

    /**
     * The result is delivered to the fragment's onActivityResult. fragment.getActivity() is used
     * for the transition, so the fragment must be attached when this is called.
     */
    public static void openFromFragmentWithWebp(Fragment fragment, List<TopicImage> imageItemList, int position, boolean canCheckOriImg, boolean webp, int requestCode) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(imageItemList));
        args.putInt("offset", position);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        args.putBoolean("webp", webp);
        Intent intent = new Intent(fragment.getContext(), TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * A Context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK, which Android requires when
     * starting an activity from outside an activity. Here the transition is 0, 0, so there is no
     * animation.
     */
    public static void openFromContext(Context context, List<TopicImage> imageItemList, int position, boolean canCheckOriImg) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(imageItemList));
        args.putInt("offset", position);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * @param activity       发起跳转的 Activity
     * @param imageItemList  需要展示的图片列表
     * @param position       图片列表中需要展示的默认图片的序号
     * @param canCheckOriImg 是否可以查看原图
     * @param from           来源标识
     * @param requestCode    请求码
     * @description：打开图片详情，返回时回传编辑过的图片
     */
    public static void openFromActivityWithSource(Activity activity, List<TopicImage> imageItemList, int position,
                                                  boolean canCheckOriImg, int from, int requestCode, String jsonSrt) {
        // Same bundle as openFromActivity plus the FROM value and jsonSrt, which initData copies
        // into each fragment; edited images come back through onBackPressed's result.
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(imageItemList));
        args.putInt("offset", position);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        args.putInt(CommonConstants.FROM, from);
        args.putString("jsonSrt", jsonSrt);
        Intent intent = new Intent(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * @param context        启动所用的 Context
     * @param imageItemList  需要展示的图片列表
     * @param position       图片列表中需要展示的默认图片的序号
     * @param canCheckOriImg 是否可以查看原图
     * @param from           来源标识
     * @description：打开图片详情
     */
    public static void openFromContextWithSource(Context context, List<TopicImage> imageItemList, int position,
                                                 boolean canCheckOriImg, int from, String jsonSrt) {
        // Non-result counterpart of openFromActivityWithSource: it starts a plain activity and
        // adds NEW_TASK when the context is not an Activity.
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(imageItemList));
        args.putInt("offset", position);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        args.putInt(CommonConstants.FROM, from);
        args.putString("jsonSrt", jsonSrt);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    @Override
    public LiveData getInsetsLiveData() {
        // Both insets methods delegate to InsetsHelper with this activity; setSystemUI calls
        // applyInsets on the decor view.
        return InsetsHelper.observe(this);
    }

    @Override
    public void applyInsets(View view) {
        InsetsHelper.apply(this, view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event is passed to the gesture instrumentation before normal dispatch, and
        // the return value comes only from super.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public int getLayoutId() {
        return R.layout.activity_topic_image_viewer;
    }

    /**
     * Resolves the URL of the page shown now. Example: imageUrls is null, imageItems holds 3 items
     * and the pager is on page 2, so the result is imageItems.get(2).getImgUrl(). It returns ""
     * when both lists are empty, and then zoomImage, moveImage and requestCheckStatus return early
     * through isBlank.
     */
    public final String getCurrentImageUrl() {
        int position = viewPager.getCurrentItem();
        if (imageUrls != null && !imageUrls.isEmpty()) {
            return imageUrls.get(position);
        }
        if (imageItems != null && !imageItems.isEmpty()) {
            return imageItems.get(position).getImgUrl();
        }
        return "";
    }


    public void initData() {
        // Copies the flag into a local so that casting turns off original-image viewing for the
        // new fragments without changing the field.
        boolean canCheckOriImg = this.canCheckOriImg;
        // onCreate calls collectImageUrls before this method, so castState already holds the cast
        // manager's status here.
        if (castState != -1) { // 正在投屏时不可查看原图
            if (castState == 1) {
                canCheckOriImg = false;
            }
        }

        // 只有图片链接时需要手动创建 TopicImage
        if (imageUrls != null && !imageUrls.isEmpty()) {
            // Each URL becomes a new TopicImage whose PreviewConfig sets edit and showOpt to 1;
            // items passed as TopicImage keep their own config.
            for (int i = 0; i < imageUrls.size(); i++) {
                TopicImage ib = new TopicImage();
                PreviewConfig config = new PreviewConfig();
                config.setEdit(1);
                config.setShowOpt(1);
                ib.setConfig(config);
                ib.setImgUrl(imageUrls.get(i));
                Bundle argsMore = new Bundle();
                argsMore.putParcelable("imageItem", ib);
                argsMore.putInt("offset", i);
                // totalCount gives every fragment the full page count, and offset gives its own
                // index in that count.
                argsMore.putInt("totalCount", imageUrls.size());
                argsMore.putBoolean("canCheckOriImg", canCheckOriImg);
                argsMore.putBoolean("webp", webp);
                argsMore.putBoolean("canClickClose", true);
                argsMore.putInt(CommonConstants.FROM, from);
                argsMore.putString("jsonSrt", jsonSrt);
                TopicImageViewerFragment clientFragment = TopicImageViewerFragment.newInstance(argsMore);
                // Registering this activity makes fragment edits reach onImageEdited, which feeds
                // the back-press result.
                clientFragment.setOnEditImageListener(this);
                fragments.add(clientFragment);
            }
        } else { // 传入了 TopicImage 列表
            // parseArguments already rejects the case where both lists are empty, so this return
            // leaves fragments empty only if that check is bypassed.
            if (imageItems == null || imageItems.isEmpty()) {
                return;
            }
            for (int i = 0; i < imageItems.size(); i++) {
                TopicImage item = imageItems.get(i);
                Bundle argsMore = new Bundle();
                argsMore.putParcelable("imageItem", item);
                argsMore.putInt("offset", i);
                argsMore.putInt("totalCount", imageItems.size());
                argsMore.putBoolean("canCheckOriImg", canCheckOriImg);
                argsMore.putBoolean("webp", webp);
                argsMore.putBoolean("canClickClose", true);
                argsMore.putInt(CommonConstants.FROM, from);
                argsMore.putString("jsonSrt", jsonSrt);
                TopicImageViewerFragment clientFragment = TopicImageViewerFragment.newInstance(argsMore);
                clientFragment.setOnEditImageListener(this);
                fragments.add(clientFragment);
            }
        }
    }

    /**
     * Must run before collectImageUrls, which sets the visibility of screenControl.
     */
    public void initView() {
        rootView = findViewById(R.id.rootView);
        viewPager = (ImageViewPager) findViewById(R.id.vpImage);
        screenControl = (ScreenCastImageController) findViewById(R.id.screen_control);
        screenControl.setOnOptionListener(controlClickListener);
        screenControl.setOnShakeListener(rockerListener);
        // With canCompare false the bar switches to preview mode and shows its preview controls;
        // otherwise it keeps its default mode.
        if (!canCompare) {
            // 预览模式显示控件
            screenControl.setPreview(true);
            screenControl.showPreviewControls();
        }
    }


    /**
     * Uses startPosition rather than the pager's current page. An index out of range throws inside
     * the try, and the method then returns null, as it does when imageItems is null.
     */
    public TopicImage getCurrentTopicImage() {
        try {
            if (imageItems != null) {
                return imageItems.get(startPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before anything else so the whole creation is measured;
        // activityCreateEndIns closes it on both exit paths below.
        NBSTraceEngine.startTracing(getClass().getName());
        String model = Build.MODEL;
        // For two specific Build.MODEL values the window is hardware-accelerated; this is set
        // before super.onCreate and setContentView so it applies when the window content is
        // created.
        if (TextUtils.equals("DUK-AL20", model) || TextUtils.equals("HRY-AL00a", model)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // On failure parseArguments has already shown a toast and called onBackPressed; finish
        // closes the activity, and the return skips every step that needs the image lists.
        if (!parseArguments()) {
            //参数错误，直接返回
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // Order matters: initView creates screenControl, collectImageUrls uses it and sets
        // castState, initData reads castState, and setupPager needs both fragments and validUrls.
        initView();
        collectImageUrls(1, 1);
        initData();
        setupPager();
        setSystemUI();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    // 上报投屏操作，更新投屏关联图片
    public void sendOperation(int type, int opt, List<String> targetUrls, int imageIndex) {
        // An empty list returns before the cast check, so nothing is sent and optNo stays the
        // same. targetUrls must not be null.
        if (targetUrls.isEmpty()) {
            return;
        }
        if (castState != -1) {
            if (castState == 1) {
                // initLoader with an existing ID would reuse the old loader and its old fields, so
                // the slot is destroyed first and the new jsonData is sent.
                getSupportLoaderManager().destroyLoader(LOADER_ID_OPERATION);
                try {
                    HashMap<String, String> fields = new HashMap<>();
                    // The JSON is built before optNo++, so it carries the number before the
                    // increment.
                    String jsonData = buildOperationJson(type, opt, targetUrls, imageIndex);
                    fields.put("jsonData", jsonData);
                    Bundle args = new Bundle();
                    args.putString("apiUrl", ApiUrls.getOperationUrl());
                    getSupportLoaderManager().initLoader(LOADER_ID_OPERATION, args, new ResultLoaderCallbacks(fields));
                    optNo++; // 自增
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // 展示投屏控制条
    public void showScreenControl() {
        // Shows the bar only while castState is 1; otherwise it leaves the bar's visibility
        // unchanged.
        if (castState != -1) {
            if (castState == 1) {
                screenControl.setVisibility(View.VISIBLE);
            }
        }
    }

    // 收集可投屏的有效图片链接
    public final void collectImageUrls(int type, int opt) {
        // Clearing first makes repeated calls rebuild the list instead of appending duplicates.
        validUrls.clear();
        if (imageUrls == null) {
            if (imageItems == null) {
                return;
            }
            if (!imageItems.isEmpty()) {
                for (TopicImage item : imageItems) {
                    // For items, getImgUrl is preferred and getLitimg is the fallback; plain URL
                    // strings are filtered directly below.
                    String lastImgUrl = item.getImgUrl();
                    if (CommonUtils2.isEmpty(lastImgUrl)) {
                        lastImgUrl = item.getLitimg();
                    }
                    // A link counts as castable when it starts with "http", which also covers
                    // "https". When the image URL is empty, the litimg value is checked and added
                    // in its place.
                    if (!StringUtils3.isEmpty(lastImgUrl) && (lastImgUrl.startsWith("http") || lastImgUrl.startsWith("https"))) {
                        validUrls.add(lastImgUrl);
                    }
                }
            }
        } else {
            if (!imageUrls.isEmpty()) {
                for (String xfile : imageUrls) {
                    if (!StringUtils3.isEmpty(xfile) && (xfile.startsWith("http") || xfile.startsWith("https"))) {
                        validUrls.add(xfile);
                    }
                }
            }
        }

        // castState is refreshed on every call. The bar is shown only when casting and at least
        // one castable link was found; otherwise its visibility is left as is.
        castState = ClassCastScreenManager.getInstance().getStatus();
        if (castState != -1) {
            if (castState == 1) {
                if (!validUrls.isEmpty()) {
                    screenControl.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The close report runs on a new thread, so the HTTP call in reportOperation does not run
        // on the main thread. super.onDestroy follows without waiting for it.
        new Thread(new ReportOnDestroyTask()).start();
        super.onDestroy();
    }

    @NBSInstrumented
    public class ReportOnDestroyTask implements Runnable {
        /**
         * Instrumentation handle that the pre- and post-run hooks in run() use to bracket
         * reportOperation.
         */
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        private ReportOnDestroyTask() {
        }

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            reportOperation();
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    // 上报关闭操作
    public final void reportOperation() {
        // Sends type 1 and opt 0 with an empty URL list, so buildOperationJson emits only those
        // two keys, as in {"type":1,"opt":0}. It is sent whatever castState is, and it does not
        // increment optNo. Failures are only printed.
        try {
            Map<String, String> fields = new HashMap<>();
            String jsonData = buildOperationJson(1, 0, new ArrayList<String>(), 0);
            fields.put("jsonData", jsonData);
            HttpHelper.getTextWithQuery(ApiUrls.getOperationUrl(), fields);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the adapter over the prebuilt fragments and reports the first page when casting.
     */
    public final void setupPager() {
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // Page changes are reported only while casting.
                if (castState == 1) { // 如果在投屏，通知web刷新
                    List<String> targetUrls = new ArrayList<>();
                    TopicImageViewerFragment clientFragment = fragments.get(position);
                    // Loads the original image for the page that becomes current.
                    clientFragment.loadOriginalInActivity();
                    if (validUrls != null && !validUrls.isEmpty()) {
                        // This guard keeps the validUrls index within range.
                        if (validUrls.size() > position) { // 防止崩溃
                            targetUrls.add(validUrls.get(position));
                            // Sends only the newly shown link, with the page position as
                            // showIndex.
                            sendOperation(1, 1, targetUrls, position);
                            if (position >= 0 && position < fragments.size()) {
                                // resetImage runs after the report, so the page that becomes
                                // current starts unrotated.
                                clientFragment.resetImage(); // 切换时恢复未旋转之前状态
                            }
                        }
                    }
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Clamps a bad offset. Example: offset 5 with 3 fragments becomes 0; a negative offset
        // also becomes 0.
        if (startPosition < 0 || startPosition >= fragments.size()) {
            startPosition = 0;
        }
        viewPager.setCurrentItem(startPosition);
        // A start position other than 0 makes setCurrentItem fire onPageSelected, which reports
        // one link. At 0 the whole validUrls list is reported here with showIndex 0.
        if (startPosition == 0) { // 跳转到默认设置，viewpage不会触发滑动，手动发送消息上报
            sendOperation(1, 1, validUrls, startPosition);
        }
    }

    /**
     * Pages come straight from the prebuilt fragments list. getItemPosition returns POSITION_NONE,
     * so every page counts as changed when notifyDataSetChanged is called.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onResume() {
        // Each lifecycle override below only brackets the super call with instrumentation hooks
        // and adds no behaviour of its own.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Example: type 1, opt 1, one URL, imageIndex 2 and optNo 3 give type, opt, urls holding that
     * URL, and imgPreviewInfo {showIndex 2, optNo 3}. With an empty list only type and opt are
     * written. A JSONException is printed and the JSON built up to that point is returned.
     */
    public final String buildOperationJson(int type, int opt, List<String> targetUrls, int imageIndex) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("opt", opt);
            JsonArray arr = new JsonArray();
            if (!targetUrls.isEmpty()) {
                for (String url : targetUrls) {
                    arr.add(url);
                }
                json.put("urls", arr);
                JSONObject optInfo = new JSONObject();
                optInfo.put("showIndex", imageIndex);
                optInfo.put("optNo", optNo);
                json.put("imgPreviewInfo", optInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    //==============================================获取投屏操作码============================
    public ScreenCastImageController.OptionListener controlClickListener = new ScreenCastImageController.OptionListener() {
        @Override
        public void onRotate() {
            requestCheckStatus();
        }

        @Override
        public void onZoomIn() {
            zoomImage(1);
        }

        @Override
        public void onZoomOut() {
            zoomImage(0);
        }

        @Override
        public void onCompare() {
            showImageMenu();
        }

        @Override
        public void onSpotlight(int pointModel) {
            // A pointModel of 2 switches the spotlight on as mode 1; any other value returns to
            // mode 0.
            if (pointModel == 2) {
                ScreenCastStarter.getInstance().dispatchMode(1); // 激活聚光灯
            } else {
                ScreenCastStarter.getInstance().dispatchMode(0); // 切换到正常模式
            }
        }

        @Override
        public void onLaserPainter(int pointModel) {
            // A pointModel of 2 switches the laser pen on as mode 2; any other value returns to
            // mode 0.
            if (pointModel == 2) {
                ScreenCastStarter.getInstance().dispatchMode(2); // 激活翻页笔
            } else {
                ScreenCastStarter.getInstance().dispatchMode(0); // 切换到正常模式
            }
        }

        @Override
        public void onTouchEnd() {
            ScreenCastStarter.getInstance().dispatchMode(MODE_NORMAL); // 切换到正常模式
        }
    };

    //=============================投屏延迟器和上下左右【属于画布控制】===============================================
    public RockerView.RockerListener rockerListener = new RockerView.RockerListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onDirection(RockerView.Direction direction) {
            // Stopping the timer first means a change of direction, or the centre press, ends the
            // previous direction's repeated moves.
            TimerHelper.getInstance().stop(); // 清空
            if (direction == RockerView.Direction.DIRECTION_UP) {
                // Each tick after this start sends one move request; moveImage destroys the
                // previous move loader, so ticks replace requests rather than queue them.
                TimerHelper.getInstance().start();
                TimerHelper.getInstance().setTimerListener(new TimerHelper.TimerListener() {
                    @Override
                    public void onTick(int index) {
                        moveImage(DIRECTION_UP);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_DOWN) {
                TimerHelper.getInstance().start();
                TimerHelper.getInstance().setTimerListener(new TimerHelper.TimerListener() {
                    @Override
                    public void onTick(int index) {
                        moveImage(DIRECTION_DOWN);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_LEFT) {
                TimerHelper.getInstance().start();
                TimerHelper.getInstance().setTimerListener(new TimerHelper.TimerListener() {
                    @Override
                    public void onTick(int index) {
                        moveImage(DIRECTION_LEFT);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_RIGHT) {
                TimerHelper.getInstance().start();
                TimerHelper.getInstance().setTimerListener(new TimerHelper.TimerListener() {
                    @Override
                    public void onTick(int index) {
                        moveImage(DIRECTION_RIGHT);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_CENTER) {
                // The centre press sends a single move with -1 and starts no timer.
                moveImage(DIRECTION_CENTER);
            }
        }

        @Override
        public void onFinish() {
        }
    };


    @Override
    public void onBackPressed() {
        // A result is set only when there are edits; with no edits, onBackPressed sets no result,
        // and this includes the calls made from parseArguments.
        if (!editImageList.isEmpty()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("editImageList", editImageList);
            setResult(Activity.RESULT_OK, resultIntent);
        }
        super.onBackPressed();
    }

    //=====================================放大缩小======================================

    public final void zoomImage(final int factor) {
        // A blank current URL means no request. factor is sent as "1" to zoom in or "0" to zoom
        // out.
        String imgUrl = getCurrentImageUrl();
        if (StringUtils3.isBlank(imgUrl)) {
            return;
        }
        getSupportLoaderManager().destroyLoader(LOADER_ID_ZOOM);
        try {
            HashMap<String, String> fields = new HashMap<>();
            fields.put("imgUrl", imgUrl);
            fields.put("zoomType", "" + factor);
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getImageZoomUrl());
            // factor is kept in the callbacks so it can reach onZoomResult as zoomType.
            getSupportLoaderManager().initLoader(LOADER_ID_ZOOM, args, new ResultLoaderCallbacks(fields, factor));
            // onZoomChanged is called with false as soon as the request starts and with true in
            // onZoomResult; it is empty in this class.
            onZoomChanged(factor, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current image URL and the direction to the move endpoint, replacing any move
     * request still in the LOADER_ID_MOVE slot.
     */
    public final void moveImage(final int direction) {
        String imgUrl = getCurrentImageUrl();
        if (StringUtils3.isBlank(imgUrl)) {
            return;
        }
        getSupportLoaderManager().destroyLoader(LOADER_ID_MOVE);
        try {
            HashMap<String, String> fields = new HashMap<>();
            fields.put("imgUrl", imgUrl);

            fields.put("moveType", "" + direction);
            // 控制条中的移动
            fields.put("controlMoveType ", "1");
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getImageMoveUrl());
            // direction is carried in the callbacks and reaches onMoveResult, which uses only the
            // status.
            getSupportLoaderManager().initLoader(LOADER_ID_MOVE, args, new ResultLoaderCallbacks(fields, direction));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the rotate endpoint for the current image; on status 1, onCheckResult rotates the
     * visible fragment locally.
     */
    public final void requestCheckStatus() {
        String imgUrl = getCurrentImageUrl();
        if (StringUtils3.isBlank(imgUrl)) {
            return;
        }
        getSupportLoaderManager().destroyLoader(LOADER_ID_CHECK);
        try {
            HashMap<String, String> fields = new HashMap<>();
            fields.put("imgUrl", imgUrl);
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getImageRotateUrl());
            getSupportLoaderManager().initLoader(LOADER_ID_CHECK, args, new ResultLoaderCallbacks(fields));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the form fields and an operationType, which is the zoom factor or the move direction;
     * the one-argument constructor leaves it at 0.
     */
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public HashMap<String, String> fields;
        public int operationType;


        public ResultLoaderCallbacks(HashMap<String, String> fields) {
            this.fields = fields;
        }

        public ResultLoaderCallbacks(HashMap<String, String> fields, int operationType) {
            this.fields = fields;
            this.operationType = operationType;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The fields ride inside the args bundle under "fieldsMap", next to "apiUrl". args
            // must not be null, and every initLoader call here passes a bundle.
            args.putSerializable("fieldsMap", fields);
            DataLoader loader = new DataLoader(TopicImageViewerActivity.this, args);
            // loadListener parses the result status on the loader's background side before
            // onLoadFinished runs.
            loader.setOnCompleteListener(loadListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroying the loader on delivery frees the ID for the next request.
            // LOADER_ID_OPERATION matches no case, so its result is just discarded.
            getSupportLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_ID_ZOOM:
                    onZoomResult(data, operationType);
                    break;
                case LOADER_ID_CHECK:
                    onCheckResult(data);
                    break;
                case LOADER_ID_MOVE:
                    onMoveResult(data, operationType);
                    break;
            }

        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

    }

    public DataLoader.OnCompleteListener loadListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(int loaderId, Result data) {
            // Only the zoom, rotate and move results are status-parsed here; operation reports are
            // not.
            switch (loaderId) {
                case LOADER_ID_ZOOM:
                case LOADER_ID_CHECK:
                case LOADER_ID_MOVE:
                    DataParser.parseResultStatus(getApplicationContext(), data);
                    break;
            }

        }
    };

    /**
     * Re-enables through onZoomChanged whatever the outcome; any status other than 1 shows the
     * server message as a toast.
     */
    public final void onZoomResult(Result data, int zoomType) {
        onZoomChanged(zoomType, true);
        if (data.getStatus() != 1) {
            CxToast.makeText(TopicImageViewerActivity.this, data.getMessage()).show();
        }
    }

    public void onZoomChanged(int zoomType, boolean enable) {

    }

    // 默认缩放时隐藏摇杆，否则显示
    public void updateRockerVisibility(int zoomType) {
        // zoomType 0 hides the rocker and any other value shows it.
        if (zoomType == 0) {
            screenControl.getRockerView().setVisibility(View.GONE);
        } else {
            screenControl.getRockerView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * A status of 1 rotates the visible fragment; any other status only shows the message.
     */
    public final void onCheckResult(Result data) {
        if (data.getStatus() == 1) {
            refreshCurrentFragment();
        } else {
            CxToast.makeText(TopicImageViewerActivity.this, data.getMessage()).show();
        }
    }

    public final void refreshCurrentFragment() {
        int position = viewPager.getCurrentItem();
        // The bounds check and the isAdded check keep rotateImage from running on a missing or
        // detached fragment.
        if (position >= 0 && position < fragments.size()) {
            TopicImageViewerFragment clientFragment = fragments.get(position);
            if (clientFragment != null && clientFragment.isAdded()) {
                clientFragment.rotateImage();
            }
        }
    }

    /**
     * The move has no local effect; only a status other than 1 produces feedback.
     */
    public final void onMoveResult(Result data, int operationType) {
        if (data.getStatus() != 1) {
            CxToast.makeText(TopicImageViewerActivity.this, data.getMessage()).show();
        }

    }


    /**
     * @param activity 启动所用的 Context
     * @param urls     图片链接集合
     * @param position 默认展示的位置
     * @description 通过图片链接打开图片详情
     */
    public static void openUrlsFromContext(Context activity, List<String> urls, int position) {
        // A null or empty urls list gives an empty list, and parseArguments then shows "no images"
        // and closes. canCheckOriImg is not set, so it defaults to false.
        ArrayList<String> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(urls)) {
            list.addAll(urls);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", list);
        args.putInt("offset", position);
        Intent intent = new Intent(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        if (!Activity.class.isInstance(activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
        if (activity instanceof Activity) {
            ((Activity) activity).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Same as openUrlsFromContext but also passes canCheckOriImg.
     */
    public static void openUrlsWithCheck(Context activity, List<String> urls, int position, boolean canCheckOriImg) {
        ArrayList<String> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(urls)) {
            list.addAll(urls);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", list);
        args.putInt("offset", position);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        if (!Activity.class.isInstance(activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
        if (activity instanceof Activity) {
            ((Activity) activity).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * canCompare false makes initView put the control bar into preview mode.
     */
    public static void openUrlsWithCompare(Context activity, List<String> urls, int position, boolean canCheckOriImg, boolean canCompare) {
        ArrayList<String> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(urls)) {
            list.addAll(urls);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", list);
        args.putInt("offset", position);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        args.putBoolean("canCompare", canCompare);
        Intent intent = new Intent(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        if (!Activity.class.isInstance(activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
        if (activity instanceof Activity) {
            ((Activity) activity).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Same bundle as openFromContext, but a non-Activity context still gets NEW_TASK and the
     * transition uses enterAnim and exitAnim instead of 0, 0.
     */
    public static void openFromContextNoFlag(Context context, List<TopicImage> imageItemList, int position, boolean canCheckOriImg) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(imageItemList));
        args.putInt("offset", position);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);

        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public final void showImageMenu() {
        int position = viewPager.getCurrentItem();
        // The compare list is built from both image sources and opened at the current page.
        ImageCompareHelper.openCompare(this, ImageCompareHelper.buildPreviewList(imageUrls, imageItems, position), position);
    }


    @Override
    public void onImageEdited(String localPath, int position) { // 图片涂鸦完成
        // Edits at an existing position replace that entry's local path. Example: two edits at
        // position 2 leave one entry holding the second path.
        for (TopicImage favoriteImage : editImageList) {
            if (favoriteImage.getPosition() == position) {
                favoriteImage.setLocalPath(localPath);
                return;
            }
        }
        TopicImage imagItem = new TopicImage();
        imagItem.setLocalPath(localPath);
        imagItem.setPosition(position);
        editImageList.add(imagItem);
    }


    /**
     * Missing keys fall back to defaults: offset 0, canCheckOriImg false, webp true, canCompare
     * true, jsonSrt "". The method returns false after a toast and onBackPressed when the bundle
     * is missing or both image lists are null or empty.
     */
    public boolean parseArguments() {
        Bundle args = getIntent().getBundleExtra("args");
        if (args == null) {
            CxToast.makeText(this, "没有图片可以显示").show();
            onBackPressed();
            return false;
        }
        startPosition = args.getInt("offset");
        canCheckOriImg = args.getBoolean("canCheckOriImg", false);
        webp = args.getBoolean("webp", true);
        imageUrls = args.getStringArrayList("imageUrlList");
        imageItems = args.getParcelableArrayList("imageItemList");
        from = args.getInt(CommonConstants.FROM);
        jsonSrt = args.getString("jsonSrt", "");
        canCompare = args.getBoolean("canCompare", true);
        if (imageUrls == null || imageUrls.isEmpty()) {
            if (imageItems == null || imageItems.isEmpty()) {
                CxToast.makeText(this, "没有图片可以显示").show();
                onBackPressed();
                return false;
            }
        }
        return true;
    }

    public final void setSystemUI() {
        Window window = getWindow();
        // Clears translucent status, makes both system bars transparent and sets layout flags so
        // content draws behind them.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        applyInsets(window.getDecorView());
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Each inset update pads only the bottom of rootView by the bottom inset, keeping the
        // other three paddings; this keeps content above the navigation bar.
        getWindowInsets().observe(this, new Observer<InsetsProvider.Insets2>() {
            @Override
            public void onChanged(@Nullable InsetsProvider.Insets2 result) {
                if (rootView != null) {
                    rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), result.rect.bottom);
                }
            }
        });

    }

}
