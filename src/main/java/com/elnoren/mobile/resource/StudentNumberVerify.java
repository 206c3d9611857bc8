package com.elnoren.mobile.resource;

/**
 * The answer to whether the account is bound to a school as a student: type 2 is a bound
 * student, with the name and school the binding holds.
 */
public class StudentNumberVerify {
    private int type;
    private String uname;
    private String schoolname;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }
}
