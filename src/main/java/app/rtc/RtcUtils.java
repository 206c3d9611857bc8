/*
 * Stateless media helpers apart from the shared log tag. They convert audio levels to decibels and
 * to a 0 to 255 scale, give progress in tenths, pick a speaking user out of a JSON stats array,
 * group camera device names by facing, and save a bitmap as a JPEG with a result callback.
 */
package app.rtc;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalveto.rtcengine.constants.ZalveToRTCEngineCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;

public final class RtcUtils {
    public static String TAG =  "f";

    /**
     * Level 1.0 gives 0 dB and 0.01 gives -40. Level 0 gives negative infinity from log10, which
     * the clamp turns into -127.
     */
    public static int toDb(double audioLevel) {
        int db = (int) Math.round(Math.max(-127, 20 * Math.log10(audioLevel)));
        return db;
    }

    /**
     * Maps -127..0 dB linearly onto 0..255 with integer division: -127 gives 0, 0 gives 255, and
     * -70 gives 57*255/127 = 114. Inputs outside that range land outside 0..255.
     */
    public static int scaleLevel(int dbLevel) {
        final int maxDB = 127;
        int newValue = (dbLevel + maxDB) * 255 / maxDB;
        return newValue;
    }

    /**
     * The unused share of total in whole tenths, rounded down: 3 used of 10 gives 7. Using more
     * than total gives 0; a total of 0 with used at most 0 throws ArithmeticException.
     */
    public static long remainingTenths(long used, long total) {
        long tenths = 0L;
        if (used <= total) {
            tenths = ((total - used) * 10L) / total;
        }
        return tenths;
    }

    /**
     * The elapsed share of total in tenths, rounded down: 25 of 100 gives 2. Time past total gives
     * 10; a total of 0 with elapsed time at most 0 throws ArithmeticException.
     */
    public static long elapsedTenths(long elapsedTime, long total) {
        long tenths = 10L;
        if (elapsedTime <= total) {
            tenths = (elapsedTime * 10L) / total;
        }
        return tenths;
    }

    /**
     * Returns the first entry whose type matches and whose level converts to above -70 dB, or else
     * null. Entries without the needed fields are skipped, and input that is not a JSON array of
     * objects throws JSONException.
     */
    public static stats.MediaStats parseVolume(String audioLevels, String type, String userId) throws JSONException {
        JSONArray jsonArray = new JSONArray(audioLevels);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject entry = jsonArray.getJSONObject(i);
            if (entry.has("type") && entry.getString("type").equals(type)) {
                if (entry.has("audioLevel")) {
                    double audioLevel = entry.getDouble("audioLevel");
                    int db = RtcUtils.toDb(audioLevel);
                    AppLog.debug(TAG, "--parseVolume: userId == " + userId + " , audioLevel==" + audioLevel + " , db = " + db);
                    if (db > -70) {
                        return new stats.MediaStats(userId, db);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses Camera2 when the device supports it. Names that are neither back- nor front-facing are
     * left out, and a facing key exists only when at least one camera has it, so callers must
     * allow for a missing key.
     */
    public static HashMap<ZalveToRTCEngineCamera, ArrayList<String>> listCameras(Context context) {
        HashMap<ZalveToRTCEngineCamera, ArrayList<String>> map = new HashMap<>();
        CameraEnumerator enumerator;
        if (Camera2Enumerator.isSupported(context)) {
            enumerator = new Camera2Enumerator(context);
        } else {
            enumerator = new Camera1Enumerator();
        }
        final String[] deviceNames = enumerator.getDeviceNames();
        for (int i = 0; i < deviceNames.length; i++) {
            String deviceName = deviceNames[i];
            ArrayList<String> list;
            if (enumerator.isBackFacing(deviceName)) {
                if (!map.containsKey(ZalveToRTCEngineCamera.BACK)) {
                    list = new ArrayList<>();
                    map.put(ZalveToRTCEngineCamera.BACK, list);
                }
                map.get(ZalveToRTCEngineCamera.BACK).add(deviceName);
            } else if (enumerator.isFrontFacing(deviceName)) {
                if (!map.containsKey(ZalveToRTCEngineCamera.FRONT)) {
                    list = new ArrayList<>();
                    map.put(ZalveToRTCEngineCamera.FRONT, list);
                }
                map.get(ZalveToRTCEngineCamera.FRONT).add(deviceName);
            }
        }
        return map;
    }

    public static void saveBitmap(Bitmap bitmap, String path, screenshot.ScreenshotCallback callback) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        File file = new File(path);
        // An existing file is never overwritten; the callback gets -1 and nothing is written.
        if (file.exists()) {
            if (callback != null) {
                callback.onResult(width, height, -1);
            }
            AppLog.error(TAG, "saveBitMap--: " + path + " isExist ");
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Saves as JPEG at quality 100. The bitmap is recycled only after the stream is
                // written and closed; on an IOException it is not recycled here.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                bitmap.recycle();
                if (callback != null) {
                    callback.onResult(width, height, 0);
                }
            } catch (IOException e) {
                AppLog.error(TAG, "saveBitMap--: " + e.getMessage());
                if (callback != null) {
                    callback.onResult(width, height, -1);
                }
            }
        }
    }

}
