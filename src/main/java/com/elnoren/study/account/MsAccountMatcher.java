/*
 * Predicate that decides whether a given MsAccount fits some condition.
 */
package com.elnoren.study.account;

import com.elnoren.study.account.model.MsAccount;

/**
 * 匹配MSAccount
 */
public interface MsAccountMatcher {
    boolean matches(MsAccount msAccount);
}
