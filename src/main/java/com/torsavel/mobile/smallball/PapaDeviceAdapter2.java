/*
 * Binds the caller's list of PapaDevice entries to rows of the floating device list and turns row
 * input into udpService events. A name touch sends UI event 1 and records the row and its status
 * in selectedPosition and clickedPlayStatus. Later binds show that row in the pressed color until
 * the device's status differs, then restore normal styling and clear the selection. A lock tap
 * sends event 2 and flips zkLock locally, while a host tap posts message 4111 to DeviceHandler,
 * which opens the host-permission dialog.
 */
package com.torsavel.mobile.smallball;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.R;
import com.torsavel.mobile.utils.AppContextHolder;
import com.torsavel.mobile.utils.LogHelper;

import app.control.ClientApplication;

import java.util.List;

/**
 * the adapter for device list
 */

public class PapaDeviceAdapter2 extends RecyclerView.Adapter
{
    /**
     * Kept by reference rather than copied, and must not be null, since getItemCount reads its
     * size.
     */
    public List<PapaDevice> devices;
    /**
     * The name view that last received ACTION_DOWN; read by isSelectedViewPressed.
     */
    public View selectedView = null;
    /**
     * Position of the last accepted name touch, or -1 when no row is highlighted.
     */
    public int selectedPosition = -1;
    /**
     * Device status at that touch; bind compares it with the current status to decide when to drop
     * the highlight.
     */
    public int clickedPlayStatus = -1;
    /**
     * List size at the last touch or bind; a different size on a later bind resets the selection.
     */
    public int lastItemCount = 0;
    /**
     * Together with lastIp3 and lastIp4, drives the 1200 ms repeat-touch filter in the name touch
     * listener.
     */
    public long lastClickTime = 0;
    public int lastIp3 = 0;
    public int lastIp4 = 0;

    /**
     * Created along with the adapter, so it takes the Looper of the thread that builds the
     * adapter.
     */
    public Handler handler = new DeviceHandler(this);

