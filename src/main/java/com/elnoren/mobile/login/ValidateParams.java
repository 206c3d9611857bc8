/*
 * Carries the account fields of a login check; BookSyncTask.buildParams turns them into request
 * parameters.
 */
package com.elnoren.mobile.login;

/**
 * 上传参数java bean
 */

public class ValidateParams {
    public String userName;
    public String password;
    /**
     * buildParams leaves out an areaId of 0, but sends schoolId and accountTypeId even when they
     * are 0.
     */
    public int areaId;
    public int schoolId;
    public int accountTypeId;
    /**
     * email, phone and upwd are optional: buildParams adds each one only when StringUtils3.isEmpty
     * says it is not empty.
     */
    public String email;
    public String phone;
    public String upwd;

    public int getAccountTypeId() {
        return accountTypeId;
    }

    public void setAccountTypeId(int accountTypeId) {
        this.accountTypeId = accountTypeId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getUpwd() {
        return upwd;
    }

    public void setUpwd(String upwd) {
        this.upwd = upwd;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
