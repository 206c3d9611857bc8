/*
 * Brightness and background-colour panel of the reader, shown as a fragment. onCreateView inflates
 * the layout, and initViews wires a 0–255 seek bar and four colour buttons. It then restores state
 * from the BookReaderController given through setBookReaderInfo: the bar from the saved alpha and
 * the highlighted button from the saved background colour. Seek bar changes go to the
 * PageModeCallback set through setActionListener, and colour taps go to the onColorSelectChanged
 * listener together with the page colour. Each colour choice also recolours the panel and switches
 * its icons and seek bar style between a day look and a night look.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.bookreader.ReaderSettings;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class LightNessSettingFragment extends Fragment implements View.OnClickListener{

    public NBSTraceUnit _nbs_trace;
    /**
     * Taken from getActivity() in initViews; every colour helper and changeTheme read resources
     * through it, so they work only after the view has been created.
     */
    private Context mContext;
    private View root;
    private PageModeCallback actionListener;
    private BookReaderController mBookReaderInfo;
    private ImageButton blackIbn;
    private SeekBar sbLightness;
    private View light_adjust_view;
    private ImageView lowDarkIv,highBrightIv;
    private TextView whiteTv;
    private TextView yellowTv;
    private TextView greenTv;
    private onColorSelectChanged mOnColorSelectChanged;

    /**
     * Runs from onCreateView once root exists. setBookReaderInfo and setActionListener should be
     * called before then, because the initial state is read here and a non-zero saved alpha makes
     * setProgress call the seek bar listener, which uses actionListener.
     */
    private void initViews(){
        mContext = getActivity();
        light_adjust_view = root.findViewById(R.id.light_adjust_view);
        sbLightness = (SeekBar)root.findViewById(R.id.sb_light_adjust);
        whiteTv = (TextView)root.findViewById(R.id.tv_white);
        yellowTv= (TextView)root.findViewById(R.id.tv_yellow);
        greenTv = (TextView)root.findViewById(R.id.tv_green);
        blackIbn = (ImageButton)root.findViewById(R.id.ib_dark);
        lowDarkIv = (ImageView)root.findViewById(R.id.lum_dark);
        highBrightIv = (ImageView)root.findViewById(R.id.lum_light);
        sbLightness.setOnSeekBarChangeListener(mLightnessSBListener);
        // The maximum is raised before the saved alpha is applied, since a progress above the
        // default maximum of 100 would be clamped; a saved 200 would otherwise show as 100.
        sbLightness.setMax(255);
        if(mBookReaderInfo!=null){
            ReaderSettings settings = mBookReaderInfo.settings;
            if(settings!=null){
                sbLightness.setProgress(settings.getAlpha());
            }
        }
        whiteTv.setOnClickListener(this);
        yellowTv.setOnClickListener(this);
        greenTv.setOnClickListener(this);
        blackIbn.setOnClickListener(this);
        changeTheme();
        // 拦截触摸事件，避免传递到下层视图
        root.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Each of the four theme helpers selects exactly one button, paints the panel background and
     * picks the icon set; white, yellow and green share the dark icons, and only the dark theme
     * uses the light ones. Panel colours are not the page colours compared in changeTheme: white
     * paints R.color.white, while the page colour checked is color_f5f6f8.
     */
    private void setWhite(){
        whiteTv.setSelected(true);
        yellowTv.setSelected(false);
        greenTv.setSelected(false);
        blackIbn.setSelected(false);
        light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        setDarkIcon();
    }
    private void setDark(){
        whiteTv.setSelected(false);
        yellowTv.setSelected(false);
        greenTv.setSelected(false);
        blackIbn.setSelected(true);
        light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color
                .epub_black_title_bar_bg_color));
        setWhiteIcon();
    }
    private void setYellow(){
        whiteTv.setSelected(false);
        yellowTv.setSelected(true);
        greenTv.setSelected(false);
        blackIbn.setSelected(false);
        light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color
                .yellow_f8f4ec));
        setDarkIcon();
    }
    private void setGreen(){
        whiteTv.setSelected(false);
        yellowTv.setSelected(false);
        greenTv.setSelected(true);
        blackIbn.setSelected(false);
        light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.green_cbe9cf));
        setDarkIcon();
    }

    private void setDarkIcon(){
        lowDarkIv.setImageResource(R.drawable.lightness_dark);
        highBrightIv.setImageResource(R.drawable.lightness_bright);
        setSeekBarStyle(R.drawable.epub_seekbar_style_ep);
    }

    private void setWhiteIcon(){
        lowDarkIv.setImageResource(R.drawable.low_white);
        highBrightIv.setImageResource(R.drawable.high_bright);
        setSeekBarStyle(R.drawable.epub_seekbar_night_style_ep);
    }

    /**
     * A drawable loaded from resources starts with empty bounds, so the old drawable's bounds are
     * copied over to keep the track drawn at its current size without waiting for a new layout.
     */
    private void setSeekBarStyle(int drawableId){
        Rect rect = sbLightness.getProgressDrawable().getBounds();
        sbLightness.setProgressDrawable(mContext.getResources().getDrawable(drawableId));
        sbLightness.getProgressDrawable().setBounds(rect);
    }

    /**
     * Matches the saved page background against the four page colours. A colour that matches none
     * leaves the buttons and panel as they were, and nothing happens when no controller or
     * settings were supplied.
     */
    public void changeTheme(){
        if(mBookReaderInfo!=null&&mBookReaderInfo.settings!=null) {
            if(mContext.getResources().getColor(R.color.color_f5f6f8)==mBookReaderInfo.settings.getBackgroundColor()){
                setWhite();
            }else if(mContext.getResources().getColor(R.color.epub_black_bg_color)==mBookReaderInfo.settings.getBackgroundColor()){
                setDark();
            }else if(mContext.getResources().getColor(R.color.color_faf3e3)==mBookReaderInfo.settings.getBackgroundColor()){
                setYellow();
            }else if(mContext.getResources().getColor(R.color.color_add0b2)==mBookReaderInfo.settings.getBackgroundColor()){
                setGreen();
            }
        }
    }

    public void setActionListener(PageModeCallback actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The type argument is 1 for the dark theme and 0 for the three light ones. The colour sent is
     * the same page colour that changeTheme matches for that button.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if(view==whiteTv){
            setWhite();
            if(mOnColorSelectChanged !=null){
                mOnColorSelectChanged.onColorSelectChanged(0,mContext.getResources().getColor(R.color.color_f5f6f8));
            }
        }else if(view==blackIbn){
            setDark();
            if(mOnColorSelectChanged !=null){
                mOnColorSelectChanged.onColorSelectChanged(1,mContext.getResources().getColor(R.color.epub_black_bg_color));
            }
        }else if(view==greenTv){
            setGreen();
            if(mOnColorSelectChanged!=null){
                mOnColorSelectChanged.onColorSelectChanged(0,mContext.getResources().getColor(R.color.color_add0b2));
            }
        }else if(view==yellowTv){
            setYellow();
            if(mOnColorSelectChanged!=null){
                mOnColorSelectChanged.onColorSelectChanged(0,mContext.getResources().getColor(R.color.color_faf3e3));
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Every progress change is forwarded with its 0–255 value, whether it comes from the user or
     * from setProgress in initViews, so actionListener must be set before either happens.
     */
    private SeekBar.OnSeekBarChangeListener mLightnessSBListener
            = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            actionListener.onToolButtonClick(
                    EnumReaderButton.LightnessSeekBar,seekBar,progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


    public void setBookReaderInfo(BookReaderController mBookReaderInfo) {
        this.mBookReaderInfo = mBookReaderInfo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * The start and end instrumentation hooks bracket inflation and initViews; the other lifecycle
     * overrides wrap their super calls the same way.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.widget.LightNessSettingFragment", container);
        root = inflater.inflate(R.layout.epub_read_lightness_setting,container,false);
        initViews();
        View rootView = root;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.widget.LightNessSettingFragment");
        return rootView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.widget.LightNessSettingFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.widget.LightNessSettingFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.widget.LightNessSettingFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.widget.LightNessSettingFragment");
    }

    public void setOnColorSelectChanged(onColorSelectChanged onColorSelectChanged) {
        mOnColorSelectChanged = onColorSelectChanged;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Receives colour taps: type is 1 for dark and 0 otherwise, and color is a resolved colour
     * value rather than a resource id.
     */
    public interface onColorSelectChanged{
        void onColorSelectChanged(int type,int color);
    }
}
