/*
 * Builds the watermark editing panel from one layout: a title bar with close and confirm, style
 * and font tabs, a colour row, an alpha seek bar with a value popup, a tiled switch and horizontal
 * or oblique format choices. The constructor inflates and looks up the views, then wires
 * listeners, with this object handling clicks, the switch, the colour row and the font grid. Each
 * user action is forwarded to the PanelCallback when one is set. The panel itself tracks the
 * format mode, the title flag and which tab is visible. setConfig decides which rows appear and
 * seeds the colour and format from a StickerConfig.
 */
package com.elnoren.imageeditlibrary.watermark.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkColor;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFont;
import com.elnoren.imageeditlibrary.watermark.ui.sticker.StickerConfig;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import imageedit.AlphaPopup;

import java.util.List;

@NBSInstrumented
public class WatermarkPanel extends FrameLayout implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, WatermarkColorView.OnColorSelectListener, WatermarkFontView.OnFontClickListener {
    public View toolbarPanel;

    public TextView tvStyle;

    public TextView tvFont;

    public View styleView;

    public WatermarkFontView fontView;

    public ImageView iconClose;
    public ImageView iconOk;
    public View titleView;

    public WatermarkColorView colorView;

    public View alphaView;
    public SeekBar seekbarAlpha;

    public View tiledView;
    public SwitchButton switchTiled;

    public View formatView;
    public View formatHorizontal;
    public View formatOblique;

    public ImageView ivHorizontal;
    public ImageView ivOblique;
    public PanelCallback callback;
    /**
     * Starts as horizontal. It changes through setConfig, the two format clicks and
     * setObliqueVisible(false), and updateFormatIcons reads it.
     */
    public StickerConfig.FormatMode formatMode = StickerConfig.FormatMode.horizontal;
    public boolean showTitle = true;

    /**
     * Created on the first showAlphaPopup call. thumbWidth is measured at the same time and reused
     * after that.
     */
    public AlphaPopup popupWindow;
    public int thumbWidth;

    /**
     * Only pos 1 selects the font tab, and any other value selects the style tab. The hidden page
     * is made INVISIBLE rather than GONE, so both pages keep their layout space.
     */
    public final void updateStyleTab(int pos) {
        boolean isFontStyle = pos == 1;
        tvStyle.setSelected(!isFontStyle);
        tvStyle.setTextColor(Color.parseColor(isFontStyle ? "#666666" : "#333333"));
        styleView.setVisibility(isFontStyle ? INVISIBLE : VISIBLE);

        tvFont.setSelected(isFontStyle);
        tvFont.setTextColor(Color.parseColor(isFontStyle ? "#333333" : "#666666"));
        fontView.setVisibility(isFontStyle ? VISIBLE : INVISIBLE);
    }

    public final GradientDrawable createToolbarBackground() {
        GradientDrawable toolBg = new GradientDrawable();
        toolBg.setColor(Color.parseColor( "#F5F5F5"));
        int corner = (int) DimensionUtils.dpToPx(getContext(), 6);
        // These are x/y radius pairs for the top-left, top-right, bottom-right and bottom-left
        // corners. Only the two top corners are rounded, by 6 dp.
        toolBg.setCornerRadii(new float[]{
                corner,corner,corner,corner,
                0,0,0,0
        });
        toolBg.setShape(GradientDrawable.RECTANGLE);
        return toolBg;
    }

    public WatermarkPanel(@NonNull Context context) {
        this(context, null);
    }

