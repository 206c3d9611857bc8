/*
 * Adds a DepartmentEntity payload to WiFiBaseResponse; getData returns null when no payload was
 * set.
 */
package com.elnoren.mobile.office.apiresponse;

import com.elnoren.mobile.office.bean.DepartmentEntity;

public class DeptStructureResponse extends WiFiBaseResponse {
    private DepartmentEntity data;

    public DepartmentEntity getData() {
        return data;
    }

    public void setData(DepartmentEntity data) {
        this.data = data;
    }
}
