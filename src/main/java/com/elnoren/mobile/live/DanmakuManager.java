/*
 * Wraps a DanmakuView and one DanmakuContext to configure, start, feed and control a scrolling
 * comment overlay. configure applies the style to the shared context, registers a draw callback
 * and prepares the view with a parser; once the view reports prepared, the callback starts
 * playback through startFromTime. Live messages go through createDanmaku or createDanmakuAt, which
 * build a styled item with emoji spans and a random color from COLORS, and then through addDanmaku
 * to queue it. The remaining methods forward show, hide, seek, pause, resume and release to the
 * view, most of them skipping the call once release has cleared the view.
 */
package com.elnoren.mobile.live;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.chat.util.SmileUtils;

import java.util.HashMap;
import java.util.Random;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public final class DanmakuManager {
    /**
     * Nine colors; createDanmakuAt picks one with random.nextInt(9), an index from 0 to 8, so the
     * array length and that bound must change together.
     */
    public static final String[] COLORS = {"#E93B01", "#FF8B00", "#FFD200", "#A1DC37", "#2EDAF6", "#EF69C7", "#9B7BF2", "#2FCD8B", "#9ADF66"};
    public DanmakuView danmakuView;
    public DanmakuContext danmakuContext = DanmakuContext.create();
    /**
     * Yields an empty collection, so a view prepared with it shows only the items later passed to
     * addDanmaku.
     */
    public BaseDanmakuParser defaultParser = new BaseDanmakuParser() {
        @Override
        public IDanmakus parse() {
            return new Danmakus();
        }
    };
    public final Random random = new Random();

    public DanmakuManager(DanmakuView view) {
        this.danmakuView = view;
    }

    /*创建弹幕管理器*/
    public static synchronized DanmakuManager create(DanmakuView view) {
        // Each call builds a new manager and nothing is cached, so the lock only serializes
        // construction.
        return new DanmakuManager(view);
    }

    public void initDefault(final int maxLine /*屏幕上同屏显示的弹幕的最大行数*/) {
        // Passes -1 as the start time, which is not 0, so prepared() later reaches
        // danmakuView.start(-1) rather than start().
        configure(maxLine, -1, defaultParser);
    }

    public void initWithParser(final int maxLine, BaseDanmakuParser parser) {
        configure(maxLine, -1, parser);
    }

    /**
     * Every call writes into the same danmakuContext, so a second call replaces the earlier
     * settings. The view starts by itself: prepare leads to the callback's prepared(), which calls
     * startFromTime with startTime. With no view, only the context is styled.
     */
    public void configure(final int maxLine /*屏幕上同屏显示的弹幕的最大行数*/, final long startTime, BaseDanmakuParser parser) {
        //设置弹幕最大展示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>(1);
        maxLinesPair.put(1, maxLine);

        HashMap<Integer, Boolean> overlappingPairs = new HashMap<>(2);
        overlappingPairs.put(1, true);
        overlappingPairs.put(5, true);

        // Duplicate merging is off, so identical messages each appear. SpannedCacheStuffer is used
        // because item text can be a Spannable carrying emoji image spans.
        danmakuContext.setDanmakuStyle(2, 3.0f)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.5f)
                .setCacheStuffer(new SpannedCacheStuffer(), null)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingPairs)
                .setDanmakuMargin(40);

        if (danmakuView != null) {
            danmakuView.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer updateTimer) {

                }

                @Override
                public void prepared() {
                    startFromTime(DanmakuManager.this, startTime);
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void drawingFinished() {

                }
            });

            // A null parser falls back to defaultParser, so the view is always prepared with some
            // parser.
            if (parser != null) {
                danmakuView.prepare(parser, danmakuContext);
            } else {
                danmakuView.prepare(defaultParser, danmakuContext);
            }
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /*开始渲染*/
    public static void startFromTime(DanmakuManager manager, long startAt/*0时从头开始，否则从指定时刻开始*/) {
        manager.startAt(startAt);
    }

    public final void startAt(long timeMills) {
        // 0 starts from the beginning through start(); any other value, negative included, goes to
        // start(long). The view is read without a null check, so this must not run after
        // release().
        if (timeMills == 0) {
            danmakuView.start();
            return;
        }
        danmakuView.start(timeMills);
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        // Null items are ignored, and after release() items are silently dropped.
        if (danmaku == null) return;
        if (danmakuView != null) {
            danmakuView.addDanmaku(danmaku);
        }
    }

    /*创建弹幕*/
    public BaseDanmaku createDanmaku(CharSequence message) {
        // -1 means no explicit time, so createDanmakuAt schedules the item just after the current
        // playback position.
        return createDanmakuAt(message, -1);
    }

    /*创建弹幕*/
    public BaseDanmaku createDanmakuAt(CharSequence message, long time) {
        // Returns null when the factory yields no item; addDanmaku already ignores null.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1, danmakuContext);
        if (danmaku == null) {
            return null;
        }
        danmaku.flags = danmakuContext.mGlobalFlagValues;

        // Splits on the full-width colon. Exactly one colon gives two parts, as in "A：B"; if
        // BigEmojis accepts B, A stays plain text and B becomes a big emoji span. No colon, two or
        // more colons, or a tail that is not a big emoji fall back to SmileUtils over the whole
        // message.
        String[] split = message.toString().split("：");
        if (split.length == 2 && BigEmojis.isBigEmoji(split[1])) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(split[0]).append("：").append(BigEmojis.buildSpannable(danmakuView.getContext(), split[1]));
            danmaku.text = builder;
        } else {
            danmaku.text = SmileUtils.getSmiledText(danmakuView.getContext(), message);
        }

        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = true;
        // A negative time schedules the item 200 after the view's current time, so 10000 becomes
        // 10200. With no view, the time is left unset.
        if (time < 0) {
            if (danmakuView != null) {
                danmaku.setTime(danmakuView.getCurrentTime() + 200);
            }
        } else {
            danmaku.setTime(time);
        }
        // The size is 16dp converted to pixels, so the text keeps the same physical size across
        // screen densities.
        danmaku.textSize = DimensionUtils.dpToPx(danmakuView.getContext(), 16.0f);
        danmaku.textColor = Color.parseColor(COLORS[random.nextInt(9)]);
        danmaku.textShadowColor = 0;
        return danmaku;
    }

    public void show() {
        // Calls the library show first and then makes the view VISIBLE; hide mirrors this with
        // GONE, so the hidden overlay also gives up its layout space.
        if (danmakuView != null) {
            danmakuView.show();
            danmakuView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (danmakuView != null) {
            danmakuView.hide();
            danmakuView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        // View.isShown is true only when the view and all its ancestors are visible and attached,
        // not merely when show() was called.
        return danmakuView != null && danmakuView.isShown();
    }

    public long getCurrentTime() {
        // Reads the view directly, so this requires a view that has not been released.
        return danmakuView.getCurrentTime();
    }

    public void seekTo(long time) {
        if (danmakuView != null) {
            danmakuView.seekTo(time);
        }
    }

    public void pause() {
        // Pausing is skipped until the view has been prepared.
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    public void resume() {
        // Resumes only a prepared view that is actually paused, so repeated calls do nothing.
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    public void release() {
        if (danmakuView != null) {
            danmakuView.release();
            // Clearing the field after release turns the null-guarded methods into no-ops.
            danmakuView = null;
        }
    }

    public void setClickListener(master.flame.danmaku.controller.IDanmakuView.OnDanmakuClickListener onDanmakuClickListener) {
        if (danmakuView != null) {
            danmakuView.setOnDanmakuClickListener(onDanmakuClickListener);
        }
    }
}
