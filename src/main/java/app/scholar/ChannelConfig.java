package app.scholar;

/**
 * The search channels a search screen starts in, in order (default first); channels past these
 * (6 to 11: open courses, OPDS libraries, newspapers, audio, video) are opened by their own callers.
 */
public class ChannelConfig {
    public static final int[] channelIds = {0, 1, 2, 3, 4, 5};
}
