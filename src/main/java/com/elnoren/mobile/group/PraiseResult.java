package com.elnoren.mobile.group;


/**
 * The result of praising: the praise count and the users who praised.
 */
public class PraiseResult {


}
