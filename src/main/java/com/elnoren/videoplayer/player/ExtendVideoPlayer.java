/*
 * Adds danmaku comments on top of StandardVideoPlayer. initViews finds the toggle icon, a portrait
 * and a landscape input view and the DanmakuView, and binds the view to the manager from
 * DanmakuManager.getInstance(). verticalDanmu allows comments in the inline portrait view and
 * fullDanmu allows them in fullscreen or landscape; danmuOpen records whether they are shown.
 * Playback callbacks keep the manager in step. Pause, stop, release and state 5 pause it; resume
 * and state 2 resume it; each progress update after playback has begun seeks it.
 */
package com.elnoren.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.ResultListener;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.elnoren.videoplayer.danmu.DanmakuManager;

import util.TimeFormatUtils;
import master.flame.danmaku.ui.widget.DanmakuView;

public class ExtendVideoPlayer extends StandardVideoPlayer{

    public ImageView danmuIcon;// 弹幕开关
    public TextView danmuWriteView;// 竖屏弹幕输入
    public TextView landDanmuWriteView;// 横屏弹幕输入
    public DanmakuView danmuView;// 弹幕

    /**
     * Together with fullDanmu, this decides where the toggle icon appears; when both are false,
     * setDanmuOpen ignores every call.
     */
    public boolean verticalDanmu = false;// 竖屏弹幕显示开关
    public boolean fullDanmu = false;// 全屏弹幕显示开关
    public boolean danmuOpen = false;// 弹幕是否开启

    public DanmakuManager danmuManager;//弹幕控制器
    /**
     * Receives onResult with the new open flag after the icon toggles, and onCancel when either
     * input view is tapped.
     */
    public ResultListener danmuListener;//自主响应事件通知

    public ExtendVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ExtendVideoPlayer(Context context) {
        super(context);
    }

