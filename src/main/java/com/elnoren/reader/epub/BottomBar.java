/*
 * Builds the reader's bottom control bar from a layout and turns taps, seek-bar drags and
 * zoom-level changes into calls on a BottomBarCallback. That callback must be set before any
 * listener or refresh method runs, because nearly all of them read reader state through it. A
 * ViewFlipper holds three panels, and the paging, reading-style and text-level buttons flip it;
 * updatePanelForStyle then highlights the button whose index equals the shown child. Each refresh
 * reads the display mode from the callback's settings, and mode 3 switches icons, seek-bar
 * drawables and text colors to their night resources. The page seek bar keeps a zero-based
 * progress, from which one-based pageNo and pageCount are rebuilt, and the settingsListener handed
 * out by getOnSettingsChangedListener re-applies zoom, brightness, colors and font name after a
 * settings change.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.widget.TextZoomLevelView;
import com.elnoren.reader.util.DeviceUtils;
import com.elnoren.reader.util.FontUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.font.dao.NoteRepository;
import app.util4.CommonUtils2;

import java.io.File;
import java.util.Locale;

/**
 * A FrameLayout whose children all come from the inflated layout; every widget field below stays
 * null until initViews runs from the constructor.
 */
@NBSInstrumented
public class BottomBar extends FrameLayout {

    /**
     * Receiver of every user action and source of reader state; also assigned through
     * setBottomBarCallback. The constructors leave it null, and many methods below dereference it
     * without a null check, so it must be assigned before the bar is refreshed or touched.
     */
    public BottomBarCallback bottomBarCallback;

    public AppCompatImageButton navigationButton;
    public AppCompatImageButton pagingButton;
    public AppCompatTextView chapterText;
    public AppCompatImageButton prevPageButton;
    public AppCompatImageButton nextPageButton;
    public AppCompatSeekBar pageSeekBar;
    public AppCompatTextView pagingPercentText;
    public AppCompatImageButton readingStyleButton;
    public AppCompatImageView brightnessLowIcon;
    public AppCompatImageView brightnessHighIcon;
    public AppCompatSeekBar brightnessSeekBar;
    public AppCompatImageButton textLevelButton;
    public AppCompatImageView textLevelDownIcon;
    public AppCompatImageView textLevelUpIcon;
    public TextZoomLevelView textZoomLevelView;
    /**
     * Flipper of three panels; child indexes 0, 1 and 2 double as the focus codes passed to
     * updatePanelForStyle, so the layout's panel order must match the button mapping in
     * clickListener.
     */
    public ViewFlipper bottomPanel;
    /**
     * Spacer at the bottom of the bar whose height adjustHeight sets to the navigation bar height.
     */
    public View placeHolderView;

    public AppCompatImageButton styleButton;
    public AppCompatImageButton styleButton1;
    public AppCompatImageButton styleButton2;
    public AppCompatImageButton styleButton3;
    public AppCompatTextView fontSetText;
    public AppCompatTextView flipModeText;
    public AppCompatTextView fontSetNameText;

    /**
     * Checked stands for the SIMULATION page mode and unchecked for SLIDE, both when
     * setFlipModeChecked writes it and when clickListener reads it.
     */
    public SwitchCompat flipModeSwitch;

    /**
     * One-based page number derived as seek-bar progress + 1; updatePages always recomputes it,
     * updatePagingText only while the seek bar is enabled.
     */
    public int pageNo;
    /**
     * Page total derived as seek-bar max + 1, so a max of 0 reports one page, even after reset.
     */
    public int pageCount;

    public BottomBar(@NonNull Context context) {
        this(context, null);
    }

