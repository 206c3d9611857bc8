/*
 * Full-width popup with a seek bar for a brightness value from 0 to 255, shown at the bottom of an
 * activity's decor view. The bar starts at 50, and setBrightness moves it to a caller's value.
 * Only drags by the user are forwarded to OnLightChangeListener, so setting the value from code
 * does not echo back to the listener.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.reader.R;

/**
 * Description 亮度调节
 *
 */
public class BrightnessDialog extends BasePopup implements SeekBar.OnSeekBarChangeListener {

    public SeekBar lightSeekBar;
    public OnLightChangeListener listener;

    public BrightnessDialog(Context context) {
        super(context);
    }

    @Override
    public void initWindowStyle() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.lib_reader_pdz_popupwindow_bottom_anim);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lib_reader_pdz_popup_read_light;
    }

    @Override
    public void initViews(View view) {
        lightSeekBar = (SeekBar) view.findViewById(R.id.sb_setting_light);
        // The bar's range is 0 to 255, matching the range documented on setBrightness and the
        // listener.
        lightSeekBar.setMax(255);
        lightSeekBar.setProgress(50);
    }

    @Override
    public void initListeners() {
        lightSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores changes from setProgress calls and tolerates a missing listener.
        if (fromUser && listener != null) {
            listener.onLightChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 设置亮度显示
     *
     * @param brightnessVal [0-255]
     */
    public void setBrightness(int brightnessVal) {
        // Values above 255 are capped, for example 300 becomes 255. A negative value is passed on,
        // and setProgress keeps it at 0.
        brightnessVal = Math.min(brightnessVal, 255);
        lightSeekBar.setProgress(brightnessVal);
    }

    public void setOnLightChangeListener(OnLightChangeListener listener) {
        this.listener = listener;
    }

    public void showAtBottom() {
        // Shows nothing when the context is not an AppCompatActivity.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public interface OnLightChangeListener {

        /**
         * 调节亮度
         *
         * @param brightness [0-255]
         */
        void onLightChanged(int brightness);
    }
}
