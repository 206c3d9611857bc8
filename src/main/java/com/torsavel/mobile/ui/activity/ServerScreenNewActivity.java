/*
 * Mirrors a receiver's screen on the phone and controls it remotely. Once the receiver reports it
 * is ready (message 4214), a worker thread opens the picture socket. Each frame is then shown from
 * DeviceManager.iconBitmap when message 4234 arrives, and finger input on the paint overlay is
 * scaled to the receiver's resolution and sent over UDP as one 72-byte packet. A side popup lists
 * the phone's pictures, videos, audio and documents and the receiver's apps; the lists come from
 * cached entries in fileMap or from scans whose end is reported by messages 4398, 4220 and 200. A
 * tapped entry is served by the local file server and then announced to the receiver, behind a
 * one-second repeat guard and a PIN check. Most work runs in dispatchMessage on the UI thread, and
 * closing goes through stopSession and finish(), which stop media, close the picture socket and
 * drop the popup.
 */
package com.torsavel.mobile.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torsavel.mobile.R;
import com.torsavel.mobile.base.BaseActivity;
import com.torsavel.mobile.base.DialogManager;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.AppDataInfo;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.component.mark.Paintview;
import com.torsavel.mobile.component.net.UdpService;
import com.torsavel.mobile.component.net.WebServerManager;
import com.torsavel.mobile.component.photo.TouchRemoteImageView;
import com.elnoren.mobile.intelligentclassroomfeitu.feituutils.ImageLoader;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.AndroidUtils;
import com.torsavel.mobile.utils.LogHelper;
import com.torsavel.mobile.utils.MediaUtils;
import com.weltarix.facesdk.util.CloseUtil;

import app.control.ClientApplication;
import app.state.DeviceManager;
import app.state.LockedCounter;
import app.state.LockedFlag;
import app.state.LockedValue;
import dialogs.FileOptionsDialog;
import model.MediaFolder;
import media.MediaItem;
import app.model.PinCodeStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements OnClickListener for the toolbar, key and pen buttons; the popup's tabs and list rows
 * get their own listeners inside showFilePopup.
 */
