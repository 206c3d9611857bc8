/*
 * Maps four bracketed text keys to big-emoji drawables and builds list, id and span forms from
 * that one map. The map is a LinkedHashMap, so getAllResIds and getItems return entries in the
 * order of the put calls. buildSpannable turns a key into text that is drawn as its drawable, and
 * isBigEmoji tells whether a string is one of the keys.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;

import com.elnoren.mobile.chat.util.CenteredImageSpan;
import com.gartetor.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BigEmojis {

    /**
     * Read-only view built once in the static block; any put or remove on it throws
     * UnsupportedOperationException.
     */
    public static final Map<String, Integer> EMOJI_RESOURCES;

    public static final String TAI_BANG_LA = "[太棒啦]";
    public static final String QING_ZHAO_XIA = "[轻踩一下]";
    public static final String YI_BAN_YI_BAN = "[一般一般]";
    public static final String YOU_XIE_KUN_HUO = "[有些困惑]";

    static {
        Map<String, Integer> emojiResources = new LinkedHashMap<>(4);
        emojiResources.put(TAI_BANG_LA, R.drawable.elnoren_live_bigemoji_1);
        emojiResources.put(QING_ZHAO_XIA, R.drawable.elnoren_live_bigemoji_2);
        emojiResources.put(YI_BAN_YI_BAN, R.drawable.elnoren_live_bigemoji_3);
        emojiResources.put(YOU_XIE_KUN_HUO, R.drawable.elnoren_live_bigemoji_4);
        EMOJI_RESOURCES = Collections.unmodifiableMap(emojiResources);
    }

    /**
     * The key must be one of the four constants: for any other key get returns null and unboxing
     * it throws NullPointerException, so callers check isBigEmoji first.
     */
    public static int getResId(String key) {
        return EMOJI_RESOURCES.get(key);
    }

    /**
     * Returns a new list on each call, so a caller may change it without touching the shared map.
     */
    public static List<Integer> getAllResIds() {
        Collection<Integer> values = EMOJI_RESOURCES.values();
        List<Integer> ids = new ArrayList<>(values.size());
        ids.addAll(values);
        return ids;
    }

    public static Spannable buildSpannable(Context context, String key) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        // The span covers the whole key, from 0 to key.length(), so the image replaces the full
        // bracketed text; the text itself stays in the Spannable underneath.
        Spannable span = new SpannableString(key);
        // A key outside the map fails here, through the same unboxing as getResId.
        int resId = getResId(key);
        Drawable drawable = context.getResources().getDrawable(resId);
        // Bounds are the drawable's minimum size, so the image is drawn at its own size and not
        // scaled to the text height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        CenteredImageSpan imageSpan = new CenteredImageSpan(drawable, 0);
        span.setSpan(imageSpan, 0, key.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Builds new items on each call, in map order, so a BigEmojiAdapter fed from this list shows
     * the emojis in the order of the static block.
     */
    public static List<BigEmojiItem> getItems() {
        Map<String, Integer> emojis = EMOJI_RESOURCES;

        List<BigEmojiItem> items = new ArrayList<>(emojis.size());
        for (Map.Entry<String, Integer> entry : emojis.entrySet()) {
            items.add(new BigEmojiItem(entry.getKey(), entry.getValue()));
        }
        return items;
    }

    public static boolean isBigEmoji(String key) {
        return EMOJI_RESOURCES.containsKey(key);
    }

    /**
     * Immutable pair of a key and its drawable id, as handed to BigEmojiAdapter.
     */
    public static final class BigEmojiItem {

        private final String key;
        private final int resId;

        public BigEmojiItem(final String key, final int resId) {
            this.key = key;
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }

        public String getKey() {
            return key;
        }
    }
}
