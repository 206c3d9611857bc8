/*
 * Accepts a non-null UriFile whose length lies within inclusive bounds. Any negative bound is
 * stored as -1 and leaves that side open; for example, (-5, 100) accepts lengths from 0 to 100.
 */
package com.elnoren.files;

import androidx.annotation.Nullable;

public class FileSizeFilter implements UriFileFilter {
    /**
     * 文件最小大小
     */
    public long minSize;
    /**
     * 文件最大大小
     */
    public long maxSize;

    public FileSizeFilter(long minSize, long maxSize) {
        this.minSize = minSize < 0 ? -1 : minSize;
        this.maxSize = maxSize < 0 ? -1 : maxSize;
    }

    @Override
    public boolean accept(@Nullable UriFile uriFile) {
        return uriFile != null
                && (minSize == -1 || uriFile.length() >= minSize)
                && (maxSize == -1 || uriFile.length() <= maxSize);
    }
}
