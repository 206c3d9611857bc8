package app.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared colour table for named types (leave types): each type gets the next palette colour the
 * first time it is seen, so one type keeps one colour across the statistics screens.
 */
public final class TypeColors {

    public static final int DEFAULT_COLOR = 0xFF999999;
    static final int[] PALETTE = {
            0xFF3A8BFF, 0xFFFF9E2C, 0xFF2CC58B, 0xFFF5574D, 0xFF8E6CF2,
            0xFF1FC2D6, 0xFFFFC53D, 0xFFEB5FA3, 0xFF6B9E2D, 0xFF6C7A99
    };
    private static final Map<String, Integer> COLORS = new HashMap<>();

    private TypeColors() {
    }

    public static synchronized void ensureColors(List<String> types) {
        if (types == null) {
            return;
        }
        for (String type : types) {
            if (type != null && !COLORS.containsKey(type)) {
                COLORS.put(type, PALETTE[COLORS.size() % PALETTE.length]);
            }
        }
    }

    public static synchronized int getColor(String type) {
        Integer color = type == null ? null : COLORS.get(type);
        return color != null ? color : DEFAULT_COLOR;
    }

    public static synchronized void clearColors() {
        COLORS.clear();
    }
}
