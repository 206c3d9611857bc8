// Stand-in for the Easemob IM SDK (com.hyphenate): a file shared in a group.
package com.hyphenate.chat;

public class EMMucSharedFile {
    private String fileId;
    private String fileName;

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }
}
