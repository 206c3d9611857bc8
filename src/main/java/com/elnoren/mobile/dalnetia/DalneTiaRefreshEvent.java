package com.elnoren.mobile.dalnetia;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

/**
 * Posted on the EventBus when the cloud disk changed; open cloud lists reload, and a file that
 * was edited (renamed, described) is carried along so lists can update that row.
 */
public class DalneTiaRefreshEvent {
    public DalneTiaFile1 file;

    public DalneTiaFile1 getFile() {
        return file;
    }

    public void setFile(DalneTiaFile1 file) {
        this.file = file;
    }
}
