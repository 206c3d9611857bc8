/*
 * Keeps the reader's orientation, read mode, screen-close mode and background alpha in memory and
 * mirrors them to the private SharedPreferences file ss_Config. The constructor loads all four at
 * once, so the context must be usable at that point. Each setter writes only when the value
 * actually changes. Assigning the public fields directly skips storage.
 */
package reader.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * describe：用户设置管理、
 * <p>
 * <p>
 */
public class ReaderConfig {

    public static final String TAG = "f";
    public static final String PREFS_NAME = "ss_Config";
    public static final int MAX_ALPHA = 255;
    public Context context;
    public int readMode = 0;
    public int orientation = 1;
    public int screenCloseMode = 0;
    public int alpha = 0;  //背景透明度

    public ReaderConfig(Context context) {
        this.context = context;
        loadSettings();  //初始化设置
    }

    public final int readInt(String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    public final void
    writeInt(String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a failed write is not reported here.
        editor.apply();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            writeInt("orientation", orientation);
        }
    }

    public int getReadMode() {
        return readMode;
    }

    public void setReadMode(int readMode) {
        if (this.readMode != readMode) {
            this.readMode = readMode;
            // The stored key differs from the field name, and loadSettings must read this same
            // key.
            writeInt("ReadModeDayNight", readMode);
        }
    }

    public int getScreenCloseMode() {
        return screenCloseMode;
    }

    public void setScreenCloseMode(int screenCloseMode) {
        if (this.screenCloseMode != screenCloseMode) {
            this.screenCloseMode = screenCloseMode;
            writeInt("ScreenCloseMode", screenCloseMode);
        }
    }

    /**
     * @return 背景透明度
     */
    public int getAlpha() {
        return alpha;
    }

    /**
     * 背景透明度
     */
    public void setAlpha(int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            // Alpha is stored inverted: setting 100 stores 155.
            writeInt("Alpha", MAX_ALPHA - alpha);  //写入数据
        }
    }

    public final void loadSettings() {
        orientation = readInt("orientation", 1);
        screenCloseMode = readInt("ScreenCloseMode", 0);
        readMode = readInt("ReadModeDayNight", 0);
        // Reverses the inversion; with no stored value, the default 85 gives an alpha of 170.
        alpha = MAX_ALPHA - readInt("Alpha", 85);
    }

}