    public ExtendVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The icon and both input views share this listener, which tells them apart by comparing view
     * identity.
     */
    public class DanmuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == danmuIcon) {
                toggleDanmu();
                if (danmuListener != null) {
                    danmuListener.onResult(danmuOpen);
                }
            } else if (v == danmuWriteView || v == landDanmuWriteView) {
                if (danmuListener != null) {
                    danmuListener.onCancel();
                }
            }
        }
    }

    @Override
    public void onOrientationChanged(boolean isPort) {
        super.onOrientationChanged(isPort);
        refreshDanmuVisibility();
        updateDanmuUi();
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        initDanmu();
    }

    @Override
    public void onStateChanged() {
        super.onStateChanged();
        // Only states 2 and 5 affect the manager here; any other value leaves it as it is.
        switch (currentState) {
            case 2:
                danmuManager.resume();
                break;
            case 5:
                danmuManager.pause();
                break;
        }
    }

    /**
     * 设置弹幕开关
     *
     * @param open
     */
    public void setDanmuOpen(boolean open) {
        // With neither mode enabled the request is dropped, so danmuOpen keeps its old value and
        // the UI is left untouched.
        if (!verticalDanmu && !fullDanmu) {
            return;
        }
        danmuOpen = open;
        updateDanmuUi();
    }


    public void setDanmuModes(final boolean verticalDanmu, final boolean fullDanmu) {
        this.verticalDanmu = verticalDanmu;
        this.fullDanmu = fullDanmu;
        // Visibility is refreshed only once all four views exist. Calling this before initDanmu,
        // or with a layout that lacks one of them, just records the two flags.
        if (danmuView != null && danmuIcon != null && danmuWriteView != null && landDanmuWriteView != null) {
            refreshDanmuVisibility();
        }
    }

    public final void initDanmu(){
        // 弹幕发送
        danmuIcon = (ImageView) findViewById(R.id.ivDanmu);
        danmuWriteView = (TextView) findViewById(R.id.danmu_write);
        landDanmuWriteView = (TextView) findViewById(R.id.land_danmu_write);
        danmuView = (DanmakuView) findViewById(R.id.danmu);

        if (danmuIcon != null){
            danmuIcon.setOnClickListener(new DanmuClickListener());
        }
        if (danmuWriteView != null){
            danmuWriteView.setOnClickListener(new DanmuClickListener());
        }
        if (landDanmuWriteView != null){
            landDanmuWriteView.setOnClickListener(new DanmuClickListener());
        }

        // Listeners are attached only to the views the layout actually contains, but
        // setDanmakuView receives danmuView even when it was not found.
        danmuManager = DanmakuManager.getInstance();
        danmuManager.setDanmakuView(danmuView);
    }

    /**
     * 切换弹幕
     */
    public void toggleDanmu() {
        // Only flips the flag and swaps the icon and the input views' visibility; showing or
        // hiding the comment layer itself is left to updateDanmuUi.
        danmuOpen = !danmuOpen;
        if (danmuOpen) {
            danmuIcon.setImageResource(R.drawable.video_danmu_open);
            danmuWriteView.setVisibility(VISIBLE);
            landDanmuWriteView.setVisibility(VISIBLE);
        } else {
            danmuIcon.setImageResource(R.drawable.video_danmu_close);
            danmuWriteView.setVisibility(GONE);
            landDanmuWriteView.setVisibility(GONE);
        }
    }

    @Override
    public void onSwitchView(View oldF, ViewGroup vp, ABSVideoPlayer gsyVideoPlayer) {
        super.onSwitchView(oldF, vp, gsyVideoPlayer);
        // The other player is cast to ExtendVideoPlayer, and its fullDanmu and danmuOpen values
        // decide what this player does.
        if (gsyVideoPlayer != null){
            ExtendVideoPlayer extendVideoPlayer = (ExtendVideoPlayer) gsyVideoPlayer;
            /*切换的时候弹幕操作
             * 1，新控制器会显示与隐藏，包括弹幕界面的显示与隐藏
             * 2，切换之后的原控制器全屏弹幕不需要关闭？之前的弹幕是展开还是隐藏
             * 3，全屏之后还存在原有的播放、暂停、停止视频来影响弹幕的操作吗？新旧弹幕？
             * */
            setViewShowState(danmuIcon, verticalDanmu ? VISIBLE : GONE);
            // If the previous player had fullscreen comments its manager is released before this
            // view takes the same shared singleton manager back.
            if (extendVideoPlayer.fullDanmu) {// 如果原来是全屏弹幕，则清除
                extendVideoPlayer.danmuManager.release();
            }
            if (verticalDanmu) {
                getDanmuManager().setDanmakuView(danmuView);
                // After the view is reattached, comments are moved to the current playback
                // position. The other player's open state is then carried over, which setDanmuOpen
                // accepts because verticalDanmu is true in this branch.
                getDanmuManager().seekTo(getCurrentPositionWhenPlaying());
                setDanmuOpen(extendVideoPlayer.danmuOpen);
            }
        }
    }

    /**
     * 设置弹幕显示状态
     */
    public final void updateDanmuUi() {
        // The portrait input shows when verticalDanmu is set, otherwise the landscape input when
        // fullDanmu is set. With neither set, the inputs keep their visibility, but the manager is
        // still told to show.
        if (danmuOpen) {// 打开状态显示弹幕聊天框
            danmuIcon.setImageResource(R.drawable.video_danmu_open);
            if (verticalDanmu) {
                setViewShowState(danmuWriteView, VISIBLE);
                setViewShowState(landDanmuWriteView, GONE);
            } else if (fullDanmu) { // 全屏显示弹幕
                setViewShowState(danmuWriteView, GONE);
                setViewShowState(landDanmuWriteView, VISIBLE);
            }
            danmuManager.show();
        } else {
            if (danmuIcon != null){
                danmuIcon.setImageResource(R.drawable.video_danmu_close);
            }
            setViewShowState(danmuWriteView, GONE);
            setViewShowState(landDanmuWriteView, GONE);
            danmuManager.hide();
        }
    }

    /**
     * 更新弹幕显示
     */
    public void refreshDanmuVisibility() {
        // The checks run in order. For example, a fullscreen instance with verticalDanmu true and
        // fullDanmu false skips the first branch because it is fullscreen and fails the next two
        // because they need fullDanmu, so all four views are hidden.
        boolean isLand = TimeFormatUtils.isLandscape((Activity) getActivityContext());
        if (verticalDanmu && !ifCurrentIsFullscreen) { // 竖屏打开弹幕显示
            // Every visible branch resets the icon to the closed image whatever danmuOpen is;
            // onOrientationChanged calls updateDanmuUi right after to restore the open image.
            danmuIcon.setImageResource(R.drawable.video_danmu_close);
            setViewShowState(danmuIcon, VISIBLE);
        } else if (fullDanmu && ifCurrentIsFullscreen) {
            danmuIcon.setImageResource(R.drawable.video_danmu_close);
            setViewShowState(danmuIcon, VISIBLE);
        } else if (fullDanmu && isLand){
            danmuIcon.setImageResource(R.drawable.video_danmu_close);
            setViewShowState(danmuIcon, VISIBLE);
        } else {
            setViewShowState(danmuIcon, GONE);
            setViewShowState(danmuWriteView, GONE);
            setViewShowState(landDanmuWriteView, GONE);
            // Only this fallback branch changes danmuView; the visible branches above never set it
            // back to VISIBLE.
            setViewShowState(danmuView, GONE);
        }
    }
    @Override
    public ABSBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ExtendVideoPlayer result = (ExtendVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        if (result != null) {
            // 弹幕开关
            setViewShowState(result.danmuIcon, fullDanmu ? VISIBLE : GONE);
            // Only when fullDanmu is on does the new instance take over comments. It attaches its
            // own view, copies both mode flags and the listener, and prepares the manager with
            // this player's setting.
            if (fullDanmu) {
                result.getDanmuManager().setDanmakuView(result.danmuView);

                result.setDanmuModes(verticalDanmu, fullDanmu);
                result.setDanmuListener(danmuListener);
                // 弹幕设置
                result.danmuManager.prepare(getContext(),
                        danmuManager.getSetting());
                // The position is read once, so the setting's seek position and the manager's seek
                // agree before the open state is applied.
                int position = getCurrentPositionWhenPlaying();
                if (result.danmuManager.getSetting() != null) {
                    result.danmuManager.getSetting().setSeekPosition(position);
                }
                result.danmuManager.seekTo(position);
                result.setDanmuOpen(danmuOpen);
            }
        }
        return result;
    }

    @Override
    public int getControlContainerId() {
        return R.layout.view_video_extend_control;
    }

    @Override
    public int getTopViewId() {
        return R.layout.view_video_extend_top;
    }

    @Override
    public int getBottomPortViewId() {
        return R.layout.view_video_extend_port_bottom;
    }

    @Override
    public int getBottomLandViewId() {
        return R.layout.view_video_land_extend_bottom;
    }

    public DanmakuManager getDanmuManager() {
        return danmuManager;
    }

    @Override
    public void release() {
        super.release();
        // The manager is paused here, not released. It is released only in onSwitchView, when the
        // other player had fullDanmu.
        danmuManager.pause();
    }

    @Override
    public void onPauseVideo() {
        super.onPauseVideo();
        danmuManager.pause();

    }

    @Override
    public void onStopVideo() {
        super.onStopVideo();
        danmuManager.pause();
    }

    public void setDanmuListener(ResultListener listener) {
        this.danmuListener = listener;
    }

    @Override
    public void onProgressUpdate() {
        super.onProgressUpdate();
        // The progress bar value serves as the comments' position. Seeking waits until hadPlay is
        // set, so comments do not move before playback starts.
        int position = progressBar.getProgress();
        if (hadPlay) {
            danmuManager.seekTo(position);
        }
    }

    @Override
    public void onResumeVideo() {
        super.onResumeVideo();
        danmuManager.resume();
    }
}
