package com.elnoren.mobile.resource.bean;

import com.elnoren.mobile.resource.Subject;

import java.util.List;

/**
 * The subjects of a course, as the subject list request answers them.
 */
public class SubjectList {
    private List<Subject> data;

    public List<Subject> getData() {
        return data;
    }

    public void setData(List<Subject> data) {
        this.data = data;
    }
}
