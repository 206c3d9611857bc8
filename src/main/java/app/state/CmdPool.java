package app.state;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import model.PicDataInfo;
import protocol.CmdInfo;
import protocol.TouchPacket;

/**
 * Pools of the screen-cast command, picture-frame and touch objects: each hands back a recycled
 * object or a new one. Frames hold large picture buffers, so at most MAX_PIC exist; past that
 * allocatePicDataInfo answers null until one is recycled.
 */
public class CmdPool {
    public static final int MAX_PIC = 16;

    private static final ConcurrentLinkedQueue<CmdInfo> cmds = new ConcurrentLinkedQueue<>();
    private static final ConcurrentLinkedQueue<PicDataInfo> pics = new ConcurrentLinkedQueue<>();
    private static final ConcurrentLinkedQueue<TouchPacket> touches = new ConcurrentLinkedQueue<>();
    private static final AtomicInteger picCount = new AtomicInteger();

    private static boolean reserve(AtomicInteger count, int max) {
        while (true) {
            int n = count.get();
            if (n >= max) {
                return false;
            }
            if (count.compareAndSet(n, n + 1)) {
                return true;
            }
        }
    }

    public static CmdInfo obtain() {
        CmdInfo cmd = cmds.poll();
        return cmd != null ? cmd : new CmdInfo();
    }

    public static CmdInfo allocate() {
        return obtain();
    }

    /** Takes a command back; a stop marker loses its mark so it is not taken for one again. */
    public static void recycle(CmdInfo cmd) {
        if (cmd != null) {
            cmd.stopTag = 0;
            cmds.offer(cmd);
        }
    }

    public static void release(CmdInfo cmd) {
        recycle(cmd);
    }

    public static PicDataInfo allocatePicDataInfo() {
        PicDataInfo pic = pics.poll();
        if (pic == null && reserve(picCount, MAX_PIC)) {
            pic = new PicDataInfo();
        }
        return pic;
    }

    /** Takes a frame back with its end and exit marks and its ip cleared. */
    public static void recycle(PicDataInfo pic) {
        if (pic != null) {
            pic.endFlag = 0;
            pic.exitFlag = 0;
            pic.ip.setLength(0);
            pics.offer(pic);
        }
    }

    public static void releasePicDataInfo(PicDataInfo pic) {
        recycle(pic);
    }

    public static TouchPacket obtainTouchPacket() {
        TouchPacket packet = touches.poll();
        return packet != null ? packet : new TouchPacket();
    }

    public static void recycleTouch(TouchPacket packet) {
        if (packet != null) {
            touches.offer(packet);
        }
    }
}