    public BottomBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so the layout is inflated and the widgets are bound
     * once whichever constructor is used.
     */
    public BottomBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout with this view as its parent, then binds each widget and attaches the
     * three shared listeners. Order matters only for brightness, which is seeded before its
     * listener exists.
     */
    public void initViews() {
        View.inflate(getContext(), R.layout.lib_reader_activity_epub_bottom_bar, this);

        bottomPanel = findViewById(R.id.vf_bottom_panel);

        navigationButton = findViewById(R.id.ib_navigation);
        navigationButton.setOnClickListener(clickListener);
        pagingButton = findViewById(R.id.ib_paging);
        pagingButton.setOnClickListener(clickListener);
        chapterText = findViewById(R.id.tv_chapter);
        prevPageButton = findViewById(R.id.ib_prev_page);
        prevPageButton.setOnClickListener(clickListener);
        nextPageButton = findViewById(R.id.ib_next_page);
        nextPageButton.setOnClickListener(clickListener);
        pageSeekBar = findViewById(R.id.sb_paging);
        pageSeekBar.setOnSeekBarChangeListener(seekBarListener);
        pagingPercentText = findViewById(R.id.tv_paging_percent);
        readingStyleButton = findViewById(R.id.ib_page_style);
        readingStyleButton.setOnClickListener(clickListener);
        brightnessLowIcon = findViewById(R.id.iv_brightness_low);
        brightnessHighIcon = findViewById(R.id.iv_brightness_high);
        brightnessSeekBar = findViewById(R.id.sb_brightness);
        // The seek bar has no change listener yet, so the initial setProgress notifies nobody
        // while the callback is still unset.
        initBrightness();
        brightnessSeekBar.setOnSeekBarChangeListener(seekBarListener);

        styleButton = findViewById(R.id.ib_style);
        styleButton.setOnClickListener(clickListener);

        styleButton1 = findViewById(R.id.ib_style1);
        styleButton1.setOnClickListener(clickListener);

        styleButton2 = findViewById(R.id.ib_style2);
        styleButton2.setOnClickListener(clickListener);

        styleButton3 = findViewById(R.id.ib_style3);
        styleButton3.setOnClickListener(clickListener);

        textLevelButton = findViewById(R.id.ib_text_level);
        textLevelButton.setOnClickListener(clickListener);

        textLevelDownIcon = findViewById(R.id.iv_text_level_down);
        textLevelUpIcon = findViewById(R.id.iv_text_level_up);
        textZoomLevelView = findViewById(R.id.textZoomLevelView);
        // The slider starts at the index of the default font size; the settingsListener later
        // moves it to the size stored in settings.
        textZoomLevelView.setTextZoomLevel(FontUtil.indexOfFontSize(FontUtil.getDefaultFontSize()));
        textZoomLevelView.setOnTextZoomLevelChangeListener(zoomLevelListener);

        flipModeSwitch = findViewById(R.id.sc_flip_mode);
        placeHolderView = findViewById(R.id.place_holder_view);
        flipModeText = findViewById(R.id.flipModeTv);
        fontSetText = findViewById(R.id.fontSetTv);
        fontSetNameText = findViewById(R.id.fontSetNameTv);
        // The switch gets a click listener rather than a checked-change listener, so only user
        // taps reach the callback; programmatic setChecked in setFlipModeChecked does not.
        fontSetNameText.setOnClickListener(clickListener);
        flipModeSwitch.setOnClickListener(clickListener);
    }

