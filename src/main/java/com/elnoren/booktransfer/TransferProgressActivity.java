/*
 * Lists one progress row per transfer, driven by local broadcasts with action
 * com.elnoren.showtransferprogress that carry an op code and a serialized ProgressInfo. Each
 * broadcast finds the row whose info has the same SSID, creating one if absent, then removes it
 * for op 12 or 14 or refreshes its bar for op 13. A cancelled row calls back through
 * SendStatusListener, and the activity answers with an op 11 broadcast on a send or accept control
 * action, finishing once its last row is gone.
 */
package com.elnoren.booktransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.core.DefaultActivity;
import com.gartetor.R;

public class TransferProgressActivity extends DefaultActivity implements SendStatusListener {
    public BroadcastReceiver receiver;
    public static final String TAG = "TransferProgressActivity";
    public LinearLayout progressContainer;

    /**
     * 向容器里取一个控件
     */
    public final ProgressItemView findOrCreateItemView(ProgressInfo pInfo) {
        ProgressItemView itemView = null;
        // Every child is cast to ProgressItemView; the first whose info equals pInfo, meaning the
        // same SSID, is reused.
        for (int i = 0; i < progressContainer.getChildCount(); i++) {
            itemView = (ProgressItemView) progressContainer.getChildAt(i);
            if (itemView.getpInfo().equals(pInfo))
                return itemView;
        }
        // Inflated without a parent, so the row is added explicitly below; setpInfo must follow
        // inflation because it writes to the bound child views.
        itemView = (ProgressItemView) getLayoutInflater().inflate(R.layout.transfer_progress_item, null);
        itemView.setpInfo(pInfo);
        itemView.setpControl(this);
        progressContainer.addView(itemView);
        return itemView;
    }

    /**
     * 该类根据广播提供的出书信息，显示与更新进度
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_progress);
        progressContainer = (LinearLayout) findViewById(R.id.ll_progess);
        //注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elnoren.showtransferprogress");
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.elnoren.showtransferprogress".equals(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    // A missing op reads as -1 and falls to the default branch, so nothing happens
                    // beyond the lookup.
                    int op = bundle.getInt("op", -1);
                    //获取进度信息
                    ProgressInfo progressInfo = (ProgressInfo) bundle.getSerializable("pInfo");
                    //查找相应的item
                    ProgressItemView itemView = obtainItemView(TransferProgressActivity.this, progressInfo);
                    //更新进度
                    switch (op) {
                        case 12:
                        case 14:
                            removeItem(TransferProgressActivity.this, itemView);
                            break;
                        case 13:
                            itemView.updateProgress(progressInfo);

                            break;
                        default:
                            break;
                    }
                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent within this app; the receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    public static ProgressItemView obtainItemView(TransferProgressActivity activity, ProgressInfo progressInfo) {
        return activity.findOrCreateItemView(progressInfo);
    }

    public static void removeItem(TransferProgressActivity activity, ProgressItemView itemView) {
        activity.removeItemView(itemView);
    }

    /**
     * 取消发送或接收书籍
     */

    @Override
    public void onSendError(String ssid) {
        // Reached from a row with direction 0; sends op 11 with the SSID on the send control
        // action.
        Intent intent = new Intent();
        intent.setAction("com.elnoren.sendcontrol");
        Bundle arg = new Bundle();
        arg.putInt("op", 11);
        arg.putString("ssid", ssid);
        intent.putExtras(arg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onSendStatus(String ssid) {
        // Same op 11 message for rows with any other direction, on the accept control action.
        Intent intent = new Intent();
        intent.setAction("com.elnoren.acceptcontrol");
        Bundle arg = new Bundle();
        arg.putInt("op", 11);
        arg.putString("ssid", ssid);
        intent.putExtras(arg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 查找对应的控件，并移除控件，若所有控件都移除，则结束当前进度显示activity
     */
    public final void removeItemView(ProgressItemView itemView) {
        progressContainer.removeView(itemView);
        // With no rows left the screen has nothing to show and closes.
        if (progressContainer.getChildCount() == 0)
            this.finish();
    }

    @Override
    public void onDestroy() {
        if (receiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
