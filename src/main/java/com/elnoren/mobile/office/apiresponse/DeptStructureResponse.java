package com.elnoren.mobile.office.apiresponse;

import com.elnoren.mobile.office.bean.DeptStructureEntity;

/**
 * Holds only the structure payload; getData returns null when none was set, unlike the lazily
 * filled getters of sibling responses.
 */
public class DeptStructureResponse extends WiFiBaseResponse {
    private DeptStructureEntity data;

    public DeptStructureEntity getData() {
        return data;
    }

    public void setData(DeptStructureEntity data) {
        this.data = data;
    }
}