    /**
     * Applies the mode's day or night icons to the four panel buttons and both seek bars, then
     * swaps one icon for its selected version: -1 marks navigation, 0 paging, 1 reading style, 2
     * text level, and any other value leaves all four unselected. If the callback has no settings,
     * mode 0 is used. Example: mode 3 with focus 1 shows night icons for navigation, paging and
     * text level and the selected reading-style icon.
     */
    public final void updatePanelForStyle(int focusPosition) {
        int displayMode = 0;
        if (bottomBarCallback.getReaderSettings() != null) {
            ReaderSettings settings = bottomBarCallback.getReaderSettings().ensureSettings();
            displayMode = settings.getDisplayMode();
        }
        setTextZoomLevelTheme(displayMode);
        // Only mode 3 takes the night set; modes 0, 1, 2 and any other value share the day set.
        if (displayMode == 3) {
            navigationButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_navigation_night);
            pagingButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_paging_night);
            readingStyleButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_reading_style_night);
            textLevelButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_night);
            setPageSeekBarStyle(R.drawable.lib_reader_seekbar_style_night);
            setLightSeekBarStyle(R.drawable.lib_reader_seekbar_style_night);

        } else {
            navigationButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_navigation);
            pagingButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_paging);
            readingStyleButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_reading_style);
            textLevelButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level);
            setPageSeekBarStyle(R.drawable.lib_reader_seekbar_style);
            setLightSeekBarStyle(R.drawable.lib_reader_seekbar_style);
        }

        // Runs after the mode icons, so the selected icon replaces the mode icon on exactly one
        // button.
        switch (focusPosition) {
            case -1:
                navigationButton.setImageResource(R.mipmap.lib_reader_ic_bottom_barnavigation_selected);
                break;
            case 0:
                pagingButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_paging_selected);
                break;
            case 1:
                readingStyleButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_reading_style_selected);
                break;
            case 2:
                textLevelButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_selected);
                break;
        }
    }

    /**
     * Replaces the brightness bar's progress drawable with the given resource and copies the
     * previous drawable's bounds onto it, so the replacement is drawn in the same area as the one
     * it replaces.
     */
    private void setLightSeekBarStyle(int style) {
        Rect bounds = brightnessSeekBar.getProgressDrawable().getBounds();
        brightnessSeekBar.setProgressDrawable(getContext().getResources().getDrawable(style));
        brightnessSeekBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Same bound-preserving swap for the page seek bar's progress drawable.
     */
    private void setPageSeekBarStyle(int style) {
        Rect bounds = pageSeekBar.getProgressDrawable().getBounds();
        pageSeekBar.setProgressDrawable(getContext().getResources().getDrawable(style));
        pageSeekBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Chooses thumb color and thumb bitmap for the zoom slider from display modes 0 to 3; any
     * other value leaves the current thumb unchanged. Each call decodes a new bitmap from
     * resources.
     */
    private void setTextZoomLevelTheme(int theme) {
        switch (theme) {
            case 0:
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_thumb_white_color));
                textZoomLevelView.setThumbBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getContext().getResources(), R.mipmap.lib_reader_white_thumb));
                break;
            case 1:
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_thumb_yellow_color));
                textZoomLevelView.setThumbBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getContext().getResources(), R.mipmap.lib_reader_yellow_thumb));
                break;
            case 2:
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_thumb_green_color));
                textZoomLevelView.setThumbBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getContext().getResources(), R.mipmap.lib_reader_green_thumb));
                break;
            case 3:
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_catalog_page_number_night));
                textZoomLevelView.setThumbBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getContext().getResources(), R.mipmap.lib_reader_black_thumb));
                break;

        }
    }

    /**
     * Enables the next arrow only while progress is below max, with the icon variant for the mode.
     * Example: max 9 with progress 8 is enabled; progress 9, or an empty range where both are 0,
     * shows the disabled icon.
     */
    public final void updateNextButton() {
        EpubReaderState settings = bottomBarCallback.getReaderSettings();
        int displayMode = settings.ensureSettings().getDisplayMode();
        if (pageSeekBar.getProgress() < pageSeekBar.getMax()) {
            if (displayMode == 3) {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_night);
                nextPageButton.setEnabled(true);
            } else {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page);
                nextPageButton.setEnabled(true);
            }

        } else {
            if (displayMode == 3) {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_disable_night);
                nextPageButton.setEnabled(false);
            } else {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_disable);
                nextPageButton.setEnabled(false);
            }
        }
    }

    /**
     * Mirror of updateNextButton: the previous arrow is enabled only when progress is above 0, so
     * it is always disabled on the first page.
     */
    public final void updatePrevButton() {
        EpubReaderState settings = bottomBarCallback.getReaderSettings();
        int displayMode = settings.ensureSettings().getDisplayMode();
        if (pageSeekBar.getProgress() > 0) {
            if (displayMode == 3) {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_night);
                prevPageButton.setEnabled(true);
            } else {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page);
                prevPageButton.setEnabled(true);
            }
        } else {
            if (displayMode == 3) {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_disable_night);
                prevPageButton.setEnabled(false);
            } else {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_disable);
                prevPageButton.setEnabled(false);
            }
        }
    }

    /**
     * One click handler for all bar buttons. Each branch either flips the panel and re-highlights
     * it or forwards to the callback; afterwards the arrows and paging color are refreshed
     * whichever view was clicked. Exceptions are logged and swallowed so a failing action does not
     * end the tap handling, and the enter and exit hooks bracket the whole handler.
     */
    public final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            try {
                int id = v.getId();
                if (id == R.id.ib_navigation) {
                    bottomBarCallback.showCatalog();
                } else if (id == R.id.ib_paging) {
                    // Reading the displayed child back after setting it keeps the highlight in
                    // step with the panel the flipper actually shows.
                    if (bottomPanel != null) {
                        bottomPanel.setDisplayedChild(0);
                        updatePanelForStyle(bottomPanel.getDisplayedChild());
                    }
                } else if (id == R.id.ib_page_style) {
                    if (bottomPanel != null) {
                        bottomPanel.setDisplayedChild(1);
                        updatePanelForStyle(bottomPanel.getDisplayedChild());
                    }
                } else if (id == R.id.ib_text_level) {
                    if (bottomPanel != null) {
                        bottomPanel.setDisplayedChild(2);
                        updatePanelForStyle(bottomPanel.getDisplayedChild());
                    }
                } else if (id == R.id.ib_style) {
                    // The four style buttons map to display modes 0 to 3 in order; these are the
                    // same numbers the settingsListener uses to mark the selected style.
                    bottomBarCallback.setReadingStyle(0);
                } else if (id == R.id.ib_style1) {
                    bottomBarCallback.setReadingStyle(1);
                } else if (id == R.id.ib_style2) {
                    bottomBarCallback.setReadingStyle(2);
                } else if (id == R.id.ib_style3) {
                    bottomBarCallback.setReadingStyle(3);
                } else if (id == R.id.ib_prev_page) {
                    bottomBarCallback.goToPreviousPage();
                } else if (id == R.id.ib_next_page) {
                    bottomBarCallback.goToNextPage();
                } else if (id == R.id.fontSetNameTv) {
                    // Passes the current font id, which is empty when the stored font record is
                    // missing, has a blank path or points to a file that no longer exists.
                    bottomBarCallback.selectFont(getCurrentFontSelectObjectId());
                } else if (id == R.id.sc_flip_mode) {
                    // The click arrives after the switch has toggled, so isChecked is the new
                    // state: checked sends the SIMULATION ordinal, unchecked the SLIDE ordinal.
                    boolean checked = flipModeSwitch.isChecked();
                    bottomBarCallback.setPageMode(checked ? PageMode.SIMULATION.ordinal() :
                            PageMode.SLIDE.ordinal());
                }
                refreshPagingAndButtons();
            } catch (Exception e) {
                Log.e("BottomBar", Log.getStackTraceString(e));
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * Converts the slider's level index back to a font size and forwards it, doing nothing while
     * the reader state's isErrorOpened is true.
     */
    public final TextZoomLevelView.OnTextZoomLevelChangeListener zoomLevelListener = new TextZoomLevelView.OnTextZoomLevelChangeListener() {
        @Override
        public void onTextZoomLevelChanged(int level) {
            if (bottomBarCallback.getReaderSettings().isErrorOpened()) {
                return;
            }
            bottomBarCallback.setFontSize(FontUtil.getFontSizeByIndex(level));
        }
    };

    /**
     * Shared by both seek bars; the equals checks against the two fields decide which bar
     * reported.
     */
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The label is rebuilt on every page-bar change, including programmatic setProgress
            // from updatePages or setPagePosition, while the extra button refresh runs only for
            // user drags.
            if (seekBar.equals(pageSeekBar)) {
                if (fromUser) {
                    refreshPagingAndButtons();
                }
                updatePagingText();
            } else if (seekBar.equals(brightnessSeekBar)) {
                // Brightness is applied live during a drag; programmatic progress changes, such as
                // those from initBrightness or the settingsListener, are not forwarded.
                if (fromUser) {
                    bottomBarCallback.setBrightness(brightnessSeekBar.getProgress());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The page jump and the brightness save wait for the finger to lift, so a drag across
            // many pages causes a single seekToPage call and a single saveBrightness call.
            if (seekBar.equals(pageSeekBar)) {
                bottomBarCallback.seekToPage(pageSeekBar.getProgress());
            } else if (seekBar.equals(brightnessSeekBar)) {
                bottomBarCallback.saveBrightness();
            }
        }
    };

    /**
     * Re-applies everything derived from the settings. The four style buttons are first reset to
     * plain background colors, so afterwards only the one matching the mode carries a selected
     * drawable: mode 1 marks styleButton1, 2 marks styleButton2, 3 marks styleButton3, and any
     * other value marks styleButton.
     */
    public final SelectionCallback settingsListener = new SelectionCallback() {

        @Override
        public void onItemSelected(ReaderSettings settings) {
            // The stored text level is a font size, mapped back to a slider index; brightness is
            // taken unchanged as progress on the 0 to 100 range set in initBrightness.
            textZoomLevelView.setTextZoomLevel(FontUtil.indexOfFontSize(settings.getTextLevel()));
            brightnessSeekBar.setProgress(settings.getBrightness());
            refreshPagingAndButtons();
            int displayMode = settings.getDisplayMode();
            Context ctx = BottomBar.this.getContext();

            styleButton.setImageResource(R.color.lib_reader_page_background);
            styleButton1.setImageResource(R.color.lib_reader_page_background_1);
            styleButton2.setImageResource(R.color.lib_reader_page_background_2);
            styleButton3.setImageResource(R.color.lib_reader_page_background_night);
            if (displayMode == 1) {
                chapterText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text));
                flipModeText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetNameText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_catalog_page_number));
                pagingPercentText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text));
                styleButton1.setImageResource(R.drawable.lib_reader_reading_style_selected_1);
                setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg_1);
            } else if (displayMode == 2) {
                chapterText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text));
                flipModeText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetNameText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_catalog_page_number));
                pagingPercentText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text));
                styleButton2.setImageResource(R.drawable.lib_reader_reading_style_selected_2);
                setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg_2);
            } else if (displayMode == 3) {
                chapterText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                fontSetText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                flipModeText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                fontSetNameText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                pagingPercentText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                styleButton3.setImageResource(R.drawable.lib_reader_reading_style_selected_night);
                setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg_night);
            } else {
                chapterText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text));
                flipModeText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetNameText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_catalog_page_number));
                pagingPercentText.setTextColor(ctx.getResources().getColor(R.color.lib_reader_toolbar_text));
                styleButton.setImageResource(R.drawable.lib_reader_reading_style_selected);
                setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg);
            }

            // Second mode switch: mode 3 picks night variants of the page arrows, brightness and
            // text-level icons and the font-name arrow; every other mode picks the day variants.
            if (displayMode == 3) {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_night);
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_night);
                brightnessLowIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_low_night);
                brightnessHighIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_high_night);
                fontSetNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, BottomBar.this.getResources().getDrawable(R.mipmap.lib_reader_arrow_right_night), null);
                textLevelDownIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_down_night);
                textLevelUpIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_up_night);
            } else {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page);
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page);
                brightnessLowIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_low);
                brightnessHighIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_high);
                textLevelDownIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_down);
                fontSetNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, BottomBar.this.getResources().getDrawable(R.mipmap.lib_reader_arrow_right), null);
                textLevelUpIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_up);
            }

            // Re-highlights the current panel's button with the new mode's icon set, then reloads
            // the font name.
            if (bottomPanel != null) {
                updatePanelForStyle(bottomPanel.getDisplayedChild());
            }
            updateFontName();
        }
    };

    public SelectionCallback getOnSettingsChangedListener() {
        return settingsListener;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * Moves the page bar without changing its range. Values above max are clamped to max, negative
     * values are ignored, and nothing happens while max is 0. Example: with max 9, page 15 becomes
     * 9 and page -1 changes nothing.
     */
    public void setPagePosition(int page) {
        if (page > pageSeekBar.getMax()) {
            page = pageSeekBar.getMax();
        }
        if ( pageSeekBar.getMax() > 0 && page >= 0) {
            pageSeekBar.setProgress(page);
        }
    }

    public void setBottomBarCallback(BottomBarCallback callback) {
        this.bottomBarCallback = callback;
    }

    /**
     * Reads system brightness on the 0 to 255 scale and rescales it to a truncated percentage, so
     * 128 gives 128 / 255 * 100 = 50.19, which becomes 50. If the setting cannot be read, 60 is
     * used. The max of 100 matches that scale.
     */
    public final void initBrightness() {
        int brightness;
        try {
            brightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            brightness = (int) (brightness / 255f * 100);
        } catch (Exception e) {
            e.printStackTrace();
            brightness = 60;
        }
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setProgress(brightness);
    }

    /**
     * Acts only when the navigation bar is visible; otherwise the placeholder keeps the height
     * from the layout. If the view has no layout params, new ones are created before the height is
     * set.
     */
    public void adjustHeight() {
        if (DeviceUtils.isNavigationBarVisible(getContext())) {
            ViewGroup.LayoutParams layoutParams = placeHolderView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DeviceUtils.getNavigationBarHeight(getContext()));
            }
            layoutParams.height = DeviceUtils.getNavigationBarHeight(getContext());
            placeHolderView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns to the paging panel and highlights its button.
     */
    public void showDefaultPanel() {
        if (bottomPanel != null) {
            bottomPanel.setDisplayedChild(0);
            updatePanelForStyle(bottomPanel.getDisplayedChild());
        }
    }

    /**
     * Clears the range to zero pages, which disables the seek bar and arrows. The label then shows
     * pagination progress, because updatePagingText checks whether the seek bar is enabled.
     */
    public void reset() {
        updatePages(0, 0);
        updatePagingText();
    }

    /**
     * Takes a zero-based position and a page count, and stores count - 1 as the seek-bar max so
     * progress indexes pages. Example: updatePages(12, 10) sets max 9, clamps the position to 9,
     * and yields pageNo 10 and pageCount 10. A count of 0 or less disables the seek bar and both
     * arrows.
     */
    public void updatePages(int position, int max) {
        if (max <= 0) {
            pageSeekBar.setEnabled(false);
            prevPageButton.setEnabled(false);
            nextPageButton.setEnabled(false);
            refreshPagingAndButtons();
        } else {
            pageSeekBar.setEnabled(true);
            prevPageButton.setEnabled(true);
            nextPageButton.setEnabled(true);
            refreshPagingAndButtons();
        }
        // Turns the count into the highest index; a count of 0 stays 0, so an empty range still
        // gets max 0.
        if (max > 0) max--;
        pageSeekBar.setMax(max);
        if (position > max) position = max;
        pageSeekBar.setProgress(position);
        pageNo = pageSeekBar.getProgress() + 1;
        pageCount = pageSeekBar.getMax() + 1;
    }

    /**
     * With the seek bar enabled, the label reads "page/count" and the chapter text comes from the
     * catalog entry for the page at the current progress. It falls back to the book title when
     * there is no entry or the entry's title is null. Example: progress 4 with max 9 gives "5/10".
     */
    public void updatePagingText() {

        String info;
        if (pageSeekBar.isEnabled()) {
            pageNo = pageSeekBar.getProgress() + 1;
            pageCount = pageSeekBar.getMax() + 1;

            info = String.format(Locale.getDefault(), "%d/%d", pageNo, pageCount);

            EpubPage page = bottomBarCallback.getPageAt(pageSeekBar.getProgress());
            Catalog catalog = bottomBarCallback.getReaderSettings().getCatalog(page);
            String chapterTitle = null;
            if (catalog != null) {
                chapterTitle = catalog.title;
            }
            if (chapterTitle == null) {
                chapterTitle = bottomBarCallback.getReaderSettings().getBook().getTitle();
            }
            chapterText.setText(chapterTitle);
        } else {
            // While disabled, the callback's pagination progress is rounded to a whole number, so
            // 42.6 prints as 43, followed by a literal percent sign passed as an argument; the
            // chapter text is cleared.
            info = String.format(Locale.getDefault(), "分页中%.0f%s", bottomBarCallback.getPaginationProgress(), "%");
            chapterText.setText(null);
        }

        String finalInfo = info;
        // The label text is posted to the text view's message queue, so it is applied after the
        // work in progress, while the color and arrow refresh below happen at once.
        pagingPercentText.post(() -> setPagingText(finalInfo));
        refreshPagingAndButtons();
    }

    private void setPagingText(String info) {
        pagingPercentText.setText(info);
    }

    /**
     * Sets the label color for the mode and re-evaluates both arrows against the current progress
     * and max; most other changes end by calling it.
     */
    public final void refreshPagingAndButtons() {
        EpubReaderState settings = bottomBarCallback.getReaderSettings();
        int displayMode = settings.ensureSettings().getDisplayMode();
        if (displayMode == 3) {
            pagingPercentText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_paging_night));
        } else {
            pagingPercentText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_paging));
        }
        updatePrevButton();
        updateNextButton();
    }

    /**
     * Re-applies mode icons and the highlight for whichever panel is showing.
     */
    public void refreshPanel() {
        if (bottomPanel != null)
            updatePanelForStyle(bottomPanel.getDisplayedChild());
    }

    /**
     * Passes -1, which updatePanelForStyle turns into a selected navigation icon rather than
     * highlighting a panel button.
     */
    public void resetFocus() {
        updatePanelForStyle(-1);
    }

    /**
     * Shows the name of the chosen font, or the default-font label when the chosen font is not
     * usable.
     */
    public void updateFontName() {
        fontSetNameText.setText(getCurrentFontSelectName());
    }

    /**
     * 获取当前选择的字体名称。
     */
    private String getCurrentFontSelectName() {
        // Looks up the font record for the settings' getFontIdZH value. Its name is shown only
        // when the record exists, its path is not blank and the file exists; otherwise the
        // default-font string is used, so a deleted font file returns the label to the default.
        String fontIdZh = bottomBarCallback.getReaderSettings().ensureSettings().getFontIdZH();
        BookFont bookFont = NoteRepository.getInstance(getContext()).getBookFont(fontIdZh);
        String fontSelectName;
        if (bookFont != null && !CommonUtils2.isBlank(bookFont.getFontPath())) {
            if (new File(bookFont.getFontPath()).exists()) {
                fontSelectName = bookFont.getName();
            } else {
                fontSelectName = getContext().getResources().getString(R.string.lib_reader_default_font);
            }
        } else {
            fontSelectName = getContext().getResources().getString(R.string.lib_reader_default_font);
        }
        return fontSelectName;
    }

    /**
     * 获取当前选择的字体的id。
     */
    private String getCurrentFontSelectObjectId() {
        // Same three checks as getCurrentFontSelectName. The id is returned only when all pass and
        // an empty id otherwise, so the id sent to selectFont agrees with the name on screen.
        String fontIdZh = bottomBarCallback.getReaderSettings().ensureSettings().getFontIdZH();
        BookFont bookFont = NoteRepository.getInstance(getContext()).getBookFont(fontIdZh);
        String fontSelectId = "";
        if (bookFont != null && !CommonUtils2.isBlank(bookFont.getFontPath())) {
            if (new File(bookFont.getFontPath()).exists()) {
                fontSelectId = fontIdZh;
            }
        }
        return fontSelectId;
    }

    /**
     * The null check covers calls made before initViews has bound the switch; checked exactly when
     * pageStyle equals the SIMULATION ordinal.
     */
    public void setFlipModeChecked(int pageStyle) {
        if (flipModeSwitch != null)
            flipModeSwitch.setChecked(pageStyle == PageMode.SIMULATION.ordinal());
    }

    /**
     * Implemented by the host that owns the reader. Beyond the seek bars, BottomBar holds no
     * reading state, so every query goes through this interface. updatePanelForStyle is the only
     * caller here that tolerates getReaderSettings returning null.
     */
    public interface BottomBarCallback {
        /**
         * 打开目录
         */
        void showCatalog();

        /**
         * 翻上一页
         */
        void goToPreviousPage();

        /**
         * 翻下一页
         */
        void goToNextPage();

        /**
         * 选择字体
         */
        void selectFont(String selectObjectId);

        /**
         * 拖动到某一页
         */
        void seekToPage(int page);

        /**
         * 跳转字号
         */
        void setFontSize(int size);

        /**
         * 设置阅读模式
         */
        void setReadingStyle(int displayMode);

        /**
         * 设置亮度
         */
        void setBrightness(int brightness);

        /**
         * 保存亮度
         */
        void saveBrightness();

        /**
         * 设置翻页模式
         */
        void setPageMode(int pageMode);

        /**
         * 获取配置
         */
        EpubReaderState getReaderSettings();

        /**
         * 获取分页进度
         */
        float getPaginationProgress();

        /**
         * 获取页面
         */
        EpubPage getPageAt(int progress);
    }
}
