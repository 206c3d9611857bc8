/*
 * Exposes the reader through the IReaderService interface, registered with ARouter at the path
 * "/modulereader/readerservice". It either builds the open intent through CReader's format-based
 * choice, or starts EpubActivity or PdzActivity directly, passing a content Uri as an ACTION_VIEW
 * intent or a book object as an extra. init does nothing.
 */
package com.elnoren.reader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elnoren.reader.epub.EpubActivity;
import com.elnoren.reader.pdz.PdzActivity;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.router.reader.bean.CBookOnline;
import com.elnoren.router.reader.services.IReaderService;

@Route(path = "/modulereader/readerservice")
public class ReaderService implements IReaderService {

    @Override
    public Intent getOpenIntent(Context context, CBook cBook) {
        // Returns null for formats that CReader has no activity for, so callers must check before
        // starting it.
        return CReader.getOpenBookIntent(context, cBook);
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void startEpub(Context context, Uri data) {
        Intent intent = new Intent(context, EpubActivity.class);
        // The Uri-based starts carry only the action and data and no book extra, so the activity
        // has to read the book from the intent data.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(data);
        context.startActivity(intent);
    }

    @Override
    public void startPdg(Context context, Uri data) {
        Intent intent = new Intent(context, PdzActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(data);
        context.startActivity(intent);
    }

    @Override
    public void startPdgOnline(Context context, CBookOnline cBookOnline) {
        Intent intent = new Intent(context, PdzActivity.class);
        // The online book goes under ARGS_CBOOK_ONLINE, a different key from local books.
        intent.putExtra(CReader.ARGS_CBOOK_ONLINE, cBookOnline);
        context.startActivity(intent);
    }

    @Override
    public void startPdg(Context context, CBook cBook) {
        // No format check is done here: the book always opens in PdzActivity, whatever its format.
        Intent intent = new Intent(context, PdzActivity.class);
        intent.putExtra(CReader.ARGS_CBOOK, cBook);
        context.startActivity(intent);
    }
}
