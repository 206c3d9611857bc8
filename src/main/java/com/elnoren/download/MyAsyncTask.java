package com.elnoren.download;

/**
 * com.gartetor.task.MyAsyncTask under the name the download code uses.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends com.gartetor.task.MyAsyncTask<Params, Progress, Result> {
}
