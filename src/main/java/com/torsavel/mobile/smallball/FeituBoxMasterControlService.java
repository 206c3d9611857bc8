/*
 * Keeps a draggable floating panel in an overlay window that lists connected devices and holds
 * wireless control rows, and turns taps on it into UI event commands sent through the
 * application's UDP service. onCreate builds the views and the FloatingActionButton window, then
 * leaves the panel collapsed and hidden; refreshData and handleAction later show, resize or hide
 * it from GlobalData and DeviceManager state. expandPanel and collapsePanel animate between a
 * minSize ball and the full panel, and FloatExpandAction and FloatMinimizeAction finish each
 * animation. Sizes come from measureDimensions, which must run before any resize, and every drag
 * ends in clampAndApplyLayout.
 */
package com.torsavel.mobile.smallball;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.control.ClientApplication;
import app.state.DeviceManager;
import app.state.GlobalData;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.R;
import com.torsavel.mobile.component.view.ShSwitchView;
import com.torsavel.mobile.smallball.overlays.FloatView;
import com.torsavel.mobile.smallball.overlays.FloatingActionButton;
import com.torsavel.mobile.smallball.overlays.OverlayAnimator;
import com.torsavel.mobile.utils.AppContextHolder;
import com.torsavel.mobile.utils.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@NBSInstrumented
public class FeituBoxMasterControlService extends Service implements View.OnClickListener {
    public static final String TAG = FeituBoxMasterControlService.class.getSimpleName();
    private static final int DEFAULT_SCREEN_HEIGHT = 1920;
    private static final int DEFAULT_STATUS_BAR_HEIGHT = 40;
    /**
     * Number of rows the panel can show before its height stops growing, and also the count above
     * which the title appends "(n)".
     */
    private static final int DEFAULT_NUM_ITEMS = 6;
    /**
     * Message codes handled by FeituBoxMasterControlService$ServiceHandler; this class itself
     * sends only SERVICE_UPDATE_BALL.
     */
    static final int SERVICE_RELAUNCH_BALL = 4247;
    static final int SERVICE_UPDATE_BALL = 4251;
    static final int SERVICE_HIDE_BALL = 4254;
    private final IBinder binder = new LocalBinder();
    /**
     * List handed to the adapter at creation; refreshData clears and refills it from GlobalData,
     * and its size sets the panel height.
     */
    private List<PapaDevice> devices = new ArrayList<>();
    private Lock devicesLock = new ReentrantLock();
    private FloatingActionButton floatButton;
    private WindowManager.LayoutParams floatParams;

    private RecyclerView recyclerView;
    private PapaDeviceAdapter2 deviceAdapter;
    private TextView titleView, subText;
    private String countSuffix, channelText;
    /**
     * Pixel sizes filled by measureDimensions; currentHeight is the panel height in use, kept
     * between defaultHeight and expandedHeight by updateHeight.
     */
    private int headerHeight, footerHeight, itemHeight, halfHeight, expandedHeight,
            defaultHeight, minSize, ballWidth, collapsedWidth, currentHeight;
    /**
     * Held only while updateHeight writes currentHeight; other reads and writes of the heights
     * take no lock.
     */
    private Lock heightLock = new ReentrantLock();
    /**
     * Gates updateVisibility and whether refreshData may touch the views; handleAction clears it
     * for action 0 or an empty IP, and the update message sets it again.
     */
    private boolean visibleFlag = true;
    //for zk_wireless
    private LinearLayout bottomLayout, bottomLayout2, settingsLayout;
    private RelativeLayout upLayout;
    private ImageView previewImage;
    private TextView centralControlText,lockText,hostText, snapshotText, speakText, previewText;
    private ShSwitchView snapshotSwitch,speakSwitch;
    private LinearLayout snapshotLayout,speakLayout,previewLayout,previewLayoutBtn;
    private LinearLayout minLayout;
    /**
     * Lower limit for drag moves in onTouch; onCreate replaces this default with the display
     * height plus DEFAULT_STATUS_BAR_HEIGHT.
     */
    int screenHeight = DEFAULT_SCREEN_HEIGHT;