    public PapaDeviceAdapter2(List<PapaDevice> deviceList) {
        devices = deviceList;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * 载入你自己定义的ViewHolder，并且导入Layout
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout params are dropped; the params set
        // below give full width and a fixed float_item_height.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.floatview_item, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int item_height = ClientApplication.getInstance().getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.float_item_height);
        layoutParams.height = item_height;
        view.setLayoutParams(layoutParams);

        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // A position past the end of the list leaves the row unbound.
        if (devices.size() <= i) return;

        DeviceViewHolder deviceViewHolder = (DeviceViewHolder)viewHolder;
        PapaDevice device = devices.get(i);
        deviceViewHolder.clientNameView.setText(device.name);
        // The number button shows the 1-based position, so index 0 reads 1.
        deviceViewHolder.devNumberButton.setText(""+(i+1));
        // The touch and click listeners read these position tags back to look up the device.
        deviceViewHolder.clientNameView.setTag(i);//i是item的位置
        deviceViewHolder.lockLayout.setTag(i);//i是item的位置
        deviceViewHolder.hostLayout.setTag(i);//i是item的位置

        int playDeviceType = device.playDeviceType;

        // the list size changed, so the remembered click no longer applies
        if (lastItemCount != getItemCount()) {
            lastItemCount = getItemCount();
            selectedPosition = -1;
            clickedPlayStatus = -1;
        }
        // Status 1 picks the playing icon. Rows other than the selected one get the default color
        // list, with their selected state set from the status, so the color can follow the
        // selected state.
        if (1 == device.status) {
            deviceViewHolder.devNumberButton.setBackgroundResource(AppContextHolder.getMipmapId("zk_playing_icon"));
            if (selectedPosition != i) {
                deviceViewHolder.clientNameView.setTextColor(ClientApplication.getInstance().getResources().getColorStateList(R.drawable.text_font_style));
                deviceViewHolder.clientNameView.setSelected(true);
            }
        }
        else {
            deviceViewHolder.devNumberButton.setBackgroundResource(AppContextHolder.getMipmapId("zk_connected_icon"));
            if (selectedPosition != i) {
                deviceViewHolder.clientNameView.setTextColor(ClientApplication.getInstance().getResources().getColorStateList(R.drawable.text_font_style));
                deviceViewHolder.clientNameView.setSelected(false);
            }
        }

        if (selectedPosition == i) {

            // get current device status
            int cur_click_playstatus = clickedPlayStatus;
            int cur_playstatus = device.status;
            // The highlight lasts until the device's status moves away from the value recorded at
            // touch. Example: row 2 touched at status 0 keeps the pressed color; once a bind sees
            // status 1, it restores the normal color list, marks the row selected, and resets both
            // fields to -1.
            if (cur_click_playstatus != cur_playstatus) {
                LogHelper.logErrorFormat("tv_client_name_ontouch", "onBindViewHolder() cur_click_playstatus="+cur_click_playstatus+",papaDevice.status="+device.status+",i="+i);

                // Type 10 uses the text_font_style2 color list; all other types use
                // text_font_style.
                if (playDeviceType == 10) {
                    deviceViewHolder.clientNameView.setTextColor(ClientApplication.getInstance().getApplicationContext().getResources().getColorStateList(R.drawable.text_font_style2));
                }
                else {
                    deviceViewHolder.clientNameView.setTextColor(ClientApplication.getInstance().getApplicationContext().getResources().getColorStateList(R.drawable.text_font_style));
                }
                deviceViewHolder.clientNameView.setSelected(cur_playstatus == 1);
                selectedPosition = -1;
                clickedPlayStatus = -1;
            }
            else {
                deviceViewHolder.clientNameView.setTextColor(ClientApplication.getInstance().getResources().getColor(R.color.floatview_content_pressed));
            }
        }

        // A flag of 1 shows the locked or host icon; any other value shows the other icon.
        deviceViewHolder.lockIcon.setBackgroundResource(AppContextHolder.getMipmapId((1 == device.zkLock) ? "zk_lock" : "zk_unlock"));
        deviceViewHolder.hostIcon.setBackgroundResource(AppContextHolder.getMipmapId((1 == device.zkHost) ? "zk_host" : "zk_nonhost"));

        // Types 5, 6 and 7 show the lock only while playing; INVISIBLE keeps its space so the row
        // layout does not shift.
        if (playDeviceType == 5 || playDeviceType == 6 || playDeviceType == 7) {
            deviceViewHolder.lockLayout.setVisibility((1 == device.status) ? View.VISIBLE : View.INVISIBLE);
        }
        else {
            deviceViewHolder.lockLayout.setVisibility(View.VISIBLE);
        }

        // Only types 0 and 7 get the host button; GONE removes its space for every other type.
        if (playDeviceType == 0 || playDeviceType == 7) {
            deviceViewHolder.hostLayout.setVisibility(View.VISIBLE);
        }
        else {
            deviceViewHolder.hostLayout.setVisibility(View.GONE);
        }

        // hide the divider below the last item
        if (devices.size() == i + 1) {
            deviceViewHolder.dividerView.setVisibility(View.GONE);
        }
        else {
            deviceViewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds row views by resource name through AppContextHolder, so each may be null and is
     * checked before use. The icons are made non-clickable so a tap on them is not consumed by the
     * icon and reaches the surrounding lock or host layout, whose clicks go to onClick.
     */
    @NBSInstrumented
    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView dividerView, lockIcon, hostIcon;
        public Button devNumberButton;
        public TextView clientNameView;
        public LinearLayout lockLayout, hostLayout;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.ll_root);
            devNumberButton = (Button)itemView.findViewById(AppContextHolder.getResourceId("btn_dev_number"));
            clientNameView = (TextView)itemView.findViewById(AppContextHolder.getResourceId("tv_client_name"));
            lockIcon = (ImageView)itemView.findViewById(AppContextHolder.getResourceId("img_lock"));
            hostIcon = (ImageView)itemView.findViewById(AppContextHolder.getResourceId("img_host"));
            dividerView = (ImageView)itemView.findViewById(AppContextHolder.getResourceId("line_divider"));
            lockLayout = (LinearLayout) itemView.findViewById(AppContextHolder.getResourceId("ll_img_lock"));
            hostLayout = (LinearLayout) itemView.findViewById(AppContextHolder.getResourceId("ll_img_host"));

            if (null != lockIcon) {
                lockIcon.setClickable(false);
            }
            if (null != hostIcon) {
                hostIcon.setClickable(false);
            }
            if (null != lockLayout) {
                lockLayout.setOnClickListener(this);
            }
            if (null != hostLayout) {
                hostLayout.setOnClickListener(this);
            }
            if (clientNameView != null) {
                clientNameView.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        int i = (int)view.getTag();//i是position

                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            LogHelper.logErrorFormat("tv_client_name_ontouch", "event.getAction()="+motionEvent.getAction());
                            selectedView = view;
                        }
                        else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                        {
                            LogHelper.logErrorFormat("tv_client_name_ontouch", "event.getAction()="+motionEvent.getAction());
                            // The list may have shrunk since this row was bound, so the stored
                            // position is checked against the current size.
                            if (i >= devices.size()) return false;
                            PapaDevice papaDevice = devices.get(i);
                            if (papaDevice != null) {
                                long curTime = System.currentTimeMillis();

                                // ignore repeated touches on the same device within 1200 ms
                                int cur_ip3 = papaDevice.ip3;
                                int cur_ip4 = papaDevice.ip4;
                                // A repeat touch on the same ip3/ip4 pair less than 1200 ms after
                                // lastClickTime is dropped. lastClickTime is refreshed only when a
                                // same-device touch gets through; a touch on another device just
                                // records its pair.
                                if (cur_ip3 == lastIp3 && cur_ip4 == lastIp4) {
                                    long difftime = curTime - lastClickTime;
                                    if (difftime < 1200L) {
                                        LogHelper.logErrorFormat("tv_client_name_ontouch", "setOnTouchListener() difftime < 1200 ");
                                        return false;
                                    }
                                    lastClickTime = curTime;
                                }
                                lastIp3 = cur_ip3;
                                lastIp4 = cur_ip4;
                                selectedPosition = i;

                                // recorde current device status
                                clickedPlayStatus = papaDevice.status;
                                // Recording the current size keeps the next bind from treating
                                // this as a size change and clearing the selection.
                                lastItemCount = getItemCount();

                                // Event 1 carries the device's ip3 and ip4 along with its current
                                // lock and host flags.
                                ClientApplication.getInstance().udpService.sendUiEvent((byte) 1, papaDevice.ip3, papaDevice.ip4, papaDevice.zkLock, papaDevice.zkHost);
                            }
                        }
                        // Always false, so the touch is not consumed here and the view's own
                        // handling still runs.
                        return false;
                    }
                });
            }
        }
        @Override
        public void onClick(View v) {
            // Every return path must call onClickEventExit to close this matching enter call.
            NBSActionInstrumentation.onClickEventEnter(v);
            int viewId = v.getId();
            int position = (int)v.getTag();
            if (position >= devices.size()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            PapaDevice papaDevice = devices.get(position);
            if (papaDevice != null) {
                LogHelper.logErrorFormat("smallball_click",  "tv_client_name click papaDevice="+papaDevice.toString());
                if (viewId == AppContextHolder.getResourceId("ll_img_lock")) {
                    // The event carries the lock value from before the local flip. Example: a
                    // zkLock of 0 is sent as 0, then set to 1, so the redraw shows zk_lock.
                    ClientApplication.getInstance().udpService.sendUiEvent((byte) 2, papaDevice.ip3, papaDevice.ip4, papaDevice.zkLock, papaDevice.zkHost);

                    // update status now
                    papaDevice.zkLock = (0 == papaDevice.zkLock) ? 1 : 0;
                    notifyDataSetChanged();
                }
                else if (viewId == AppContextHolder.getResourceId("ll_img_host")) {
                    // Action 2 goes to the master control service, when it exists, before the
                    // dialog message is built.
                    if (ClientApplication.getInstance().masterControlService != null) {
                        ClientApplication.getInstance().masterControlService.handleAction(2);
                    }

                    Message msg = null;
                    PapaDevice device = null;
                    // A device that holds host (zkHost 1) gets arg1 0, for give up; any other
                    // value gets arg1 1, for switch. The copy carries only ip3, ip4, name and
                    // zkHost, so its other fields stay at their defaults.
                    if (1 == papaDevice.zkHost) {

                        // give up host permission
                        device = new PapaDevice(papaDevice.ip3, papaDevice.ip4);
                        device.name = papaDevice.name;
                        device.zkHost = papaDevice.zkHost;

                        msg = Message.obtain();//生成message对象
                        msg.what = 4111;
                        msg.arg1 = 0;//0=giveup
                    }
                    else {

                        // switch host permission
                        device = new PapaDevice(papaDevice.ip3, papaDevice.ip4);
                        device.name = papaDevice.name;
                        device.zkHost = papaDevice.zkHost;

                        msg = Message.obtain();//生成message对象
                        msg.what = 4111;
                        msg.arg1 = 1;//1=switch
                    }
                    msg.obj = device;
                    // A pending 4111 is removed before the 100 ms delayed send, so host taps
                    // within 100 ms of each other produce one dialog, for the last tap.
                    handler.removeMessages(4111);
                    handler.sendMessageDelayed(msg, 100);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
    /**
     * False until a name view has been touched; after that, reports whether that view is still
     * pressed.
     */
    public boolean isSelectedViewPressed() {
        if (selectedView != null) {
            return selectedView.isPressed();
        }
        return false;
    }

}
