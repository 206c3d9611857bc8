/*
 * Listens for UDP datagrams on port 7005 and rebroadcasts each payload as text to receivers in
 * this app only. onStartCommand queues the receive loop on a single-thread executor, the loop
 * posts each packet to a main-thread Handler that sends the broadcast, and onDestroy shuts the
 * executor down so the loop exits and closes the socket.
 */
package com.elnoren.mobile.intelligentclassroom.service;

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
     * The no-argument constructor binds it to the looper of the creating thread, which for a
     * service is the main thread.
     */
    public final Handler handler = new Handler();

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
        executor.execute(this::receiveScreenPackets);
        return START_NOT_STICKY;
    }

    private void sendScreenInfo(String info) {
        Intent intent = new Intent();
        intent.setAction("screen_receiver");
        intent.setPackage(getPackageName());
        intent.putExtra("screen_info", info);
        sendBroadcast(intent);
    }

    private void receiveScreenPackets() {
        byte[] buf = new byte[256];  //定义byte数组，用于接收UDP包
        DatagramSocket ds = null;
        DatagramPacket packet = null;

        try {
            ds = new DatagramSocket(7005);
            packet = new DatagramPacket(buf, buf.length);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        try {
            while (!executor.isShutdown()) {
                if (ds != null) {
                    try {
                        // The 3400 ms timeout makes receive throw SocketTimeoutException at
                        // intervals, caught below, so the loop can recheck isShutdown rather than
                        // block forever.
                        ds.setSoTimeout(3400);
                        ds.receive(packet);
                        // Datagrams longer than the 256-byte buffer arrive truncated, and the
                        // bytes decode with the platform default charset.
                        String screenInfo = new String(packet.getData(), 0, packet.getLength());
                        handler.post(() -> sendScreenInfo(screenInfo));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            if (ds != null) {
                ds.disconnect();
                ds.close();
            }
        }
    }

}
