/*
 * Hosts the Wi-Fi transfer screen. It checks GPS and permissions, starts a SimpleWebServer given
 * the device's Wi-Fi IP when Wi-Fi is on, and implements WifiSendCallback by turning each server
 * event into a numbered message for UiHandler, which updates the views. The server field is shared
 * by startServer, stopServer, onDestroy, the permission result and a connectivity receiver. Null
 * means no server is held, and startServer builds one only while the field is null. onCreate must
 * set hostContext, the DAOs and the permission requester before onCreateView binds the views and
 * calls refreshNetworkState, because startServer uses all of them.
 */
package com.elnoren.bookshelf.wifi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.zenvario.DeviceIdentity;

import permission.PermissionRequester;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.bookshelf.wifi.util.CommonUtil;
import com.elnoren.core.DefaultFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.ShelfDao;
import com.gartetor.R;

import java.io.IOException;

@SuppressWarnings("ALL")
public class WifiSendFragment extends DefaultFragment implements View.OnClickListener, WifiSendCallback {

    /**
     * Created with the fragment, so onCreate registers and onDestroy unregisters the same
     * instance.
     */
    public WebNetBroadcastReceiver networkReceiver = new WebNetBroadcastReceiver();

    public IntentFilter intentFilter;
    public ImageView backButton;
    public TextView pcInputView;
    public TextView addressView;
    public TextView wifiStateView;
    public TextView wifiNameView;
    public TextView sendStateView;
    public TextView sendTipView;
    public ProgressBar progressBar;
    public LinearLayout wifiConnectLayout;
    public CirceScaleView circleView;

    /**
     * The activity captured in onCreate, used for Wi-Fi checks, for the server and for the
     * broadcast manager.
     */
    public Context hostContext;
    /**
     * Null means no server is held. startServer returns early otherwise, so any path that wants a
     * new server must clear this field first.
     */
    public SimpleWebServer server;

    public PermissionRequester permissionHelper;

    /**
     * Holds the value of DeviceIdentity.getUniqueIdString() and is passed on to the
     * SimpleWebServer constructor.
     */
    public String localIp = DeviceIdentity.getUniqueIdString();
    public ShelfDao shelfDao;
    public BookDao bookDao;

    /**
     * Raised by UiHandler's cases 5 and 6 through the static increment methods, and formatted into
     * the send summary.
     */
    public int successCount = 0;
    public int failCount = 0;

    /**
     * Built in the field initializer, so the handler uses the looper of the thread that creates
     * the fragment.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new UiHandler(this);

    /**
     * Static accessors through which UiHandler reads the fragment's views, context and counters.
     */
    public static LinearLayout getWifiConnectLayout(WifiSendFragment fragment) {
        return fragment.wifiConnectLayout;
    }

    public static TextView getSendTipView(WifiSendFragment fragment) {
        return fragment.sendTipView;
    }

    public static TextView getSendStateView(WifiSendFragment fragment) {
        return fragment.sendStateView;
    }

    public static CirceScaleView getCircleView(WifiSendFragment fragment) {
        return fragment.circleView;
    }

    public static ProgressBar getProgressBar(WifiSendFragment fragment) {
        return fragment.progressBar;
    }

    public static int getFailCount(WifiSendFragment fragment) {
        return fragment.failCount;
    }

    /**
     * Post-increment returns the count before raising it: from 2 it returns 2 and leaves 3.
     * Callers ignore the result.
     */
    public static int incrementFailCount(WifiSendFragment fragment) {
        return fragment.failCount++;
    }

    public static Context getHostContext(WifiSendFragment fragment) {
        return fragment.hostContext;
    }

    public static TextView getWifiNameView(WifiSendFragment fragment) {
        return fragment.wifiNameView;
    }

    public static int getSuccessCount(WifiSendFragment fragment) {
        return fragment.successCount;
    }

    public static int incrementSuccessCount(WifiSendFragment fragment) {
        return fragment.successCount++;
    }

    public static TextView getWifiStateView(WifiSendFragment fragment) {
        return fragment.wifiStateView;
    }

    public static TextView getPcInputView(WifiSendFragment fragment) {
        return fragment.pcInputView;
    }

    public static TextView getAddressView(WifiSendFragment fragment) {
        return fragment.addressView;
    }