    private Handler handler = new FeituBoxMasterControlService$ServiceHandler(this);

    /**
     * Does nothing before onCreate has built floatButton. Showing the ball also reruns
     * measureDimensions, which resets currentHeight to the two-item default.
     */
    protected void updateVisibility(){
        if(floatButton!=null){
            floatButton.setVisibility(visibleFlag ? View.VISIBLE : View.GONE);
            if(visibleFlag){
                measureDimensions();
            }
        }
    }

    void setVisible(boolean visible) {
        this.visibleFlag = visible;
        updateVisibility();
    }

    @Override public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
    }

    /**
     * Reads every size from resources, and the footer size follows GlobalData.maxSize the same way
     * onCreate picks bottomLayout (0) or bottomLayout2. Example with header 50, item 40 and footer
     * 60: expandedHeight = 50 + 240 + 60 = 350, and halfHeight, defaultHeight and currentHeight
     * all become 50 + 80 + 60 = 190.
     */
    protected void measureDimensions(){
        headerHeight = getResources().getDimensionPixelOffset(R.dimen.floatview_header);
        footerHeight = GlobalData.maxSize==0?getResources().getDimensionPixelOffset(R.dimen.floatview_footer):getResources().getDimensionPixelOffset(R.dimen.floatview_footer2);
        minSize = getResources().getDimensionPixelOffset(R.dimen.floatview_min);
        ballWidth = getResources().getDimensionPixelOffset(R.dimen.zk_floatball_width);
        itemHeight = getResources().getDimensionPixelOffset(R.dimen.float_item_height);
        expandedHeight = headerHeight + itemHeight * DEFAULT_NUM_ITEMS + footerHeight;
        halfHeight = headerHeight + itemHeight * 2 + footerHeight;
        defaultHeight = halfHeight;
        collapsedWidth = ballWidth;
        currentHeight = defaultHeight;
    }

    @Override public void onCreate() {
        super.onCreate();
        screenHeight = getResources().getDisplayMetrics().heightPixels + DEFAULT_STATUS_BAR_HEIGHT;
        FloatView floatView = (FloatView) View.inflate(this, R.layout.floatview, null);
        titleView = floatView.findViewById(R.id.dialog_title);
        subText = floatView.findViewById(R.id.sub_text);
        channelText = getResources().getText(R.string.connected_channel) + "";//for zk_wireless
        ImageView imgMin = floatView.findViewById(R.id.img_min);
        recyclerView = floatView.findViewById(R.id.rv_floatview);
        //for zk_wireless
        upLayout = floatView.findViewById(AppContextHolder.getResourceId("rl_floatview_up"));
        bottomLayout = floatView.findViewById(AppContextHolder.getResourceId("rl_floatview_bottom"));
        bottomLayout2 = floatView.findViewById(AppContextHolder.getResourceId("rl_floatview_bottom2"));
        snapshotSwitch = floatView.findViewById(AppContextHolder.getResourceId("rlayout_swv_snapshot"));
        speakSwitch = floatView.findViewById(AppContextHolder.getResourceId("rlayout_swv_speak"));
        centralControlText = floatView.findViewById(AppContextHolder.getResourceId("tv_wireless_central_control"));
        lockText = floatView.findViewById(AppContextHolder.getResourceId("tv_zk_lock"));
        hostText = floatView.findViewById(AppContextHolder.getResourceId("tv_zk_host"));
        snapshotText = floatView.findViewById(AppContextHolder.getResourceId("tv_zk_wireless_snapshot"));
        speakText = floatView.findViewById(AppContextHolder.getResourceId("tv_zk_wireless_speak"));
        previewLayout = floatView.findViewById(AppContextHolder.getResourceId("ll_preview"));
        previewText = floatView.findViewById(AppContextHolder.getResourceId("tv_zk_wireless_preview"));
        previewImage = floatView.findViewById(AppContextHolder.getResourceId("iv_zk_preview"));
        snapshotLayout = floatView.findViewById(AppContextHolder.getResourceId("ll_zk_wireless_snapshot"));
        speakLayout = floatView.findViewById(AppContextHolder.getResourceId("ll_zk_wireless_speak"));
        previewLayoutBtn = floatView.findViewById(AppContextHolder.getResourceId("ll_zk_wireless_preview"));
        minLayout = floatView.findViewById(AppContextHolder.getResourceId("ll_img_min"));
        // A GlobalData.timeoutMs of 0 selects the quarters label and icon, and any other value
        // selects the preview ones; onClick toggles the value between 0 and 1, and
        // onConfigurationChanged reapplies the label.
        previewText.setText((GlobalData.timeoutMs == 0)? R.string.zk_wireless_quarters:R.string.zk_wireless_preview);
        previewImage.setImageResource((GlobalData.timeoutMs == 0) ? R.mipmap.zk_four_quarters : R.mipmap.zk_preview);
        // The preview row is shown only when GlobalData.retryLimit is non-zero.
        previewLayout.setVisibility(GlobalData.retryLimit ==0?View.GONE:View.VISIBLE);
        snapshotLayout.setOnClickListener(this);
        speakLayout.setOnClickListener(this);
        previewLayoutBtn.setOnClickListener(this);
        settingsLayout = (LinearLayout) floatView.findViewById(AppContextHolder.getResourceId("ll_zk_mirror_settings"));
        settingsLayout.setOnClickListener(this);
        previewImage.setClickable(false);
        // Switch listeners are attached only when both switches exist in the inflated layout; each
        // state change sends the matching command byte with four zero arguments.
        if(snapshotSwitch!=null && speakSwitch !=null){
            snapshotSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
                @Override public void onSwitchStateChanged(boolean isOn) {
                    Log.e("small_debug", "rlayout_swv_snapshot.setOnSwitchStateChangeListener() isOn=" + isOn + ", call sendSmallBallUiEventCmd(CLICK_SMALLBALL_SNAPSHOT)");
                    ClientApplication.getInstance().udpService.sendUiEvent((byte) CLICK_SMALLBALL_SNAPSHOT, 0, 0, 0, 0);
                }
            });
            speakSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
                @Override public void onSwitchStateChanged(boolean isOn) {
                    Log.e("small_debug", "rlayout_swv_speak.setOnSwitchStateChangeListener() isOn=" + isOn + ", call sendSmallBallUiEventCmd(CLICK_SMALLBALL_SPEAK)");
                    ClientApplication.getInstance().udpService.sendUiEvent((byte) CLICK_SMALLBALL_SPEAK, 0, 0, 0, 0);
                }
            });
        }

        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
