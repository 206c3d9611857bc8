package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Adds a web link to a note, topic, reply or message: the user gives the address (and may give a
 * title); the page is read for its title, description and first picture, and the screen returns
 * them as "title", "text", "img" and "linker_url".
 */
public class NoteLinkerActivity extends BaseActivity implements View.OnClickListener {

    private EditText linkView;
    private EditText titleView;
    private Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_linker);
        linkView = findViewById(R.id.et_show_linker);
        titleView = findViewById(R.id.et_linker_title);
        submitButton = findViewById(R.id.bn_submit_linker);
        ImageView closeView = findViewById(R.id.im_linker_close);
        submitButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_linker_close) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.bn_submit_linker) {
            submit();
        }
    }

    /** Adds "http://" to an address typed without a scheme; null when nothing usable was typed. */
    static String normalizeUrl(String input) {
        if (input == null) {
            return null;
        }
        String url = input.trim();
        if (url.isEmpty() || url.contains(" ")) {
            return null;
        }
        if (!url.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            url = "http://" + url;
        }
        return url;
    }

    private void submit() {
        final String url = normalizeUrl(linkView.getText().toString());
        if (url == null) {
            CxToast.makeText(this, getString(R.string.linker_invalid_url)).show();
            return;
        }
        final String typedTitle = titleView.getText().toString().trim();
        submitButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document page = null;
                try {
                    page = Jsoup.connect(url).timeout(15000).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Intent data = buildResult(page, url, typedTitle);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * The link's result: a title the user typed wins over the page's; the description and picture
     * come from the page's og:/meta tags or its first image; an unread page leaves them empty and
     * the title falls back to the address.
     */
    static Intent buildResult(Document page, String url, String typedTitle) {
        String title = typedTitle;
        String text = "";
        String img = "";
        if (page != null) {
            if (TextUtils.isEmpty(title)) {
                title = meta(page, "og:title");
                if (TextUtils.isEmpty(title)) {
                    title = page.title();
                }
            }
            text = meta(page, "og:description");
            if (TextUtils.isEmpty(text)) {
                text = meta(page, "description");
            }
            img = meta(page, "og:image");
            if (TextUtils.isEmpty(img)) {
                Element first = page.selectFirst("img[src]");
                img = first == null ? "" : first.absUrl("src");
            }
        }
        if (TextUtils.isEmpty(title)) {
            title = url;
        }
        Intent data = new Intent();
        data.putExtra("title", title);
        data.putExtra("text", text);
        data.putExtra("img", img);
        data.putExtra("linker_url", url);
        return data;
    }

    private static String meta(Document page, String name) {
        Element element = page.selectFirst("meta[property=" + name + "], meta[name=" + name + "]");
        return element == null ? "" : element.attr("content").trim();
    }
}
