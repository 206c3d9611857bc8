/*
 * Receives a loaded list of DalneTiaFile1 entries, and can be told to cancel.
 */
package app.quanetix;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

import java.util.List;

public interface FileListCallback {
    void onFilesLoaded(List<DalneTiaFile1> mFiles);

    void cancel();
}
