/*
 * Drives one DanmakuView through a shared DanmakuContext and is reached through getInstance, which
 * builds a single manager on first use. setDanmakuView has to come before prepare, because prepare
 * installs the callback and the parser only when a view is present. Once the view reports
 * prepared, the callback starts drawing at the setting's seek position. Every method that drives
 * the view does nothing while no view is set, or after release has cleared it. Items are built
 * with either factory method and then passed to addDanmaku.
 */
package com.elnoren.videoplayer.danmu;

import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.view.View;

import com.elnoren.android.util.DimensionUtils;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;

import master.flame.danmaku.danmaku.model.android.Danmakus;

public class DanmakuManager {

    /**
     * 弹幕控件
     */
    public DanmakuView danmakuView;

    /**
     * 弹幕上下文环境
     */
    public DanmakuContext danmakuContext = DanmakuContext.create();

    /**
     * 弹幕继承的配置
     */
    public DanmuSetting setting;

    /**
     * 单例实例
     */
    public static DanmakuManager instance;

    public static DanmakuManager getInstance() {
        if (instance == null) instance = new DanmakuManager();
        return instance;
    }

    /**
     * 当前弹幕配置
     */
    public DanmuSetting getSetting() {
        return setting;
    }


    public DanmakuContext getDanmakuContext() {
        return danmakuContext;
    }

    /**
     * <pre>
     *     弹幕控件设置，使弹幕真的可以显示
     * </pre>
     */
    public void setDanmakuView(DanmakuView danmakuView) {
        this.danmakuView = danmakuView;
    }

    /**
     * 获取内部持有的弹幕控件
     */
    public DanmakuView getDanmakuView() {
        return this.danmakuView;
    }

    /**
     * 初始化弹幕设置
     */
    public void prepare(Context context, DanmuSetting danmuSetting) {

        // A null setting falls back to the DanmuSetting defaults. The chosen object is kept so
        // that the prepared callback and getSetting can read it later.
        if (danmuSetting == null) danmuSetting = new DanmuSetting();

        setting = danmuSetting;
        // setMaximumLines takes a map keyed by danmaku type. Only type 1 gets a cap, taken from
        // the setting's maxLine (4 by default), and other types get no entry.
        Map<Integer, Integer> maxLines = new HashMap<>(1);
        maxLines.put(1, setting.getMaxLine());

        Map<Integer, Boolean> overlappingEnablePair = new HashMap<>(2);
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        // A fresh drawer is made on each prepare. Without a filter in the setting, it draws no
        // rounded background and leaves the padding alone.
        RoundBackgroundDrawer drawer = new RoundBackgroundDrawer(context);

        if (danmuSetting.getFilter() != null) {
            drawer.setFilter(danmuSetting.getFilter());
        }

        danmakuContext.setDanmakuStyle(2, 3.0f)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.5f)
                .setCacheStuffer(drawer, null)       //设置绘制
                .setMaximumLines(maxLines)
                .preventOverlapping(overlappingEnablePair)
                .setDanmakuMargin(40);

        if (danmakuView != null) {
            danmakuView.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {

                @Override
                public void prepared() {
                    // With the default seek position of -1 the value is not 0, so startAt takes
                    // the start(position) branch rather than start().
                    startAt(getSetting().getSeekPosition());
                }

                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void drawingFinished() {

                }
            });
            // A missing parser is replaced by defaultParser and written back into the setting. The
            // view then starts with no items, and content arrives through addDanmaku or a later
            // updateParser.
            if (danmuSetting.getParser() == null) {
                danmuSetting.setParser(defaultParser);
            }
            // The callback is set before prepare so that the prepared notification reaches it.
            danmakuView.prepare(danmuSetting.getParser(), danmakuContext);
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    public void setOnDanmakuClickListener(master.flame.danmaku.controller.IDanmakuView.OnDanmakuClickListener listener) {
        if (danmakuView != null && listener != null) {
            danmakuView.setOnDanmakuClickListener(listener);
        }
    }

