/*
 * Listens for UDP datagrams on port 7005 on one background thread and rebroadcasts each payload as
 * text to receivers inside this app. onStartCommand queues the listening loop on the executor. The
 * loop passes each decoded message to the Handler, which calls sendScreenInfo on the thread that
 * created the service. onDestroy shuts the executor down, which lets the loop end within one
 * receive timeout and close the socket.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScreenService extends Service {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created while the service is constructed, so posted work runs on that thread's looper and
     * not on the executor thread.
     */
    public final Handler handler = new Handler();

    public ScreenService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command queues another loop, and the single-thread executor runs it only
        // after the previous one returns.
        executor.execute(this::listenForScreenInfo);
        return START_NOT_STICKY;
    }

    private void sendScreenInfo(String screenInfo) {
        Intent intent = new Intent();
        intent.setAction("screen_receiver");
        // Setting the package limits delivery of the broadcast to this app.
        intent.setPackage(getPackageName());
        intent.putExtra("screen_info", screenInfo);
        sendBroadcast(intent);
    }

    private void listenForScreenInfo() {
        DatagramSocket ds = null;
        DatagramPacket dp = null;
        try {
            byte[] buf = new byte[256];
            ds = new DatagramSocket(7005);
            dp = new DatagramPacket(buf, buf.length);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        try {
            while (!executor.isShutdown()) {
                if (ds != null) {
                    try {
                        // The timeout makes receive throw regularly, so the loop gets back to its
                        // isShutdown check and does not block forever after onDestroy.
                        ds.setSoTimeout(3400);
                        ds.receive(dp);//这里设置3.4秒的超时
                        // Datagrams longer than the 256-byte buffer are truncated, and the bytes
                        // are decoded with the platform default charset.
                        String result = new String(dp.getData(), 0, dp.getLength());
                        handler.post(() -> sendScreenInfo(result));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } finally {
            //关闭socket
            if (ds != null) {
                ds.disconnect();
                ds.close();
            }
        }
    }
}
