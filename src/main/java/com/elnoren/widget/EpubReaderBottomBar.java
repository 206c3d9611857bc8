/*
 * Shows the bottom toolbar of an EPUB reader with four icons: catalog, progress, lightness and
 * font settings. A click stores the tab in tabIndex and marks the matching icon as selected. The
 * catalog click goes to the action listener. Each of the other three builds a new settings
 * fragment and puts it in place of whatever is in R.id.frameLayout of the host activity. The bar
 * and icon colors come from the reader settings' background color. onFinishInflate must run before
 * any click, because it captures the activity that the fragment transactions use.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderSettings;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class EpubReaderBottomBar extends BaseReaderLayout implements
        View.OnClickListener {

    /**
     * Each of these holds the instance most recently built by its init method; every click builds
     * a fresh one rather than reusing it.
     */
    private FontSettingFragment fontSettingFragment;
    private LightNessSettingFragment lightNessSettingFragment;
    private ReaderProgressFragment readerProgressFragment;
    /**
     * Only handed over when the lightness fragment is created, so it must be set before the
     * lightness tab is opened to reach that fragment.
     */
    private LightNessSettingFragment.onColorSelectChanged onColorSelectChanged;
    /**
     * 0 catalog, 1 progress, 2 lightness, 3 font; show() reads it to decide what to reselect.
     */
    private int tabIndex;

    /**
     * Set in onFinishInflate by casting the view's context; every init*Fragment method depends on
     * it.
     */
    private FragmentActivity fragmentActivity;

    public ImageView openMenuIv;
    public ImageView goToPageIv;
    public ImageView lightnessIv;
    public ImageView fontSetIv;
    public LinearLayout read_bottom_toolbtns;
    public LinearLayout epub_tool_bar_bottom;

    public ImageView ivShadow;

    public EpubReaderBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpubReaderBottomBar(Context context) {
        super(context);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10dp at density 2.75 gives
     * 27.5 + 0.5 = 28.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds the panel from the current font size and page mode; with no book info or settings it
     * returns and leaves the previous panel in the container.
     */
    private void initFontSettingFragment() {
        if (mBookReaderInfo == null)
            return;
        ReaderSettings readerSettings = mBookReaderInfo.settings;
        if (readerSettings == null)
            return;
        ReaderSettings settings = mBookReaderInfo.settings;
        fontSettingFragment = FontSettingFragment.getInstance(settings.getFontSize(), settings.getPageMode());
        fontSettingFragment.setActionListener(mActionListener);
        fontSettingFragment.setBookReaderInfo(mBookReaderInfo);
        // replace removes whatever panel occupies frameLayout, so only one settings panel is shown
        // at a time; commit applies the change asynchronously.
        fragmentActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, fontSettingFragment)
                .commit();
    }

    /**
     * Unlike the other panels, this one also receives the color-selection callback stored by
     * setOnColorSelectChanged.
     */
    private void initLightNessFragment() {
        if (mBookReaderInfo == null)
            return;
        lightNessSettingFragment = new LightNessSettingFragment();
        lightNessSettingFragment.setActionListener(mActionListener);
        lightNessSettingFragment.setBookReaderInfo(mBookReaderInfo);
        lightNessSettingFragment.setOnColorSelectChanged(onColorSelectChanged);
        fragmentActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, lightNessSettingFragment)
                .commit();
    }

    private void initReaderProgressFragment() {
        if (mBookReaderInfo == null)
            return;
        readerProgressFragment = new ReaderProgressFragment();
        readerProgressFragment.setBookReaderInfo(mBookReaderInfo);
        readerProgressFragment.setActionListener(mActionListener);
        fragmentActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, readerProgressFragment)
                .commit();
    }

    /**
     * Icon set used for every background except the black one.
     */
    private void setDarkTheme() {
        openMenuIv.setImageResource(R.drawable.epub_bottom_menu_selector);
        goToPageIv.setImageResource(R.drawable.epub_bottom_progress_selector);
        fontSetIv.setImageResource(R.drawable.epub_bottom_fontset_selector);
        lightnessIv.setImageResource(R.drawable.epub_bottom_lightness_selector);
    }

    /**
     * Icon set used only with the black reading background.
     */
    private void setWhiteTheme() {
        openMenuIv.setImageResource(R.drawable.epub_bottom_white_menu_selector);
        goToPageIv.setImageResource(R.drawable.epub_bottom_white_progress_selector);
        fontSetIv.setImageResource(R.drawable.epub_bottom_white_fontset_selector);
        lightnessIv.setImageResource(R.drawable.epub_bottom_white_lightness_selector);
    }

    /**
     * The base class runs first, then the bar is re-themed from the current background color.
     */
    @Override
    public void changeReadMode() {
        super.changeReadMode();
        changeTheme();
    }

    /**
     * The readMode argument is ignored; only the theme is reapplied.
     */
    public void changeReadMode(int readMode) {
        changeTheme();
    }

    /**
     * 方法描述：切换选择的菜单图标
     */
    public void changeSelect(boolean select_catalog, boolean select_progress,
                             boolean select_light, boolean select_fontset) {
        // Each flag drives the selected state of one icon, which its selector drawable reflects.
        openMenuIv.setSelected(select_catalog);
        goToPageIv.setSelected(select_progress);
        lightnessIv.setSelected(select_light);
        fontSetIv.setSelected(select_fontset);
    }

    public void changeTheme() {
        // Without settings there is no background color to match, so the bar keeps its current
        // look.
        if (mBookReaderInfo == null || mBookReaderInfo.settings == null) return;
        // Matching is exact int equality against resolved resource colors; any other background
        // falls to the final branch, which uses a white bar and the same icons as the light
        // themes.
        if (mContext.getResources().getColor(R.color.color_f5f6f8)
                == mBookReaderInfo.settings.getBackgroundColor()) {
            read_bottom_toolbtns.setBackgroundColor(getContext().getResources()
                    .getColor(R.color.white));
            setDarkTheme();
        } else if (mContext.getResources().getColor(R.color.epub_black_bg_color)
                == mBookReaderInfo.settings.getBackgroundColor()) {
            read_bottom_toolbtns
                    .setBackgroundColor(getContext().getResources().getColor(R.color.epub_black_title_bar_bg_color));
            setWhiteTheme();
        } else if (mContext.getResources().getColor(R.color.color_faf3e3)
                == mBookReaderInfo.settings.getBackgroundColor()) {
            read_bottom_toolbtns.setBackgroundColor(getContext().getResources()
                    .getColor(R.color.yellow_f8f4ec));
            setDarkTheme();
        } else if (mContext.getResources().getColor(R.color.color_add0b2)
                == mBookReaderInfo.settings.getBackgroundColor()) {
            read_bottom_toolbtns
                    .setBackgroundColor(getContext().getResources().getColor(R.color.green_cbe9cf));
            setDarkTheme();
        } else {
            read_bottom_toolbtns.setBackgroundColor(getContext().getResources()
                    .getColor(R.color.white));
            setDarkTheme();
        }
    }

    /**
     * Returns 0 until the toolbar row has been laid out.
     */
    public int getBottomBarHeight() {
        return read_bottom_toolbtns.getHeight();
    }

    @Override
    public void hidden() {
        super.hidden();
        // The top bar passes -1 here where this bar passes 1.
        showView(this, false, 1);
    }

    @Override
    public void initData() {
        super.initData();
    }


    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the whole handler, so a new branch
        // belongs between them.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == openMenuIv) {
            tabIndex = 0;
            changeSelect(false, false, false, false);
            // The catalog is opened by the listener rather than shown as a panel in frameLayout.
            mActionListener.onToolButtonClick(EnumReaderButton.EpubCatalog, v, 0);
        } else if (v == goToPageIv) {
            tabIndex = 1;
            changeSelect(false, true, false, false);
            initReaderProgressFragment();
        } else if (v == lightnessIv) {
            tabIndex = 2;
            changeSelect(false, false, true, false);
            initLightNessFragment();
        } else if (v == fontSetIv) {
            tabIndex = 3;
            changeSelect(false, false, false, true);
            initFontSettingFragment();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        openMenuIv.setOnClickListener(this);
        goToPageIv.setOnClickListener(this);
        lightnessIv.setOnClickListener(this);
        fontSetIv.setOnClickListener(this);
        // Throws ClassCastException unless the context is a FragmentActivity.
        fragmentActivity = (FragmentActivity) mContext;
    }

    public void setBookTitle(String bookTitle) {
        // Empty titles are ignored; otherwise the progress panel must already exist, built by a
        // progress click or by show() with tabIndex 1.
        if (StringUtils3.isEmpty(bookTitle)) return;
        readerProgressFragment.setBookIndex(bookTitle);
    }

    public void setOnColorSelectChanged(LightNessSettingFragment.onColorSelectChanged onColorSelectChanged) {
        this.onColorSelectChanged = onColorSelectChanged;
    }

    /**
     * Takes effect only on the next show().
     */
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public void show() {
        super.show();
        // Tab 0 only highlights the catalog icon, and tab 1 also rebuilds the progress panel. Tabs
        // 2 and 3 leave both the selection and the panel unchanged.
        showView(this, true, 1);
        if (tabIndex == 0)
            changeSelect(true, false, false, false);
        if (tabIndex == 1) {
            changeSelect(false, true, false, false);
            initReaderProgressFragment();
        }
    }

    /**
     * 方法描述：是否显示分割线
     */
    public void showDividerLine(boolean show) {
        // GONE rather than INVISIBLE, so the hidden shadow takes no space in the layout.
        ivShadow.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
