/*
 * Turns the phone into a remote for the device at DeviceManager.currentIp. Button presses become
 * key codes sent over the application's UDP service. Touches are packed into a shared 72-byte
 * packet, and drags on the right and bottom panels leave fading stripe images. A ViewFlipper shows
 * four pages (mouse pad, touch pad, key pad, app grid), and showPage also sets controlMode, which
 * decides how sendTouchEvent encodes coordinates. Device replies reach dispatchMessage, which can
 * start an AppListFetcher thread; that thread reads the app list over TCP, replaces the static
 * appDataList and posts message 200 so the UI thread fills the grids.
 */
package com.torsavel.mobile.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.control.ClientApplication;
import app.state.DeviceManager;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.torsavel.mobile.R;
import com.torsavel.mobile.base.BaseActivity;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.AppDataInfo;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.LogHelper;
import com.torsavel.mobile.utils.PreferenceStore;
import com.weltarix.facesdk.util.CloseUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps its UI and protocol state in fields, most of them public, so the static helpers at the end
 * of the class and the listener objects built with this instance can read and change them.
 */
@NBSInstrumented
public class RemoteControlActivity extends BaseActivity implements View.OnClickListener {

    public String logTag = "RemoteControlActivity";

    /**
     * Codes passed to sendKeyCode; onClick picks one per button, and the same number always goes
     * out for the same button.
     */
    private static final int NB_VOLUME_DOWN = 16;
    private static final int NB_VOLUME_UP = 15;
    private static final int NB_KEY_DPAD_LEFT = 10;
    private static final int NB_KEY_DPAD_RIGHT = 11;
    private static final int NB_KEY_DPAD_UP = 12;
    private static final int NB_KEY_DPAD_DOWN = 13;
    private static final int NB_KEY_DPAD_CENTER = 14;
    private static final int NB_KEY_BLITZ_SHARP = 8;

    private static final int NB_KEY_HOME = 1;
    private static final int NB_KEY_BACK = 2;
    private static final int NB_KEY_PAGE_UP = 17;
    private static final int NB_KEY_PAGE_DOWN = 18;

    /**
     * Only getPendingCommand and setPendingCommand read or write this; nothing in this class
     * branches on it.
     */
    public int pendingCommand = 0;

    /**
     * Local copy of the device volume. Message 4219 seeds it, then each volume button moves it one
     * step without waiting for the device, clamped to 0..maxVolume.
     */
    public int maxVolume = 10;
    public int currentVolume = 0;
    /**
     * Used only in touch mode to scale pad coordinates. Message 4219 overwrites both values with a
     * default of 0 when a key is missing, and a 0 here scales every coordinate on that axis to 0.
     */
    public int serverScreenWidth = 1920;
    public int serverScreenHeight = 1280;

    public ViewFlipper viewFlipper;

    public ImageButton closeButton;
    public TextView volDownButton;
    public TextView volUpButton;
    public ProgressBar volumeBar;

    public ImageButton homeButton;
    public ImageButton backButton;

    public ImageButton keyboardButton;
    public ImageButton sensitivityButton;

    public TextView mouseModeButton;
    public TextView touchModeButton;
    public TextView keyModeButton;
    public TextView getAppsButton;

    public LinearLayout keyPadLayout;

    public LinearLayout rootView;

    public RelativeLayout rightPanel;
    public RelativeLayout bottomPanel;

    public GridView appGrid;
    public ViewGroup waitingLayout;

    /**
     * List order must match the ViewFlipper child order, because selectTab and showPage use the
     * same index for both.
     */
    public List<View> tabViews;

    /**
     * Real display size in pixels, read in onCreate; it sizes the app popup and the square key
     * pad.
     */
    public int screenWidth = 720;
    public int screenHeight = 1280;

    /**
     * Divisors for touch-mode scaling in sendTouchEvent. onCreate derives them from the display
     * size, not from the measured pad view.
     */
    public int padWidth = 720;
    public int padHeight = 1280;

    public ImageButton dpadLeftButton;
    public ImageButton dpadRightButton;
    public ImageButton dpadUpButton;
    public ImageButton dpadDownButton;
    public ImageButton dpadCenterButton;

    public TextView custom1Button;
    public TextView custom2Button;

    public TextView pageUpButton;
    public TextView pageDownButton;

    public Vibrator vibrator;
    // 2 = mouse mode, 0 = touch mode
    public int controlMode = 2;
    /**
     * Built once by showAppPopup and reused; popupAppGrid and popupWaitingLayout are set together
     * with it.
     */
    public PopupWindow appPopup;
    public GridView popupAppGrid;
    public ViewGroup popupWaitingLayout;

    /**
     * While true, onClick drops every click before vibrating; only setInputLocked changes it.
     */
    public boolean inputLocked = false;

    /**
     * Last finger position for each stripe panel. The touch handlers draw from here toward the new
     * position and then move it forward.
     */
    public float lastTouchY = 0.0F;
    public float lastTouchX = 0.0F;

    /**
     * Uptime of the last move event that was sent; sendTouchEvent drops moves that come within 40
     * ms of it.
     */
    public long lastMoveTime = 0L;