    public WatermarkPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        // initViews must run first, because bindListeners sets listeners on the views it looks up.
        bindListeners();
    }

    public View getAlphaView() {
        return alphaView;
    }

    public View getColorView() {
        return colorView;
    }

    public View getFormatView() {
        return formatView;
    }

    public View getTiledView() {
        return tiledView;
    }

    /**
     * Call this after construction to shape the panel for one sticker. With a title shown, the
     * colour row is hidden, and without one, the colour row shows in its place.
     */
    public void setConfig(boolean showTitle, StickerConfig config) {
        this.showTitle = showTitle;
        this.formatMode = config.getFormatMode();

        titleView.setVisibility(showTitle ? VISIBLE : GONE);
        colorView.setVisibility(showTitle ? GONE : VISIBLE);
        alphaView.setVisibility(VISIBLE);
        // The tiled switch appears only for clipped configs, and the format choices only for
        // rotated ones.
        tiledView.setVisibility(config.isClipped() ? VISIBLE : GONE);
        formatView.setVisibility(config.isRotated() ? VISIBLE : GONE);
        colorView.setSelectedColor(config.getFontColor());
        // Every call resets the tabs to the style page.
        updateStyleTab(0);
        updateFormatIcons();
        // The oblique option is offered only for the Center position. formatMode keeps the
        // config's value either way.
        formatOblique.setVisibility(config.getPosition() == StickerConfig.Position.Center ? VISIBLE : GONE);
    }

    public void setObliqueVisible(boolean visible) {
        if(visible) {
            formatOblique.setVisibility(VISIBLE);
        } else {
            // Hiding the oblique option forces horizontal mode and refreshes the icons, but does
            // not call onFormatChanged.
            formatOblique.setVisibility(GONE);
            formatMode = StickerConfig.FormatMode.horizontal;
            updateFormatIcons();
        }
    }

    public void setSelectedFont(WatermarkFont font) {
        fontView.updateFont(font);
    }

    public void setPanelCallback(PanelCallback callback) {
        this.callback = callback;
    }

    public final void showAlphaPopup(int value) {
        try {
            if (popupWindow == null) {
                popupWindow = new AlphaPopup(getContext());
                // The thumb's centre only travels the bar width minus the thumb width, so its
                // width is needed to place the popup over it.
                Drawable thumb = getResources().getDrawable(R.drawable.image_edit_icon_watermark_seekbar_thumb);
                thumbWidth = thumb.getIntrinsicWidth();
            }
            int[] location = new int[2];
            seekbarAlpha.getLocationInWindow(location);

            // 根据进度计算弹窗在滑块上方的位置
            float xwidth = (value) * 1.0f / 100;
            // The value is read as a fraction of 100. With the bar at window x 100, a width of
            // 600, a 40 px thumb and value 50, x = 100 + 0.5 × 560 + 20 = 400.
            int x_pos = (int) (location[0] + xwidth * (seekbarAlpha.getMeasuredWidth() - thumbWidth) + thumbWidth / 2);
            // The popup is placed one bar height above the bar's top, then moved 5 dp back down.
            int y_pos = (int) (location[1] - seekbarAlpha.getMeasuredHeight() + DimensionUtils.dpToPx(getContext(),5));
            if (popupWindow.isShowing()) {
                popupWindow.updatePosition(value, x_pos, y_pos);
            } else {
                popupWindow.showAtPosition(this, value, x_pos, y_pos);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public final void dismissPopup() {
        if(popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public final void initViews() {
        // The layout is inflated with this panel as parent, so its views become children here and
        // can be found with findViewById.
        View.inflate(getContext(), R.layout.image_edit_watermark_view_panel, this);
        findViewById(R.id.toolbar_panel).setBackground(createToolbarBackground());
        toolbarPanel = findViewById(R.id.toolbar_panel);

        iconClose = findViewById(R.id.iv_close);
        iconOk = findViewById(R.id.iv_ok);
        titleView = findViewById(R.id.view_title);
        tvStyle = findViewById(R.id.tv_style);
        tvFont = findViewById(R.id.tv_font);

        colorView = findViewById(R.id.layout_color);

        alphaView = findViewById(R.id.layout_alpha);
        seekbarAlpha = findViewById(R.id.seekbar_alpha);

        tiledView = findViewById(R.id.layout_tiled);
        switchTiled = findViewById(R.id.switch_tiled);

        formatView = findViewById(R.id.layout_format);
        formatHorizontal = findViewById(R.id.view_format_horizontal);
        ivHorizontal = findViewById(R.id.iv_format_horizontal);
        formatOblique = findViewById(R.id.view_format_oblique);
        ivOblique = findViewById(R.id.iv_format_oblique);

        styleView = findViewById(R.id.view_style);
        fontView = findViewById(R.id.view_font);
    }

    public void setFontData(List<WatermarkFont> fonts) {
        fontView.setFonts(fonts);
    }

    /**
     * Any mode other than these two leaves both icons as they were.
     */
    public void updateFormatIcons(){
        if (formatMode == StickerConfig.FormatMode.horizontal) {
            ivHorizontal.setSelected(true);
            ivOblique.setSelected(false);
        } else if(formatMode == StickerConfig.FormatMode.oblique){
            ivHorizontal.setSelected(false);
            ivOblique.setSelected(true);
        }
    }

    /**
     * Field initializers run after super() and before the constructor body, so this listener
     * already exists when bindListeners uses it.
     */
    public final SeekBar.OnSeekBarChangeListener alphaSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is not checked, so a programmatic setProgress also shows the popup and
            // reports the value to the callback.
            showAlphaPopup(progress);
            if (callback != null) {
                callback.onAlphaChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            showAlphaPopup(seekBar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The popup is shown only while the thumb is being dragged, and closes when the touch
            // ends.
            dismissPopup();
        }
    };

    public final void bindListeners() {
        iconClose.setOnClickListener(this);
        iconOk.setOnClickListener(this);
        tvStyle.setOnClickListener(this);
        tvFont.setOnClickListener(this);
        seekbarAlpha.setOnSeekBarChangeListener(alphaSeekListener);
        switchTiled.setOnCheckedChangeListener(this);
        formatHorizontal.setOnClickListener(this);
        formatOblique.setOnClickListener(this);
        colorView.setOnItemClickListener(this);
        fontView.setOnItemClickListener(this);
    }

    @Override
    public void onFontSelected(WatermarkFont font) {
        if(callback != null) {
            callback.onFontChanged(font);
        }
    }

    @Override
    public void onColorSelected(WatermarkColor font) {
        if(callback != null) {
            callback.onColorChanged(font);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (callback != null) {
            callback.onTiledChanged(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Views are matched by identity against the stored fields. Tab clicks only switch pages
        // locally and are never reported to the callback.
        if (v == iconClose) {
            if (callback != null) {
                callback.onCloseClicked();
            }
        } else if (v == iconOk) {
            if (callback != null) {
                callback.onConfirmClicked();
            }
        } else if (v == formatHorizontal) {
            // The mode and icons are updated before the callback, so a callback that reads
            // formatMode sees the new value.
            formatMode = StickerConfig.FormatMode.horizontal;
            updateFormatIcons();
            if (callback != null) {
                callback.onFormatChanged(formatMode);
            }
        } else if (v == formatOblique) {
            formatMode = StickerConfig.FormatMode.oblique;
            updateFormatIcons();
            if (callback != null) {
                callback.onFormatChanged(formatMode);
            }
        } else if (v == tvStyle) {
            updateStyleTab(0);
        } else if (v == tvFont) {
            updateStyleTab(1);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Receives every change the user makes in the panel. Alpha values arrive as the seek bar's raw
     * progress, and the font and colour are the objects picked in their grids.
     */
    public interface PanelCallback {
        void onCloseClicked();

        void onConfirmClicked();

        void onAlphaChanged(int value);

        void onTiledChanged(boolean isTiled);

        void onFormatChanged(StickerConfig.FormatMode format);

        void onFontChanged(WatermarkFont font);

        void onColorChanged(WatermarkColor color);
    }
}