    public BaseDanmakuParser defaultParser = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };

    /**
     * 开始显示弹幕，position 为 0 时从头开始
     */
    public void startAt(long position) {
        if (danmakuView != null) {
            // Only exactly 0 uses the no-argument start; any other value, negatives included, is
            // passed to start(position).
            if (position == 0) danmakuView.start();
            else danmakuView.start(position);
        }
    }

    public void updateParser(BaseDanmakuParser newParser) {
        // If the view has not been prepared yet, the new parser is dropped. It is also never
        // stored in the setting.
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.prepare(newParser, this.getDanmakuContext());
        }
    }

    public void showAtPosition(long position) {
        if (danmakuView != null) {
            danmakuView.showAndResumeDrawTask(position);
            danmakuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 创建一条弹幕，time 小于 0 时使用弹幕控件的当前时间
     */
    public BaseDanmaku createTimedDanmaku(Spannable msg, long time) {
        // The factory may return null, which is handed straight back. addDanmaku ignores null, so
        // callers can pass the result on without a check.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1, danmakuContext);
        if (danmaku == null) {
            return null;
        }
        danmaku.flags = danmakuContext.mGlobalFlagValues;
        danmaku.text = msg;
        danmaku.priority = 1;
        danmaku.isLive = false;

        if (time < 0) {
            if (danmakuView != null) {
                // A negative time places the item 200 ms after the view's current time, so it
                // appears just ahead of playback. With no view attached, the item's time is left
                // as the factory set it.
                danmaku.setTime(danmakuView.getCurrentTime() + 200);
            }
        } else danmaku.setTime(time);

        if (danmakuView != null) {
            // Padding and the 18sp text size need the view's Context; without a view, the factory
            // defaults stay.
            danmaku.padding = 5;
            danmaku.textSize = DimensionUtils.spToPx(danmakuView.getContext(), 18);
        }

        danmaku.textColor = Color.parseColor("#FFFFFF");

        // A shadow colour of 0 is fully transparent, so the text gets no visible shadow.
        danmaku.textShadowColor = 0;
        return danmaku;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        if (danmaku == null) return;
        if (danmakuView != null) {
            danmakuView.addDanmaku(danmaku);
        }
    }

    /**
     * Variant for callers without a manager: it always sets padding and text size from the given
     * Android context, and it uses time exactly as given, with no lookup for negative values.
     */
    public static BaseDanmaku createDanmaku(DanmakuContext context, Context androidContext, Spannable msg, long time) {
        BaseDanmaku danmaku = context.mDanmakuFactory.createDanmaku(1, context);
        if (danmaku == null) {
            return null;
        }
        danmaku.flags = context.mGlobalFlagValues;
        danmaku.text = msg;
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = false;
        danmaku.setTime(time);
        danmaku.textSize = DimensionUtils.spToPx(androidContext, 18);
        danmaku.textColor = Color.parseColor("#FFFFFF");
        danmaku.textShadowColor = 0;
        return danmaku;
    }

    public void resume() {
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.resume();
        }
    }

    public void pause() {
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    public void seekTo(long position) {
        if (danmakuView != null) {
            danmakuView.seekTo(position);
        }
    }

    public void stop() {
        if (danmakuView != null) {
            danmakuView.stop();
        }
    }

    public void release() {
        if (danmakuView != null) {
            danmakuView.release();
            // Dropping the reference makes every later call a no-op. A new view and another
            // prepare are needed before danmaku show again.
            danmakuView = null;
        }
    }

    public void hide() {
        if (danmakuView != null) {
            danmakuView.hide();
            // GONE also takes the view out of layout, on top of hiding the danmaku; show sets it
            // back to VISIBLE.
            danmakuView.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (danmakuView != null) {
            danmakuView.show();
            danmakuView.setVisibility(View.VISIBLE);
        }
    }


}
