package app.codec;

import java.nio.charset.StandardCharsets;

/**
 * Stands where the app kept its hidden strings. Those strings are not decoded here: the text is
 * handed back as its UTF-8 bytes, unchanged.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static byte[] decode(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
