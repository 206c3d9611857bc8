/*
 * Callback that receives a JsCondition through onCondition.
 */
package com.elnoren.mobile.webapp.jsprotocal;

public interface ConditionListener {

    public void onCondition(JsCondition jsCondition);
}
