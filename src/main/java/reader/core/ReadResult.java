/*
 * Pairs an integer code with a string payload for reading steps. Apart from of and ofCode, every
 * factory method uses CODE_BOUND.
 */
package reader.core;

public class ReadResult {

    public static final int CODE_OK = 0;
    public static final int CODE_BOUND = 1;
    public static final int CODE_CANCEL = 2;
    public static final int CODE_FAIL = 3;

    public static final int CODE_BUSY = 4;
    public static final int CODE_TIMEOUT = 5;
    public static final int CODE_NOT_FOUND = 6;
    public static final int CODE_EXPIRED = 7;

    public int code;
    public String data;

    public ReadResult(int code, String data) {
        this.code = code;
        this.data = data;
    }

    /**
     * ofMessage, ofEmpty and ofData differ only in the data string, so each reports isBound true
     * and isOk false.
     */
    public static ReadResult ofMessage(String data) {
        return new ReadResult(CODE_BOUND, data);
    }

    public static ReadResult of(int code, String data) {
        return new ReadResult(code, data);
    }

    public static ReadResult ofEmpty() {
        return new ReadResult(CODE_BOUND, "");
    }

    public static ReadResult ofData(String data) {
        return new ReadResult(CODE_BOUND, data);
    }

    public static ReadResult ofCode(int code) {
        return new ReadResult(code, "");
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public boolean isOk() {
        return code == CODE_OK;
    }

    public boolean isBound() {
        return code == CODE_BOUND;
    }

    /**
     * Any code above CODE_BOUND counts as an error, which covers CANCEL (2) through EXPIRED (7);
     * OK and BOUND do not, nor do negative codes.
     */
    public boolean isError() {
        return code > CODE_BOUND;
    }

}
