/*
 * Wraps a list of ClassPPT items in a mutable holder; the constructor and setter store the given
 * list reference as is.
 */
package com.elnoren.mobile.fanya;

import java.util.List;

public class ClassPptHolder {
    public List<ClassPPT> classPpts;

    public ClassPptHolder(List<ClassPPT> mClassTaskList) {
        this.classPpts = mClassTaskList;
    }

    public List<ClassPPT> getClassPpts() {
        return classPpts;
    }

    public void setClassPpts(List<ClassPPT> mClassTaskList) {
        this.classPpts = mClassTaskList;
    }
}
