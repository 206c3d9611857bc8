/*
 * Builds the reader's font and page-turn settings panel. getInstance packs the starting font level
 * and page-mode flag into the fragment arguments, onCreate reads them back, and onCreateView
 * inflates the layout and wires it in initView. The font-size slider is forwarded to the
 * PageModeCallback as an EpubZoom button click, and the page-mode switch as a PageMode click.
 * changeTheme restyles the panel to match the reader background held by the BookReaderController.
 * setBookReaderInfo must be called before the view is created, because initView calls changeTheme,
 * which reads that controller's settings.
 */
package com.elnoren.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.gartetor.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class FontSettingFragment extends Fragment implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private TextView pageStyleTv;
    private ImageView subIv, addIv;
    private FontSizeSelectView mFontSizeSelectView;
    //当前字号
    private int fontSize;
    //当前翻页状态
    private int switchButtonState;
    private SwitchButton switchButton;
    private LinearLayout fontBgLayout;
    /**
     * Supplies the current reader background colour that changeTheme matches against.
     */
    private BookReaderController mBookReaderInfo;
    /**
     * Receives slider and switch changes; while it is null both listeners drop the change, since
     * each checks it first.
     */
    private PageModeCallback actionListener;
    /**
     * Hosting activity, captured in initView and used for every colour lookup in changeTheme and
     * the two theme helpers, so those can only run after initView.
     */
    private Context mContext;

    /**
     * Stores the values under the keys onCreate reads back; a switchPageType of 1 turns the
     * page-mode switch on, and any other value leaves it off (see setSwitchButtonState).
     */
    public static FontSettingFragment getInstance(int font, int switchPageType) {
        FontSettingFragment fontSettingFragment = new FontSettingFragment();
        Bundle args = new Bundle();
        args.putInt("fontSize", font);
        args.putInt("switchState", switchPageType);
        fontSettingFragment.setArguments(args);
        return fontSettingFragment;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.widget.FontSettingFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.widget.FontSettingFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.widget.FontSettingFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.widget.FontSettingFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        /*监测当前Fragment 是否是隐藏的
         *
         */
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay at 0, so the slider gets level 0 (its second stop)
        // and the switch starts off.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fontSize = bundle.getInt("fontSize");
            switchButtonState = bundle.getInt("switchState");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.elnoren.widget.FontSettingFragment",container);
        View view = inflater.inflate(R.layout.font_settings, container, false);
        initView(view);
        // Consuming every touch on the panel root keeps taps from falling through to views
        // underneath it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.elnoren.widget.FontSettingFragment");
        return view;
    }

    private void initView(View view) {
        mContext = getActivity();
        fontBgLayout = view.findViewById(R.id.fontBg);
        switchButton = view.findViewById(R.id.switchBtn);
        pageStyleTv = view.findViewById(R.id.pageStyleTv);
        subIv = view.findViewById(R.id.fontSubIv);
        addIv = view.findViewById(R.id.fontAddIv);
        mFontSizeSelectView = view.findViewById(R.id.fontSizeSelectView);
        // Each toggle reports 1 for checked and 0 for unchecked; setting the duration to 200 here
        // restores the animation that setSwitchButtonAnimationDuration turned off for the initial
        // state.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchButton.setAnimationDuration(200);
                if (actionListener != null) {
                    actionListener.onToolButtonClick(EnumReaderButton.PageMode, buttonView, isChecked ? 1 : 0);
                }
            }
        });
        // Theme comes first because it can swap the thumb bitmap; setSelectFont only stores the
        // level, which the slider applies once it knows its size.
        changeTheme();
        setSelectFont(fontSize);
        // Animation is switched off before setSwitchButtonState, so the stored page mode shows
        // without a sliding transition.
        setSwitchButtonAnimationDuration();
        setSwitchButtonState(switchButtonState);
        // The slider reports one of its fixed levels (-1, 0, 1, 2, 4, 7, 10) each time a drag
        // ends, even when the level did not change.
        mFontSizeSelectView.setOnFontSizeChangeListener(new FontSizeSelectView.FontSizeChangeListener() {
            @Override
            public void onFontSizeChange(int fontLevel) {
                if (actionListener != null) {
                    actionListener.onToolButtonClick(EnumReaderButton.EpubZoom, mFontSizeSelectView, fontLevel);
                }
            }
        });
    }

    /**
     * 刷新页面背景
     */
    public void changeTheme() {
        /**
         * 根据父布局的背景颜色改变view展示效果
         */
        int whiteBgColor = mContext.getResources().getColor(R.color.color_f5f6f8);
        // The background is matched by exact colour equality against four resource colours, and a
        // colour that matches none leaves the panel with its layout defaults. The black background
        // gets the light icon set through setWhiteTheme; the other three backgrounds get the dark
        // set.
        int color = mBookReaderInfo.settings.getBackgroundColor();
        if (whiteBgColor == color) {
            fontBgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            // Replacing the thumb bitmap also makes the slider recompute its track length, because
            // the thumb width is subtracted from the view width.
            mFontSizeSelectView.setThumbBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.epub_white_thumb));
            mFontSizeSelectView.setThumbBgColor(mContext.getResources().getColor(R.color.thumb_white_color));
            setDarkTheme();
        } else if (mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.settings.getBackgroundColor()) {
            fontBgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.epub_black_title_bar_bg_color));
            mFontSizeSelectView.setThumbBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.epub_black_thumb));
            mFontSizeSelectView.setThumbBgColor(mContext.getResources().getColor(R.color.color_666666));
            setWhiteTheme();
        } else if (mContext.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.settings.getBackgroundColor()) {
            fontBgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_f8f4ec));
            mFontSizeSelectView.setThumbBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.epub_yellow_thumb));
            mFontSizeSelectView.setThumbBgColor(mContext.getResources().getColor(R.color.thumb_yellow_color));
            setDarkTheme();
        } else if (mContext.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.settings.getBackgroundColor()) {
            fontBgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.green_cbe9cf));
            mFontSizeSelectView.setThumbBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.epub_green_thumb));
            mFontSizeSelectView.setThumbBgColor(mContext.getResources().getColor(R.color.thumb_green_color));
            setDarkTheme();
        }
    }

    /**
     * Grey text and dark plus/minus icons, used for the three light backgrounds.
     */
    private void setDarkTheme() {
        int pageStyleTvColor = mContext.getResources().getColor(R.color.color_666666);
        pageStyleTv.setTextColor(pageStyleTvColor);
        addIv.setImageResource(R.drawable.font_size_black_add);
        subIv.setImageResource(R.drawable.font_size_black_sub);
    }

    /**
     * Lighter grey text and light icons, used only for the black background.
     */
    private void setWhiteTheme() {
        int pageStyleTvColor = mContext.getResources().getColor(R.color.color_999999);
        pageStyleTv.setTextColor(pageStyleTvColor);
        addIv.setImageResource(R.drawable.font_size_white_add);
        subIv.setImageResource(R.drawable.font_size_white_sub);
    }

    /**
     * Only brackets the click with the instrumentation enter and exit calls; it changes no state.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Only stores the level in the slider, without notifying the listener; the thumb moves there
     * on the slider's next size change.
     */
    public void setSelectFont(int currentFont) {
        mFontSizeSelectView.setFontLevel(currentFont);
    }

    /**
     * A value of 1 means checked, and any other value unchecks. Before the view exists
     * switchButton is null, and the call does nothing.
     */
    public void setSwitchButtonState(int switchButtonState) {
        if (switchButton != null) {
            switchButton.setChecked(switchButtonState == 1);
        }
    }

    /**
     * A zero duration makes the next setChecked jump straight to its position; the switch listener
     * sets it back to 200 after a change.
     */
    public void setSwitchButtonAnimationDuration() {
        if (switchButton != null) {
            switchButton.setAnimationDuration(0);
        }
    }

    /**
     * Stores the controller by reference; a later background change only shows once changeTheme is
     * called again.
     */
    public void setBookReaderInfo(BookReaderController bookReaderInfo) {
        this.mBookReaderInfo = bookReaderInfo;
    }

    /**
     * Can be set before or after the view exists, because both listeners read the field at event
     * time.
     */
    public void setActionListener(PageModeCallback actionListener) {
        this.actionListener = actionListener;
    }
}
