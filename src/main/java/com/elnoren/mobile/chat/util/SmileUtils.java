/*
 * Turns bracketed emoticon codes such as "[微笑]" in chat text into inline image spans. A static
 * initializer fills an ordered map from each code to a SmileData, and fills a separate list with
 * the entries shown in the picker panel. Each SmileData holds its still drawable, a GIF drawable
 * found by name and a per-size bitmap cache. The getSmiledText overloads turn a size option into a
 * dp size and call addSmiles. addSmiles finds candidate codes with one regular expression, looks
 * each up in the map and attaches a CenteredImageSpan over the code's characters. Scaled bitmaps
 * are decoded once per entry and size, then shared by every span that uses them.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.chat.widget.gif.GifDatas;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SmileUtils holds only static state and static methods; its tables are filled when the class is
 * first loaded.
 */
@NBSInstrumented
public class SmileUtils {
    /**
     * Keyed by the bracketed code, e.g. "[:D]", in the order entries were added; addSmiles walks
     * it in this order. Adding a code that is already present replaces its SmileData but keeps its
     * first position.
     */
    private static final LinkedHashMap<String, SmileData> mapAllSmile = new LinkedHashMap<>();
    /**
     * Panel entries in registration order. Only registrations with putPanelList true are added
     * here, so every entry is also in the map. The list is public and mutable, so all callers
     * share the same instance.
     */
    public static final List<SmileData> listPanelSmile = new ArrayList<>();

    /**
     * One emoticon: its bracketed code, a pattern matching that code literally, the still
     * drawable, the animated drawable id (0 when getIdentifier found none), lazily loaded GIF
     * frames and bitmaps scaled per dp size.
     */
    public static class SmileData {
        public String code;
        public int resId;
        public int gifResId;
        public Pattern pattern;
        public GifDatas gifDatas;
        /**
         * Keyed by the dp size passed to getImageSpanBySize, so 25 and 14 hold separate bitmaps;
         * nothing in this class removes entries.
         */
        public Map<Integer, Bitmap> bitmapCache = new HashMap<>();

        /**
         * Loads the GIF data on first call and reuses it afterwards, with frames sized to a width
         * of 25 dp. A gifResId of 0 makes openRawResource throw Resources.NotFoundException, so
         * call this only for entries whose _gif drawable exists.
         */
        public GifDatas getGifDatas() {
            if (gifDatas == null) {
                int width = (int) DimensionUtils.dpToPx(ContextHelper.getContext(), 25.0F);
                gifDatas = new GifDatas(ContextHelper.getContext().getResources().openRawResource(gifResId), width);
            }
            return gifDatas;
        }
    }
    /**
     * Candidate codes are '[', then one to six characters other than ']', then ']'. "[微笑]" and
     * "[:-o]" match, but "[abcdefg]" with seven inner characters does not. A registered code with
     * more than six inner characters would therefore never be rendered by addSmiles.
     */
    public final static Pattern patternSmile = Pattern.compile("\\[[^\\]]{1,6}\\]");
    private final static Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    private static void addPattern(Map<String, Integer> map, String smile, int resource) {
        map.put(smile, Integer.valueOf(resource));
    }

    static {
        initSmileCache();
    }

