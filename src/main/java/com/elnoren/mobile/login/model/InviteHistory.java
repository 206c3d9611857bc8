package com.elnoren.mobile.login.model;

import java.util.Objects;

/**
 * One invitation code the user entered, kept in the recent-codes list; two entries are the same
 * when their codes are, so entering a code again moves it to the front instead of adding it twice.
 */
public class InviteHistory {
    private String code;

    public InviteHistory(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InviteHistory && Objects.equals(code, ((InviteHistory) o).code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }
}
