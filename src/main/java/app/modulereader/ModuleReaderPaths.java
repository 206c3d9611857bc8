/*
 * Route strings under the shared /modulereader/ prefix; for example INIT is /modulereader/init and
 * PDZ_ACTIVITY is /modulereader/activity/pdz.
 */
package app.modulereader;

public class ModuleReaderPaths {
    public static final String ROOT = "/modulereader/";
    public static final String INIT = ROOT + "init";
    public static final String PDZ_ACTIVITY = ROOT + "activity/pdz";
    public static final String EPUB_ACTIVITY = ROOT + "activity/epub";
    public static final String READER_SERVICE = ROOT + "readerservice";

}
