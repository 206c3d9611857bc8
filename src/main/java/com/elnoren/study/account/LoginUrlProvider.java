/*
 * Supplies a redirect URL string on request.
 */
package com.elnoren.study.account;

public interface LoginUrlProvider {
    String getRedirectUrl();
}
