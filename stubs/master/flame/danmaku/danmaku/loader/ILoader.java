/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served). Only what the code calls; plain right-to-left scrolling comments. */
package master.flame.danmaku.danmaku.loader;

import master.flame.danmaku.danmaku.parser.IDataSource;

import java.io.InputStream;

public interface ILoader {
    IDataSource<?> getDataSource();

    void load(InputStream in) throws IllegalDataException;
}
