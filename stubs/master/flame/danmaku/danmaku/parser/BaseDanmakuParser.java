/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served). Only what the code calls; plain right-to-left scrolling comments. */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/** Turns loaded data into comments; parse runs once, when the view first asks for them. */
public abstract class BaseDanmakuParser {
    protected IDataSource<?> dataSource;
    protected DanmakuContext danmakuContext;
    protected DanmakuTimer timer = new DanmakuTimer();
    private IDanmakus danmakus;

    public BaseDanmakuParser load(IDataSource<?> source) {
        dataSource = source;
        return this;
    }

    public BaseDanmakuParser setConfig(DanmakuContext config) {
        danmakuContext = config;
        return this;
    }

    public DanmakuTimer getTimer() {
        return timer;
    }

    public IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
            if (dataSource != null) {
                dataSource.release();
            }
        }
        return danmakus;
    }

    /** Lets go of the loaded data. */
    public void release() {
        if (dataSource != null) {
            dataSource.release();
            dataSource = null;
        }
    }

    protected abstract IDanmakus parse();
}
