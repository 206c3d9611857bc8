/*
 * Gives each type code a stable colour, kept in a static map shared by every caller for the life
 * of the process. Codes take PALETTE entries in the order they are first seen; once the 15 entries
 * are used up, a random hex colour not already in the map is generated instead. clearColors resets
 * the map, so the numbering starts again from the first palette colour.
 */
package app.common;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class MediaStoreQueries {

    public static final String[] PALETTE = {
            "#ff555d", "#ff8d27", "#5e8bff", "#37e08f", "#a468ff",
            "#ffc21d", "#e14fea", "#ff7faf", "#3de3d9", "#00b5f9",
            "#75c6a3", "#62e3ff", "#b7ef7b", "#da86a0", "#91a0ca"
    };
    public static final Map<String, String> typeColorMap = new ArrayMap<>();
    public static final Random random = new Random();

    public static void clearColors() {
        typeColorMap.clear();
    }

    /**
     * Looks up, and assigns if missing, the colour for a code, then parses it into an int ARGB
     * value.
     */
    public static int getColor(String typeCode) {
        String hexColor = typeColorMap.get(typeCode);
        if (TextUtils.isEmpty(hexColor)) {
            assignColors(new String[]{typeCode});
            hexColor = typeColorMap.get(typeCode);
            return Color.parseColor(hexColor);
        }
        return Color.parseColor(hexColor);
    }

    public static void ensureColors(List<String> typeCodes) {
        if (typeCodes == null || typeCodes.isEmpty()) return;
        String[] typeArray = new String[typeCodes.size()];
        typeCodes.toArray(typeArray);
        assignColors(typeArray);
    }

    public static void assignColors(String[] typeCodes) {
        if (typeCodes == null || typeCodes.length == 0) return;

        String[] newTypeCodes = typeCodes;
        // When the map already has entries, only codes not yet mapped are kept. Duplicates within
        // one array are not removed, so each copy consumes a slot.
        if (!typeColorMap.isEmpty()) {
            int newCount = 0;
            for (String typeCode : newTypeCodes) {
                if (!typeColorMap.containsKey(typeCode)) {
                    newCount++;
                }
            }
            // If every code is already mapped, nothing changes.
            if (newCount == 0) return;
            newTypeCodes = new String[newCount];
            int i = 0;
            for (String typeCode : typeCodes) {
                if (!typeColorMap.containsKey(typeCode)) {
                    newTypeCodes[i++] = typeCode;
                }
            }
        }

        int start = typeColorMap.size();
        int i = 0;
        for (String typeCode : newTypeCodes) {
            // Slots continue from the current map size. Example: with 14 codes mapped and two new
            // ones, the first gets PALETTE[14] and the second a random colour.
            int pos = start + i;
            if (pos < PALETTE.length) {
                putColor(typeCode, PALETTE[pos]);
            } else {
                putColor(typeCode, randomColor());
            }
            i++;
        }
    }

    public static void putColor(String typeCode, String color) {
        typeColorMap.put(typeCode, color);
    }

    /**
     * Builds "#RRGGBB" from three random bytes, padding single hex digits with a zero, and
     * recurses until the result matches no value already in the map.
     */
    public static String randomColor() {
        String r, g, b;
        r = Integer.toHexString(random.nextInt(256)).toUpperCase();
        g = Integer.toHexString(random.nextInt(256)).toUpperCase();
        b = Integer.toHexString(random.nextInt(256)).toUpperCase();

        r = r.length() == 1 ? "0" + r : r;
        g = g.length() == 1 ? "0" + g : g;
        b = b.length() == 1 ? "0" + b : b;
        String color = "#" + r + g + b;

        for (String gColor : typeColorMap.values()) {
            if (color.equals(gColor)) {
                return randomColor();
            }
        }
        return color;
    }
}