    private static void initSmileCache() {
        // Guards against a second fill, which would replace map values but append duplicate panel
        // entries.
        if (!mapAllSmile.isEmpty()) {
            return;
        }
        // ASCII emoticons: registered for rendering in text but not offered in the panel.
        addToSmileMap("):", R.drawable.ee_1, true, false);
        addToSmileMap(":D", R.drawable.ee_2, true, false);
        addToSmileMap(";)", R.drawable.ee_3, true, false);
        addToSmileMap(":-o", R.drawable.ee_4, true, false);
        addToSmileMap(":p", R.drawable.ee_5, true, false);
        addToSmileMap("(H)", R.drawable.ee_6, true, false);
        addToSmileMap(":@", R.drawable.ee_7, true, false);
        addToSmileMap(":s", R.drawable.ee_8, true, false);
        addToSmileMap(":$", R.drawable.ee_9, true, false);
        addToSmileMap(":(", R.drawable.ee_10, true, false);
        addToSmileMap(":'(", R.drawable.ee_11, true, false);
        addToSmileMap(":|", R.drawable.ee_12, true, false);
        addToSmileMap("(a)", R.drawable.ee_13, true, false);
        addToSmileMap("8o|", R.drawable.ee_14, true, false);
        addToSmileMap("8-|", R.drawable.ee_15, true, false);
        addToSmileMap("+o(", R.drawable.ee_16, true, false);
        addToSmileMap("<o)", R.drawable.ee_17, true, false);
        addToSmileMap("|-)", R.drawable.ee_18, true, false);
        addToSmileMap("*-)", R.drawable.ee_19, true, false);
        addToSmileMap(":-#", R.drawable.ee_20, true, false);
        addToSmileMap(":-*", R.drawable.ee_21, true, false);
        addToSmileMap("^o)", R.drawable.ee_22, true, false);
        addToSmileMap("8-)", R.drawable.ee_23, true, false);
        addToSmileMap("(|)", R.drawable.ee_24, true, false);
        addToSmileMap("(u)", R.drawable.ee_25, true, false);
        addToSmileMap("(S)", R.drawable.ee_26, true, false);
        addToSmileMap("(*)", R.drawable.ee_27, true, false);
        addToSmileMap("(#)", R.drawable.ee_28, true, false);
        addToSmileMap("(R)", R.drawable.ee_29, true, false);
        addToSmileMap("({)", R.drawable.ee_30, true, false);
        addToSmileMap("(})", R.drawable.ee_31, true, false);
        addToSmileMap("(k)", R.drawable.ee_32, true, false);
        addToSmileMap("(F)", R.drawable.ee_33, true, false);
        addToSmileMap("(W)", R.drawable.ee_34, true, false);
        addToSmileMap("(D)", R.drawable.ee_35, true, false);

        // Offered in the panel in exactly this order, and also rendered when they appear in text.
        addToSmileMap("嘿嘿", R.drawable.expression_120, true, true);
        addToSmileMap("微笑", R.drawable.expression_001, true, true);
        addToSmileMap("天真的微笑", R.drawable.expression_122, true, true);
        addToSmileMap("害羞", R.drawable.expression_007, true, true);
        addToSmileMap("偷笑", R.drawable.expression_021, true, true);
        addToSmileMap("调皮", R.drawable.expression_144, true, true);
        addToSmileMap("奸笑", R.drawable.expression_093, true, true);
        addToSmileMap("坏笑", R.drawable.expression_149, true, true);
        addToSmileMap("期待", R.drawable.expression_121, true, true);
        addToSmileMap("开心", R.drawable.expression_141, true, true);
        addToSmileMap("笑哭", R.drawable.expression_099, true, true);
        addToSmileMap("老干部的微笑", R.drawable.expression_124, true, true);
        addToSmileMap("呲牙", R.drawable.expression_150, true, true);
        addToSmileMap("大笑", R.drawable.expression_125, true, true);
        addToSmileMap("吃瓜", R.drawable.expression_136, true, true);
        addToSmileMap("发呆", R.drawable.expression_004, true, true);
        addToSmileMap("困", R.drawable.expression_026, true, true);
        addToSmileMap("哈欠", R.drawable.expression_048, true, true);
        addToSmileMap("晕", R.drawable.expression_035, true, true);
        addToSmileMap("思考", R.drawable.expression_147, true, true);
        addToSmileMap("疑问", R.drawable.expression_033, true, true);
        addToSmileMap("一脸问号", R.drawable.expression_151, true, true);
        addToSmileMap("奋斗", R.drawable.expression_031, true, true);
        addToSmileMap("得意", R.drawable.expression_152, true, true);
        addToSmileMap("社会", R.drawable.expression_123, true, true);
        addToSmileMap("666", R.drawable.expression_153, true, true);
        addToSmileMap("打call", R.drawable.expression_154, true, true);
        addToSmileMap("亲亲", R.drawable.expression_155, true, true);
        addToSmileMap("送心", R.drawable.expression_156, true, true);
        addToSmileMap("好的", R.drawable.expression_145, true, true);
        addToSmileMap("收到", R.drawable.expression_128, true, true);
        addToSmileMap("完成", R.drawable.expression_129, true, true);
        addToSmileMap("皱眉", R.drawable.expression_095, true, true);
        addToSmileMap("冷汗", R.drawable.expression_018, true, true);
        addToSmileMap("撇嘴", R.drawable.expression_002, true, true);
        addToSmileMap("傲慢", R.drawable.expression_157, true, true);
        addToSmileMap("擦汗", R.drawable.expression_041, true, true);
        addToSmileMap("叹气", R.drawable.expression_127, true, true);
        addToSmileMap("委屈", R.drawable.expression_137, true, true);
        addToSmileMap("快哭了", R.drawable.expression_140, true, true);
        addToSmileMap("可怜", R.drawable.expression_158, true, true);
        addToSmileMap("摸头", R.drawable.expression_126, true, true);
        addToSmileMap("捂脸", R.drawable.expression_092, true, true);
        addToSmileMap("捂嘴哭", R.drawable.expression_138, true, true);
        addToSmileMap("泪奔", R.drawable.expression_111, true, true);
        addToSmileMap("流泪", R.drawable.expression_006, true, true);
        addToSmileMap("鄙视", R.drawable.expression_049, true, true);
        addToSmileMap("敲打", R.drawable.expression_146, true, true);
        addToSmileMap("折磨", R.drawable.expression_036, true, true);
        addToSmileMap("大骂", R.drawable.expression_159, true, true);
        addToSmileMap("吐血", R.drawable.expression_148, true, true);
        addToSmileMap("doge", R.drawable.expression_110, true, true);
        addToSmileMap("嘘...", R.drawable.expression_160, true, true);
        addToSmileMap("闭嘴", R.drawable.expression_142, true, true);
        addToSmileMap("沧桑", R.drawable.expression_143, true, true);
        addToSmileMap("黑线", R.drawable.expression_139, true, true);
        addToSmileMap("吓", R.drawable.expression_054, true, true);
        addToSmileMap("爱心", R.drawable.expression_067, true, true);
        addToSmileMap("玫瑰", R.drawable.expression_064, true, true);
        addToSmileMap("太阳", R.drawable.expression_161, true, true);
        addToSmileMap("强", R.drawable.expression_080, true, true);
        addToSmileMap("OK", R.drawable.expression_090, true, true);
        addToSmileMap("抱拳", R.drawable.expression_084, true, true);
        addToSmileMap("握手", R.drawable.expression_082, true, true);
        addToSmileMap("比心", R.drawable.expression_130, true, true);
        addToSmileMap("鼓掌", R.drawable.expression_043, true, true);
        addToSmileMap("拥抱", R.drawable.expression_079, true, true);
        addToSmileMap("跪了", R.drawable.expression_162, true, true);
        addToSmileMap("哭泣的狗子", R.drawable.expression_163, true, true);
        addToSmileMap("牛", R.drawable.expression_131, true, true);
        addToSmileMap("+1", R.drawable.expression_132, true, true);
        addToSmileMap("Yes", R.drawable.expression_133, true, true);
        addToSmileMap("NO", R.drawable.expression_089, true, true);
        addToSmileMap("勾号", R.drawable.expression_134, true, true);
        addToSmileMap("叉号", R.drawable.expression_135, true, true);

        // Rendered when they appear in text but not offered in the panel, so received text
        // containing them still shows images.
        addToSmileMap("色", R.drawable.expression_003, true, false);
        addToSmileMap("睡觉", R.drawable.expression_009, true, false);
        addToSmileMap("大哭", R.drawable.expression_010, true, false);
        addToSmileMap("尴尬", R.drawable.expression_011, true, false);
        addToSmileMap("发怒", R.drawable.expression_012, true, false);
        addToSmileMap("惊讶", R.drawable.expression_015, true, false);
        addToSmileMap("难过", R.drawable.expression_016, true, false);
        addToSmileMap("酷", R.drawable.expression_017, true, false);
        addToSmileMap("抓狂", R.drawable.expression_019, true, false);
        addToSmileMap("吐", R.drawable.expression_020, true, false);
        addToSmileMap("可爱", R.drawable.expression_022, true, false);
        addToSmileMap("白眼", R.drawable.expression_023, true, false);
        addToSmileMap("饥饿", R.drawable.expression_025, true, false);
        addToSmileMap("惊恐", R.drawable.expression_027, true, false);
        addToSmileMap("流汗", R.drawable.expression_028, true, false);
        addToSmileMap("憨笑", R.drawable.expression_029, true, false);
        addToSmileMap("大兵", R.drawable.expression_030, true, false);
        addToSmileMap("咒骂", R.drawable.expression_032, true, false);
        addToSmileMap("衰", R.drawable.expression_037, true, false);
        addToSmileMap("骷髅", R.drawable.expression_038, true, false);
        addToSmileMap("再见", R.drawable.expression_040, true, false);
        addToSmileMap("抠鼻", R.drawable.expression_042, true, false);
        addToSmileMap("糗大了", R.drawable.expression_044, true, false);
        addToSmileMap("左哼哼", R.drawable.expression_046, true, false);
        addToSmileMap("右哼哼", R.drawable.expression_047, true, false);
        addToSmileMap("阴险", R.drawable.expression_052, true, false);
        addToSmileMap("无奈", R.drawable.expression_112, true, false);
        addToSmileMap("托腮", R.drawable.expression_113, true, false);
        addToSmileMap("惊喜", R.drawable.expression_114, true, false);
        addToSmileMap("骚扰", R.drawable.expression_115, true, false);
        addToSmileMap("我最美", R.drawable.expression_116, true, false);
        addToSmileMap("卖萌", R.drawable.expression_117, true, false);
        addToSmileMap("喷血", R.drawable.expression_118, true, false);
        addToSmileMap("红包", R.drawable.expression_119, true, false);


        addToSmileMap("嘿哈", R.drawable.expression_091, true, false);
        addToSmileMap("机智", R.drawable.expression_094, true, false);
        addToSmileMap("耶", R.drawable.expression_096, true, false);

        addToSmileMap("菜刀", R.drawable.expression_056, true, false);
        addToSmileMap("西瓜", R.drawable.expression_057, true, false);
        addToSmileMap("啤酒", R.drawable.expression_058, true, false);
        addToSmileMap("篮球", R.drawable.expression_059, true, false);
        addToSmileMap("乒乓", R.drawable.expression_060, true, false);
        addToSmileMap("咖啡", R.drawable.expression_061, true, false);
        addToSmileMap("饭", R.drawable.expression_062, true, false);
        addToSmileMap("猪头", R.drawable.expression_063, true, false);
        addToSmileMap("凋谢", R.drawable.expression_065, true, false);
        addToSmileMap("示爱", R.drawable.expression_066, true, false);
        addToSmileMap("心碎", R.drawable.expression_068, true, false);
        addToSmileMap("蛋糕", R.drawable.expression_069, true, false);
        addToSmileMap("闪电", R.drawable.expression_070, true, false);
        addToSmileMap("炸弹", R.drawable.expression_071, true, false);
        addToSmileMap("刀", R.drawable.expression_072, true, false);
        addToSmileMap("足球", R.drawable.expression_073, true, false);
        addToSmileMap("瓢虫", R.drawable.expression_074, true, false);
        addToSmileMap("便便", R.drawable.expression_075, true, false);
        addToSmileMap("月亮", R.drawable.expression_076, true, false);
        addToSmileMap("礼物", R.drawable.expression_078, true, false);
        addToSmileMap("弱", R.drawable.expression_081, true, false);
        addToSmileMap("胜利", R.drawable.expression_083, true, false);
        addToSmileMap("勾引", R.drawable.expression_085, true, false);
        addToSmileMap("拳头", R.drawable.expression_086, true, false);
        addToSmileMap("差劲", R.drawable.expression_087, true, false);
        addToSmileMap("爱你", R.drawable.expression_088, true, false);
        addToSmileMap("生病", R.drawable.expression_098, true, false);
        addToSmileMap("吐舌头", R.drawable.expression_100, true, false);
        addToSmileMap("无辜", R.drawable.expression_101, true, false);
        addToSmileMap("惊吓", R.drawable.expression_102, true, false);
        addToSmileMap("伤心", R.drawable.expression_103, true, false);
        addToSmileMap("斜眼", R.drawable.expression_104, true, false);
        addToSmileMap("开心鬼", R.drawable.expression_105, true, false);
        addToSmileMap("祈祷", R.drawable.expression_106, true, false);
        addToSmileMap("力量", R.drawable.expression_107, true, false);
        addToSmileMap("喝彩", R.drawable.expression_108, true, false);
        addToSmileMap("钱", R.drawable.expression_109, true, false);
    }

