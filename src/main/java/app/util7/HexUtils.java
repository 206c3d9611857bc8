package app.util7;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

public class HexUtils
{

    /**
     * ASCII bytes indexed by nibble value 0 to 15, so output is uppercase.
     */
    public static final byte[] HEX_DIGITS=
            "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);

    @NonNull
    public static String toHexString(@NonNull byte[] bytes)
    {
        byte[] result = new byte[bytes.length * 2];
        for (int i=0; i<bytes.length;i++){
            // Masking removes sign extension: byte -1 becomes 255, giving "FF" rather than a
            // negative index.
            int c=bytes[i]&0xff;
            result[i*2]=HEX_DIGITS[c>>>4];
            result[i*2+1]=HEX_DIGITS[c&0xF];
        }
        // Output holds only ASCII digits and letters, so UTF-8 decoding leaves them unchanged; an
        // empty array gives "".
        return new String(result,StandardCharsets.UTF_8);
    }

    /**
     * Returns true if the given string is null or is the empty string.
     */
    @SuppressWarnings("all")
    public static boolean isEmpty(CharSequence str)
    {
        return str==null || str.length()==0;
    }

    /**
     * Returns true if the given string is null, is the empty string, or
     * consists solely of whitespace like space, tab, newline, and so forth.
     */
    public static boolean isBlank(CharSequence str)
    {
        if (str == null){
            return true;
        }else{
            // trim drops leading and trailing characters up to U+0020, so "  \t" counts as blank.
            return isEmpty(str.toString().trim());
        }
    }

}
