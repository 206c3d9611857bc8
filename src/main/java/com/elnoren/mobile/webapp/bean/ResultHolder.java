/*
 * Holds one Result in a public, reassignable field set by the constructor.
 */
package com.elnoren.mobile.webapp.bean;

import com.gartetor.loader.Result;

public class ResultHolder {
    public Result result;

    public ResultHolder(Result result){
        this.result = result;
    }
}
