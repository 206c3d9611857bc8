package com.elnoren.reader.util;

import android.content.Context;

import java.io.File;

/**
 * The EPUB reader's font sizes and font files: the text-size slider's levels (an index into the sizes),
 * the downloaded fonts (files named objectId + suffix in the app's fonts folder), the font list the
 * server last gave, and the device's own fonts as the built-in fallback.
 */
public class FontUtil {
    /** The slider's levels, one for each size below. */
    public static final int[] FONT_LEVELS = {0, 1, 2, 3, 4, 5, 6};
    private static final int[] FONT_SIZES = {14, 16, 18, 20, 22, 24, 26};
    private static final int DEFAULT_LEVEL = 2;

    private static final String PREFS_NAME = "creader_fonts";
    private static final String KEY_FONT_LIST = "font_list";

    public enum Language {
        ZH, EN
    }

    public static int getDefaultFontSize() {
        return FONT_SIZES[DEFAULT_LEVEL];
    }

    /** The text level (font size) a reader starts with before the user chose one. */
    public static int getTextLevel() {
        return getDefaultFontSize();
    }

    public static int getFontSizeByIndex(int level) {
        if (level < 0) {
            level = 0;
        } else if (level >= FONT_SIZES.length) {
            level = FONT_SIZES.length - 1;
        }
        return FONT_SIZES[level];
    }

    /** The level of a font size; the level of the nearest size when it isn't one of them. */
    public static int indexOfFontSize(int size) {
        int best = DEFAULT_LEVEL;
        int bestDiff = Integer.MAX_VALUE;
        for (int i = 0; i < FONT_SIZES.length; i++) {
            int diff = Math.abs(FONT_SIZES[i] - size);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = FONT_LEVELS[i];
            }
        }
        return best;
    }

    public static File getFontDir(Context context) {
        File dir = new File(context.getFilesDir(), "fonts");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getFontFile(Context context, String fileName) {
        return new File(getFontDir(context), fileName);
    }

    /** The downloaded font file of the font id, or null when it isn't downloaded. */
    public static String getFontPathById(Context context, String fontId) {
        if (fontId == null || fontId.isEmpty()) {
            return null;
        }
        File[] files = getFontDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith(fontId)) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /** The device's own font for the language, or null when it has none. */
    public static String getBuiltinFontPath(Context context, Language language) {
        String[] candidates = language == Language.ZH
                ? new String[]{"/system/fonts/NotoSansCJK-Regular.ttc", "/system/fonts/DroidSansFallback.ttf"}
                : new String[]{"/system/fonts/Roboto-Regular.ttf", "/system/fonts/DroidSans.ttf"};
        for (String path : candidates) {
            if (new File(path).exists()) {
                return path;
            }
        }
        // the same fonts where the system keeps them elsewhere: its font list names their files
        for (android.graphics.fonts.Font font : android.graphics.fonts.SystemFonts.getAvailableFonts()) {
            for (String path : candidates) {
                if (font.getFile() != null && font.getFile().getName().equals(new File(path).getName())) {
                    return font.getFile().getAbsolutePath();
                }
            }
        }
        return null;
    }

    /** The font list (JSON array) the server last gave; null before the first one. */
    public static String getFontListJson(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_FONT_LIST, null);
    }

    public static void saveFontList(Context context, String listJson) {
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_FONT_LIST, listJson).apply();
    }
}
