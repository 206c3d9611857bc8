package com.elnoren.router.reader.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.router.reader.bean.CBookOnline;

/**
 * The reader module's operations exposed through the router, so callers can open books without
 * depending on the module that implements them.
 */
public interface IReaderService extends IProvider {

    /** The intent that opens the book in the matching reader, or null for a format it can't read. */
    Intent getOpenIntent(Context context, CBook cBook);

    void startEpub(Context context, Uri data);

    void startPdg(Context context, Uri data);

    void startPdg(Context context, CBook cBook);

    void startPdgOnline(Context context, CBookOnline cBookOnline);
}
