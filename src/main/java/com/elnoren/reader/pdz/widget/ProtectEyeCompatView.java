package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.reader.R;
import com.elnoren.reader.util.DeviceUtils;

import app.util4.NightModeHelper;

/**
 * Shows a status bar tint strip only on API 23 and later, when eye protection is on and the
 * overlay may be drawn (the eye-protection overlay is shown then).
 */
public class ProtectEyeCompatView extends FrameLayout {
    
    public View maskView;
    public int mode = 1;
    
    public ProtectEyeCompatView(@NonNull Context context) {
        this(context, null);
    }
    
    public ProtectEyeCompatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ProtectEyeCompatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Below API 23 maskView stays null; every other use is behind the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            createMask();
        }
    }
    
    public void hideMask() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            maskView.setVisibility(GONE);
        }
    }
    
    public final void createMask() {
        maskView = new View(getContext());
        // The height is the status bar height and the strip sits at the top, so only the status
        // bar is covered.
        maskView.setBackgroundColor(getResources().getColor(R.color.lib_reader_color_eyes_protect_color));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        params.height = DeviceUtils.getStatusBarHeightFromResources(getContext());
        maskView.setLayoutParams(params);
        maskView.setVisibility(GONE);
        addView(maskView);
    }
    
    public void refreshMask() {
        applyMask(mode, true);
    }
    
    public void setMode(int mode) {
        applyMask(mode, false);
    }
    
    /**
     * Modes other than 1, or failing the protection or night check, hide the mask. A repeated mode
     * is ignored when the mask already matches it, unless forceRefresh is set.
     */
    public final void applyMask(int mode, boolean forceRefresh) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppLifecycleManager.getInstance().isProtectionEnabled()
                        && NightModeHelper.canDrawOverlays(getContext())) {
                // This early return is reached only when protection and night mode are both on, so
                // a repeated mode while they are off still hides the mask.
                if (!forceRefresh && this.mode == mode
                        && (mode == 1) == (maskView.getVisibility() == VISIBLE)) return;
                this.mode = mode;
                if (mode == 1) {
                    maskView.setVisibility(VISIBLE);
                    return;
                }
            }
            this.mode = mode;
            hideMask();
        }
    }
    
}
