/*
 * A RecyclerView adapter that shows exactly one item: the NoteDetailWebView handed to the
 * constructor, used as the item view of a WebViewHolder. getItemViewType always returns
 * webViewType, so onCreateViewHolder always takes its first branch. Binding does nothing because
 * the web view carries its own content.
 */
package com.elnoren.study.note.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.note.widget.NoteDetailWebView;

public class NoteDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int webViewType = 1;

    /**
     * The same instance backs the only item, so it can sit in one parent at a time.
     */
    public NoteDetailWebView webView;

    public NoteDetailAdapter(NoteDetailWebView noteWebView) {
        this.webView = noteWebView;
    }

    @Override
    public int getItemViewType(int position) {
        return webViewType;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == webViewType) {
            return new WebViewHolder(webView);
        }
        // Reached only for a view type other than webViewType, which getItemViewType never
        // returns.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    public static class WebViewHolder extends RecyclerView.ViewHolder {

        public WebViewHolder(View itemView) {
            super(itemView);
        }
    }
}
