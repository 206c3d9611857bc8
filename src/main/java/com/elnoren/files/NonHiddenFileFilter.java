/*
 * Rejects files whose name starts with a dot unless includeHidden is set. With includeHidden set
 * every input passes, even null; without it, a null file or a null name is rejected.
 */
package com.elnoren.files;

import androidx.annotation.Nullable;

public class NonHiddenFileFilter implements UriFileFilter {
    /**
     * 是否加载隐藏文件
     */
    public boolean includeHidden;

    public NonHiddenFileFilter(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }

    @Override
    public boolean accept(@Nullable UriFile uriFile) {
        return includeHidden
                || uriFile != null && uriFile.getName() != null
                && !uriFile.getName().startsWith(".");
    }
}