    /**
     * One reused buffer. Byte 0 is the mode flag, ten 6-byte pointer slots fill bytes 1..60, 61 is
     * the pointer count, 62 and 71 the mode, and 63..70 the action twice. packetLock guards it,
     * and slots that are not rewritten keep bytes from earlier events.
     */
    public byte[] touchPacket = new byte[72];
    public Lock packetLock = new ReentrantLock();
    /**
     * Down time and position feed mouse-mode click detection; clickDetected stays true from a
     * qualifying up until the next down or move.
     */
    public long touchDownTime = 0L;
    public boolean clickDetected = false;

    public float touchDownX;
    public float touchDownY;

    /**
     * At most one fetcher is started while another is alive; dispatchMessage and showAppPopup both
     * check isAlive first.
     */
    public AppListFetcher appListFetcher;

    /**
     * Assigned in initViews. onCreate posts to it, so initViews must have run before onCreate
     * reaches that line.
     */
    public Handler uiHandler = null;

    /**
     * Static, so the last fetched list outlives this activity instance. It is replaced whole and
     * never changed in place.
     */
    public static ArrayList<AppDataInfo> appDataList;
    /**
     * A single adapter serves both the page grid and the popup grid.
     */
    public AppGridAdapter adapter;

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the reference lets the next fetch request start a fresh thread even if this one
        // has not ended yet.
        if (appListFetcher != null) {
            appListFetcher.interrupt();
            appListFetcher = null;
        }
    }

    /**
     * Measures the display, looks up every view, wires click and touch listeners and opens the
     * mouse page. It then posts RemoteAutoClickTask 300 ms later through uiHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        LogHelper.logErrorFormat(logTag, "screenWidth = " + screenWidth + " , screenHeight = " + screenHeight);

        // The pad is taken as full width and two thirds of the height; for example, 1280 px high
        // gives (int)(1280 * 2 / 3) = 853.
        padWidth = screenWidth;
        padHeight = (int) (screenHeight * 2.0f / 3.0f);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        rootView = (LinearLayout) findViewById(R.id.root_view);

        volumeBar = (ProgressBar) findViewById(R.id.progressbar_vol);
        // The bar uses the default range until message 4219 supplies the device's values.
        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(currentVolume);
        closeButton = (ImageButton) findViewById(R.id.btn_close);
        volDownButton = (TextView) findViewById(R.id.btn_vol_down);
        volUpButton = (TextView) findViewById(R.id.btn_vol_up);

        homeButton = (ImageButton) findViewById(R.id.btn_key_home);
        backButton = (ImageButton) findViewById(R.id.btn_key_back);

        keyboardButton = (ImageButton) findViewById(R.id.btn_keyboard);
        sensitivityButton = (ImageButton) findViewById(R.id.btn_sensitivity);

        mouseModeButton = (TextView) findViewById(R.id.btn_mouse_mode);
        touchModeButton = (TextView) findViewById(R.id.btn_touch_mode);
        keyModeButton = (TextView) findViewById(R.id.btn_key_mode);
        getAppsButton = (TextView) findViewById(R.id.btn_get_apps);

        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);

        RelativeLayout touchPad = (RelativeLayout) findViewById(R.id.touch_pad);
        rightPanel = (RelativeLayout) findViewById(R.id.right_panel);
        bottomPanel = (RelativeLayout) findViewById(R.id.bottom_panel);

        waitingLayout = (ViewGroup) findViewById(R.id.layout_waiting);
        appGrid = (GridView) findViewById(R.id.app_grid);

        // Indexes 0..3 here match pages 0..3 of the flipper.
        tabViews = new ArrayList<>();
        tabViews.add(mouseModeButton);
        tabViews.add(touchModeButton);
        tabViews.add(keyModeButton);
        tabViews.add(getAppsButton);

        closeButton.setOnClickListener(this);

        mouseModeButton.setOnClickListener(this);
        touchModeButton.setOnClickListener(this);
        keyModeButton.setOnClickListener(this);
        getAppsButton.setOnClickListener(this);

        homeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        keyboardButton.setOnClickListener(this);
        sensitivityButton.setOnClickListener(this);

        volDownButton.setOnClickListener(this);
        volUpButton.setOnClickListener(this);

        getAppsButton.setOnClickListener(this);

        appGrid.setOnItemClickListener(new AppItemClickListener(RemoteControlActivity.this));

        // controlMode already defaults to 2, the mouse mode that page 0 stands for, so showPage is
        // not needed for the first page.
        viewFlipper.setDisplayedChild(0);
        selectTab(0);

        // Each panel's touches go to a listener object that holds this activity and works through
        // its static helpers.
        rightPanel.setOnTouchListener(new RemoteTouchListener(this));

        bottomPanel.setOnTouchListener(new RemoteSecondTouchListener(this));

        // Throws if uiHandler is still null here, since the handler comes only from initViews.
        uiHandler.postDelayed(new RemoteAutoClickTask(this), 300);
    }

    @Override
    public void initViews() {
        uiHandler = getHandler();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * The base class handles the message first; this switch then acts on the device codes that
     * concern remote control.
     */
    @Override
    public void dispatchMessage(Message msg, int what) {
        super.dispatchMessage(msg, what);
        switch (what) {
            case 4256: // toast with the message content
                hideDialog();
                // Concatenating with "" turns a null msg.obj into the text "null" instead of
                // throwing.
                showToastText("" + msg.obj);
                finish();
                break;
            case 4210: { // pin code input ok
                Log.e(logTag, "handleMessage PIN_CODE_INPUT_OK , isInFront = " + resumed);
                // The start request is sent only while this activity is in front; otherwise the
                // accepted pin is ignored here.
                if (resumed) {
                    ClientApplication.getInstance().udpService
                            .sendRemoteControlStart2(DeviceManager.currentIp, 0);
                }
                break;
            }
            case 4223: { // pin code input cancelled
                Log.e(logTag, "handleMessage PIN_CODE_INPUT_CANCEL , ready to finish");
                finish();
                break;
            }
            case 4211: // pin code input error
                Log.e(logTag, "handleMessage PIN_CODE_INPUT_ERROR , ready to finish");
                showToastRes(R.string.pincode_input_error);
                finish();
                break;
            case 4230:
                showToastText(getString(R.string.masterpapa_playing));
                finish();
                break;
            case 4229:
                showToastText(getString(R.string.lockmode_playing));
                finish();
                break;
            case 4218: // fetch the installed apps
                // A fetch already running is left to finish rather than starting a second socket.
                if (appListFetcher == null || !appListFetcher.isAlive()) {
                    appListFetcher = new AppListFetcher();
                    appListFetcher.start();
                }
                break;
            case 4248: // no permission
                LogHelper.logErrorFormat(logTag, "have no permission to use this REMOTE_CONTROL function!");
                finish();
                break;
            // Refills the page grid, and the popup grid too when it is showing; both use the same
            // adapter, so they show the same items.
            case 200: // installed apps ready
                waitingLayout.setVisibility(View.GONE);
                if (appDataList != null && appDataList.size() > 0) {
                    if (adapter == null) adapter = new AppGridAdapter(this);
                    adapter.clear();
                    adapter.addAll(appDataList);
                    appGrid.setAdapter(adapter);
                }
                // The popup's spinner is hidden even when the list came back empty, so an empty
                // popup shows no grid.
                if (appPopup != null && appPopup.isShowing()) {
                    if (appPopup != null && appPopup.isShowing()) {
                        popupWaitingLayout.setVisibility(View.GONE);
                        if (appDataList != null && appDataList.size() > 0) {
                            if (adapter == null) adapter = new AppGridAdapter(this);
                            adapter.clear();
                            adapter.addAll(appDataList);
                            popupAppGrid.setAdapter(adapter);
                            // The item listener is attached anew each time the popup is refilled.
                            popupAppGrid.setOnItemClickListener(new AppItemClickListener(RemoteControlActivity.this));
                        }
                    }
                }
                break;
            case 300: // fetching the installed apps failed
                showToastRes(R.string.get_app_failed);
                break;
            case 4219: { // volume and screen info from the device
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    maxVolume = bundle.getInt("max_vol_value", 10);
                    currentVolume = bundle.getInt("cur_vol_value", 0);
                    // A missing key yields 0, which in touch mode scales every coordinate on that
                    // axis to 0.
                    serverScreenWidth = bundle.getInt("screen_width", 0);
                    serverScreenHeight = bundle.getInt("screen_height", 0);

                    LogHelper.logErrorFormat(logTag, "server_screen_width = " + serverScreenWidth + " , server_screen_height = " + serverScreenHeight);

                    // A maximum volume of 0 counts as bad data and closes the screen, as does a
                    // missing bundle.
                    if (maxVolume != 0) {
                        volumeBar.setMax(maxVolume);
                        volumeBar.setProgress(currentVolume);
                    } else {
                        showToastRes(R.string.data_abnormal);
                        finish();
                    }
                } else {
                    showToastRes(R.string.data_abnormal);
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Removes a fading stripe image once its animation ends, so stripes do not pile up in the
     * panel.
     */
    public class ViewRemovingAnimationListener implements Animation.AnimationListener {
        public final ImageView image;
        public ViewGroup container;

        public ViewRemovingAnimationListener(ViewGroup viewGroup, ImageView imageView) {
            image = imageView;
            container = viewGroup;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hiding right away keeps the stripe from showing its last frame before the posted
            // removal runs.
            image.setVisibility(View.GONE);
            image.clearAnimation();
            // The removal is posted so it runs after this animation callback returns rather than
            // inside it.
            uiHandler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    try {
                        // Any failure while removing is printed and ignored, so a stripe whose
                        // container has already changed cannot crash the UI.
                        container.removeView(image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Back first closes the app popup; only when no popup is showing does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (appPopup != null && appPopup.isShowing()) {
            appPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the code with x and y set to 0, then tells DeviceManager a key event went out.
     */
    public final void sendKeyCode(int keyCode) {
        ClientApplication.getInstance().udpService
                .sendServerScreenRemote(DeviceManager.currentIp, keyCode, 0, 0);
        DeviceManager.onKeyEventSent();
    }

    /**
     * Activates only the tab at tabIndex; an index outside 0..3 deactivates all of them.
     */
    public final void selectTab(int tabIndex) {
        for (int i = 0; i < tabViews.size(); i++) {
            View view = tabViews.get(i);
            if (i == tabIndex) {
                view.setActivated(true);
            } else {
                view.setActivated(false);
            }
        }
    }

    /**
     * Expects "name|package". For example, "Clock|org.demo.clock" gives appName "Clock" and
     * pkgName "org.demo.clock". "Clock|" splits to one part, since split drops trailing empty
     * strings, so it returns null, and any parts after the second are ignored.
     */
    public final AppDataInfo parseAppInfo(String data) {
        AppDataInfo info = new AppDataInfo();
        String[] arr = data.split("\\|");
        if (arr.length >= 2) {
            info.appName = arr[0];
            info.pkgName = arr[1];
            return info;
        }
        return null;
    }

    /**
     * Requires custom1Button and custom2Button, which exist only after showPage(2) has wired the
     * key pad. Each button's tag holds the parsed app, or null for an empty or malformed
     * preference, and onClick reads that tag.
     */
    public final void bindCustomButtons() {
        String value1 = PreferenceStore.getValue("custom_btn1", "");
        String value2 = PreferenceStore.getValue("custom_btn2", "");

        AppDataInfo info1 = TextUtils.isEmpty(value1) ? null : parseAppInfo(value1);
        if (info1 != null) {
            custom1Button.setText(info1.appName);
            custom1Button.setTag(info1);
        } else {
            custom1Button.setText("");
            custom1Button.setTag(null);
        }
        AppDataInfo info2 = TextUtils.isEmpty(value2) ? null : parseAppInfo(value2);
        if (info2 != null) {
            custom2Button.setText(info2.appName);
            custom2Button.setTag(info2);
        } else {
            custom2Button.setText("");
            custom2Button.setTag(null);
        }
    }

    /**
     * controlMode is set before the early return, so choosing the mouse or touch tab always fixes
     * the encoding. Pages 2 and 3 leave the previous mode in place.
     */
    public final void showPage(int position) {
        if (position == 0) {
            controlMode = 2;
        } else if (position == 1) {
            controlMode = 0;
        }
        if (viewFlipper.getDisplayedChild() == position) return;

        viewFlipper.setDisplayedChild(position);
        selectTab(position);

        // This only sends the request; the grid is filled later, when message 200 arrives.
        if (position == 3) {
            ClientApplication.getInstance().udpService
                    .sendGetApps2(DeviceManager.currentIp);
        } else if (position == 2) {
            // The key pad is looked up and wired once, the first time page 2 opens; later visits
            // reuse the fields.
            if (keyPadLayout == null) {
                keyPadLayout = (LinearLayout) findViewById(R.id.key_pad);
                LinearLayout layout = (LinearLayout) keyPadLayout.findViewById(R.id.layout_key_pad);
                dpadLeftButton = (ImageButton) keyPadLayout.findViewById(R.id.keycode_dpad_left);
                dpadRightButton = (ImageButton) keyPadLayout.findViewById(R.id.keycode_dpad_right);
                dpadUpButton = (ImageButton) keyPadLayout.findViewById(R.id.keycode_dpad_up);
                dpadDownButton = (ImageButton) keyPadLayout.findViewById(R.id.keycode_dpad_down);
                dpadCenterButton = (ImageButton) keyPadLayout.findViewById(R.id.keycode_dpad_center);
                custom1Button = (TextView) keyPadLayout.findViewById(R.id.keycode_dpad_custom1);
                custom2Button = (TextView) keyPadLayout.findViewById(R.id.keycode_dpad_custom2);
                pageUpButton = (TextView) keyPadLayout.findViewById(R.id.keycode_dpad_page_up);
                pageDownButton = (TextView) keyPadLayout.findViewById(R.id.keycode_dpad_page_down);
                dpadLeftButton.setOnClickListener(this);
                dpadRightButton.setOnClickListener(this);
                dpadUpButton.setOnClickListener(this);
                dpadDownButton.setOnClickListener(this);
                dpadCenterButton.setOnClickListener(this);
                custom1Button.setOnClickListener(this);
                custom2Button.setOnClickListener(this);
                pageUpButton.setOnClickListener(this);
                pageDownButton.setOnClickListener(this);

                bindCustomButtons();
                CustomButtonLongClickListener listener = new CustomButtonLongClickListener(this);
                custom1Button.setOnLongClickListener(listener);
                custom2Button.setOnLongClickListener(listener);

                // Makes the pad square with 20 px spare on each side; for example, a 720 px screen
                // gives 680 x 680.
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                params.width = screenWidth - 40;
                params.height = params.width;
                layout.setLayoutParams(params);
            }
        }
    }

    /**
     * The instrumentation enter and exit calls must pair on every path, which is why the locked
     * branch calls the exit before returning.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int viewId = view.getId();
        if (inputLocked) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // Every accepted click vibrates for 100 ms, including close and the keyboard button, which
        // does nothing else.
        vibrator.vibrate(100);
        if (viewId == R.id.btn_close) {
            finish();
        } else if (viewId == R.id.btn_key_home) {
            sendKeyCode(NB_KEY_HOME);
        } else if (viewId == R.id.btn_key_back) {
            sendKeyCode(NB_KEY_BACK);
        } else if (viewId == R.id.btn_keyboard) {
            // no action for the keyboard button
        } else if (viewId == R.id.btn_sensitivity) {
            sendKeyCode(NB_KEY_BLITZ_SHARP);
        } else if (viewId == R.id.btn_mouse_mode) {
            showPage(0);
        } else if (viewId == R.id.btn_touch_mode) {
            showPage(1);
        } else if (viewId == R.id.btn_key_mode) {
            showPage(2);
        } else if (viewId == R.id.btn_get_apps) {
            showPage(3);
        } else if (viewId == R.id.btn_vol_down) {
            sendKeyCode(NB_VOLUME_DOWN);

            // The bar moves at once, without waiting for the device's volume; 0 and maxVolume stop
            // further steps.
            currentVolume -= 1;
            if (currentVolume <= 0) currentVolume = 0;
            volumeBar.setProgress(currentVolume);
        } else if (viewId == R.id.btn_vol_up) {
            sendKeyCode(NB_VOLUME_UP);

            currentVolume += 1;
            if (currentVolume >= maxVolume) currentVolume = maxVolume;
            volumeBar.setProgress(currentVolume);
        } else if (viewId == R.id.keycode_dpad_left) {
            sendKeyCode(NB_KEY_DPAD_LEFT);
        } else if (viewId == R.id.keycode_dpad_right) {
            sendKeyCode(NB_KEY_DPAD_RIGHT);
        } else if (viewId == R.id.keycode_dpad_up) {
            sendKeyCode(NB_KEY_DPAD_UP);
        } else if (viewId == R.id.keycode_dpad_down) {
            sendKeyCode(NB_KEY_DPAD_DOWN);
        } else if (viewId == R.id.keycode_dpad_center) {
            sendKeyCode(NB_KEY_DPAD_CENTER);
        } else if (viewId == R.id.keycode_dpad_custom1 || viewId == R.id.keycode_dpad_custom2) {
            // The tag comes from bindCustomButtons; a button with no app bound, or with an empty
            // package, sends nothing.
            AppDataInfo info = (AppDataInfo) view.getTag();
            if (info != null && !TextUtils.isEmpty(info.pkgName)) {
                ClientApplication.getInstance().udpService
                        .sendStartApp(DeviceManager.currentIp, info.pkgName);
            }
        } else if (viewId == R.id.keycode_dpad_page_down) {
            sendKeyCode(NB_KEY_PAGE_DOWN);
        } else if (viewId == R.id.keycode_dpad_page_up) {
            sendKeyCode(NB_KEY_PAGE_UP);
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Cached child views of one grid cell, stored as the cell view's tag so recycled cells skip
     * findViewById.
     */
    public class AppViewHolder {
        public TextView appName;
        public ImageView appIcon;
    }

    /**
     * Passes layout resource 0 to the base class because getView inflates item_app_grid itself.
     */
    @NBSInstrumented
    public class AppGridAdapter extends ArrayAdapter<AppDataInfo> {

        public Context context;

        public AppGridAdapter(@NonNull Context context) {
            super(context, 0);
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            AppViewHolder vh;
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_app_grid, null);
                vh = new AppViewHolder();
                vh.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
                vh.appName = (TextView) convertView.findViewById(R.id.app_name);
                convertView.setTag(vh);
            } else {
                vh = (AppViewHolder) convertView.getTag();
            }
            vh.appIcon.setImageBitmap(NBSBitmapFactoryInstrumentation.decodeByteArray(getItem(position).iconBytes, 0, getItem(position).iconBytes.length));
            vh.appName.setText(getItem(position).appName);
            return convertView;
        }
    }

    /**
     * Fetches the installed-app list over TCP in the background. It reads until the peer closes
     * the stream, parses the whole buffer, then reports 200 on success or 300 on any exception.
     */
    public class AppListFetcher extends Thread {
        Socket socket = null;
        InputStream is = null;
        /**
         * Each fetch uses a new instance, so count is always 1 when logged.
         */
        int count = 0;

        private static final int TCP_SERVER_PORT = 10013;

        @Override
        public void run() {
            try {
                // If the connection fails, is stays null and the read below throws, which routes
                // the failure to message 300.
                socket = new Socket(DeviceManager.currentIp, TCP_SERVER_PORT);
                is = socket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            count += 1;

            Log.d(logTag, "start  get apps ,  count = " + count);

            byte[] newBuff = new byte[1024];
            byte[] contentBuff;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int size = 0;

            try {
                // Buffers the whole response; parsing starts only after the device closes its
                // side.
                while ((size = is.read(newBuff)) != -1) {
                    baos.write(newBuff, 0, size);
                }
                Log.d(logTag, "read finish ---- ");
                contentBuff = baos.toByteArray();

                Log.d(logTag, "get apps , length = " + contentBuff.length);

                parseAppList(contentBuff);

                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(logTag, "get apps , ERROR!!!= ");
                // Time 0 is already past, so the failure message is delivered as soon as the UI
                // queue reaches it.
                getUiHandler(RemoteControlActivity.this).sendEmptyMessageAtTime(300, 0);
            } finally {
                // Closes the socket on every path, including a failed parse.
                CloseUtil.close(socket);
            }
        }

        /**
         * Reads a 4-byte total first, then records of five length-prefixed fields: name, package,
         * version name, version code and icon. The total is compared with the running offset, so
         * it marks where the records end and includes the 4-byte header. For example, one record
         * with a 3-byte name, 5-byte package, 3-byte version, 4-byte code and 1-byte icon takes 20
         * + 16 = 36 bytes, so a total of 40 ends the loop after it.
         */
        public void parseAppList(byte[] bytes) {
            AppDataInfo info;
            byte[] temp;
            int len;
            int offset = 0;

            // The list is built locally and replaced only after parsing, so the grids see only this
            // fetch's complete results. If parsing throws, the previous list stays.
            ArrayList<AppDataInfo> list = new ArrayList<AppDataInfo>();

            int total_size = ByteUtils.readIntAt(bytes, offset);
            offset += 4;
            while (offset < total_size) {
                info = new AppDataInfo();

                len = ByteUtils.readIntAt(bytes, offset);
                offset += 4;
                temp = copyField(bytes, offset, len);
                offset += len;
                // new String without a charset decodes with the platform default, which is UTF-8
                // on Android.
                info.appName = new String(temp);

                len = ByteUtils.readIntAt(bytes, offset);
                offset += 4;
                temp = copyField(bytes, offset, len);
                offset += len;
                info.pkgName = new String(temp);

                len = ByteUtils.readIntAt(bytes, offset);
                offset += 4;
                temp = copyField(bytes, offset, len);
                offset += len;
                info.versionName = new String(temp);

                len = ByteUtils.readIntAt(bytes, offset);
                offset += 4;
                // The version-code field is checked at its full length but only its first four
                // bytes are read; the offset then skips the whole field.
                checkField(bytes, offset, len);
                info.versionCode = ByteUtils.readIntAt(bytes, offset);
                offset += len;

                len = ByteUtils.readIntAt(bytes, offset);
                offset += 4;
                temp = copyField(bytes, offset, len);
                offset += len;
                info.iconBytes = temp;
                list.add(info);
            }
            // The finished list replaces the static one in a single assignment, from this
            // background thread.
            setAppDataList(list);
            getUiHandler(RemoteControlActivity.this).sendEmptyMessageAtTime(200, 0);
            // Clears this thread's interrupt flag, for example one set by onPause, before the
            // thread ends.
            Thread.interrupted();
        }

        /**
         * Writing the bound as len > bytes.length - offset avoids int overflow. For example,
         * offset 10 with len Integer.MAX_VALUE would wrap to a negative sum, but the subtraction
         * still rejects it. The exception reaches run and becomes message 300.
         */
        private void checkField(byte[] bytes, int offset, int len) {
            if (len < 0 || offset < 0 || offset > bytes.length || len > bytes.length - offset) {
                throw new IllegalArgumentException("invalid field length " + len + " at " + offset);
            }
        }

        private byte[] copyField(byte[] bytes, int offset, int len) {
            checkField(bytes, offset, len);
            byte[] field = new byte[len];
            System.arraycopy(bytes, offset, field, 0, len);
            return field;
        }
    }

    public static TextView getCustom1Button(RemoteControlActivity activity) {
        return activity.custom1Button;
    }

    public static AppGridAdapter getAdapter(RemoteControlActivity activity) {
        return activity.adapter;
    }

    /**
     * Raw types let callers from other classes store and read the list without generic casts.
     */
    public static ArrayList getAppDataList() {
        return appDataList;
    }

    /**
     * Returns its argument so a call can be used as an expression. AppListFetcher calls it off the
     * UI thread, and the UI thread reads the list when message 200 arrives.
     */
    public static ArrayList setAppDataList(ArrayList list) {
        appDataList = list;
        return list;
    }

    /**
     * Builds the popup on first use. Its width, screenWidth - 40, at x = 20 leaves 20 px on each
     * side; its height, screenHeight - 180, at y = 90 leaves 90 px below. Every call shows the
     * spinner and starts a fetch unless one is already running.
     */
    public static void showAppPopup(RemoteControlActivity activity) {
        if (activity.appPopup == null) {
            View contentView = View.inflate(activity, R.layout.layout_select_app, null);
            activity.popupAppGrid = (GridView) contentView.findViewById(R.id.app_grid);
            activity.popupWaitingLayout = (ViewGroup) contentView.findViewById(R.id.layout_waiting);
            contentView.findViewById(R.id.btn_exit).setOnClickListener(new PopupDismissClickListener(activity));
            contentView.findViewById(R.id.btn_reset).setOnClickListener(new CustomButtonClickListener(activity));
            int width = activity.screenWidth - 40;
            int height = activity.screenHeight - 180;
            // The last argument makes the popup not focusable.
            activity.appPopup = new PopupWindow(contentView, width, height, false);
            activity.appPopup.setOutsideTouchable(true);
            activity.appPopup.setTouchable(true);
        }

        activity.appPopup.showAtLocation(activity.rootView, Gravity.LEFT | Gravity.TOP, 20, 90);
        activity.popupWaitingLayout.setVisibility(View.VISIBLE);
        if (activity.appListFetcher == null || !activity.appListFetcher.isAlive()) {
            activity.appListFetcher = activity.new AppListFetcher();
            activity.appListFetcher.start();
        }
    }

    /**
     * Draws fading horizontal stripes in the right panel that follow the finger, snapping each
     * stripe's top to the nearest multiple of 10. For example, with lastTouchY 23 and a new y of
     * 47, it draws at (int)(28)/10*10 = 20 and again 10 px lower at 30, then stores 47. Moving
     * upward draws only the stripe at the old position.
     */
    public static void handleRightPanelTouch(RemoteControlActivity activity, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.lastTouchY = event.getY();
        }
        // Any y not above the stored position counts as downward, including equal values such as
        // the first ACTION_DOWN.
        int movementY = event.getY() < activity.lastTouchY ? -1 : 1;
        int padWidth = activity.rightPanel.getWidth();
        int padHeight = activity.rightPanel.getHeight();
        int[] locations = new int[2];
        activity.rightPanel.getLocationOnScreen(locations);
        float movedY = activity.lastTouchY;

        ImageView borderImage;
        RelativeLayout.LayoutParams params;
        Animation animation;

        if (movementY > 0) {
            if (movedY > event.getY()) {
                return;
            }
            params = new RelativeLayout.LayoutParams(padWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = ((int) (movedY + 5.0F)) / 10 * 10;
            // No stripe is drawn within the last 10 px of the panel, so it cannot overflow the
            // bottom edge.
            if (params.topMargin >= padHeight - 10) {
                return;
            }
            borderImage = new ImageView(activity);
            borderImage.setImageResource(R.drawable.image_border_portrait_pressed);
            borderImage.setLayoutParams(params);
            activity.rightPanel.addView(borderImage);
            animation = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
            borderImage.startAnimation(animation);
            animation.setAnimationListener(activity.new ViewRemovingAnimationListener(activity.rightPanel, borderImage));
            movedY += 10 * movementY;
        }
        params = new RelativeLayout.LayoutParams(padWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = ((int) (movedY + 5.0F)) / 10 * 10;
        // When the stripe would fall in the last 10 px, lastTouchY is not moved, so the next event
        // starts again from the old position.
        if (params.topMargin < padHeight - 10) {
            borderImage = new ImageView(activity);
            borderImage.setImageResource(R.drawable.image_border_portrait_pressed);
            borderImage.setLayoutParams(params);
            activity.rightPanel.addView(borderImage);
            animation = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
            borderImage.startAnimation(animation);
            animation.setAnimationListener(activity.new ViewRemovingAnimationListener(activity.rightPanel, borderImage));
            activity.lastTouchY = event.getY();
        }
    }

    /**
     * Returns the value it stored so callers can chain it.
     */
    public static boolean setInputLocked(RemoteControlActivity activity, boolean locked) {
        activity.inputLocked = locked;
        return locked;
    }

    public static int setPendingCommand(RemoteControlActivity activity, int command) {
        activity.pendingCommand = command;
        return command;
    }

    public static TextView getCustom2Button(RemoteControlActivity activity) {
        return activity.custom2Button;
    }

    /**
     * Rebinds both custom buttons from preferences; the key pad must already have been opened.
     */
    public static void refreshCustomButtons(RemoteControlActivity activity) {
        activity.bindCustomButtons();
    }

    /**
     * Throttles moves, detects mouse-mode clicks, then fills touchPacket under packetLock and
     * sends it. Each pointer slot holds the masked action, index, then x and y as 16-bit values
     * with the low byte first. Mouse mode sends raw pad pixels. Touch mode scales them; for
     * example, with a 1920 server width, padWidth 720 and x 360, it sends 1920 * 360 / 720 = 960,
     * as bytes 0xC0 then 0x03.
     */
    public static void sendTouchEvent(RemoteControlActivity activity, MotionEvent event) {
        int action = event.getAction();
        int maskAction = event.getActionMasked();
        // Despite its name, this holds the pointer count, which also sets the loop limit and byte
        // 61.
        int pointerIndex = event.getPointerCount();
        int i;

        if (action == MotionEvent.ACTION_MOVE) {
            activity.clickDetected = false;
            // send move events at most every 40 ms
            if (SystemClock.uptimeMillis() - activity.lastMoveTime > 40) {
                activity.lastMoveTime = SystemClock.uptimeMillis();
            } else {
                return;
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            activity.touchDownTime = SystemClock.uptimeMillis();
            activity.touchDownX = event.getX(0);
            activity.touchDownY = event.getY(0);

            activity.clickDetected = false;
        } else if (action == MotionEvent.ACTION_UP &&
                activity.controlMode == 2) {
            // A click is an up within 400 ms of the down that moved under 10 px on both axes, and
            // it counts only in mouse mode.
            if (SystemClock.uptimeMillis() - activity.touchDownTime <= 400 &&
                    Math.abs(event.getX(0) - activity.touchDownX) < 10 &&
                    Math.abs(event.getY(0) - activity.touchDownY) < 10) {
                activity.clickDetected = true;
            }
        }

        // Packet fill and send stay under the lock, so two callers cannot interleave bytes in the
        // shared buffer.
        activity.packetLock.lock();
        if (activity.controlMode == 2) {
            activity.touchPacket[0] = 1;//receiver judgemode

            if (activity.clickDetected) {
                // A detected click sends 0 in place of the pointer count.
                activity.touchPacket[61] = 0;
                LogHelper.logErrorFormat(activity.logTag, "procTouchEvent()  mouse click!!! ");
            } else {
                activity.touchPacket[61] = (byte) pointerIndex;// pointer count
            }
        } else {
            activity.touchPacket[0] = 2;//receiver judgemode

            activity.touchPacket[61] = (byte) pointerIndex;// pointer count
        }

        activity.touchPacket[62] = (byte) activity.controlMode;//controlMode

        // The result must hold at least four bytes for the two copies below, which place the same
        // four bytes at 63 and 67.
        byte[] actionEmptyByte = ByteUtils.emptyBytes(action);
        System.arraycopy(actionEmptyByte, 0, activity.touchPacket, 63, 4);//action
        System.arraycopy(actionEmptyByte, 0, activity.touchPacket, 67, 4);

        activity.touchPacket[71] = (byte) activity.controlMode;//controlMode

        int posX;
        int posY;
        int scaledX;
        int scaledY;
        // Only the first ten pointers fit the 60 slot bytes; any further ones are dropped.
        for (i = 0; i <= pointerIndex - 1; i++) {
            if (i >= 10) break;

            activity.touchPacket[i * 6 + 1] = (byte) maskAction;
            activity.touchPacket[i * 6 + 2] = (byte) i;

            posX = (int) event.getX(i);
            posY = (int) event.getY(i);
            // mouse mode sends raw coordinates, touch mode scales them to the device screen
            scaledX = activity.serverScreenWidth * posX / activity.padWidth;
            if (activity.controlMode == 2) {
                activity.touchPacket[i * 6 + 3] = (byte) ((posX) & 0xff);
                activity.touchPacket[i * 6 + 4] = (byte) ((posX >> 8) & 0xff);
            } else {
                activity.touchPacket[i * 6 + 3] = (byte) ((scaledX) & 0xff);
                activity.touchPacket[i * 6 + 4] = (byte) ((scaledX >> 8) & 0xff);
            }

            // Integer division truncates; for example, 1280 * 426 / 853 gives 639. Values outside
            // 0..65535 lose their high bits in the two-byte fields.
            scaledY = activity.serverScreenHeight * posY / activity.padHeight;
            if (activity.controlMode == 2) {
                activity.touchPacket[i * 6 + 5] = (byte) ((posY) & 0xff);
                activity.touchPacket[i * 6 + 6] = (byte) ((posY >> 8) & 0xff);
            } else {
                activity.touchPacket[i * 6 + 5] = (byte) ((scaledY) & 0xff);
                activity.touchPacket[i * 6 + 6] = (byte) ((scaledY >> 8) & 0xff);
            }
        }

        ClientApplication.getInstance().udpService.sendPhotoData(DeviceManager.currentIp, activity.touchPacket);
        activity.packetLock.unlock();
    }

    public static TextView getPageUpButton(RemoteControlActivity activity) {
        return activity.pageUpButton;
    }

    /**
     * Starts control directly when DeviceManager allows play without a pin. Otherwise, if the
     * device uses a pin, it broadcasts 4105, and dispatchMessage handles the pin results 4210,
     * 4223 and 4211. An unknown device does nothing.
     */
    public static void verifyDeviceAndSendState(RemoteControlActivity activity) {
        DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(DeviceManager.currentIp);
        if (deviceInfo != null) {
            if (DeviceManager.canPlayWithoutPinCode(deviceInfo)) {
                ClientApplication.getInstance().udpService
                        .sendRemoteControlStart2(DeviceManager.currentIp, 0);
            } else if (deviceInfo.isUsePinCode == 1) {
                Log.e("pincode", "deviceInfo.isUsePinCode == 1,todo sendEmptyMessage(),What.DIALOG_INPUT_PINCODE=4105");
                // show the pin code input
                HandlerManager.getInstance().broadcastEmptyMessage(4105);
            }
        }
    }

    /**
     * Horizontal counterpart of handleRightPanelTouch, drawing full-height stripes whose left edge
     * snaps to the nearest multiple of 10. For example, moving from 14 to 24 draws at
     * (int)(19)/10*10 = 10 and then at 20, and stores 24. Here only stripes starting at or past
     * the panel width are skipped.
     */
    public static void handleBottomPanelTouch(RemoteControlActivity activity, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.lastTouchX = event.getX();
        }
        float x = activity.lastTouchX;
        int movementX = event.getX() < x ? -1 : 1;
        int[] locations = new int[2];
        activity.bottomPanel.getLocationOnScreen(locations);

        if (movementX > 0) {
            if (x > event.getX()) {
                return;
            }
            int panelWidth = activity.bottomPanel.getWidth();
            int panelHeight = activity.bottomPanel.getHeight();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, panelHeight);
            layoutParams.leftMargin = ((int) (x + 5.0F)) / 10 * 10;
            if (layoutParams.leftMargin >= panelWidth) {
                return;
            }

            ImageView borderImage = new ImageView(activity);
            borderImage.setImageResource(R.drawable.image_border_landscape_pressed);
            borderImage.setLayoutParams(layoutParams);
            activity.bottomPanel.addView(borderImage);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
            // The listener is attached before the animation starts, so its end callback cannot be
            // missed.
            animation.setAnimationListener(activity.new ViewRemovingAnimationListener(activity.bottomPanel, borderImage));
            borderImage.startAnimation(animation);
            x += 10 * movementX;
        }

        int panelWidth = activity.bottomPanel.getWidth();
        int panelHeight = activity.bottomPanel.getHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, panelHeight);
        layoutParams.leftMargin = ((int) (x + 5.0F)) / 10 * 10;
        // When the stripe would start past the panel, lastTouchX stays put and the next event
        // draws from the old position.
        if (layoutParams.leftMargin < panelWidth) {
            ImageView borderImage = new ImageView(activity);
            borderImage.setImageResource(R.drawable.image_border_landscape_pressed);
            borderImage.setLayoutParams(layoutParams);
            activity.bottomPanel.addView(borderImage);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
            animation.setAnimationListener(activity.new ViewRemovingAnimationListener(activity.bottomPanel, borderImage));
            borderImage.startAnimation(animation);
            activity.lastTouchX = event.getX();
        }
    }

    public static TextView getPageDownButton(RemoteControlActivity activity) {
        return activity.pageDownButton;
    }

    public static TextView getKeyModeButton(RemoteControlActivity activity) {
        return activity.keyModeButton;
    }

    public static int getPendingCommand(RemoteControlActivity activity) {
        return activity.pendingCommand;
    }

    /**
     * Lets a listener change the packet encoding without switching the visible page.
     */
    public static int setControlMode(RemoteControlActivity activity, int mode) {
        activity.controlMode = mode;
        return mode;
    }

    /**
     * AppListFetcher uses this to post results from its own thread back to the UI thread.
     */
    public static Handler getUiHandler(RemoteControlActivity activity) {
        return activity.uiHandler;
    }
}
