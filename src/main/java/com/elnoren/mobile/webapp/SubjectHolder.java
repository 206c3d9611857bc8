/*
 * Carries one subject id string in a public field.
 */
package com.elnoren.mobile.webapp;

public class SubjectHolder {
    public String subjectId;

    public SubjectHolder(String subjectId) {
        this.subjectId = subjectId;
    }

}
