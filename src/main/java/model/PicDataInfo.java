package model;

import java.nio.ByteBuffer;

/**
 * One received screen-mirror frame, pooled by CmdPool: the frame bytes (a heap buffer big enough
 * for the largest package the mirror protocol accepts, 1000 KiB), where the data starts and how
 * long it is, whether it may be cached and kept first-in first-out, the sender's ip, when it
 * arrived, and the end/exit marks the decode threads stop on.
 */
public class PicDataInfo {
    public static final int MAX_PACKAGE_SIZE = 1000 * 1024;

    public final ByteBuffer picData = ByteBuffer.allocate(MAX_PACKAGE_SIZE);
    public int dataOffset;
    public int dataLength;
    public int cacheable;
    public int fifo;
    public final StringBuilder ip = new StringBuilder();
    public long timestamp;
    public int endFlag;
    public int exitFlag;
}
