/*
 * Bridges a page to a band manager: execute parses the page's JSON into ExecutorData and, after a
 * location-permission check on newer Android, starts a Bluetooth check, finishes the activity, or
 * hands the command to the manager. The manager reports back through bandManagerListener, which
 * turns command results, raw JSON and found devices into jsBridge.trigger calls under
 * CLINE_WIDH_LAKALA_BAND and also forwards them to an optional LakalaBandListener. The fragment
 * must be set before execute runs, and destory detaches the callback from the manager.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import app.content.GsonHolder;

import com.elnoren.mobile.webapp.ExecutorData;
import com.elnoren.mobile.webapp.LakalaBandManager;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import org.json.JSONObject;

/**
 * Lakala 手环 JS 协议执行器
 */
@Protocol(name = "CLINE_WIDH_LAKALA_BAND")
public class LakalaBandExecutor extends BaseJsExecutor {

    public final LakalaBandManager bandManager;
    /**
     * Bound to the looper of the thread that builds the executor; command results and JSON data
     * are posted to it before reaching the page.
     */
    public Handler handler = new Handler();
    public static final int PERMISSION_REQUEST_CODE = 0xf0ac;

    public LakalaBandExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        bandManager = LakalaBandManager.getInstance(activity);
        // bandManagerListener is a field initializer, so it is already built when the constructor
        // body registers it here.
        bandManager.setListener(bandManagerListener);
    }

    /**
     * @param value JSON 格式的指令数据，解析为 {@link ExecutorData}
     */
    @Override
    public void execute(String value) {
        if (StringUtils3.isBlank(value)) {
            return;
        }

        // On API 29 and above fine location must be granted first; if not, the fragment requests
        // it and this command is dropped, with nothing here re-running it after the grant.
        // getFragment() must be non-null at this point.
        if(Build.VERSION.SDK_INT >= 29 && ContextCompat.checkSelfPermission(getFragment().getContext(),Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            getFragment().requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_REQUEST_CODE);
            return;
        }

        // Gson returns null for a JSON null, which is why the result is checked.
        ExecutorData data = parseExecutorData(value);
        if (data == null) {
            return;
        }

        // Only 0xff03 and 0xff04 are handled here; every other cmd value is passed to the manager
        // unchanged.
        int cmd = data.getCmd();
        if (cmd == 0xff03) {
            bandManager.checkBluetoothAndRun(activity, cmd);
        } else if (cmd == 0xff04) {
            //直接结束当前 Activity
            getActivity().finish();
        } else {
            bandManager.dispatch(data);
        }
    }


    public final ExecutorData parseExecutorData(String value) {
        return GsonHolder.gson().fromJson(value, ExecutorData.class);
    }


    public interface LakalaBandListener {
        /**
         * 扫描到设备
         *
         * @param device 扫描到的设备
         */
        void onDeviceFound(BluetoothDevice device);

        /**
         * 手环回传数据
         *
         * @param jsonData 回传的数据
         */
        void onBandData(String jsonData);

        /**
         * 命令执行结果回调接口
         *
         * @param cmd    下发命令
         * @param result 结果码
         */
        void onCommandResult(int cmd, int result);
    }

    /**
     * Each callback returns early once the activity is null or finishing, which includes every
     * call arriving after destory.
     */
    public LakalaBandManager.ResultListener bandManagerListener = new LakalaBandManager.ResultListener() {
        @Override
        public void onCommandResult(int cmd, int result) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The JSON is built inside the posted task, so the page receives
            // {"cmd":cmd,"result":result}, e.g. {"cmd":3,"result":0}, on the handler's thread,
            // followed by the optional listener.
            getHandler(LakalaBandExecutor.this).post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("cmd", cmd);
                        object.put("result", result);
                        triggerJsBridge("CLINE_WIDH_LAKALA_BAND", object.toString());

                    } catch (Exception e) {
                        // A failure while building the JSON only skips the page call; the listener
                        // below still runs.
                        e.printStackTrace();
                    }
                    if (getBandListener(LakalaBandExecutor.this) != null) {
                        getBandListener(LakalaBandExecutor.this).onCommandResult(cmd, result);

                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }

        @Override
        public void onJsonResult(final String data) {
            if (StringUtils3.isBlank(data) || activity == null || activity.isFinishing()) {
                return;
            }
            // The page call is posted, but the listener below is called right away on the callback
            // thread, so the listener may see the data before the page does.
            getHandler(LakalaBandExecutor.this).post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    triggerJsBridge("CLINE_WIDH_LAKALA_BAND", data);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });

            if (getBandListener(LakalaBandExecutor.this) != null) {
                getBandListener(LakalaBandExecutor.this).onBandData(data);
            }
        }

        @Override
        public void onDeviceFound(BluetoothDevice device) {
            // Unlike the other two callbacks this one does not post to the handler, so the page
            // and the listener are called on whichever thread the manager uses.
            if (device == null || activity == null || activity.isFinishing()) {
                return;
            }
            try {
                JSONObject object = new JSONObject();
                object.put("cmd", 0xff01);
                // If the device reports no name, JSONObject.put with null leaves the name key out
                // of the payload.
                object.put("name", device.getName());
                object.put("address", device.getAddress());
                triggerJsBridge("CLINE_WIDH_LAKALA_BAND", object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (getBandListener(LakalaBandExecutor.this) != null) {
                getBandListener(LakalaBandExecutor.this).onDeviceFound(device);
            }
        }
    };

    public static Handler getHandler(LakalaBandExecutor executor) {
        return executor.handler;
    }

    public void setBandListener(LakalaBandListener listener) {
        this.bandListener = listener;
    }

    public static LakalaBandListener getBandListener(LakalaBandExecutor executor) {
        return executor.bandListener;
    }

    public LakalaBandListener bandListener;


    @Override
    public void destory() {
        // Detaching first means the manager no longer holds this executor's callback once activity
        // and webClient are cleared.
        if (bandManager != null)
            bandManager.setListener(null);
        super.destory();
    }


}