// specify an adapter
        deviceAdapter = new PapaDeviceAdapter2(devices);
        recyclerView.setAdapter(deviceAdapter);
        // A maxSize of 0 shows the first bottom bar and any other value shows the second, matching
        // the footer height that measureDimensions picks.
        if(GlobalData.maxSize == 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout2.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            bottomLayout2.setVisibility(View.VISIBLE);
        }

        // Must run before the layout params are filled, because it supplies collapsedWidth and
        // currentHeight.
        measureDimensions();
        floatParams = FloatingActionButton.FloatingButtonBuilder.createLayoutParams(this);
        floatParams.width = collapsedWidth;
        floatParams.height = currentHeight;
        // The window params and the button both start at y = 140, so the two positions agree
        // before any drag.
        floatParams.y = 140;
        floatButton = new FloatingActionButton.FloatingButtonBuilder(this)
                .setDraggable(true).setContentView(floatView, null)
                .setVisibility(View.GONE)
                .setLayoutParams(floatParams)
                .build();
        floatButton.setParamY(140);
        floatButton.setClickable(false);

        minLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                collapsePanel();
            }
        });

        subText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                expandPanel();
            }
        });

        // The window and the collapsed count label share one touch listener, so a drag or a tap is
        // handled the same way on either.
        floatButton.setOnTouchListener(touchListener);
        subText.setOnTouchListener(touchListener);

        // onCreate ends with the ball collapsed and hidden: updateVisibility shows it and
        // measures, collapsePanel starts the shrink animation, then hideFloatButton hides it until
        // a later updateVisibility shows it again.
        visibleFlag = true;
        updateVisibility();
        collapsePanel();
        hideFloatButton();
    }

    @Override public void onDestroy() {
        if (floatButton != null) floatButton.release();
        stopSelf();
        super.onDestroy();
        LogHelper.logErrorFormat(TAG, "onDestroy()");
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.logErrorFormat(TAG, "onStartCommand()");
        // Makes this instance reachable through ClientApplication; this happens only when the
        // service is started, not when it is merely bound.
        ClientApplication.getInstance().masterControlService = this;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Hides the collapsed count label and sizes the panel for the current device count. It then
     * animates from a round minSize square to the full collapsedWidth by currentHeight panel with
     * square corners, and FloatExpandAction completes the change. Finally it sends
     * CLICK_SMALLBALL_EXPAND through the UDP service.
     */
    public void expandPanel() {
        subText.setVisibility(View.GONE);
        updateHeight(headerHeight + itemHeight * devices.size() + footerHeight);
        OverlayAnimator params = new OverlayAnimator(floatButton);
        params.setStartWidth(minSize);
        params.setEndWidth(collapsedWidth);
        params.setStartHeight(minSize);
        params.setEndHeight(currentHeight);
        params.setStrokeColor(getResources().getColor(R.color.floatview_stroke));
        params.setFillColor(getResources().getColor(R.color.floatview_bg));
        params.setStartCorner(minSize);
        params.setEndCorner(0);
        params.setDelay(0);
        params.setActionListener(new FloatExpandAction(this));
        params.start();
        ClientApplication.getInstance().udpService.sendUiEvent((byte) CLICK_SMALLBALL_EXPAND, 0, 0, 0, 0);
    }

    private void updateHeight(int newHeight) {
        heightLock.lock();
        // Clamps the height to the range defaultHeight to expandedHeight. With the example sizes
        // (190 and 350): 0 devices give 110, which is raised to 190; 3 give 230, which is kept; 10
        // give 510, which is cut to 350.
        currentHeight = newHeight >= defaultHeight ? (newHeight < expandedHeight ? newHeight : expandedHeight) : defaultHeight;
        heightLock.unlock();
    }

    public void collapsePanel() {
        // Sets the window flags both on these params and on the shared
        // FloatingActionButton.TURN_OFF_FLAGS field before animating.
        floatParams.flags = FloatingActionButton.TURN_OFF_FLAGS = 552;
        // The reverse of expandPanel: it shrinks from collapsedWidth by currentHeight to a minSize
        // square, rounds the corners and swaps the stroke and fill colours. FloatMinimizeAction
        // completes the change.
        OverlayAnimator params = new OverlayAnimator(floatButton);
        params.setStartWidth(collapsedWidth);
        params.setEndWidth(minSize);
        params.setStartHeight(currentHeight);
        params.setEndHeight(minSize);
        params.setStrokeColor(getResources().getColor(R.color.floatview_bg));
        params.setFillColor(getResources().getColor(R.color.floatview_stroke));
        params.setStartCorner(0);
        params.setEndCorner(minSize);
        params.setDelay(0);
        params.setActionListener(new FloatMinimizeAction(this));
        params.start();
    }

    private boolean needLogRefresh;

    public void refreshData() {
        if(needLogRefresh) {
            Log.e(TAG, "refreshData()->" + Arrays.toString(devices.toArray()));
            needLogRefresh = false;
        }
        // The list update and view changes run in a Runnable posted to the button, so they happen
        // on the UI thread that owns the views.
        floatButton.post(new Runnable() {
            @Override public void run() {
                int size = GlobalData.countDevices();
                // devices is cleared before the count check, so with zero devices the list empties
                // and the ball is hidden. With devices present, views change only when the ball is
                // visible and the adapter's selected view is not pressed: the collapsed label
                // shows the count, while the expanded panel is resized by updateChannelInfo.
                devices.clear();
                if (size > 0) {
                    devices.addAll(GlobalData.getDeviceList());
                    if(visibleFlag && !deviceAdapter.isSelectedViewPressed()) {
                        if (subText.getVisibility() == View.VISIBLE) {
                            subText.setText(size + "");
                            deviceAdapter.notifyDataSetChanged();
                        } else {
                            updateChannelInfo();
                        }
                        updateVisibility();
                    }
                } else {
                    hideFloatButton();
                }
            }
        });
    }

    public void hideFloatButton() {
        if(floatButton!=null){
            floatButton.setVisibility(View.GONE);
        }
    }

    public void handleAction(final int action) {
        LogHelper.getCallerName(2);
        // Action 1 queues SERVICE_UPDATE_BALL right away. The posted check below then hides and
        // collapses the panel for action 0, or whenever DeviceManager.currentIp is empty whatever
        // the action, and only collapses it for action 2.
        if(action == 1){
            handler.sendEmptyMessage(SERVICE_UPDATE_BALL);
        }
        floatButton.post(new Runnable() {
            @Override public void run() {
                if(0 == action || TextUtils.isEmpty(DeviceManager.currentIp)){
                    setVisible(false);
                    hideFloatButton();
                    collapsePanel();
                }else if(2 == action){
                    collapsePanel();
                }
            }
        });
    }

    // Touch Listener to handle click vs drag gestures
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Per-gesture state: the touch point at ACTION_DOWN, whether a move has been applied, and
        // the window position captured as the start of the gesture.
        private float downX;
        private float downY;
        private int moved = 0;
        private int startX;
        private int startY;

        @Override public boolean onTouch(View v, MotionEvent event) {
            // The start position is refreshed on each event until a move is applied, then held
            // until ACTION_UP resets moved.
            if(moved==0){
                startX = FeituBoxMasterControlService.this.floatParams.x;
                startY = FeituBoxMasterControlService.this.floatParams.y;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Moves are ignored once the raw touch is at or below screenHeight. The offset
                    // from the down point is cut to a third, so 30 px to the right adds 10 to x on
                    // that event. Width and height are refreshed from the button's own values
                    // before the window is laid out again.
                    if(event.getRawY()<screenHeight){
                        float diffX = event.getX() - downX;
                        float diffY = event.getY() - downY;
                        int dx = (int) diffX / 3;
                        int dy = (int) diffY / 3;
                        floatParams.width = floatButton.getParamW();
                        floatParams.height = floatButton.getParamH();
                        floatParams.x += dx;
                        floatParams.y += dy;
                        moved = 1;
                        floatButton.getWindowManager().updateViewLayout(floatButton, floatParams);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    int endX = FeituBoxMasterControlService.this.floatParams.x;
                    int endY = FeituBoxMasterControlService.this.floatParams.y;
                    // moved is reset after a drag and after a tap, so the next gesture
                    // captures a fresh start position.
                    moved = 0;
                    // A change of more than 5 px from the start on either axis counts as a drag,
                    // and the window is clamped into bounds. Anything smaller is a tap, which
                    // expands the panel only while the collapsed label is visible. Example: start
                    // (100, 140) and end (103, 141) is a tap.
                    if(Math.abs(startX-endX)>5||Math.abs(startY-endY)>5){
                        Log.e(TAG, "onTouch()->ACTION_UP:floatParam.x="+floatParams.x+",floatParam.y="+floatParams.y);
                        clampAndApplyLayout(floatParams.x, floatParams.y, floatParams.width, floatParams.height);
                    } else {
                        if(subText.getVisibility() == View.VISIBLE) expandPanel();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Command codes sent as the first byte of sendUiEvent.
     */
    static final int CLICK_SMALLBALL_SNAPSHOT = 5;
    static final int CLICK_SMALLBALL_SPEAK = 6;
    static final int CLICK_SMALLBALL_EXPAND = 7;
    static final int CLICK_SMALLBALL_MIRROR_PREVIEW = 9;

    @Override public void onClick(View view) {
        int id = view.getId();
        // A snapshot or speak row click flips the matching switch and sends its command. A preview
        // row click toggles GlobalData.timeoutMs between 0 and 1, updates the label and icon to
        // match, then sends CLICK_SMALLBALL_MIRROR_PREVIEW. A settings row click matches no branch
        // and has no effect here.
        if(id == AppContextHolder.getResourceId("ll_zk_wireless_snapshot")){// 发送截屏指令
            Log.e(TAG, "ll_zk_wireless_snapshot.onclick() before call sendSmallBallUiEventCmd(CLICK_SMALLBALL_SNAPSHOT)");
            snapshotSwitch.setChecked(!snapshotSwitch.isChecked(),true,false);
            ClientApplication.getInstance().udpService.sendUiEvent((byte)CLICK_SMALLBALL_SNAPSHOT,0,0,0,0);
        }else if(id == AppContextHolder.getResourceId("ll_zk_wireless_speak")){// 发送语音通话指令
            Log.e(TAG, "ll_zk_wireless_speak.onclick() before call sendSmallBallUiEventCmd(CLICK_SMALLBALL_SPEAK)");
            speakSwitch.setChecked(!speakSwitch.isChecked(),true,false);
            ClientApplication.getInstance().udpService.sendUiEvent((byte)CLICK_SMALLBALL_SPEAK,0,0,0,0);
        }else if(id == AppContextHolder.getResourceId("ll_zk_wireless_preview")){//预览
            Log.e(TAG,"ll_zk_wireless_preview.onclick() before call sendSmallBallUiEventCmd(CLICK_SMALLBALL_MIRROR_PREVIEW)");
            GlobalData.timeoutMs = GlobalData.timeoutMs == 0 ? 1 : 0;
            previewText.setText(GlobalData.timeoutMs == 0 ? R.string.zk_wireless_quarters : R.string.zk_wireless_preview);
            previewImage.setImageResource((GlobalData.timeoutMs == 0) ? R.mipmap.zk_four_quarters : R.mipmap.zk_preview);
            ClientApplication.getInstance().udpService.sendUiEvent((byte) CLICK_SMALLBALL_MIRROR_PREVIEW, 0, 0, 0, 0);
        }
    }

    /**
     * Resizes the panel to the current device count and refreshes the list
     */
    private void updateChannelInfo() {
        updateHeight(headerHeight + itemHeight * devices.size() + footerHeight);
        // More than six devices add the count to the title, so 7 gives "(7)"; six or fewer add
        // nothing.
        countSuffix = devices.size() > DEFAULT_NUM_ITEMS ? "(" + devices.size() + ")" : "";
        channelText = getResources().getText(R.string.connected_channel) + "";//for zk_wireless
        titleView.setText(channelText + countSuffix);
        // Writes the size to both the layout params and the button's own record, then lays out the
        // window again.
        int width = floatParams.width = collapsedWidth;
        int height = floatParams.height = currentHeight;
        floatButton.setParamW(width);
        floatButton.setParamH(height);
        floatButton.getWindowManager().updateViewLayout(floatButton, floatParams);
        // notifyDataSetChanged can throw IllegalStateException, for example while the RecyclerView
        // is computing a layout; the exception is logged and that refresh is skipped.
        try {
            deviceAdapter.notifyDataSetChanged();
        }catch (IllegalStateException ie){
            Log.e(TAG, "IllegalStateException e="+ie.toString());
        }
    }

    /**
     * The left and top edges clamp at 0, since the 0.0F factor lets no part of the ball pass them.
     * On the right, x is limited to DeviceManager.scanIndex minus width, and at the bottom y is
     * limited to DeviceManager.scanMax minus height. Example: with scanIndex 1080, width 200 and x
     * 950, 1080 - 950 = 130 < 200, so x becomes 880.
     */
    private void clampAndApplyLayout(int x, int y, int width, int height) {
        // Keep the ball within the screen bounds
        if (x < 0 && Math.abs(x) > width * 0.0F) x = (int) (-width * 0.0F);
        else if (x > 0 && DeviceManager.scanIndex - x < width * 1.0F) x = (int) (DeviceManager.scanIndex - width * 1.0F);
        if (y < 0 && Math.abs(y) > height * 0.0F) y = (int) (-height * 0.0F);
        else if (y > 0 && DeviceManager.scanMax - y < height * 1.0F) y = (int) (DeviceManager.scanMax - height * 1.0F);
        // Apply the clamped position and size
        floatParams.x = x;
        floatParams.y = y;
        floatParams.width = width;
        floatParams.height = height;
        // The button keeps its own copy of position and size, so both are updated before the
        // window layout.
        floatButton.updatePosition(x, y);
        floatButton.updateSize(width, height);
        WindowManager wm = floatButton.getWindowManager();
        wm.updateViewLayout(floatButton, floatParams);
    }

    public void postLayoutUpdate() {
        // Posted so the clamp runs on the UI thread with whatever params are current when it runs.
        floatButton.post(new Runnable() {
            @Override public void run() {
                clampAndApplyLayout(floatParams.x, floatParams.y, floatParams.width, floatParams.height);
            }
        });
    }

    // Accessors for the expand/minimise actions that end the panel's animations.
    static FloatingActionButton getFloatButton(FeituBoxMasterControlService service) {
        return service.floatButton;
    }

    static RelativeLayout getUpLayout(FeituBoxMasterControlService service) {
        return service.upLayout;
    }

    static RecyclerView getRecyclerView(FeituBoxMasterControlService service) {
        return service.recyclerView;
    }

    static LinearLayout getBottomLayout(FeituBoxMasterControlService service) {
        return service.bottomLayout;
    }

    static LinearLayout getBottomLayout2(FeituBoxMasterControlService service) {
        return service.bottomLayout2;
    }

    static TextView getSubText(FeituBoxMasterControlService service) {
        return service.subText;
    }

    static int getCollapsedWidth(FeituBoxMasterControlService service) {
        return service.collapsedWidth;
    }

    static int getCurrentHeight(FeituBoxMasterControlService service) {
        return service.currentHeight;
    }

    static int getMinSize(FeituBoxMasterControlService service) {
        return service.minSize;
    }

    /**
     * Static form of clampAndApplyLayout, for callers that hold only a service reference.
     */
    static void clampAndApplyLayout(FeituBoxMasterControlService service, int x, int y, int width, int height) {
        service.clampAndApplyLayout(x, y, width, height);
    }

    /**
     * ServiceHandler uses these row getters to show or hide rows on SERVICE_UPDATE_BALL.
     */
    LinearLayout getSnapshotLayout() {
        return snapshotLayout;
    }

    LinearLayout getSpeakLayout() {
        return speakLayout;
    }

    LinearLayout getSettingsLayout() {
        return settingsLayout;
    }

    /**
     * Reloads the fixed strings from resources so the labels follow the new configuration, such as
     * a language change; previewText still follows GlobalData.timeoutMs.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged() newConfig="+newConfig.toString());
        centralControlText.setText(R.string.wireless_central_control);
        lockText.setText(R.string.zk_lock);
        hostText.setText(R.string.zk_host);
        snapshotText.setText(R.string.zk_wireless_snapshot);
        speakText.setText(R.string.zk_wireless_speak);
        previewText.setText((GlobalData.timeoutMs == 0) ? R.string.zk_wireless_quarters : R.string.zk_wireless_preview);
    }
}