    /**
     * Finds the GIF by naming convention: the still drawable's entry name plus "_gif". For
     * example, expression_001 becomes expression_001_gif and ee_1 becomes ee_1_gif. A missing GIF
     * yields id 0 rather than an error.
     */
    private static void addToSmileMap(String smileKey, int smileResId, boolean putAllMap,
                                      boolean putPanelList) {
        String smileResName = ContextHelper.getContext().getResources().getResourceEntryName(smileResId);
        int gifResId = SmileUtils.getDrawableId(ContextHelper.getContext(), smileResName + "_gif");
        addToSmileMap(smileKey, smileResId, gifResId, putAllMap, putPanelList);
    }

    private static void addToSmileMap(String smileKey, int smileResId, int smileGifResId, boolean putAllMap, boolean putPanelList) {
        SmileData smileData = new SmileData();
        // The stored code includes the brackets, so key "OK" becomes "[OK]" and compares equal to
        // a whole patternSmile match.
        String smileCode = "[" + smileKey + "]";
        smileData.code = smileCode;
        // Pattern.quote makes characters such as '(', '$', '*' and '|' in codes like "(*)" or ":$"
        // match literally instead of acting as regex syntax.
        smileData.pattern = Pattern.compile(Pattern.quote(smileCode));
        smileData.resId = smileResId;
        smileData.gifResId = smileGifResId;
        // The same SmileData object goes into both the map and the panel list, so both share its
        // bitmap cache and GIF data.
        if (putAllMap) mapAllSmile.put(smileCode, smileData);
        if (putPanelList) listPanelSmile.add(smileData);
    }