    /**
     * Reports whether the GPS provider is on, and returns false when no LocationManager is
     * available.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }

    public final boolean isPOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From Android P, GPS being off ends the activity with a toast; otherwise storage and
        // location are requested together. Earlier versions request storage only.
        if (isPOrLater()) {
            if(!isGpsEnabled(getContext())){
                Context context = getContext();
                if (context != null) {
                    CxToast.makeText(context, R.string.fz_gps).show();
                }
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }else {
                permissionHelper.request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(this::handleLocationPermission);
            }
        } else {
            permissionHelper.request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(this::handleStoragePermission);
        }
    }

    /**
     * Denial closes the activity; the toast text is the storage-permission message even though
     * location is also requested here. Once granted, the server held back for it starts.
     */
    private void handleLocationPermission(Boolean granted) throws Exception {
        if (granted) {
            // Skipped when a server already exists, which also keeps refreshNetworkState from
            // replacing pcInputView's text with the loading message.
            if (server == null) {
                refreshNetworkState();
            }
        } else {
            Context context = getContext();
            if (context != null) {
                CxToast.makeText(context, R.string.fz_permission_write_external_storage).show();
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * A grant needs no follow-up, because onActivityCreated runs after onCreateView, which has
     * already called refreshNetworkState. A denial ends the activity with a toast.
     */
    private void handleStoragePermission(Boolean granted) throws Exception {
        if (!granted) {
            Context context = getContext();
            if (context != null) {
                CxToast.makeText(context, R.string.fz_permission_write_external_storage).show();
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything set here is needed by the call to startServer from onCreateView, which runs
        // later in the lifecycle.
        shelfDao = new WidgetShelfDao(requireContext());
        bookDao = new SqliteBookDao(requireContext());
        permissionHelper = new PermissionRequester(this);
        hostContext = getActivity();
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the activity context; onDestroy unregisters it with the same context.
        LocalBroadcastManager.getInstance(hostContext).registerReceiver(networkReceiver, intentFilter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.wifi_send_fragment, null);
        // The views are bound before refreshNetworkState, which writes to pcInputView and
        // wifiStateView.
        bindViews(contentView);
        refreshNetworkState();
        bindListeners();
        return contentView;
    }

    public final void bindViews(View contentView) {

        backButton = (ImageView) findViewIn(contentView, R.id.btnBack);
        pcInputView = (TextView) findViewIn(contentView, R.id.tv_pc_input);
        addressView = (TextView) findViewIn(contentView, R.id.tv_severAddress);
        wifiStateView = (TextView) findViewIn(contentView, R.id.tv_wifi_open_state);
        wifiNameView = (TextView) findViewIn(contentView, R.id.tv_wifi_name);
        sendStateView = (TextView) findViewIn(contentView, R.id.tvSendState);
        sendTipView = (TextView) findViewIn(contentView, R.id.tvSendTip);
        progressBar = (ProgressBar) findViewIn(contentView, R.id.upload_proBar);
        wifiConnectLayout = (LinearLayout) findViewIn(contentView, R.id.llWifi_connnect);
        circleView = (CirceScaleView) findViewIn(contentView, R.id.circeView);

    }

    /**
     * With Wi-Fi on, shows a loading message and tries to start the server. With Wi-Fi off, clears
     * the input text and shows that the Wi-Fi service is not on.
     */
    public void refreshNetworkState() {
        if (CommonUtil.isWifiEnabled2(hostContext)) {
            pcInputView.setText("正在获取地址..");
            startServer();
        } else {
            pcInputView.setText("");
            wifiStateView.setText("WIFI服务未开启");
        }
    }

    public final void bindListeners() {
        backButton.setOnClickListener(this);
    }

    public void startServer() {

        // Keeps at most one server per fragment; callers clear the field first to force a new one.
        if (server != null) {
            return;
        }

        // From Android Q, without fine-location permission the method returns before any server is
        // created. This leaves server null, so a later grant can start it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                final CustomerDialog dialog = new CustomerDialog(getContext());
                dialog.addMessage("该功能需要开启定位权限");
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    }
                });
                return;
            }
        }
        // The server is given the Wi-Fi IP read from hostContext, both DAOs, localIp, and this
        // fragment as its WifiSendCallback.
        server = new SimpleWebServer(CommonUtil.getWifiIpAddress(hostContext), shelfDao, bookDao, this, localIp, hostContext);
        // On any start failure, server is reset to null so a later call can try again. An
        // IOException also shows a creation-failure message in pcInputView.
        if (!server.isAlive()) {
            try {
                server.start();
            } catch (IOException e) {
                e.printStackTrace();
                pcInputView.setText("创建服务失败");
                server = null;
            } catch (Exception e) {
                LogFacade.createWriter().e("server", e.toString());
                server = null;
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {

        // The back button closes the whole activity.
        if (v.getId() == R.id.btnBack) {//返回
            getActivity().finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (server != null) {
            server.stop();
            server = null;
        }
        LocalBroadcastManager.getInstance(hostContext).unregisterReceiver(networkReceiver);
    }

    @Override
    public void onConnected() {
        // Each callback below only posts a message, so it may be called from any thread; UiHandler
        // does the view work.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onServerReady(int port) {
        // The port is boxed into obj and unboxed by UiHandler case 0.
        handler.obtainMessage(0, port).sendToTarget();
    }

    @Override
    public void stopServer() {
        // Requires a held server. Closes its connections and drops the reference so startServer
        // may build a new one.
        server.closeAllConnections();
        server = null;
    }

    @Override
    public void onTransferStarted(long fileSize) {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onFileStarted(String fileName) {
        handler.obtainMessage(3, fileName).sendToTarget();
    }

    @Override
    public void onProgress(long existLength, long fileSize) {
        // The loaded and total sizes travel in arg1 and arg2, which are ints, hence the casts.
        // UiHandler case 4 turns them into a percentage.
        handler.obtainMessage(4, (int) (existLength), (int) fileSize).sendToTarget();
    }

    @Override
    public void onFileSent(String fileName) {
        // Success uses code 6 and failure uses code 5, matching UiHandler's cases.
        handler.obtainMessage(6, fileName).sendToTarget();
    }

    @Override
    public void onTransferFailed(Throwable error, String fileName) {
        // Only the file name is posted; the Throwable is not passed on.
        handler.obtainMessage(5, fileName).sendToTarget();
    }

    @Override
    public void onReset() {
    }

    /**
     * Restarts the server when Wi-Fi returns; when Wi-Fi is lost, the server is stopped but the
     * reference is kept, so the isAlive() check decides whether to restart.
     */
    public class WebNetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (CommonUtil.isWifiEnabled2(hostContext)) {
                    if (server == null || !server.isAlive()) {
                        // Cleared before startServer because startServer returns early while the
                        // field is set, even when the server has stopped.
                        server = null;
                        startServer();
                    }
                } else {
                    if (server != null) {
                        server.stop();
                    }
                    // Code 7 is posted whether or not a server was held.
                    handler.sendEmptyMessage(7);
                }
            }
        }
    }

}
