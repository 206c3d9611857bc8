/*
 * Streams gyroscope readings, with each axis negated, to one listener between start and stop,
 * using the application's SensorManager at game-rate delivery. stop unregisters and clears both
 * the manager and the callback, so a later start fetches the manager again.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.elnoren.library.app.AppLifecycleManager;

public class TiltSensor {
    public interface TiltListener{
        void onTilt(double x, double y, double z);
    }

    public SensorManager sensorManager;
    public TiltListener callback;

    public SensorEventListener sensorListener=new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            try{
                if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE && callback!=null)  {
                    // Values are copied because the system may reuse the event's array; a reading
                    // of (0.5, -0.2, 0.1) is reported as (-0.5, 0.2, -0.1).
                    float[] values = event.values.clone();
                    double x = -values[0];
                    double y = -values[1];
                    double z = -values[2];
                    callback.onTilt(x, y, z);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public void onAccuracyChanged(Sensor s, int i) {

        }
    };

    public void start(TiltListener listener){
        this.callback=listener;
        if(sensorManager==null){
            sensorManager=(SensorManager) AppLifecycleManager.getInstance().getApplication().
                    getSystemService(Context.SENSOR_SERVICE);
        }
        //陀螺仪
        Sensor sensor=sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // On a device without a gyroscope, getDefaultSensor returns null, registration fails and
        // no readings arrive.
        sensorManager.registerListener(sensorListener, sensor,
                SensorManager.SENSOR_DELAY_GAME);
    }
    public void stop(){
        if(sensorManager != null){
            sensorManager.unregisterListener(sensorListener);
        }
        sensorManager=null;
        callback=null;
    }


}
