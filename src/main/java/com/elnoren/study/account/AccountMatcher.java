/*
 * Predicate that decides whether a given Account fits some condition.
 */
package com.elnoren.study.account;

import com.elnoren.study.account.model.Account;

/**
 * 匹配Account
 */
public interface AccountMatcher {
    boolean matches(Account account);
}
