/*
 * Turns numbered messages posted by WifiSendFragment's callback methods into updates of that
 * fragment's views. The fragment creates it in a field initializer with the no-argument Handler
 * constructor, so each message runs on the looper of the thread that built the fragment, and
 * callbacks from any thread reach the views through its queue. The codes are: 0 server ready with
 * the port in obj, 1 client connected, 2 transfer started, 3 current file name, 4 progress with
 * the loaded size in arg1 and the total in arg2, 5 failure and 6 success with the file name, and 7
 * Wi-Fi lost. Cases 5 and 6 also raise the fragment's counters.
 */
package com.elnoren.bookshelf.wifi;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elnoren.bookshelf.wifi.util.CommonUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.R;

public class UiHandler extends Handler {
    /**
     * Package-visible so the location listeners can call requestPermissions on the same fragment.
     */
    final WifiSendFragment hostFragment;

    public UiHandler(WifiSendFragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        String fileName;
        switch (msg.what) {
            //服务已启动
            case 0:
                // obj holds the port boxed by onServerReady, and the cast unboxes it.
                int port = (int) msg.obj;
                StringBuilder wifiName = new StringBuilder().append("已连接WI-FI名称为");
                String deviceSSid = null;
                // From Android Q the code reads the SSID only when fine-location permission is
                // granted; older versions read it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(hostFragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        final CustomerDialog dialog = new CustomerDialog(hostFragment.getContext());
                        dialog.addMessage("该功能需要开启定位权限");
                        dialog.setPositiveButton(android.R.string.ok, new LocationPermissionListener(this));
                    } else {
                        deviceSSid = CommonUtil.getWifiSsid(WifiSendFragment.getHostContext(hostFragment));
                    }
                } else {
                    deviceSSid = CommonUtil.getWifiSsid(WifiSendFragment.getHostContext(hostFragment));
                }
                wifiName.append(deviceSSid);
                WifiSendFragment.getWifiNameView(hostFragment).setText(wifiName);
                WifiSendFragment.getPcInputView(hostFragment).setText(R.string.pc_input);
                String address = null;
                // The IP address is read under the same permission check as the SSID above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(hostFragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        final CustomerDialog dialog = new CustomerDialog(hostFragment.getContext());
                        dialog.addMessage("该功能需要开启定位权限");
                        dialog.setPositiveButton(android.R.string.ok, new LocationPermissionRetryListener(this));
                    } else {
                        address = CommonUtil.getWifiIpAddress(WifiSendFragment.getHostContext(hostFragment));
                    }
                } else {
                    address = CommonUtil.getWifiIpAddress(WifiSendFragment.getHostContext(hostFragment));
                }
                // With port 8080, for example, the text ends in :8080.
                WifiSendFragment.getAddressView(hostFragment).setText("http://" + address + ":" + port);
                break;

            //已连接
            case 1:
                WifiSendFragment.getWifiConnectLayout(hostFragment).setVisibility(View.VISIBLE);
                WifiSendFragment.getSendTipView(hostFragment).setText(R.string.noclose);
                WifiSendFragment.getSendStateView(hostFragment).setText(R.string.wifi_connected);
                break;

            //开始传输
            case 2:
                // A maximum of 100 lets case 4 pass its percentage straight to setProgress.
                WifiSendFragment.getCircleView(hostFragment).start();
                WifiSendFragment.getProgressBar(hostFragment).setVisibility(View.VISIBLE);
                WifiSendFragment.getProgressBar(hostFragment).setMax(100);
                break;

            //正在传哪个
            case 3:
                fileName = (String) msg.obj;
                WifiSendFragment.getSendStateView(hostFragment).setText(fileName);
                break;
            //进度
            case 4:
                // Dividing as double keeps integer division from flooring to 0: 512 of 2048 bytes
                // gives 0.25, and times 100 that is 25. If arg2 is 0, the division yields
                // infinity, or NaN when arg1 is 0 too, and the int cast turns these into
                // Integer.MAX_VALUE or 0.
                int value = (int) (((double) msg.arg1 / msg.arg2) * 100);
                WifiSendFragment.getProgressBar(hostFragment).setProgress(value);
                break;
            //成功传了哪个
            case 6:
                // Stopping the dots and zeroing the bar leaves a clean state for the next file.
                // The success count is raised before the summary is formatted, so the summary
                // includes this file.
                WifiSendFragment.getCircleView(hostFragment).stop();
                WifiSendFragment.getProgressBar(hostFragment).setVisibility(View.INVISIBLE);
                WifiSendFragment.getProgressBar(hostFragment).setProgress(0);
                fileName = (String) msg.obj;
                WifiSendFragment.getSendStateView(hostFragment).setText("传输完成" + fileName);
                WifiSendFragment.incrementSuccessCount(hostFragment);
                WifiSendFragment.getSendTipView(hostFragment).setText(hostFragment.getString(R.string.wifi_send_over, (WifiSendFragment.getSuccessCount(hostFragment)), (WifiSendFragment.getFailCount(hostFragment))));
                break;
            //传输失败
            case 5:
                fileName = (String) msg.obj;
                WifiSendFragment.getProgressBar(hostFragment).setVisibility(View.INVISIBLE);
                WifiSendFragment.getCircleView(hostFragment).stop();
                WifiSendFragment.getSendStateView(hostFragment).setText("传输失败" + fileName);
                // Raised before the summary below, so the fail count shown includes this file.
                WifiSendFragment.incrementFailCount(hostFragment);
                // Here the first argument is success alone, as in case 6.
                WifiSendFragment.getSendTipView(hostFragment).setText(hostFragment.getString(R.string.wifi_send_over, (WifiSendFragment.getSuccessCount(hostFragment)), (WifiSendFragment.getFailCount(hostFragment))));
                break;
            //wifi状态
            case 7:
                // Posted by the fragment's network receiver when it finds Wi-Fi off.
                WifiSendFragment.getWifiStateView(hostFragment).setText("WIFI服务已关闭");
                WifiSendFragment.getAddressView(hostFragment).setText("网络连接异常");
                break;

        }
    }
}
