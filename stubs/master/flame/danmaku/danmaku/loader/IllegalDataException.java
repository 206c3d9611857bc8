/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served). Only what the code calls; plain right-to-left scrolling comments. */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(String message) {
        super(message);
    }

    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
