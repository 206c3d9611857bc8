/*
 * Contract for claiming back presses and handling them with boolean results.
 */
package com.elnoren.library.app;

@Deprecated
public interface BackInterceptor {
    boolean interceptsBack();

    boolean onBackPressed();

}
