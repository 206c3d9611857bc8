/*
 * Input connection that watches committed text for a bracketed http link in a fixed phrase,
 * fetches the file behind it, and reports that file to dataObserver instead of inserting the text.
 * A cached file is reported at once with result 1. Otherwise the download reports LOADING_RESULT
 * first and then its own results, and the original text is committed when no file arrives. Without
 * an observer, every text is committed normally.
 */
package com.elnoren.mobile.chat;

import android.os.Bundle;
import android.view.inputmethod.InputConnection;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.gartetor.to.TData;
import com.gartetor.util.DownloadUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import resource.cache.CacheFileUtil;

public class SendCXIMMessageEvent extends BackspaceAwareInputConnection {

    public static final int LOADING_RESULT = -5;
    /**
     * Anchored at both ends, so the whole committed text must be the link phrase; group 1 captures
     * the URL, which starts with http.
     */
    public static final Pattern LINK_PATTERN = Pattern.compile("^点击\\[(http.+)\\]查看表情$");

    public LifecycleOwner lifecycleOwner;

    public SendCXIMMessageEvent(InputConnection target, boolean mutable, LifecycleOwner lifecycleOwner) {
        super(target, mutable);
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public boolean commitText(final CharSequence text, final int newCursorPosition) {
        if (dataObserver == null || text == null) {
            return superCommitText(text, newCursorPosition);
        }

        Matcher matcher = LINK_PATTERN.matcher(text);
        if (!matcher.find()) {
            return superCommitText(text, newCursorPosition);
        }

        final String url = matcher.group(1);
        // Links with this prefix skip the download path and are committed as plain text.
        if (url.startsWith("http://pinyin.cn/")) {
            return superCommitText(text, newCursorPosition);
        }
        String localPath = CacheFileUtil.getFilePath(url);
        File file = new File(localPath);
        if (file.isFile()) {
            TData<File> result = new TData<>();
            result.setResult(1);
            result.setData(file);
            dataObserver.onChanged(result);
            // Returning false tells the editor nothing was committed; the observer receives the
            // file instead.
            return false;
        }

        LiveData<TData<File>> liveData = DownloadUtil.download(url, localPath, 10000L);
        if (liveData != null) {
            TData<File> loadingResult = new TData<>();
            loadingResult.setResult(LOADING_RESULT);
            dataObserver.onChanged(loadingResult);
            // Runs for each value the download emits while lifecycleOwner is active; a result
            // without a file commits the original text, possibly long after commitText returned.
            liveData.observe(lifecycleOwner, new Observer<TData<File>>() {
                @Override
                public void onChanged(@Nullable TData<File> result) {
                    dataObserver.onChanged(result);
                    if (result != null) {
                        File file = result.getData();
                        if (file != null && file.isFile()) {
                            return;
                        }
                    }
                    superCommitText(text, newCursorPosition);
                }
            });
            return false;
        }

        // A null LiveData means no download started, so the text goes in as typed.
        return superCommitText(text, newCursorPosition);
    }

    private boolean superCommitText(CharSequence text, int newCursorPosition) {
        return super.commitText(text, newCursorPosition);
    }

    public Observer<TData<File>> dataObserver;

    public void setDataObserver(Observer<TData<File>> observer) {
        dataObserver = observer;
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        return super.performPrivateCommand(action, data);
    }
}