public class ServerScreenNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled by AppListThread.parseAppList and turned into type-5 MediaItems when message 200
     * arrives; being static, it is shared by every instance of this screen.
     */
    public static ArrayList<AppDataInfo> appList;                        // 应用列表
    /**
     * Requested together when the document button or a file tab finds write access missing; the
     * answer comes back under request code 1 in onRequestPermissionsResult.
     */
    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public RelativeLayout.LayoutParams showButtonParams;
    /**
     * True for three seconds after the first back press once frames are showing; a second back
     * press inside that window ends the session.
     */
    public boolean exitPending;
    /**
     * Set by the first frame in message 4234, so the image size and server size are handed to
     * remoteImageView only once per screen.
     */
    public boolean screenInitialized = false;
    public FileOptionsDialog fileDialog;// 文档投放确认对话框
    public PopupWindow filePopup;
    public String currentPath;
    /**
     * While true the paint overlay is hidden, the mark button is disabled and the image view can
     * scale; resetMagnify clears all of this.
     */
    public boolean magnifyEnabled = false;
    public RelativeLayout.LayoutParams spareLayoutParams;
    /**
     * Created in onCreate with a 1024-byte send buffer and closed in onDestroy; a failed creation
     * is only printed and leaves it null.
     */
    public DatagramSocket udpSocket;

    /**
     * Replaced by the pixel size of the first frame bitmap, then passed to
     * remoteImageView.setImageSize.
     */
    public int defaultRemoteWidth = 960;
    public int defaultRemoteHeight = 540;
    /**
     * Reference width for pen thickness: the overlay stroke is penWidthLevel * penBaseWidth /
     * screenWidth, so level 3 on a 2400-pixel-wide screen draws 2.4 pixels.
     */
    public int penBaseWidth = 1920;

    public int serverScreenWidth = 1920;// server端画面分辨率宽
    public int serverScreenHeight = 1080;// server端画面分辨率高
    /**
     * Target size for touch coordinates in touch mode. Message 4214 overwrites both from its data,
     * giving 0 when a key is absent, and a zero makes handleTouch scale to serverScreenWidth and
     * serverScreenHeight instead.
     */
    public int remoteWidth = 1920;
    public int remoteHeight = 1080;
    public int serverPort = 0;// serverScreen 实际监听的端口号,初始值设置为0 方便后面判断是否收到正确的值

    public int penWidthLevel = 3;                                // 画笔粗细 3细 6中 9粗
    public int penColor = Color.RED;                            // 画笔颜色
    public int touchMode = 0;                                    // 0 触控模式 1批注模式
    /**
     * handleTouch writes byte 0 as the type, six bytes per pointer from byte 1, then count, mode,
     * action, colour and width in bytes 61 to 71; the one buffer is reused for every event under
     * touchLock.
     */
    public byte[] touchBuffer = new byte[72];                    // 发送触摸事件数据缓冲区

    public float remoteScaleX = 0f;
    public float remoteScaleY = 0f;
    public float dragX = 0f;
    public float dragY = 0f;

    public Lock touchLock = new ReentrantLock();                // 触摸保护锁
    /**
     * Set by each frame in 4234 and cleared in finish; onClick ignores every button while it is
     * false.
     */
    public boolean screenDataReady = false;                    // 屏幕数据是否准备好，主要通过此值判断退出
    /**
     * Index into colorViewIds, 0 red through 5 yellow, matching the order onClick assigns.
     */
    public int selectedColorIndex = 0;                            // 当前选中的画笔颜色序号
    public int photoScrollPos = 0;                             // 图册
    public int videoScrollPos = 0;                                // 视频
    public int musicScrollPos = 0;                                // 音乐
    public int docScrollPos = 0;                             // 文档
    public int appScrollPos = 0;                             // apps
    public int screenWidth = 1280;
    public int screenHeight = 720;
    public long lastTouchTime = 0;//上一次滑动时间
    public long lastClickTime = 0;//上一次点击时间
    public long lastMenuClickTime = 0;//上一次点击fie菜单时间，1.5秒
    /**
     * lastRequestTime and currentRequestTime form a one-second guard shared by openItemAt,
     * playSelectedMedia and playDocument; showEasyImage copies currentRequestTime into
     * lastRequestTime without checking.
     */
    public long lastRequestTime = 0;                            // 上次完成播放请求时间
    public long currentRequestTime = 0;                        // 本次播放请求时间
    public TextView photoTab, videoTab, musicTab, docTab, appsTab;    // 本地多媒体、应用分类标签
    public Animation topInAnim, topOutAnim, fadeInAnim, fadeOutAnim, rightInAnim, rightOutAnim;
    /**
     * The five popup tabs in order, walked by updateTabSelection to keep exactly the clicked one
     * activated.
     */
    public List<View> tabViews;
    public ViewGroup loadingView;// 手机文件&apps列表-数据加载中..
    /**
     * Keys read or written here are picture, video, audio, document and app; a non-empty list
     * under a key is shown directly instead of rescanning or refetching.
     */
    public Map<String, List<MediaItem>> fileMap;            // 手机文件Map(视频、照片、音乐、文档、应用)
    /**
     * Filled by the MediaUtils scans and read in message 4398 under the localized all-items folder
     * name for the current tab.
     */
    public LinkedHashMap<String, MediaFolder> mediaMap = new LinkedHashMap<>();// 媒体map
    public int currentFileType = -1;                            // 0 图册 1视频 2音乐 3文档 4应用
    public FileListAdapter2 fileAdapter;                            // 手机文件&应用列表数据适配器
    /**
     * Replaced in initViews by the handler from getHandler(); AppListThread posts messages 200 and
     * 300 through this field.
     */
    public Handler handler = new Handler();                    // UI线程处理者
    public ListView fileListView;                                // 手机文件&应用列表
    /**
     * Set when the popup is shown and cleared 200 ms after a dismiss if the popup is not showing
     * again; the document button opens nothing while it is true.
     */
    public boolean popupShown = false;
    /**
     * Last tapped list position; the return from the overlay settings screen reopens this
     * position, and message 4108 steps it through the picture list.
     */
    public int photoIndex;
    /**
     * Set once the receiver accepts the PIN (4210); while true the PIN check is skipped for
     * videos, audio, documents and pictures.
     */
    public boolean isPinCodeInputFinish = false;
    /**
     * True from any touch event until an up or cancel; button and tab clicks are dropped while it
     * is set.
     */
    public boolean touchInProgress = false;
    /**
     * When true, onPause ends the session; the document and camera buttons clear it so the next
     * pause keeps the session, and onResume sets it again.
     */
    public boolean stopOnPause = true;
    /**
     * Id of the latest connect attempt, taken from DeviceManager.nextSegId in 4214; a socket
     * failure message 4235 is acted on only when its arg1 equals this value.
     */
    public int segId = 0;
    /**
     * Last result of DeviceManager.checkFloatPermission; 0 is treated as granted everywhere in
     * this class.
     */
    public int floatPermission = 0;
    /**
     * Kept so a GET_APPS message (4218) that arrives while a fetch is still running does not start
     * a second thread.
     */
    public AppListThread appListThread;

    /**
     * Ids of the six colour swatches in the same order as selectedColorIndex, filled in onCreate.
     */
    public int[] colorViewIds;
    public ImageButton closeButton, hideMenuButton, showMenuButton, keyHomeButton, keyBackButton, touchRemoteButton,
            magnifyButton, markButton, markCleanButton, docCastButton, cameraButton,
            littleWidthButton, middleWidthButton, largeWidthButton;
    public ImageView colorRedView, colorGreenView, colorBlueView, colorBlackView, colorWhiteView, colorYellowView;
    public LinearLayout menuLayout, markSettingLayout;
    public RelativeLayout rootView;
    public TouchRemoteImageView remoteImageView;
    /**
     * Overlay above the mirrored image; it carries the screen's touch listener and draws local
     * strokes in annotation mode.
     */
    public Paintview paintView;

    /**
     * Request code for the overlay settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_WINDOW_OVERLAY_PERMISSION = 1001;

    /**
     * The static getters and setters below expose fields to code holding an activity reference;
     * each setter returns the value it stored.
     */
    public static int setScreenWidth(ServerScreenNewActivity activity, int screenWidth) {
        activity.screenWidth = screenWidth;
        return screenWidth;
    }

    public static long getLastMenuClickTime(ServerScreenNewActivity activity) {
        return activity.lastMenuClickTime;
    }

    public static long setLastMenuClickTime(ServerScreenNewActivity activity, long lastMenuClickTime) {
        activity.lastMenuClickTime = lastMenuClickTime;
        return lastMenuClickTime;
    }

    public static int setScreenHeight(ServerScreenNewActivity activity, int screenHeight) {
        activity.screenHeight = screenHeight;
        return screenHeight;
    }

    public static ViewGroup getLoadingView(ServerScreenNewActivity activity) {
        return activity.loadingView;
    }

    public static TextView getMusicTab(ServerScreenNewActivity activity) {
        return activity.musicTab;
    }

    public static ImageButton getCloseButton(ServerScreenNewActivity activity) {
        return activity.closeButton;
    }

    public static LinearLayout getMenuLayout(ServerScreenNewActivity activity) {
        return activity.menuLayout;
    }

    public static ListView getFileListView(ServerScreenNewActivity activity) {
        return activity.fileListView;
    }

    public static RelativeLayout getRootView(ServerScreenNewActivity activity) {
        return activity.rootView;
    }

    public static float getDragX(ServerScreenNewActivity activity) {
        return activity.dragX;
    }

    public static TextView getPhotoTab(ServerScreenNewActivity activity) {
        return activity.photoTab;
    }

    public static float setDragX(ServerScreenNewActivity activity, float dragX) {
        activity.dragX = dragX;
        return dragX;
    }

    public static FileListAdapter2 getFileAdapter(ServerScreenNewActivity activity) {
        return activity.fileAdapter;
    }

    public static int getPhotoIndex(ServerScreenNewActivity activity) {
        return activity.photoIndex;
    }

    public static ArrayList getAppList() {
        return appList;
    }

    public static int setPhotoScrollPos(ServerScreenNewActivity activity, int position) {
        activity.photoScrollPos = position;
        return position;
    }

    public static ArrayList setAppList(ArrayList list) {
        appList = list;
        return list;
    }

    public static TextView getDocTab(ServerScreenNewActivity activity) {
        return activity.docTab;
    }

    public static Map getFileMap(ServerScreenNewActivity activity) {
        return activity.fileMap;
    }

    public static Map setFileMap(ServerScreenNewActivity activity, Map fileMap) {
        activity.fileMap = fileMap;
        return fileMap;
    }

    public static int getServerPort(ServerScreenNewActivity activity) {
        return activity.serverPort;
    }

    public static int setVideoScrollPos(ServerScreenNewActivity activity, int position) {
        activity.videoScrollPos = position;
        return position;
    }

    /**
     * 请求服务端开始屏幕共享，需要PIN码时弹出输入框
     */
    public static void requestServerScreenPlay(ServerScreenNewActivity activity) {
        // With no device record for the current IP nothing is sent. A device that can play without
        // a PIN gets the play request at once, while one with isUsePinCode 1 gets a 4105 broadcast
        // and is sent the request by message 4210 after the PIN is accepted. Either way the last
        // command time is refreshed.
        DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(DeviceManager.currentIp);
        if (deviceInfo != null) {
            LogHelper.logErrorFormat(" deviceInfo =  " + deviceInfo.toString());
            if (DeviceManager.canPlayWithoutPinCode(deviceInfo)) {
                ClientApplication.getInstance().udpService.sendServerScreenPlay2(DeviceManager.currentIp);
            } else if (deviceInfo.isUsePinCode == 1) {
                Log.e("pincode", "deviceInfo.isUsePinCode == 1,todo sendEmptyMessage(),What.DIALOG_INPUT_PINCODE=4105");
                HandlerManager.getInstance().broadcastEmptyMessage(4105);
            }
            DeviceManager.updateLastCommandTime();
        }
    }

    public static TextView getAppsTab(ServerScreenNewActivity activity) {
        return activity.appsTab;
    }

    public static void openItemFor(ServerScreenNewActivity activity, int position) {
        activity.openItemAt(position);
    }

    public static int setMusicScrollPos(ServerScreenNewActivity activity, int position) {
        activity.musicScrollPos = position;
        return position;
    }

    /**
     * 触摸或批注操作，将触点换算到服务端分辨率后发送
     */
    public static void handleTouch(ServerScreenNewActivity activity, MotionEvent event) {
        // action keeps the pointer-index bits and goes whole into bytes 63 to 66, while
        // actionMasked is the bare action written into each pointer slot and used for the
        // up/cancel test.
        int action = event.getAction();
        int actionMasked = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        activity.touchInProgress = true;
        // Up or cancel clears the flag in the same call that set it, so clicks are blocked only
        // while a gesture is still open.
        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            activity.touchInProgress = false;
        }
        // 移动事件 15ms 内只发送一次
        if (action == MotionEvent.ACTION_MOVE) {
            // A move within 15 ms of the last sent move is dropped before the overlay sees it, so
            // annotation strokes are thinned the same way as remote touches; other actions always
            // pass and do not move the timer.
            if (SystemClock.uptimeMillis() - activity.lastTouchTime <= 15L) {
                return;
            }
            activity.lastTouchTime = SystemClock.uptimeMillis();
        }
        // In touch mode the overlay is wiped on every event; in annotation mode the event is also
        // drawn locally in raw view coordinates.
        if (activity.touchMode == 0) {
            activity.paintView.reset();
        } else {
            activity.paintView.handleTouch(event.getX(), event.getY(), event.getAction());
        }
        // Held while the shared buffer is filled and sent, so two callers cannot interleave writes
        // into it.
        activity.touchLock.lock();
        byte[] buffer = activity.touchBuffer;
        // Byte 0 is fixed at 2, and bytes 61 and 62 hold the pointer count and touchMode; byte 61
        // keeps the full count even when more than ten pointers are down and only ten slots are
        // filled.
        buffer[0] = 2;
        buffer[61] = (byte) pointerCount;
        buffer[62] = (byte) activity.touchMode;
        // Action and pen colour take four bytes each from ByteUtils.emptyBytes, at offsets 63 and
        // 67, and the width level fills byte 71, the last of the 72.
        System.arraycopy(ByteUtils.emptyBytes(action), 0, activity.touchBuffer, 63, 4);
        System.arraycopy(ByteUtils.emptyBytes(activity.penColor), 0, activity.touchBuffer, 67, 4);
        activity.touchBuffer[71] = (byte) activity.penWidthLevel;
        // 每个触点占 6 字节，最多 10 个触点
        for (int i = 0; i < pointerCount && i < 10; i++) {
            byte[] pointBuffer = activity.touchBuffer;
            // Slot i covers bytes i*6+1 to i*6+6: masked action, pointer index, then X and Y as
            // 16-bit values with the low byte first; slot 9 ends at byte 60, just before the
            // header fields.
            int offset = i * 6;
            pointBuffer[offset + 1] = (byte) actionMasked;
            pointBuffer[offset + 2] = (byte) i;
            // Coordinates are truncated to whole pixels, then clamped to 1..size-1 so the scaled
            // value stays inside the target; a touch at x 0 is sent as if it were at x 1.
            float pointX = (int) event.getX(i);
            float pointY = (int) event.getY(i);
            if (pointX <= 0.0F) {
                pointX = 1.0F;
            }
            int width = activity.screenWidth;
            if (pointX >= width) {
                pointX = width - 1;
            }
            if (pointY <= 0.0F) {
                pointY = 1.0F;
            }
            int height = activity.screenHeight;
            if (pointY >= height) {
                pointY = height - 1;
            }
            int targetWidth;
            int targetHeight;
            int sendX;
            float heightBase;
            // Touch mode with a known remote size scales to remoteWidth and remoteHeight;
            // annotation mode, or a zero remote size, scales to the server screen size. Example:
            // on a 2340-wide screen with remoteWidth 1920, a touch at x 1170 gives sendX
            // 1920*1170/2340 = 960.
            if (activity.touchMode == 0 && (targetWidth = activity.remoteWidth) != 0
                    && (targetHeight = activity.remoteHeight) != 0) {
                sendX = (int) (targetWidth * pointX / width);
                heightBase = targetHeight;
            } else {
                sendX = (int) (activity.serverScreenWidth * pointX / width);
                heightBase = activity.serverScreenHeight;
            }
            int sendY = (int) (heightBase * pointY / height);
            byte[] coordBuffer = activity.touchBuffer;
            // 960 is 0x03C0, so it is written as 0xC0 followed by 0x03.
            coordBuffer[offset + 3] = (byte) (sendX & 0xff);
            coordBuffer[offset + 4] = (byte) (sendX >> 8 & 0xff);
            coordBuffer[offset + 5] = (byte) (sendY & 0xff);
            coordBuffer[offset + 6] = (byte) (sendY >> 8 & 0xff);
        }
        // The packet goes to the current IP through the application's UdpService before the lock
        // is released.
        ClientApplication.getInstance().udpService.sendPhotoData(DeviceManager.currentIp, activity.touchBuffer);
        activity.touchLock.unlock();
    }

    /**
     * 切换分类标签的选中状态
     */
    public static void updateTabSelection(ServerScreenNewActivity activity, View view) {
        // Tabs are compared by view id: the clicked view is activated and every other tab
        // deactivated, and a null or empty tab list leaves all states as they are.
        List<View> views = activity.tabViews;
        if (views != null && views.size() > 0) {
            for (int i = 0; i < activity.tabViews.size(); i++) {
                if (view.getId() == activity.tabViews.get(i).getId()) {
                    view.setActivated(true);
                } else {
                    activity.tabViews.get(i).setActivated(false);
                }
            }
        }
    }

    public static int setDocScrollPos(ServerScreenNewActivity activity, int position) {
        activity.docScrollPos = position;
        return position;
    }

    public static void playDocumentFor(ServerScreenNewActivity activity, MediaItem item) {
        activity.playDocument(item);
    }

    public static void showFileItemsFor(ServerScreenNewActivity activity, List items) {
        activity.showFileItems(items);
    }

    public static void stopSessionFor(ServerScreenNewActivity activity, boolean reportStop) {
        activity.stopSession(reportStop);
    }

    public static int setAppScrollPos(ServerScreenNewActivity activity, int position) {
        activity.appScrollPos = position;
        return position;
    }

    public static boolean isTouchInProgress(ServerScreenNewActivity activity) {
        return activity.touchInProgress;
    }

    public static boolean setExitPending(ServerScreenNewActivity activity, boolean exitPending) {
        activity.exitPending = exitPending;
        return exitPending;
    }

    public static float getRemoteScaleX(ServerScreenNewActivity activity) {
        return activity.remoteScaleX;
    }

    public static float setRemoteScaleX(ServerScreenNewActivity activity, float remoteScaleX) {
        activity.remoteScaleX = remoteScaleX;
        return remoteScaleX;
    }

    public static int getCurrentFileType(ServerScreenNewActivity activity) {
        return activity.currentFileType;
    }

    public static int setCurrentFileType(ServerScreenNewActivity activity, int currentFileType) {
        activity.currentFileType = currentFileType;
        return currentFileType;
    }

    public static ImageButton getShowMenuButton(ServerScreenNewActivity activity) {
        return activity.showMenuButton;
    }

    public static TextView getVideoTab(ServerScreenNewActivity activity) {
        return activity.videoTab;
    }

    /**
     * Fades the show button out; ShowMenuAnimationListener is attached to the shared fadeOutAnim
     * after the animation starts, and fill-after is off so the end state is not held by the
     * animation.
     */
    public static void showMenu(ServerScreenNewActivity activity) {
        LogHelper.logErrorFormat("ServerScreenNewActivity", "showMenu --");
        activity.showMenuButton.startAnimation(activity.fadeOutAnim);
        activity.fadeOutAnim.setFillAfter(false);
        activity.fadeOutAnim.setAnimationListener(new ShowMenuAnimationListener(activity));
    }

    public static float getRemoteScaleY(ServerScreenNewActivity activity) {
        return activity.remoteScaleY;
    }

    public static float getDragY(ServerScreenNewActivity activity) {
        return activity.dragY;
    }

    public static float setDragY(ServerScreenNewActivity activity, float dragY) {
        activity.dragY = dragY;
        return dragY;
    }

    public static float setRemoteScaleY(ServerScreenNewActivity activity, float remoteScaleY) {
        activity.remoteScaleY = remoteScaleY;
        return remoteScaleY;
    }

    public static int getScreenWidth(ServerScreenNewActivity activity) {
        return activity.screenWidth;
    }

    public static int getScreenHeight(ServerScreenNewActivity activity) {
        return activity.screenHeight;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_server_screen_new);

        // 初始化动画
        if (topInAnim == null || topOutAnim == null) {
            topInAnim = AnimationUtils.loadAnimation(this,
                    R.anim.top_in);
            topOutAnim = AnimationUtils.loadAnimation(this,
                    R.anim.top_out);
        }
        if ((fadeInAnim == null || fadeOutAnim == null)) {
            fadeInAnim = AnimationUtils.loadAnimation(this,
                    R.anim.fadein);
            fadeOutAnim = AnimationUtils.loadAnimation(this,
                    R.anim.fadeout);
        }

        if ((rightInAnim == null || rightOutAnim == null)) {
            rightInAnim = AnimationUtils.loadAnimation(this,
                    R.anim.right_in);
            rightOutAnim = AnimationUtils.loadAnimation(this,
                    R.anim.right_out);
        }

        // 初始化界面组件
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        remoteImageView = (TouchRemoteImageView) findViewById(R.id.image_server_screen);
        paintView = (Paintview) findViewById(R.id.my_paint_view);
        closeButton = (ImageButton) findViewById(R.id.btn_close);
        menuLayout = (LinearLayout) findViewById(R.id.layout_menu);
        hideMenuButton = (ImageButton) findViewById(R.id.btn_hide_menu);
        showMenuButton = (ImageButton) findViewById(R.id.btn_show_menu);
        keyHomeButton = (ImageButton) findViewById(R.id.btn_key_home);
        keyBackButton = (ImageButton) findViewById(R.id.btn_key_back);
        touchRemoteButton = (ImageButton) findViewById(R.id.btn_touch_remote);
        magnifyButton = (ImageButton) findViewById(R.id.btn_magnify_remote);
        markButton = (ImageButton) findViewById(R.id.btn_mark);
        markCleanButton = (ImageButton) findViewById(R.id.btn_mark_clean);
        docCastButton = (ImageButton) findViewById(R.id.btn_doc_cast);
        cameraButton = (ImageButton) findViewById(R.id.btn_camera);
        markSettingLayout = (LinearLayout) findViewById(R.id.layout_mark_setting);
        littleWidthButton = (ImageButton) markSettingLayout.findViewById(R.id.btn_little_width);
        middleWidthButton = (ImageButton) markSettingLayout.findViewById(R.id.btn_middle_width);
        largeWidthButton = (ImageButton) markSettingLayout.findViewById(R.id.btn_large_width);
        colorRedView = (ImageView) markSettingLayout.findViewById(R.id.btn_color_red);
        colorGreenView = (ImageView) markSettingLayout.findViewById(R.id.btn_color_green);
        colorBlueView = (ImageView) markSettingLayout.findViewById(R.id.btn_color_blue);
        colorBlackView = (ImageView) markSettingLayout.findViewById(R.id.btn_color_black);
        colorWhiteView = (ImageView) markSettingLayout.findViewById(R.id.btn_color_white);
        colorYellowView = (ImageView) markSettingLayout.findViewById(R.id.btn_color_yellow);
        colorViewIds = new int[]{
                R.id.btn_color_red,
                R.id.btn_color_green,
                R.id.btn_color_blue,
                R.id.btn_color_black,
                R.id.btn_color_white,
                R.id.btn_color_yellow};

        // Marks the red swatch, index 0, as selected before any click.
        highlightColorSelection(selectedColorIndex);

        showButtonParams = (RelativeLayout.LayoutParams) showMenuButton.getLayoutParams();        // 初始位置靠屏幕右侧
        // Uses screenWidth as it stands here, the initial 1280, because the real display size is
        // read further down; the button therefore starts 1080 pixels from the left.
        showButtonParams.leftMargin = screenWidth - 200;
        showMenuButton.setLayoutParams(showButtonParams);
        //画笔设置隐藏
        markSettingLayout.setVisibility(View.GONE);

        // 为按钮添加监听器
        closeButton.setOnClickListener(this);

        littleWidthButton.setOnClickListener(this);
        middleWidthButton.setOnClickListener(this);
        largeWidthButton.setOnClickListener(this);
        colorRedView.setOnClickListener(this);
        colorGreenView.setOnClickListener(this);
        colorBlueView.setOnClickListener(this);
        colorBlackView.setOnClickListener(this);
        colorWhiteView.setOnClickListener(this);
        colorYellowView.setOnClickListener(this);

        hideMenuButton.setOnClickListener(this);                    // 菜单相关按钮
        showMenuButton.setOnClickListener(this);
        keyHomeButton.setOnClickListener(this);
        keyBackButton.setOnClickListener(this);
        touchRemoteButton.setOnClickListener(this);
        magnifyButton.setOnClickListener(this);
        markButton.setOnClickListener(this);
        markCleanButton.setOnClickListener(this);
        docCastButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);

        // Thin pen and touch mode are shown active to match the starting penWidthLevel 3 and
        // touchMode 0.
        littleWidthButton.setActivated(true);                        // 设置自动选中

        touchRemoteButton.setActivated(true);
        /*
         * **********************************注册手势操作************************************
         */
        showMenuButton.setOnTouchListener(new HorizontalDragListener(this));
        closeButton.setOnTouchListener(new VerticalDragListener(this));
        ServerScreenTouchListener touchListener = new ServerScreenTouchListener(this);
        paintView.setOnTouchListener(touchListener);

        handler.postDelayed(new ServerScreenRunnable(this), 600);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        //直接获取的是物理分辨率
        wm.getDefaultDisplay().getRealSize(point);
        // getRealSize includes the system bars, so these are full panel pixels.
        screenWidth = point.x;
        screenHeight = point.y;
        rootView.post(new ScreenSizeRunnable(this));
        LogHelper.logErrorFormat("ServerScreenNewActivity", "screenWidth = " + screenWidth
                + " , screenHeight = " + screenHeight);
        //当width小于height时宽高转换一下
        if (screenWidth < screenHeight) {
            // Swaps so width is always the longer side: a 1080 x 2340 portrait reading becomes
            // 2340 x 1080, and later scaling assumes landscape.
            screenHeight=screenWidth;
            screenWidth=point.y;
            LogHelper.logErrorFormat("ServerScreenNewActivity", "after switch : screenWidth = " + screenWidth
                    + " , screenHeight = " + screenHeight);
        }

        Intent intent = getIntent();
        if (intent != null) {// 若是重新启动服务，则以原服务端数据准备回调值为准
            // Missing extras give 0 and replace the 1920 x 1080 field defaults; message 4214 later
            // overwrites all three with the receiver's values.
            this.serverPort = intent.getIntExtra("server_port", 0);
            this.serverScreenWidth = intent.getIntExtra("screen_width", 0);
            this.serverScreenHeight = intent.getIntExtra("screen_height", 0);
        }


        // 初始化创建UDPSocket备用
        try {
            // A failure here is only printed, leaving udpSocket null; onDestroy checks for that
            // before closing.
            udpSocket = new DatagramSocket();
            udpSocket.setSendBufferSize(1024);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        LogHelper.logErrorFormat("ServerScreenNewActivity", "onCreate() server_screen_listen_port = "
                + serverPort + " ,server_screen_width = " + serverScreenWidth + " , server_screen_height = " + serverScreenHeight);
    }

    @Override
    public void initViews() {
        // Replaces the plain Handler created with the object by the one from getHandler(); later
        // posts through this field, including those from AppListThread, use it.
        handler = getHandler();
    }

    @Override
    public void dispatchMessage(Message msg, int mWhat) {
        // 父类处理消息
        super.dispatchMessage(msg, mWhat);
        // While not resumed every message except 4248 is logged and dropped, so frames, scan
        // results and failures that arrive in the background are lost rather than queued.
        if ((!resumed) && (mWhat != 4248)) {
            // UI线程只处理当前在"前台"才响应的消息
            LogHelper.logErrorFormat("ServerScreenNewActivity", "deal handleMessages(what) failed, isInFront=" + resumed);
            return;
        }
        switch (mWhat) {
            case 200:// 应用列表获取完毕
                // Converts the static appList into type-5 MediaItems, caches them under app and
                // shows them; a null or empty list only hides the spinner.
                loadingView.setVisibility(View.GONE);
                if (appList != null && appList.size() > 0) {
                    ArrayList<MediaItem> mArrayList = new ArrayList<>();
                    for (int i = 0; i < appList.size(); i++) {
                        MediaItem item = new MediaItem();
                        item.name = appList.get(i).appName;
                        item.packageName = appList.get(i).pkgName;
                        item.iconBytes = appList.get(i).iconBytes;
                        item.type = 5;
                        mArrayList.add(item);
                    }
                    if (fileMap == null) {
                        fileMap = new HashMap<>();
                    }

                    fileMap.put("app", mArrayList);
                    showFileItems(mArrayList);
                }
                break;

            case 4098:// REQUEST_TIMEOUT
                // Stops the local file server and shows the timeout toast before waking whoever
                // waits on LockedFlag.
                hideDialog();
                WebServerManager.getInstance().stopFileServer("ServerScreenNewActivity case What.REQUEST_TIMEOUT");
                showToastRes(R.string.request_timeout);
                // Sets the shared flag to 1 and wakes one waiting thread; notify must run inside
                // the synchronized block or it throws IllegalMonitorStateException.
                synchronized (LockedFlag.getInstance()) {
                    LockedFlag.getInstance().setValue(1);
                    LockedFlag.getInstance().notify();
                }
                break;

            case 4108:// UPDATE_PHOTOSCALE
                // msg.obj must be a float array; only a four-element array carries a direction in
                // element 3, 0 for previous and 1 for next, and anything else returns with nothing
                // changed.
                float[] tmp = (float[]) msg.obj;
                int preOrNext = -1;
                if (tmp.length == 4) {
                    float sub = tmp[3];
                    preOrNext = (int) sub;
                }

                Log.d("ServerScreenNewActivity", " -- UPDATE_PHOTOSCALE -- preOrNext = " + preOrNext);
                if (preOrNext == -1) {
                    return;
                }
                if (fileMap != null && fileMap.containsKey("picture")) {
                    // photoIndex is kept inside the picture list: with 5 pictures and photoIndex
                    // 4, a next request returns without sending anything.
                    if (preOrNext == 0 && photoIndex > 0) {
                        --photoIndex;
                    } else if (preOrNext == 1 && photoIndex < fileMap.get("picture").size() - 1){
                        ++photoIndex;
                    } else return;
                    showEasyImage(fileMap.get("picture").get(photoIndex));
                }
                break;

            case 4210:// PIN_CODE_INPUT_OK
                Log.e("ServerScreenNewActivity", "handleMessage PIN_CODE_INPUT_OK , isInFront = " + resumed);
                // PIN acceptance is recorded and the screen play request is resent only while this
                // screen is in front.
                if (resumed) {
                    isPinCodeInputFinish = true;
                    ClientApplication.getInstance().udpService.sendServerScreenPlay2(DeviceManager.currentIp);
                }
                break;

            case 4211:// PIN_CODE_INPUT_ERROR
                Log.e("ServerScreenNewActivity", "handleMessage PIN_CODE_INPUT_ERROR , ready to finish");
                // A wrong PIN closes the screen without sending the stop notice to the server.
                showToastRes(R.string.pincode_input_error);
                stopSession(false);
                break;

            case 4214:// SERVER_SCREEN_READY,开始连接服务端Socket
                BaseBundle data = msg.getData();
                if (data == null) {
                    showToastRes(R.string.data_abnormal);
                    LogHelper.logErrorFormat("ServerScreenNewActivity", "handleMessages() SERVER_SCREEN_READY , get msg.data is null, stopself");
                    stopSession(true);
                    break;
                }

                // Absent keys read as 0; port 0 is taken as the receiver giving no usable port.
                serverPort = data.getInt("server_port", 0);
                serverScreenWidth = data.getInt("screen_width", 0);
                serverScreenHeight = data.getInt("screen_height", 0);
                remoteWidth = data.getInt("remote_width", 0);
                remoteHeight = data.getInt("remote_height", 0);

                if (this.serverPort == 0) {
                    showToastRes(R.string.data_abnormal);
                    LogHelper.logErrorFormat("ServerScreenNewActivity", "handleMessages() SERVER_SCREEN_READY , get server_screen_listen_port, stopself");
                    stopSession(true);
                    break;
                }

                // This screen shows the receiver's pictures in its image view (4234): the play controller
                // takes them whole (its hard-decode mode draws on a surface this screen has not got) and
                // hands them on while the screen is watched (cacheU, which nothing else sets).
                ClientApplication.getInstance().udpService.getPlayController().playMode = 0;
                DeviceManager.cacheU = 1;

                // The connect runs on its own thread; segId is copied into it and kept here so
                // 4235 can match a failure to this attempt.
                OpenConnectThread openThread = new OpenConnectThread();
                openThread.segId = segId = DeviceManager.nextSegId();

                LogHelper.logErrorFormat("ServerScreenNewActivity", "handleMessages() SERVER_SCREEN_READY,segId=" + segId);
                openThread.start();
                break;

            case 4215:
                // Hides the loading dialog and the file popup.
                hideDialog();
                if (filePopup != null) {
                    filePopup.dismiss();
                }
                break;

            case 4216:// DOCUMENT_PLAY_NO_WPS
                // Closes with a toast through finish(), without the server stop notice.
                hideDialog();
                showToastRes(R.string.document_play_no_wps);
                finish();
                break;

            case 4218:// GET_APPS
                // Starts AppListThread unless one is still alive; its result arrives as message
                // 200 or 300.
                if (appListThread != null && appListThread.isAlive()) {
                    return;
                }
                appListThread = new AppListThread();
                appListThread.start();
                break;

            case 4220:// VIEW_DOCUMENT
                // Shows documents from the list cached under document; with none, a toast says
                // there are none.
                loadingView.setVisibility(View.GONE);

                if (fileMap != null && fileMap.containsKey("document")) {
                    List<MediaItem> docList = fileMap.get("document");
                    if (docList != null && docList.size() > 0) {
                        showFileItems(docList);
                        return;
                    }
                }

                showToastRes(R.string.image_nodocument);
                break;

            case 4222:
                if (paintView != null) {
                    // Wipes the local annotation strokes.
                    paintView.reset();
                }
                break;

            case 4223:// PIN_CODE_INPUT_CANCEL
                Log.e("ServerScreenNewActivity", "handleMessage PIN_CODE_INPUT_CANCEL , ready to finish");
                stopSession(false);
                break;

            case 4224:// SERVER_SCREEN_STOP
                LogHelper.logErrorFormat("ServerScreenNewActivity", "handleMessages() SERVER_SCREEN_STOP, call stopSelf");
                stopSession(false);
                break;

            case 4226:// SERVER_NOT_ALLOW
                Log.e("ServerScreenNewActivity", "handleMessage SERVER_NOT_ALLOW , ready to finish");

                // The toast is shown centred, and the session is stopped three seconds later
                // without notifying the server.
                Toast toast = Toast.makeText(this, R.string.beyond_max_thread, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSession(false);
                    }
                }, 3000);
                break;

            case 4229:// REFUSE_PLAY_BY_LOCK_MODE
                showToastText(getString(R.string.lockmode_playing));
                LogHelper.logErrorFormat("ServerScreenNewActivity", "handleMessages() REFUSE_PLAY_BY_LOCK_MODE, call stopSelf");
                stopSession(false);
                break;

            case 4230:// REFUSE_PLAY_BY_MASTER_PAPA_MODE
                showToastText(getString(R.string.masterpapa_playing));
                LogHelper.logErrorFormat("ServerScreenNewActivity", "handleMessages() REFUSE_PLAY_BY_MASTER_PAPA_MODE, call stopSelf");
                stopSession(false);
                break;

            case 4233:
                showToastRes(R.string.document_play_create_error);
                break;

            case 4234:// 更新服务端屏幕画面
                // Reads the latest frame from DeviceManager.iconBitmap rather than from the
                // message. Any frame marks the screen ready, which enables buttons and the
                // double-back exit; the first one also fixes the image and server sizes in the
                // view.
                Bitmap bitmap = DeviceManager.iconBitmap;
                if (bitmap != null && remoteImageView != null) {
                    screenDataReady = true;
                    remoteImageView.setImageBitmap(bitmap);
                    if (screenInitialized == false) {
                        defaultRemoteWidth = DeviceManager.iconBitmap.getWidth();
                        defaultRemoteHeight = DeviceManager.iconBitmap.getHeight();
                        screenInitialized = true;
                        remoteImageView.setImageSize(defaultRemoteWidth, defaultRemoteHeight);
                        remoteImageView.setServerSize(serverScreenWidth, serverScreenHeight);
                    }
                }
                break;

            case 4235:// MSG_OPEN_SOCKET_FAILED
                LogHelper.logErrorFormat("ServerScreenNewActivity", "handleMessages() accept MSG_OPEN_SOCKET_FAILED,this.segId=" + segId
                        + ", received msg.arg1(segId) = " + msg.arg1
                );

                // Only a failure carrying the current segId ends the session; a late failure from
                // an earlier attempt is ignored.
                if (segId == msg.arg1) {
                    LogHelper.logErrorFormat("ServerScreenNewActivity", "handleMessages() accept MSG_OPEN_SOCKET_FAILED,this.before call finish().");

                    stopSession(true);
                }
                break;

            case 4248:
                // The one message handled even while the screen is in the background; it closes
                // the screen and notifies the server.
                LogHelper.logErrorFormat("ServerScreenNewActivity", "have no permission to use this SERVER_SCREEN function!");
                stopSession(true);
                break;

            case 4256:
                hideDialog();
                // Shows msg.obj as text, where a null object becomes the word null through string
                // concatenation, then closes.
                showToastText("" + msg.obj);
                finish();
                break;

            case 4297:
                if (filePopup != null) {
                    filePopup.dismiss();
                }
                hideDialog();
                // Same wait-release pattern as 4098, using LockedValue, after closing the popup
                // and dialog.
                synchronized (LockedValue.getInstance()) {
                    LockedValue.getInstance().setValue(1);
                    LockedValue.getInstance().notify();
                }
                break;

            case 4298:// STOP_MOVIE
                Log.e("ServerScreenNewActivity", "handleMessage STOP_MOVIE ");
                hideDialog();
                // Same wait-release pattern using LockedCounter.
                synchronized (LockedCounter.getInstance()) {
                    LockedCounter.getInstance().setValue(1);
                    LockedCounter.getInstance().notify();
                }
                break;

            case 4303: {// STOP_HEARTBIT_TIMEOUT
                // A heartbeat timeout closes the screen and tells the server to stop.
                showToastText(getString(R.string.heart_bit_timeout));
                Log.e("ServerScreenNewActivity", "---STOP_HEARTBIT_TIMEOUT---");
                stopSession(true);
                break;
            }

            case 4397:
                // Shows the scanning dialog; 4398 hides it again.
                showProgressDialog(R.string.doc_scanning);
                break;

            case 4398:// 媒体数据扫描完毕，刷新列表
                hideDialog();

                LogHelper.logErrorFormat("ServerScreenNewActivity", "data2View()  currentType = " + currentFileType);

                // The scan result is read from mediaMap under the localized all-items folder name
                // for the current tab, walking count entries. Pictures become type 1, videos type
                // 3 and audio type 2; a non-empty list is cached in fileMap and shown, and an
                // empty one only hides the spinner. Document and app tabs have no case here.
                switch (currentFileType) {
                    case 0:
                        String folderName = getText(R.string.pic_all).toString();
                        ArrayList<MediaItem> mArrayList = new ArrayList<>();
                        int size = mediaMap.get(folderName).count;
                        for (int i = 0; i < size; i++) {
                            MediaFolder.PictureEntry pic = mediaMap.get(folderName).pictureList.get(i);

                            MediaItem item = new MediaItem();
                            item.name = pic.name;
                            item.thumbPath = pic.thumbPath;
                            item.path = pic.path;
                            item.type = 1;

                            mArrayList.add(item);
                        }
                        loadingView.setVisibility(View.GONE);
                        if (mArrayList.size() > 0) {
                            if (fileMap == null) {
                                fileMap = new HashMap<>();
                            }

                            fileMap.put("picture", mArrayList);
                            showFileItems(mArrayList);
                        }
                        break;
                    case 1:
                        folderName = getText(R.string.video_all).toString();
                        mArrayList = new ArrayList<>();
                        size = mediaMap.get(folderName).count;
                        for (int i = 0; i < size; i++) {
                            MediaFolder.VideoEntry entry = mediaMap.get(folderName).videoList.get(i);

                            MediaItem item = new MediaItem();
                            item.name = entry.name;
                            item.thumbPath = entry.thumbPath;
                            item.path = entry.path;
                            item.duration = entry.duration;
                            item.type = 3;

                            mArrayList.add(item);
                        }
                        loadingView.setVisibility(View.GONE);
                        if (mArrayList.size() > 0) {
                            if (fileMap == null) {
                                fileMap = new HashMap<>();
                            }

                            fileMap.put("video", mArrayList);
                            showFileItems(mArrayList);
                        }
                        break;
                    case 2:
                        folderName = getText(R.string.audio_all).toString();
                        mArrayList = new ArrayList<>();
                        size = mediaMap.get(folderName).count;
                        for (int i = 0; i < size; i++) {
                            MediaFolder.AudioEntry entry = mediaMap.get(folderName).audioList.get(i);

                            MediaItem item = new MediaItem();
                            item.name = entry.name;
                            // Audio items use their album art path as the thumbnail.
                            item.thumbPath = entry.albumPath;
                            item.path = entry.path;
                            item.duration = entry.duration;
                            item.artist = entry.artist;
                            item.albumPath = entry.albumPath;
                            item.album = entry.album;
                            item.type = 2;

                            mArrayList.add(item);
                        }
                        loadingView.setVisibility(View.GONE);
                        if (mArrayList.size() > 0) {
                            if (fileMap == null) {
                                fileMap = new HashMap<>();
                            }

                            fileMap.put("audio", mArrayList);
                            showFileItems(mArrayList);
                        }
                        break;
                }
                break;

            case 4399:
                // Reached when storage permission is denied; the screen stays open.
                showToastRes(R.string.haveno_permission);
                hideDialog();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int clickId = view.getId();

        // 屏幕数据未准备好，无效点击
        if (!screenDataReady) {
            return;
        }

        // 正在滑动 无效点击
        if (touchInProgress) {
            return;
        }

        // 如果点击时间过短，该次点击无效
        long currentTime = SystemClock.uptimeMillis();
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.uptimeMillis();


        if (clickId == R.id.btn_little_width) {
            penWidthLevel = 3;
            // Stroke width scales with the screen: level 3 is 3 px on a 1920-wide screen and 2.4
            // px on a 2400-wide one. Command 6 sends the new level and the colour to the receiver.
            paintView.setPenWidth((float) penWidthLevel * penBaseWidth / screenWidth);
            sendControlCommand(6);

            littleWidthButton.setActivated(true);
            middleWidthButton.setActivated(false);
            largeWidthButton.setActivated(false);

        } else if (clickId == R.id.btn_middle_width) {
            penWidthLevel = 6;
            paintView.setPenWidth((float) penWidthLevel * penBaseWidth / screenWidth);
            sendControlCommand(6);

            littleWidthButton.setActivated(false);
            middleWidthButton.setActivated(true);
            largeWidthButton.setActivated(false);

        } else if (clickId == R.id.btn_large_width) {
            penWidthLevel = 9;
            paintView.setPenWidth((float) penWidthLevel * penBaseWidth / screenWidth);
            sendControlCommand(6);

            littleWidthButton.setActivated(false);
            middleWidthButton.setActivated(false);
            largeWidthButton.setActivated(true);

        } else if (clickId == R.id.btn_color_red) {
            // Each swatch sets the colour locally, records its index for highlightColorSelection
            // below, and resends command 6 with width and colour.
            penColor = Color.RED;
            paintView.setPenColor(penColor);
            selectedColorIndex = 0;
            sendControlCommand(6);

        } else if (clickId == R.id.btn_color_green) {
            penColor = Color.GREEN;
            paintView.setPenColor(penColor);
            selectedColorIndex = 1;
            sendControlCommand(6);

        } else if (clickId == R.id.btn_color_blue) {
            penColor = Color.BLUE;
            paintView.setPenColor(penColor);
            selectedColorIndex = 2;
            sendControlCommand(6);

        } else if (clickId == R.id.btn_color_black) {
            penColor = Color.BLACK;
            paintView.setPenColor(penColor);
            selectedColorIndex = 3;
            sendControlCommand(6);

        } else if (clickId == R.id.btn_color_white) {
            penColor = Color.WHITE;
            paintView.setPenColor(penColor);
            selectedColorIndex = 4;
            sendControlCommand(6);

        } else if (clickId == R.id.btn_color_yellow) {
            penColor = Color.YELLOW;
            paintView.setPenColor(penColor);
            selectedColorIndex = 5;
            sendControlCommand(6);

        } else if (clickId == R.id.btn_hide_menu) {
            LogHelper.logErrorFormat("ServerScreenNewActivity", "hideMenu --");
            // HideMenuAnimationListener is attached after the animation starts and replaces any
            // earlier listener on the shared topOutAnim.
            menuLayout.startAnimation(topOutAnim);
            topOutAnim
                    .setAnimationListener(new HideMenuAnimationListener(this));

        } else if (clickId == R.id.btn_key_home) {
            // The home and back buttons send commands 1 and 2.
            sendControlCommand(1);

        } else if (clickId == R.id.btn_key_back) {
            sendControlCommand(2);

        } else if (clickId == R.id.btn_touch_remote) {
            // Leaves magnify first, then returns to touch mode 0, wipes the overlay and sends
            // command 3.
            if (magnifyEnabled) {
                resetMagnify();
            }
            touchMode = 0;
            paintView.reset();
            sendControlCommand(3);

            touchRemoteButton.setActivated(true);
            markButton.setActivated(false);

        } else if (clickId == R.id.btn_magnify_remote) {
            // Turning magnify on forces touch mode, hides the overlay, disables mark and lets the
            // image view scale; turning it off restores touch mode the same way as the touch
            // button.
            if (!magnifyEnabled) {
                magnifyEnabled = true;
                touchMode = 0;
                paintView.reset();
                paintView.setVisibility(View.GONE);
                sendControlCommand(3);

                markButton.setActivated(false);
                markButton.setEnabled(false);

                touchRemoteButton.setActivated(false);
                remoteImageView.enableScale();
                magnifyButton.setActivated(true);
            } else {
                resetMagnify();

                touchMode = 0;
                paintView.reset();
                sendControlCommand(3);

                touchRemoteButton.setActivated(true);
                markButton.setActivated(false);
            }
        } else if (clickId == R.id.btn_mark) {
            if (magnifyEnabled) {
                resetMagnify();
            }
            // A mark press while already in mark mode toggles the pen settings panel, while the
            // first press only enters mark mode. Either way command 4 is sent and the overlay gets
            // the current pen colour and width.
            if (touchMode == 1) {
                if (markSettingLayout.isShown()) {
                    markSettingLayout.setVisibility(View.GONE);
                    markSettingLayout.startAnimation(rightOutAnim);
                } else {
                    markSettingLayout.setVisibility(View.VISIBLE);
                    markSettingLayout.startAnimation(rightInAnim);
                }
            }
            touchMode = 1;
            sendControlCommand(4);

            touchRemoteButton.setActivated(false);
            markButton.setActivated(true);
            paintView.setPenColor(penColor);
            paintView.setPenWidth((float) penWidthLevel * penBaseWidth / screenWidth);

        } else if (clickId == R.id.btn_mark_clean) {
            // Wipes local strokes and sends command 5.
            paintView.reset();
            sendControlCommand(5);

        } else if (clickId == R.id.btn_doc_cast) {

            if (magnifyEnabled) {
                resetMagnify();
            }
            stopOnPause = false;// 开始投放文档...
            touchMode = 0;
            paintView.reset();
            sendControlCommand(3);

            touchRemoteButton.setActivated(true);
            markButton.setActivated(false);

            // Opens the popup only when it is not already up. Without write permission it asks
            // first, and onRequestPermissionsResult opens the popup on a grant.
            if (!popupShown) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    LogHelper.logErrorFormat("We don't have permission so prompt the user");
                    ActivityCompat.requestPermissions(this, storagePermissions, 1);
                } else {
                    LogHelper.logErrorFormat("We have permission so try again");
                    showFilePopup();
                }
            }

        } else if (clickId == R.id.btn_camera) {
            if (magnifyEnabled) {
                resetMagnify();
            }
            touchMode = 0;
            paintView.reset();
            sendControlCommand(3);

            touchRemoteButton.setActivated(true);
            markButton.setActivated(false);

            // Keeps the session alive through the next onPause.
            stopOnPause = false;
        }
        // Runs after every accepted click, so the swatch highlight always follows
        // selectedColorIndex.
        highlightColorSelection(selectedColorIndex);

        // Any button other than mark hides an open pen settings panel.
        if ((view.getId() != R.id.btn_mark) && markSettingLayout.isShown()) {
            markSettingLayout.setVisibility(View.GONE);
            markSettingLayout.startAnimation(rightOutAnim);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // serverScreenShowing pairs with onResume, which sets it true.
        if (udpSocket != null) {
            udpSocket.close();
        }
        DeviceManager.serverScreenShowing = false;
        LogHelper.logErrorFormat("ServerScreenNewActivity", "onDestroy()");
    }

    @Override
    public void onResume() {
        // serverScreenShowing and serverScreenState 1 mark this screen as active in DeviceManager;
        // the active time is refreshed both before and after super.onResume.
        DeviceManager.serverScreenShowing = true;

        ClientApplication.getInstance().udpService.updateLastActiveTime();
        // 当应用从后台切入前台时,依然保持连接 相当于界面开启
        stopOnPause = true;
        super.onResume();

        ClientApplication.getInstance().udpService.updateLastActiveTime();

        DeviceManager.serverScreenState = 1;

        String ip = DeviceManager.currentIp;
        // defaultIp is written under AppStatusManager.lock, so readers holding that lock see a
        // complete update.
        AppStatusManager.lock.lock();
        DeviceManager.defaultIp = ip;
        AppStatusManager.lock.unlock();

        LogHelper.logErrorFormat("ServerScreenNewActivity", "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.logErrorFormat("ServerScreenNewActivity", "onPause()");
        // Any current dialog is dismissed on every pause.
        DialogManager.dismissCurrentDialog();

        // The session ends on pause unless a button cleared stopOnPause or keepAliveOnPause was
        // set; keepAliveOnPause is reset right after, so it covers one pause only.
        if (stopOnPause && !DeviceManager.keepAliveOnPause) {
            DeviceManager.serverScreenState = 0;
            LogHelper.logErrorFormat("ServerScreenNewActivity", "activity onPause, call stopSelf");
            stopSession(true);
        }

        DeviceManager.keepAliveOnPause = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogHelper.logMessageWithCaller("mRequestCode=" + requestCode + ", permissions=" + permissions + ", grantResults=" + grantResults);
        // Request code 1 comes from the document button and the file tabs. A grant opens the
        // popup; a denial posts 4399, which shows a toast and hides the dialog without leaving the
        // screen.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogHelper.logErrorFormat("\u83b7\u5f97\u6743\u9650\uff0c\u7ee7\u7eed\u5bf9\u5e94\u7684\u64cd\u4f5c");
                showFilePopup();
            } else {
                LogHelper.logErrorFormat("\u672a\u80fd\u83b7\u5f97\u6743\u9650\uff0c\u53d6\u6d88\u8be5\u64cd\u4f5c\u4f46\u4e0d\u8981\u8ba9\u5e94\u7528\u9000\u51fa");
                sendEmptyMessage(4399);
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        LogHelper.logErrorFormat("ServerScreenNewActivity", "onRestart()");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogHelper.logErrorFormat("ServerScreenNewActivity", "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.logErrorFormat("ServerScreenNewActivity", "onStop()");
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        LogHelper.logErrorFormat("ServerScreenNewActivity", "onUserLeaveHint()");
    }

    @Override
    public void onBackPressed() {
        // Before the first frame, a back press stops the session at once. Once frames have
        // arrived, the first press shows a hint and arms exitPending for three seconds, and a
        // second press in that window stops the session and notifies the server.
        if (!screenDataReady) {// 屏幕尚未准备好,直接退出
            LogHelper.logErrorFormat("ServerScreenNewActivity", "onBackPressed() and has not get Screen Data, call stopSelf");
        } else if (!exitPending) {// 屏幕准备了但是尚未连续第2次back
            showToastRes(R.string.exit_screen_reverse_press_agian);
            exitPending = true;

            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 3000);
            }
            return;
        } else {// 屏幕准备了但是连续2次back,则退出
            LogHelper.logErrorFormat("ServerScreenNewActivity", "onBackPressed() twice , stopself");
        }

        stopSession(true);
    }

    /**
     * 切换更改颜色选中框
     *
     * @param which
     */
    public void highlightColorSelection(int which) {
        // A negative index, or one above colorViewIds.length, returns early; otherwise the swatch
        // at selectedColorIndex gets a light grey background and the rest turn transparent.
        if ((which < 0) || (which > colorViewIds.length)) {
            return;
        }
        //画笔框选中背景
        for (int i = 0; i < colorViewIds.length; ++i) {
            if (i == selectedColorIndex) {
                findViewById(colorViewIds[i]).setBackgroundColor(Color.parseColor("#ffcccccc"));
            } else {
                findViewById(colorViewIds[i]).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * 关闭放大模式，恢复初始状态
     */
    public final void resetMagnify() {
        // Restores the image view's normal scale, shows the overlay again, re-enables mark and
        // clears any touch listener on the image view.
        magnifyEnabled = false;
        paintView.reset();
        paintView.setVisibility(View.VISIBLE);
        markButton.setEnabled(true);
        remoteImageView.setOnTouchListener(null);
        remoteImageView.restoreScale();
        magnifyButton.setActivated(false);
    }

    /**
     * Fetches the receiver's app list over TCP port 10013 on the current IP and reads until the
     * far side closes. It then parses the reply and posts 200; any exception while reading or
     * parsing posts 300 instead, and the socket is closed in finally.
     */
    public class AppListThread extends Thread {
        Socket socket = null;
        InputStream inputStream = null;
        /**
         * Each GET_APPS starts a new thread object, so this count starts at zero for every fetch.
         */
        int count = 0;

        @Override
        public void run() {
            try {
                socket = new Socket(DeviceManager.currentIp, 10013);
                inputStream = socket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }

            count++;
            Log.d("ServerScreenNewActivity", "start  get apps ,  count = " + count);
            byte[] buff = new byte[1024];
            //定义一个流,用来对读取到的数据进行缓存
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len = 0;
            try {
                // The whole reply is buffered in memory; read returns -1 only when the far side
                // closes, so the sender must close the connection to end the transfer.
                while ((len = inputStream.read(buff)) != -1) {
                    bos.write(buff, 0, len);
                }
                Log.d("ServerScreenNewActivity", "read finish ---- ");
                byte[] tmpArr = bos.toByteArray();
                Log.d("ServerScreenNewActivity", "get apps , length = " + tmpArr.length);
                parseAppList(tmpArr);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ServerScreenNewActivity", "get apps , ERROR!!!= ");
                // Uptime 0 is already past, so the message is delivered as soon as the handler is
                // free.
                handler.sendEmptyMessageAtTime(300, 0);
            } finally {
                CloseUtil.close(socket);
            }

        }


        /**
         * Replaces appList with an empty list and parses records while index stays below the value
         * in the first four bytes; a first value of 4 therefore gives an empty list. Each record
         * holds length-prefixed name, package and version-name bytes, a length-prefixed field
         * whose first four bytes are read as the version code, and length-prefixed icon bytes.
         * Strings use the platform default charset, UTF-8 on Android.
         */
        public void parseAppList(byte[] tmpArr) {
            setAppList(new ArrayList<>());
            int appListLength = ByteUtils.readIntAt(tmpArr, 0);
            int index = 4;
            while (index < appListLength) {
                AppDataInfo appInfo = new AppDataInfo();
                int length = ByteUtils.readIntAt(tmpArr, index);
                index += 4;
                // checkLength throws before any copy that would run past the array; the exception
                // reaches run's catch, which posts 300.
                checkLength(tmpArr, index, length);
                byte[] arrayName = new byte[length];
                System.arraycopy(tmpArr, index, arrayName, 0, length);
                index += length;
                appInfo.appName = new String(arrayName);

                length = ByteUtils.readIntAt(tmpArr, index);
                index += 4;
                checkLength(tmpArr, index, length);

                byte[] pkgName = new byte[length];
                System.arraycopy(tmpArr, index, pkgName, 0, length);
                index += length;
                appInfo.pkgName = new String(pkgName);

                length = ByteUtils.readIntAt(tmpArr, index);
                index += 4;
                checkLength(tmpArr, index, length);

                byte[] versionName = new byte[length];
                System.arraycopy(tmpArr, index, versionName, 0, length);
                index += length;
                appInfo.versionName = new String(versionName);

                length = ByteUtils.readIntAt(tmpArr, index);
                index += 4;
                checkLength(tmpArr, index, length);


                int versionCode = ByteUtils.readIntAt(tmpArr, index);
                index += length;
                appInfo.versionCode = versionCode;

                length = ByteUtils.readIntAt(tmpArr, index);

                index += 4;
                checkLength(tmpArr, index, length);
                byte[] iconBytes = new byte[length];
                System.arraycopy(tmpArr, index, iconBytes, 0, length);
                index += length;
                appInfo.iconBytes = iconBytes;

                getAppList().add(appInfo);
            }
            handler.sendEmptyMessageAtTime(200, 0);
            // Clears this thread's interrupted status; the returned value is discarded.
            Thread.interrupted();

        }

        /**
         * Rejects negative lengths or indexes and any length that would run past the end; written
         * as data.length - index so the check cannot overflow.
         */
        private void checkLength(byte[] data, int index, int length) {
            if (length < 0 || index < 0 || index > data.length || length > data.length - index) {
                throw new IllegalArgumentException("length out of range: " + length);
            }
        }
    }

    /**
     * 将正在播放的多媒体文件提交到服务端进行播放(图片文件除外)
     */
    public final void playSelectedMedia() {
        // 首先判断是否存在反复播放情况，如果1000ms内重复,则不予播放
        currentRequestTime = System.currentTimeMillis();
        // Requests within 1000 ms of the last accepted one are dropped; only an accepted request
        // moves lastRequestTime.
        if (currentRequestTime - lastRequestTime < 1000)
            return;
        // 更新前后2次播放时间间隔
        lastRequestTime = currentRequestTime;
        // Path, type and name come from DeviceManager.pinCodeStore, which openItemAt fills before
        // calling here.
        PinCodeStore tmpStore = DeviceManager.pinCodeStore;

        // 将多媒体文件的本地路径 字符串 发送到手机中转服务器
        String dataServerPath = tmpStore.path;
        int movieType = tmpStore.movieType;
        String displayName = tmpStore.displayName;
        // 多媒体--服务端程序地址
        boolean serverStartedSuccess = WebServerManager.getInstance().startFileServer(dataServerPath);

        // If the local file server cannot start for this path nothing is sent, though the repeat
        // guard has already moved.
        if (!serverStartedSuccess) {
            LogHelper.logErrorFormat("serverStartedSuccess=" + serverStartedSuccess);
            return;
        }
        LogHelper.logErrorFormat("videoStart --- serverStartedSuccess=" + serverStartedSuccess);

        if (DeviceManager.getDeviceCount() > 0) {
            DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(DeviceManager.currentIp);
            if (deviceInfo == null) {
                return;
            }
            LogHelper.logErrorFormat("videoStart --- sendMoviePlay  display_name =" + displayName);
            // Only the video and music types send a request, each behind a loading dialog; any
            // other type sends nothing.
            if (movieType == UdpService.EnumMovieType.video.value) {
                showLoadingDialog();
                ClientApplication.getInstance().udpService.startVideoMovie(DeviceManager.currentIp, displayName);
            } else if (movieType == UdpService.EnumMovieType.music.value) {
                showLoadingDialog();
                ClientApplication.getInstance().udpService.sendMusicPlay(DeviceManager.currentIp, displayName);
            }
        } else {
            // With no discovered device a toast is shown instead.
            showToastRes(R.string.device_unsearched);
        }
    }

    public class OpenConnectThread extends Thread {
        int segId = 0;

        @Override
        public void run() {
            LogHelper.logErrorFormat("ServerScreenNewActivity", "OpenConnectThread() before call openSocket(),segId=" + segId);

            // Reads serverPort from the activity when the thread runs, so it uses the port stored
            // by 4214; segId tags the attempt so a failure can be matched.
            ClientApplication.getInstance().udpService.getPlayController().openSocket2(DeviceManager.currentIp, serverPort, segId);
        }
    }


    /**
     * 弹出手机文件&应用列表
     */
    public final void showFilePopup() {
        // The popup and its listeners are built once; finish() sets filePopup to null, so a later
        // call builds a fresh one.
        if (filePopup == null) {
            View pView = View.inflate(this, R.layout.layout_all_file, null);

            photoTab = (TextView) pView.findViewById(R.id.btn_file_photo);
            videoTab = (TextView) pView.findViewById(R.id.btn_file_video);
            musicTab = (TextView) pView.findViewById(R.id.btn_file_music);
            docTab = (TextView) pView.findViewById(R.id.btn_file_doc);
            appsTab = (TextView) pView.findViewById(R.id.btn_apps);
            fileListView = (ListView) pView.findViewById(R.id.list_view);
            loadingView = (ViewGroup) pView.findViewById(R.id.layout_waiting);

            tabViews = new ArrayList<>();

            tabViews.add(photoTab);
            tabViews.add(videoTab);
            tabViews.add(musicTab);
            tabViews.add(docTab);
            tabViews.add(appsTab);
            loadingView.setVisibility(View.GONE);

            View.OnClickListener mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tab clicks are dropped during a gesture or within 1.5 s of the last accepted
                    // tab click, and clicking the tab already shown does nothing.
                    if (touchInProgress) {
                        return;
                    }
                    if (SystemClock.uptimeMillis() - lastMenuClickTime < 1500) {
                        return;
                    } else {
                        lastMenuClickTime = SystemClock.uptimeMillis();
                    }
                    int viewId = v.getId();
                    if (viewId == R.id.btn_file_photo) {// 图片
                        if (currentFileType == 0) {
                            return;
                        }
                        // currentFileType is set before loading, so the scan result message and
                        // the scroll listener use the new tab.
                        currentFileType = 0;
                        updateTabSelection(ServerScreenNewActivity.this, photoTab);
                        loadFileList(0);


                    } else if (viewId == R.id.btn_file_video) {// 视频
                        if (currentFileType == 1) {
                            return;
                        }
                        currentFileType = 1;
                        updateTabSelection(ServerScreenNewActivity.this, videoTab);
                        loadFileList(1);

                    } else if (viewId == R.id.btn_file_music) {// 音频
                        if (currentFileType == 2) {
                            return;
                        }
                        currentFileType = 2;
                        updateTabSelection(ServerScreenNewActivity.this, musicTab);
                        loadFileList(2);

                    } else if (viewId == R.id.btn_file_doc) {// 文档
                        if (currentFileType == 3) {
                            return;
                        }
                        currentFileType = 3;
                        updateTabSelection(ServerScreenNewActivity.this, docTab);
                        loadFileList(3);

                    } else if (viewId == R.id.btn_apps) {// 应用
                        if (currentFileType == 4) {
                            return;
                        }
                        currentFileType = 4;
                        updateTabSelection(ServerScreenNewActivity.this, appsTab);
                        // Apps come from the cache when present; otherwise the spinner shows,
                        // sendGetApps2 asks the receiver, and the list is filled when message 200
                        // arrives.
                        if (fileMap != null && fileMap.containsKey("app")) {
                            List<MediaItem> tmpList = fileMap.get("app");
                            if (tmpList != null && tmpList.size() > 0) {
                                showFileItems(tmpList);
                                return;
                            }
                        }
                        loadingView.setVisibility(View.VISIBLE);
                        ClientApplication.getInstance().udpService.sendGetApps2(DeviceManager.currentIp);

                    }
                }
            };


            photoTab.setOnClickListener(mOnClickListener);
            videoTab.setOnClickListener(mOnClickListener);
            musicTab.setOnClickListener(mOnClickListener);
            docTab.setOnClickListener(mOnClickListener);
            appsTab.setOnClickListener(mOnClickListener);


            // 点击播放多媒体文件等
            fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Taps before any list has been shown are ignored.
                    if (fileAdapter != null) {
                        openFileAt(position);

                    }
                }
            });
            fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    // Only when scrolling stops is the first visible row saved for the current
                    // tab; showFileItems restores it on the next show.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        int firstVisibleItemPosition = fileListView.getFirstVisiblePosition();
                        switch (currentFileType) {
                            case 0:
                                photoScrollPos = firstVisibleItemPosition;
                                break;
                            case 1:
                                videoScrollPos = firstVisibleItemPosition;
                                break;
                            case 2:
                                musicScrollPos = firstVisibleItemPosition;
                                break;
                            case 3:
                                docScrollPos = firstVisibleItemPosition;
                                break;
                            case 4:
                                appScrollPos = firstVisibleItemPosition;
                                break;
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });


            // The popup is 60% of the screen wide and full height, placed 20% from the left so it
            // sits centred: on 2400 x 1080 it is 1440 wide at x 480.
            int width = (int) (screenWidth * 0.6);
            int height = screenHeight;
            filePopup = new PopupWindow(pView, width, height, false);
            filePopup.setOutsideTouchable(true);
            filePopup.setTouchable(true);
            filePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The 200 ms delay lets a dismiss that is followed at once by a re-show keep
                    // popupShown true.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (filePopup != null && !filePopup.isShowing()) {
                                popupShown = false;
                            }
                        }
                    }, 200);
                }
            });
            // Simulates a photo tab click so the first open loads the picture list;
            // currentFileType is still -1, so the same-tab check does not stop it.
            photoTab.performClick();
        }
        filePopup.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, (int) (screenWidth * 0.2), 0);
        popupShown = true;
    }


    /**
     * Row views cached in each row's tag by FileListAdapter2.
     */
    public class FileViewHolder {
        public TextView nameView;
        public ImageView iconView;
    }

    /**
     * 点击显示多媒体文件列表
     */
    public void loadFileList(int mediaType) {

        // Without storage permission it asks, shows a toast and loads nothing; the tab stays
        // selected, so clicking it again is ignored until another tab has been chosen.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            LogHelper.logErrorFormat("We don't have permission so prompt the user");
            ActivityCompat.requestPermissions(this, storagePermissions, 1);
            showToastRes(R.string.no_sdcard_permission);
        } else {
            LogHelper.logErrorFormat("We have permission so try again");

            switch(mediaType){
                case 0:
                    // A cached non-empty list is shown at once; otherwise a scan into mediaMap
                    // starts, and message 4398 builds the list from mediaMap for types 0 to 2.
                    if (fileMap != null && fileMap.containsKey("picture")) {
                        List<MediaItem> tmpList = fileMap.get("picture");
                        if (tmpList != null && tmpList.size() > 0) {
                            showFileItems(tmpList);
                            return;
                        }
                    }
                    MediaUtils.loadPictures(this, mediaMap);
                    break;
                case 1:
                    if (fileMap != null && fileMap.containsKey("video")) {
                        List<MediaItem> tmpList = fileMap.get("video");
                        if (tmpList != null && tmpList.size() > 0) {
                            showFileItems(tmpList);
                            return;
                        }
                    }
                    MediaUtils.reloadVideos(this, mediaMap);
                    break;
                case 2:
                    if (fileMap != null && fileMap.containsKey("audio")) {
                        List<MediaItem> tmpList = fileMap.get("audio");
                        if (tmpList != null && tmpList.size() > 0) {
                            showFileItems(tmpList);
                            return;
                        }
                    }
                    // Audio and document loads show the spinner; picture and video loads do not.
                    loadingView.setVisibility(View.VISIBLE);
                    MediaUtils.loadVideos(this, mediaMap);
                    break;
                case 3:
                    if (fileMap != null && fileMap.containsKey("document")) {
                        List<MediaItem> tmpList = fileMap.get("document");
                        if (tmpList != null && tmpList.size() > 0) {
                            showFileItems(tmpList);
                            return;
                        }
                    }
                    loadingView.setVisibility(View.VISIBLE);
                    // Documents are scanned on a DocumentLoadThread only when external storage is
                    // mounted; otherwise the spinner stays up.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        loadingView.setVisibility(View.VISIBLE);
                        new DocumentLoadThread(this,this).start();
                    }
                    break;
            }
        }
    }

    public void openFileAt(int position){
        // Remembers the position so onActivityResult can reopen it after the overlay settings
        // screen; without the permission the settings screen opens with a toast instead of the
        // item.
        photoIndex = position;
        if ((floatPermission = DeviceManager.checkFloatPermission()) == 0) {
            openItemAt(position);
        } else {
            requestOverlayPermission();
            Toast.makeText(this, R.string.haveno_float_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按当前分类播放/打开列表中的条目
     */
    public final void openItemAt(int position) {
        // 首先判断是否存在反复播放情况，如果1000ms内重复,则不予播放
        if ((currentRequestTime = System.currentTimeMillis()) - lastRequestTime < 1000) {
            return;
        }
        if (DeviceManager.getDeviceCount() <= 0) {
            showToastRes(R.string.device_unsearched);
            return;
        }
        // fileAdapter must already be set; list taps check it before calling here.
        MediaItem item = fileAdapter.getItem(position);

        switch (currentFileType) {
            case 0: // 点击图片
                showEasyImage(item);
                break;

            case 1: { // 点击视频文件
                prepareMediaPlay();
                if (!AndroidUtils.isVideoFile(item.path)) {
                    showToastRes(R.string.unsupport_mv);
                    return;
                }
                if (DeviceManager.getDeviceCount() <= 0) {
                    showToastRes(R.string.device_unsearched);
                    return;
                }
                DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(DeviceManager.currentIp);
                if (deviceInfo == null) {
                    return;
                }
                LogHelper.logErrorFormat("isPinCodeInputFinish = " + isPinCodeInputFinish + " , deviceInfo =  "
                        + deviceInfo.toString());
                // Until the PIN has been accepted on this screen, a device that needs one gets a
                // 4105 broadcast and the tap ends; a device that cannot play without a PIN but has
                // isUsePinCode other than 1 also ends here with no prompt.
                if (!isPinCodeInputFinish && !DeviceManager.canPlayWithoutPinCode(deviceInfo)) {
                    if (deviceInfo.isUsePinCode == 1) {
                        isPinCodeInputFinish = false;
                        LogHelper.logErrorFormat("videoStart need PINCODE!!!");
                        HandlerManager.getInstance().broadcastEmptyMessage(4105);
                    }
                    return;
                }
                if (ClientApplication.getInstance().udpService != null) {
                    // A path that differs from the stored one counts as a new selection and resets
                    // the stored position to 0. The same path keeps the position and is refused
                    // while AppStatusManager does not report free.
                    boolean isSelfGrab = !item.path.equals(DeviceManager.pinCodeStore.path);
                    if (isSelfGrab) {
                        DeviceManager.pinCodeStore.position = 0;
                    }
                    DeviceManager.pinCodeStore.title = getText(R.string.media_video_title);
                    PinCodeStore playInfo = DeviceManager.pinCodeStore;
                    playInfo.displayName = item.name;
                    playInfo.path = item.path;
                    playInfo.duration = item.duration;
                    playInfo.isSelfGrab = isSelfGrab;
                    playInfo.tipsResId = R.string.video_playing_tips;
                    playInfo.movieType = UdpService.EnumMovieType.video.value;
                    LogHelper.logErrorFormat("isSelfGrab=" + isSelfGrab + ", AppStatusManager.isFree() = "
                            + AppStatusManager.isFree());
                    if (!isSelfGrab && !AppStatusManager.isFree()) {
                        return;
                    }
                    // Overlay permission is checked again right before playing; without it the
                    // settings screen is opened instead.
                    if ((floatPermission = DeviceManager.checkFloatPermission()) == 0) {
                        playSelectedMedia();
                        return;
                    }
                    requestOverlayPermission();
                    Toast.makeText(this, R.string.haveno_float_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 2: { // 点击音频
                prepareMediaPlay();
                if (!AndroidUtils.isVideoFile(item.path)) {
                    showToastRes(R.string.unsupport_mp3);
                    return;
                }
                if (DeviceManager.getDeviceCount() <= 0) {
                    showToastRes(R.string.device_unsearched);
                    return;
                }
                DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(DeviceManager.currentIp);
                if (deviceInfo == null) {
                    return;
                }
                LogHelper.logErrorFormat("isPinCodeInputFinish = " + isPinCodeInputFinish + "deviceInfo =  "
                        + deviceInfo.toString());
                if (!isPinCodeInputFinish && !DeviceManager.canPlayWithoutPinCode(deviceInfo)) {
                    if (deviceInfo.isUsePinCode == 1) {
                        isPinCodeInputFinish = false;
                        LogHelper.logErrorFormat("videoStart need PINCODE!!!");
                        HandlerManager.getInstance().broadcastEmptyMessage(4105);
                    }
                    return;
                }
                if (ClientApplication.getInstance().udpService != null) {
                    boolean isSelfGrab = !item.path.equals(DeviceManager.pinCodeStore.path);
                    if (isSelfGrab) {
                        DeviceManager.pinCodeStore.position = 0;
                    }
                    DeviceManager.pinCodeStore.title = getText(R.string.media_audio_title);
                    PinCodeStore playInfo = DeviceManager.pinCodeStore;
                    playInfo.displayName = item.name;
                    playInfo.path = item.path;
                    playInfo.duration = item.duration;
                    playInfo.isSelfGrab = isSelfGrab;
                    playInfo.tipsResId = R.string.audio_playing_tips;
                    playInfo.movieType = UdpService.EnumMovieType.music.value;
                    // Audio also stores artist and album details in the same shared store.
                    PinCodeStore audioInfo = DeviceManager.pinCodeStore;
                    audioInfo.artist = item.artist;
                    audioInfo.albumPath = item.albumPath;
                    audioInfo.album = item.album;
                    LogHelper.logErrorFormat("isSelfGrab=" + isSelfGrab + ", AppStatusManager.isFree() = "
                            + AppStatusManager.isFree());
                    if (!isSelfGrab && !AppStatusManager.isFree()) {
                        return;
                    }
                    if ((floatPermission = DeviceManager.checkFloatPermission()) == 0) {
                        playSelectedMedia();
                        return;
                    }
                    requestOverlayPermission();
                    Toast.makeText(this, R.string.haveno_float_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 3: // 点击文档
                if (item != null) {
                    ClientApplication.getInstance();
                    // getInstance() is called only for its side effect. showDocumentDialog is a
                    // static field. The confirm dialog is built once and bound to the item
                    // clicked each time, so it confirms the document the user chose.
                    if (!ClientApplication.showDocumentDialog) {
                        playDocument(item);
                    } else {
                        if (fileDialog == null) {
                            fileDialog = new FileOptionsDialog(this, R.style.dialogTheme);
                        }
                        fileDialog.setOkClickListener(new DialogConfirmClickListener(this, item));
                        if (!fileDialog.isShowing()) {
                            fileDialog.show();
                        }
                    }
                }
                break;

            case 4: // 点击应用
                // Asks the receiver to start the app by package name and closes the popup.
                ClientApplication.getInstance().udpService.sendStartApp(DeviceManager.currentIp, item.packageName);
                if (filePopup != null) {
                    filePopup.dismiss();
                }
                break;
        }
    }

    /**
     * Opens the system overlay permission page for this package; the result returns to
     * onActivityResult under REQUEST_WINDOW_OVERLAY_PERMISSION.
     */
    public void requestOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_WINDOW_OVERLAY_PERMISSION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.logMessageWithCaller("mRequestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        switch (requestCode) {
            case REQUEST_WINDOW_OVERLAY_PERMISSION:
                // 悬浮窗权限设置返回
                floatPermission = DeviceManager.checkFloatPermission();
                LogHelper.logErrorFormat("before f_permission=" + floatPermission);
                // If the first check still fails it is repeated 500 ms later, and if it passes the
                // item opens at once; a failing final check broadcasts 4110.
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            floatPermission = DeviceManager.checkFloatPermission();
                            LogHelper.logErrorFormat("after f_permission=" + floatPermission);
                            if (floatPermission == 0) {
                                // Reopens photoIndex under the current tab, whatever type that tab
                                // holds.
                                openItemAt(photoIndex);
                            } else {
                                HandlerManager.getInstance().broadcastEmptyMessage(4110);
                            }
                        }
                    }, floatPermission != 0 ? 500 : 0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 投放文档
     */
    public final void playDocument(MediaItem item) {
        // 首先判断是否存在反复播放情况，如果1000ms内重复,则不予播放
        currentRequestTime = System.currentTimeMillis();
        // The same one-second guard as the other play paths, moving lastRequestTime only when the
        // request passes.
        if (currentRequestTime - lastRequestTime < 1000) {
            return;
        } else {
            lastRequestTime = currentRequestTime;
        }

        // currentPath is shared with showEasyImage; the file server is started for it before the
        // receiver is told.
        currentPath = item.path;
        // 多媒体--服务端程序地址
        boolean serverStartedSuccess = WebServerManager.getInstance().startFileServer(currentPath);

        LogHelper.logErrorFormat("serverStarted  path = " + currentPath);

        if (!serverStartedSuccess) {
            LogHelper.logErrorFormat("serverStartedSuccess="
                    + serverStartedSuccess);
            return;
        }
        LogHelper.logErrorFormat("serverStartedSuccess="
                + serverStartedSuccess);

        if (DeviceManager.getDeviceCount() > 0) {
            DeviceInfo deviceInfo = DeviceManager
                    .getDeviceInfo(DeviceManager.currentIp);
            if (deviceInfo == null) {
                return;
            }
            LogHelper.logErrorFormat("isPinCodeInputFinish = "
                    + isPinCodeInputFinish + "deviceInfo =  "
                    + deviceInfo.toString());

            if (isPinCodeInputFinish
                    || DeviceManager.canPlayWithoutPinCode(deviceInfo)) {
                showLoadingDialog();
                // Only the file name after the last '/' is sent, with size and date:
                // /sdcard/Docs/plan.pdf is announced as plan.pdf.
                ClientApplication.getInstance().udpService
                        .sendDocumentPlay2(
                                DeviceManager.currentIp, currentPath
                                        .substring(currentPath.lastIndexOf('/') + 1),
                                item.size, item.date);
            } else {
                if (deviceInfo.isUsePinCode == 1) {
                    isPinCodeInputFinish = false;
                    HandlerManager
                            .getInstance()
                            .broadcastEmptyMessage(4105);
                }
            }
        } else {
            showToastRes(R.string.device_unsearched);
        }
    }

    /**
     * 显示图片
     */
    public final void showEasyImage(MediaItem item) {
        // Copies currentRequestTime into lastRequestTime without the one-second check, so picture
        // steps from 4108 are not throttled here.
        lastRequestTime = currentRequestTime;

        currentPath = item.path;
        // 图片服务端程序地址
        boolean serverStartedSuccess = WebServerManager.getInstance().startFileServer(currentPath);

        if (!serverStartedSuccess) {
            LogHelper.logErrorFormat("serverStartedSuccess="
                    + serverStartedSuccess);
            return;
        }
        LogHelper.logErrorFormat("serverStartedSuccess="
                + serverStartedSuccess);

        if (DeviceManager.getDeviceCount() > 0) {
            DeviceInfo deviceInfo = DeviceManager
                    .getDeviceInfo(DeviceManager.currentIp);
            if (deviceInfo == null) {
                return;
            }

            if (isPinCodeInputFinish
                    || DeviceManager.canPlayWithoutPinCode(deviceInfo)) {
                showLoadingDialog();
                // Like playDocument it sends only the file name after the last '/', after showing
                // the loading dialog.
                ClientApplication.getInstance().udpService.sendPhotoPlay(
                        DeviceManager.currentIp, item.path
                                .substring(item.path.lastIndexOf('/') + 1),
                        false);
            } else {
                if (deviceInfo.isUsePinCode == 1) {
                    isPinCodeInputFinish = false;
                    HandlerManager
                            .getInstance()
                            .broadcastEmptyMessage(4105);
                }
            }
        } else {
            showToastRes(R.string.device_unsearched);
        }
    }

    /**
     * 刷新文件列表
     *
     * @param items
     */
    public final void showFileItems(List<MediaItem> items) {
        // One adapter serves every tab: its contents are replaced, it is set on the list again,
        // and the saved scroll position for currentFileType is restored; with no tab selected (-1)
        // no scroll is applied.
        if (fileAdapter == null) {
            fileAdapter = new FileListAdapter2(this);
        }
        fileAdapter.clear();
        fileAdapter.addAll(items);
        // Setting the adapter again resets the list position, which the restore below then
        // corrects.
        fileListView.setAdapter(fileAdapter);
        int position;
        switch (currentFileType) {
            case 0:
                position = photoScrollPos;
                break;
            case 1:
                position = videoScrollPos;
                break;
            case 2:
                position = musicScrollPos;
                break;
            case 3:
                position = docScrollPos;
                break;
            case 4:
                position = appScrollPos;
                break;
            default:
                return;
        }
        scrollFileListTo(position);
    }

    /**
     * 滑动操作
     *
     * @param position
     */
    public final void scrollFileListTo(int position) {
        // Positions at or beyond the row count are ignored, so a saved position from a longer list
        // does nothing.
        if (fileListView.getCount() > position) {
            fileListView.setSelection(position);
        }
    }

    /**
     * 发送控制命令
     *
     * @param command
     */
    public final void sendControlCommand(int command) {
        // Every command carries the current pen width level and colour, and records the time of
        // the last command in DeviceManager.
        ClientApplication.getInstance().udpService.sendServerScreenRemote(DeviceManager.currentIp,
                command, penWidthLevel, penColor);
        DeviceManager.updateLastCommandTime();
    }

    /**
     * 退出页面，停止服务
     *
     * @param reportStop 是否通知服务端停止
     */
    public final void stopSession(boolean reportStop) {
        // true tells the receiver to stop before the screen closes; paths started by the receiver
        // itself, such as SERVER_SCREEN_STOP or a refused play, pass false.
        if (reportStop) {
            ClientApplication.getInstance().udpService.sendServerScreenStop2(DeviceManager.currentIp);
        }
        finish();
    }

    @Override
    public void finish() {
        LogHelper.logErrorFormat("ServerScreenNewActivity", "finish self !");
        // Stops media on the receiver if any is playing or was played, closes the picture socket
        // and resets cacheU, undoing what 4214 set up.
        if (AppStatusManager.isPlayingMedia() || AppStatusManager.isPlayedMedia()) {
            Log.e("ServerScreenNewActivity", "ServerScrenNewActivity finish() before call udpService.sendMovieStop() cause AppStatusManager.isAVPlaying() || AppStatusManager.isAVPlayed()");
            ClientApplication.getInstance().udpService.sendMovieStop3();
        }
        ClientApplication.getInstance().udpService.getPlayController().closeSocket();
        DeviceManager.cacheU = 0;

        // Clearing screenDataReady disables clicks for any events that still arrive while the
        // screen closes.
        screenDataReady = false;
        if (paintView != null) {
            paintView.reset();
        }
        if (filePopup != null) {
            // Setting the popup to null means a later showFilePopup builds a fresh one.
            filePopup.dismiss();
            filePopup = null;
        }
        super.finish();
    }

    /**
     * ArrayAdapter built with no layout resource; getView inflates each row itself and picks the
     * icon by item type.
     */
    public class FileListAdapter2 extends ArrayAdapter<MediaItem> {
        public Context context;

        public FileListAdapter2(@NonNull Context context) {
            super(context, 0);
            this.context = context;
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            FileViewHolder holder;
            // Rows are recycled through the holder stored in the view tag.
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_file_and_app_list, null);
                holder = new FileViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.text_name);
                convertView.setTag(holder);
            } else {
                holder = (FileViewHolder) convertView.getTag();
            }
            MediaItem item = getItem(position);
            // The placeholder is set first because a recycled row still shows the previous item's
            // icon; types 0 and 5, unknown values and document types 0 and 5 end with this or an
            // explicit icon.
            holder.iconView.setImageResource(R.drawable.pictures_no);
            switch (item.type) {
                case 0:
                    holder.iconView.setImageResource(R.drawable.pictures_no);
                    break;
                case 1: // 图片
                    // Pictures load their thumbnail path through the shared ImageLoader.
                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO).displayImage(item.thumbPath, holder.iconView);
                    break;
                case 3: // 视频，缩略图不存在时从视频文件读取
                    // A video whose thumbnail file is missing gets a frame from the video file
                    // instead.
                    if (!new File(item.thumbPath).exists()) {
                        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).displayVideoThumbnail(item.path, holder.iconView);
                    } else {
                        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).displayImage(item.thumbPath, holder.iconView);
                    }
                    break;
                case 2: // 音频
                    holder.iconView.setImageResource(R.drawable.icon_audio);
                    break;
                case 4: // 文档
                    // Documents pick an icon by docType 1 to 4; 0, 5 and other values keep the
                    // placeholder.
                    switch (item.docType) {
                        case 0:
                            holder.iconView.setImageResource(R.drawable.pictures_no);
                            break;
                        case 1:
                            holder.iconView.setImageResource(R.drawable.icon_word);
                            break;
                        case 2:
                            holder.iconView.setImageResource(R.drawable.icon_excel);
                            break;
                        case 3:
                            holder.iconView.setImageResource(R.drawable.icon_ppt);
                            break;
                        case 4:
                            holder.iconView.setImageResource(R.drawable.icon_pdf);
                            break;
                        case 5:
                            holder.iconView.setImageResource(R.drawable.pictures_no);
                            break;
                    }
                    break;
                case 5: // 应用
                    byte[] iconBytes = item.iconBytes;
                    // App icons are decoded from the bytes received in the app list each time the
                    // row is bound.
                    holder.iconView.setImageBitmap(BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length));
                    break;
            }
            holder.nameView.setText(getItem(position).name);
            return convertView;
        }
    }
}
