/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served). Only what the code calls; plain right-to-left scrolling comments. */
package master.flame.danmaku.danmaku.model;

/** Flags shared by the comments of one context. */
public class GlobalFlagValues {
}
