package book;

/**
 * Which field types the JNI parameter map of the book parser leaves out: primitive fields carry no
 * class of their own for the native side to look up, so only object and array element classes get
 * an entry.
 */
public class CataAdapter {
    public static boolean isSkippedType(Class<?> type) {
        return type == null || type.isPrimitive();
    }
}
