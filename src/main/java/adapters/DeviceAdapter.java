/*
 * Lists devices with their name, IP address, a lock icon when a PIN is required, and a connect
 * icon that spins while a connection is pending. Tapping a row while no connection is pending sets
 * the shared connecting flag, starts the spinner and passes the row's device to the listener. A
 * tap while connecting instead broadcasts message 10021 through HandlerManager. The flag stays
 * true until setConnecting(false) is called, and each row returns to the normal connect icon only
 * when it is next bound.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.DeviceInfo;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    
    public static final String TAG = "b";
    public List<DeviceInfo> devices;
    public Context context;
    public LayoutInflater inflater;
    /**
     * One flag is shared by every row, so a pending connection blocks taps on all devices, not
     * only the one tapped.
     */
    public boolean connecting = false;
    
    public DeviceAdapter(Context context, List<DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
    }
    
    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }
    
    @Override
    public int getCount() {
        return devices.size();
    }
    
    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The device is fetched before the view branch so the click listener below can capture it
        // as a final local.
        final DeviceInfo device = devices.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.feitu_device_list_layout, null);
            holder = new ViewHolder();
            
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_root_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.dev_name_text);
            holder.pinStatusIcon = (ImageView) convertView.findViewById(R.id.iv_pin_code_status);
            holder.connectIcon = (ImageView) convertView.findViewById(R.id.iv_connect);
            holder.ipText = (TextView) convertView.findViewById(R.id.ip_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Text and icons are bound only for non-null entries.
        if (device != null) {
            holder.nameText.setText(device.devname);
            holder.ipText.setText(device.ip);
            // An isUsePinCode value of 1 shows the lock. Any other value clears the image with
            // resource id 0, which also removes a lock left from the row's previous binding.
            if (1 == device.isUsePinCode) {
                holder.pinStatusIcon.setImageResource(R.drawable.lock_on);
            } else {
                holder.pinStatusIcon.setImageResource(0);
            }
        }
        
        // A new listener is attached on every bind so the reused root layout acts for the device
        // now at this position. The captured holder gives it this row's connect icon.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // This reads the adapter-wide flag, so a second tap on any row during a connection
                // only broadcasts the message.
                if (DeviceAdapter.this.connecting) {
                    HandlerManager.getInstance().broadcastEmptyMessage(10021);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The flag is set before the listener runs, so a tap that arrives during the
                // callback is already blocked.
                connecting = true;
                holder.connectIcon.setImageResource(R.drawable.connetbtn_loading);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.music_cover_anim);
                // The linear interpolator keeps the animation at an even rate instead of the
                // default easing at each start and end.
                LinearInterpolator lin = new LinearInterpolator();
                animation.setInterpolator(lin);
                holder.connectIcon.startAnimation(animation);
                listener.onDeviceClick(device);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        
        // This runs on every bind, so after setConnecting(false) and a refresh each bound row
        // stops its animation and gets the button selector back.
        if (!connecting) {
            holder.connectIcon.clearAnimation();
            holder.connectIcon.setImageResource(R.drawable.connect_btn_selector);
        }
        
        return convertView;
    }
    
    /**
     * This receives the device of a tapped row. The click handler calls it without a null check,
     * so it must be set before the first tap.
     */
    public OnDeviceClickListener listener;
    
    public static final class ViewHolder {
        public RelativeLayout rootLayout;
        public TextView nameText;
        public ImageView connectIcon;
        public TextView ipText;
        public ImageView pinStatusIcon;
    }
    
    public void setListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }
    
    public interface OnDeviceClickListener {
        
        public void onDeviceClick(DeviceInfo device);
    }
    
}