    /**
     * Built on first request and then reused. It is kept out of the map and panel list, so "[del]"
     * typed in message text is never turned into an image by addSmiles.
     */
    private static SmileData delSmileData;
    public static SmileData getDelSmileData() {
        if (delSmileData == null) {
            SmileData smileData = new SmileData();
            smileData.code = "[del]";
            smileData.pattern = Pattern.compile(Pattern.quote("[del]"));
            smileData.resId = R.drawable.delete_expression;
            String smileResName = ContextHelper.getContext().getResources().getResourceEntryName(smileData.resId);
            smileData.gifResId = SmileUtils.getDrawableId(ContextHelper.getContext(), smileResName + "_gif");
            delSmileData = smileData;
        }
        return delSmileData;
    }

    /**
     * Resolves a drawable by name in the app's own package; Resources.getIdentifier returns 0 when
     * no such drawable exists.
     */
    public static final int getDrawableId(Context context, String fileName) {
        return context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
    }

    /**
     * Only adds and removes spans and never changes the characters, so match offsets stay valid
     * while the matcher keeps searching. A match that is not a registered code, e.g. "[hello]", is
     * left as plain text.
     */
    private static void	addSmiles(Context context, Spannable spannable, int iconSize) {
        Matcher matcher = patternSmile.matcher(spannable);
        while (matcher.find()) {
            String smileCode = matcher.group();
            // Compares against each key in map order; the break below stops at the first equal
            // key.
            for (Map.Entry<String, SmileData> entry : mapAllSmile.entrySet()) {
                if (smileCode.equals(entry.getKey())) {
                    final int start = matcher.start();
                    final int end = matcher.end();
                    final ImageSpan[] imageSpans = spannable.getSpans(start, end, ImageSpan.class);
                    // existing spans inside the match are replaced; one reaching outside it keeps the text as is
                    boolean noSmiles = true;
                    int length = imageSpans.length;
                    for (int i = 0; i < length; i++) {
                        final ImageSpan existingSpan = imageSpans[i];
                        final int spanStart = spannable.getSpanStart(existingSpan);
                        final int spanEnd = spannable.getSpanEnd(existingSpan);
                        // For example, a match at 3..7 with an old span at 3..7 gets that span
                        // replaced. An old span at 2..7 stops the loop, and the match gets no new
                        // span.
                        if (spanStart < start || spanEnd > end) {
                            noSmiles = false;
                            break;
                        }
                        spannable.removeSpan(existingSpan);
                    }
                    if (noSmiles) {
                        spannable.setSpan(getImageSpanBySize(context, entry.getValue(), iconSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * A positive iconSize is a dp size. The bitmap is decoded from resId, scaled to a square of
     * that size in pixels and cached per size, so a second call with the same entry and size
     * reuses it. Zero or less hands the resource id to CenteredImageSpan unscaled.
     */
    private static CenteredImageSpan getImageSpanBySize(Context context, SmileData smileData, int iconSize) {
        if (iconSize > 0) {
            Bitmap bitmap = smileData.bitmapCache.get(iconSize);
            if (bitmap == null) {
                Bitmap sourceBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), smileData.resId);
                int size = (int) DimensionUtils.dpToPx(context, iconSize);
                // Width and height both use size, so a non-square source is stretched to a square.
                bitmap = Bitmap.createScaledBitmap(sourceBitmap, size, size, true);
                // The full-size source is recycled unless the scaling returned it unchanged; only
                // the scaled bitmap is kept in the cache.
                if (bitmap != sourceBitmap) sourceBitmap.recycle();
                smileData.bitmapCache.put(iconSize, bitmap);
            }
            // The cached bitmap is shared by every span built for this entry and size, so it must
            // stay unrecycled while any such span can still draw.
            return new CenteredImageSpan(context, bitmap);
        } else {
            return new CenteredImageSpan(context, smileData.resId);
        }
    }

    /**
     * Uses the large option by default: false maps to option 1, which maps to 25 dp.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return getSmiledText(context, text, false);
    }

    /**
     * Any value other than 1 or 2, such as 0 or 3, falls through to size 0, the unscaled resource
     * image.
     */
    public static Spannable getSmiledText(Context context, CharSequence text, int iconSize) {
        //iconSize:1-大(25dp大小)，2-小(14dp大小)
        if (iconSize == 1) {
            return getSmiledTextByIconSize(context, text, 25);
        } else if (iconSize == 2) {
            return getSmiledTextByIconSize(context, text, 14);
        }
        return getSmiledTextByIconSize(context, text, 0);
    }

    /**
     * Builds a Spannable whose text is only the entry's code, covered end to end by one image
     * span; "[OK]" gets a span over 0..4.
     */
    public static Spannable getSmiledTextByIconSize(Context context, SmileData smileData, int IconSize) {
        Spannable spannable = spannableFactory.newSpannable(smileData.code);
        spannable.setSpan(getImageSpanBySize(context, smileData, IconSize), 0, smileData.code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Wraps the whole text in a new Spannable and puts an image over every registered code found;
     * text without codes gets no new spans.
     */
    public static Spannable getSmiledTextByIconSize(Context context, CharSequence text, int IconSize) {
        Spannable spannable = spannableFactory.newSpannable(text);
        addSmiles(context, spannable, IconSize);
        return spannable;
    }

    /**
     * true selects option 2 (14 dp); false selects option 1 (25 dp).
     */
    public static Spannable getSmiledText(Context context, CharSequence text, boolean littleImage) {
        return getSmiledText(context, text, littleImage ? 2 : 1);
    }

    /**
     * Size 0, so the span draws from the drawable resource instead of the per-size bitmap cache.
     */
    public static Spannable getSmiledText(Context context, SmileData smileData) {
        return getSmiledTextByIconSize(context, smileData, 0);
    }

    /**
     * Uses reflection to check whether the message ends with the String value of any public field
     * of SmileUtils whose name starts with "ee_". Returns false when no such field matches.
     */
    public static boolean endIsSmile(CharSequence message) {
        Field[] fields = SmileUtils.class.getFields();
        try {
            for (Field field : fields) {
                if (field.getName().startsWith("ee_")) {
                    // A null receiver reads the static value. An access failure is printed, and
                    // the method then falls back to false.
                    String code = (String) field.get(null);
                    if (message.toString().endsWith(code)) {
                        return true;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }
}
