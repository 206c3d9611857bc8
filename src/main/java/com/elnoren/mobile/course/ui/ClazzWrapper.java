/*
 * Holds one Clazz in a public field and hands it back through getClazz.
 */
package com.elnoren.mobile.course.ui;

import com.elnoren.fanya.common.model.Clazz;

public class ClazzWrapper {

    public Clazz clazz;

    public ClazzWrapper(Clazz clazz) {
        this.clazz = clazz;
    }

    public Clazz getClazz() {
        return clazz;
    }

}
