package com.elnoren.reader.epub;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;

import java.io.File;

/**
 * The EPUB/TXT/PDZX reader screen. CReader.getOpenBookIntent starts it with the book in the
 * ARGS_CBOOK extra; ReaderService.startEpub starts it with ACTION_VIEW and a file Uri. The book is
 * opened through EpubViewModel; while it opens a progress shows, and an open failure is shown with
 * its message.
 */
public class EpubActivity extends AppCompatActivity {

    public EpubViewModel viewModel;
    public View loadingView;
    public TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_reader_activity_epub);
        loadingView = findViewById(R.id.pb_loading);
        messageView = findViewById(R.id.tv_message);
        viewModel = new ViewModelProvider(this).get(EpubViewModel.class);

        CBook book = getBook(getIntent());
        if (book == null || TextUtils.isEmpty(book.getPath())) {
            CxToast.makeText(this, R.string.lib_reader_file_not_exists).show();
            finish();
            return;
        }
        if (book.getFormat() == null) {
            CxToast.makeText(this, R.string.lib_reader_not_support_book_format).show();
            finish();
            return;
        }
        viewModel.readerState.setBook(book);
        viewModel.getBooleanResult().observe(this, this::onBookOpened);
        viewModel.prepareBook();
    }

    /** The book from the ARGS_CBOOK extra, or one made from the file of an ACTION_VIEW Uri. */
    private CBook getBook(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return intent.getParcelableExtra(CReader.ARGS_CBOOK);
        }
        if (uri.getPath() == null) {
            return null;
        }
        File file = new File(uri.getPath());
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        CBook book = new CBook();
        book.setPath(file.getAbsolutePath());
        book.setTitle(dot > 0 ? name.substring(0, dot) : name);
        book.setFormat(BookFormat.get(dot >= 0 ? name.substring(dot) : ""));
        return book;
    }

    private void onBookOpened(Resource2<Boolean> result) {
        if (result == null || result.isLoading()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (result.isSuccess() && Boolean.TRUE.equals(result.getData())) {
            viewModel.readerState.setOpened(true);
            viewModel.loadPages();
        } else {
            viewModel.readerState.setErrorOpened(true);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(result.getMessage());
        }
    }
}
