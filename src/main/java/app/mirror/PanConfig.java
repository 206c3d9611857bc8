/*
 * Shared cloud disk base URL, rewritten by MirrorUtil's cloud disk methods.
 */
package app.mirror;

/**
 * 云盘地址配置
 *
 */
public class PanConfig {
    public static String yunPanUrl = "https://disk.campus.example/";
}
