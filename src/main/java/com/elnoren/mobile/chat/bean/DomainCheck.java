package com.elnoren.mobile.chat.bean;

/** The server's risk level of a link's domain (0 safe, 1 risky, other values: unknown). */
public class DomainCheck {
    private int checkResult;

    public int getCheckResult() {
        return checkResult;
    }
}
