/*
 * Keeps MediaColumns entries whose size lies within inclusive bounds; a negative bound becomes -1
 * and leaves that side open. The argument must be non-null, because getSize is called on it
 * directly.
 */
package com.elnoren.files;

public class MediaSizeFilter implements MediaColumnsFilter {
    /**
     * 文件最小大小
     */
    public long minSize;
    /**
     * 文件最大大小
     */
    public long maxSize;

    public MediaSizeFilter(long minSize, long maxSize) {
        this.minSize = minSize < 0 ? -1 : minSize;
        this.maxSize = maxSize < 0 ? -1 : maxSize;
    }

    @Override
    public boolean accept(MediaColumns mediaColumns) {
        return (minSize == -1 || mediaColumns.getSize() >= minSize)
                && (maxSize == -1 || mediaColumns.getSize() <= maxSize);
    }
}
