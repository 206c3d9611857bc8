/*
 * A NoteInfo with one extra introduce string, readable and writable through its getter and setter.
 */
package com.elnoren.mobile.webapp.bean;

import com.elnoren.mobile.note.NoteInfo;

public class NoteInfoExecutor extends NoteInfo {
    String introduce ;

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}
