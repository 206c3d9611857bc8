/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served). Only what the code calls; plain right-to-left scrolling comments. */
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.JSONSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class DanmakuLoaderFactory {
    public static String TAG_BILI = "bili";
    public static String TAG_ACFUN = "acfun";

    /** The loader for the data format: acfun reads a JSON array; other formats aren't read here. */
    public static ILoader create(String tag) {
        if (!TAG_ACFUN.equalsIgnoreCase(tag)) {
            return null;
        }
        return new ILoader() {
            private JSONSource source;

            @Override
            public IDataSource<?> getDataSource() {
                return source;
            }

            @Override
            public void load(InputStream in) throws IllegalDataException {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    source = new JSONSource(out.toString("UTF-8"));
                } catch (Exception e) {
                    throw new IllegalDataException(e);
                }
            }
        };
    }
}
