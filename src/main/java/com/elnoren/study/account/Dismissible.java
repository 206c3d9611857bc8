/*
 * Anything that can be closed through a single dismiss call.
 */
package com.elnoren.study.account;

public interface Dismissible {

    void dismiss();

}
