package com.elnoren.mobile.fanya;

/**
 * The data of the answer to saving a group's task: status 2 asks the teacher to confirm saving
 * again (the message says why); otherwise the message reports the save.
 */
public class GroupActiveData {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
