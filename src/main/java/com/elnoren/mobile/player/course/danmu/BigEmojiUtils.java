/*
 * Maps a fixed set of eight big-emoji text keys to drawable resources and turns a key into a span
 * that draws its image. The map is built once in the static initializer and wrapped read-only, so
 * every lookup, listing and span call reads the same entries. Callers check a text with isEmoji
 * before asking for its resource or span, as the danmaku parser does.
 */
package com.elnoren.mobile.player.course.danmu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.CenteredImageSpan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BigEmojiUtils {

    public static final String EMOJI_KEY_1 = "@赞同@";
    public static final String EMOJI_KEY_2 = "@不赞同@";
    public static final String EMOJI_KEY_3 = "@感动@";
    public static final String EMOJI_KEY_4 = "@听不懂@";
    public static final String EMOJI_KEY_5 = "@讲得好@";
    public static final String EMOJI_KEY_6 = "@鼓掌@";
    public static final String EMOJI_KEY_7 = "@有趣@";
    public static final String EMOJI_KEY_8 = "@好难@";

    /**
     * Insertion-ordered and unmodifiable: iteration follows EMOJI_KEY_1 through EMOJI_KEY_8, and
     * any put or remove on it throws UnsupportedOperationException.
     */
    public static final Map<String, Integer> emojiResMap;

    static {
        Map<String, Integer> map = new LinkedHashMap<>(4);
        map.put(EMOJI_KEY_1, R.drawable.elnoren_course_bigemoji_1);
        map.put(EMOJI_KEY_2, R.drawable.elnoren_course_bigemoji_2);
        map.put(EMOJI_KEY_3, R.drawable.elnoren_course_bigemoji_3);
        map.put(EMOJI_KEY_4, R.drawable.elnoren_course_bigemoji_4);
        map.put(EMOJI_KEY_5, R.drawable.elnoren_course_bigemoji_5);
        map.put(EMOJI_KEY_6, R.drawable.elnoren_course_bigemoji_6);
        map.put(EMOJI_KEY_7, R.drawable.elnoren_course_bigemoji_7);
        map.put(EMOJI_KEY_8, R.drawable.elnoren_course_bigemoji_8);
        emojiResMap = Collections.unmodifiableMap(map);
    }

    /**
     * The key must be present; for an unknown key the map yields null, and unboxing that to int
     * throws NullPointerException.
     */
    public static int getResId(String key) {
        return emojiResMap.get(key);
    }

    /**
     * Copies the values into a new list in map order, so callers may change the returned list
     * without touching the map.
     */
    public static List<Integer> getAllResIds() {
        Collection<Integer> values = emojiResMap.values();
        List<Integer> resIds = new ArrayList<>(values.size());
        resIds.addAll(values);
        return resIds;
    }

    public static List<EmojiItem> getEmojiItems() {
        List<EmojiItem> items = new ArrayList<>(emojiResMap.size());
        Set<Map.Entry<String, Integer>> entrySet = emojiResMap.entrySet();
        for (Map.Entry<String, Integer> entry : entrySet) {
            items.add(new EmojiItem(entry.getKey(), entry.getValue()));
        }
        return items;
    }

    /**
     * The span covers the whole key text, so the key string stays in the text while the image is
     * drawn in its place, sized to the drawable's minimum width and height. key must be a map key,
     * as getResId requires.
     */
    public static Spannable buildEmojiSpan(Context context, String key) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        Spannable contentSpan = new SpannableString(key);
        int resId = getResId(key);
        Drawable body = context.getResources().getDrawable(resId);
        body.setBounds(0, 0, body.getMinimumWidth(), body.getMinimumHeight());
        // INCLUSIVE_EXCLUSIVE lets text inserted at the span's start join it, while text appended
        // after the key stays outside.
        contentSpan.setSpan(new CenteredImageSpan(body, 0), 0, key.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return contentSpan;
    }

    public static boolean isEmoji(String key) {
        return emojiResMap.containsKey(key);
    }


    public static final class EmojiItem {
        public final String key;
        public final int resId;

        public EmojiItem(String info, int id) {
            this.key = info;
            this.resId = id;
        }

        public int getResId() {
            return resId;
        }

        public String getKey() {
            return key;
        }
    }
}
