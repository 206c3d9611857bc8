package app.util8;

public class StringValidator {
    /** Is the text a valid string with at most 500 characters? */
    public static boolean isValidText(String text) {
        if (isBlank(text)) {
            return false;
        }

        // After the blank check the length is at least 1, so only the 500 upper bound can reject
        // here; a string with surrounding spaces still counts those spaces toward the limit.
        if (text.length() < 1 || text.length() > 500) {
            return false;
        }

        return true;
    }

    /** Is the text a valid name of at most 32 characters? */
    public static boolean isValidName(String text) {
        if (isBlank(text)) {
            return false;
        }

        if (text.length() > 32) {
            return false;
        }

        // 只能包含数字、字母、下划线(_)
        if (!text.matches("^[0-9a-zA-Z_]+$")) {
            return false;
        }

        return true;
    }

    /** Is the text a valid identifier? */
    public static boolean isValidIdentifier(String text) {
        if (isBlank(text)) {
            return false;
        }

        if (text.length() > 50) {
            return false;
        }

        // 只能包含数字、字母、下划线(_)
        if (!text.matches("^[0-9a-zA-Z_]+$")) {
            return false;
        }

        return true;
    }

    /** Is the text a numerical string ? */
    public static boolean isNumeric(String text) {
        if (isBlank(text)) {
            return false;
        }

        return text.matches("^[0-9]+$");
    }

    public static boolean isBlank(String text) {
        // Whitespace-only input counts as blank, so every validator in this class rejects it
        // before any length or pattern test.
        return text == null || text.trim().length() == 0;
    }
}
