/*
 * Hosts BookDetailFragment, which takes its arguments from the launching intent's extras and keeps
 * the parsed SearchResultInfo and BookDetailUrlInfo in two fields. It either shows them at once,
 * or fetches the detail on a worker thread and shows it on the main thread when the parse returns.
 * Those two fields also decide the read button's url.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gartetor.R;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.ui.WebViewer;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import animation.JsonParser;
import app.scholar.UrlConfig;

/**
 * A book's detail page: its facts (title, author, publisher, date, ISBN, summary) and a button that
 * reads it online. Callers hand it one of: type 5 with the parsed "bookDetailUrlInfo", "searchResultInfo"
 * and "jsonString" (WeiXinLoadingActivity); type 6 with a "detailUrl" to load; type 3 with a
 * SearchResultInfo (the rss pager); a dxid and search word (type 7, group topics); or the d / dxNumber /
 * language extras, which load the same urls WeiXinLoadingActivity builds.
 */
public class BookDetailActivity extends FragmentActivity {
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_SEARCH_RESULT_INFO = "searchResultInfo";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ARTICLE = "article";
    public static final String EXTRA_DATA_SOURCE = "dataSource";
    public static final String EXTRA_DXID = "dxid";
    public static final String EXTRA_SEARCH_WORD = "searchWord";
    public static final String EXTRA_D = "BookDetailActivity_d";
    public static final String EXTRA_DX_NUMBER = "BookDetailActivity_dxNumber";
    public static final String EXTRA_LANGUAGE_CHINESE = "BookDetailActivity_lanuage_chinese";
    /**
     * An alias of the same key, so both names read and write one extra.
     */
    public static final String EXTRA_LANGUAGE_FLAG = EXTRA_LANGUAGE_CHINESE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and replacing it would throw away that fragment's state.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, BookDetailFragment.newInstance(args)).commit();
        }
    }

    public static class BookDetailFragment extends Fragment {
        /**
         * Bound to the main looper so the worker thread in load() can hand its result back to the
         * thread that owns the views.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        public SearchResultInfo searchResultInfo;
        public BookDetailUrlInfo urlInfo;
        private TextView titleView;
        private TextView infoView;
        private TextView summaryView;
        private View progress;
        private Button readButton;

        public static BookDetailFragment newInstance(Bundle args) {
            BookDetailFragment fragment = new BookDetailFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.gartetor_item_detail, container, false);
            titleView = view.findViewById(R.id.detail_title);
            infoView = view.findViewById(R.id.detail_info);
            summaryView = view.findViewById(R.id.detail_summary);
            progress = view.findViewById(R.id.detail_progress);
            readButton = view.findViewById(R.id.detail_action);
            readButton.setText(R.string.detail_read);
            readButton.setOnClickListener(v -> openRead());
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            searchResultInfo = args.getParcelable(EXTRA_SEARCH_RESULT_INFO);
            // A missing parcelable becomes an empty SearchResultInfo, so show(), readUrl() and
            // detailUrlOf can call its getters without null checks.
            if (searchResultInfo == null) {
                searchResultInfo = new SearchResultInfo();
            }
            // getInt gives 0 when the type extra is absent, which falls through to the url path
            // below.
            int type = args.getInt(EXTRA_TYPE);
            String detailUrl = args.getString("detailUrl");
            // Type 5 loads nothing: the serialized BookDetailUrlInfo is used, or failing that the
            // jsonString extra is parsed in place.
            if (type == 5) {
                urlInfo = (BookDetailUrlInfo) args.getSerializable("bookDetailUrlInfo");
                if (urlInfo == null) {
                    urlInfo = JsonParser.parseBookDetailUrl(args.getString("jsonString"), searchResultInfo, true);
                }
                show();
                return;
            }
            if (StringUtils3.isEmpty(detailUrl)) {
                detailUrl = detailUrlOf(args, searchResultInfo);
            }
            if (StringUtils3.isEmpty(detailUrl)) {
                show();
            } else {
                load(detailUrl);
            }
        }

        /** The url of a book given by dxid and search word, as WeiXinLoadingActivity builds it. */
        public static String detailUrlOf(Bundle args, SearchResultInfo info) {
            String dxNumber = text(args, EXTRA_DX_NUMBER);
            String d = text(args, EXTRA_D);
            boolean chinese = args.getBoolean(EXTRA_LANGUAGE_CHINESE, true);
            // Without a dxNumber extra, the dxid and searchWord extras are tried, each falling
            // back to info's value, and the Chinese url form is forced.
            if (StringUtils3.isEmpty(dxNumber)) {
                dxNumber = args.getString(EXTRA_DXID, info.getDxid());
                d = args.getString(EXTRA_SEARCH_WORD, info.getD());
                chinese = true;
            }
            // With still no id, info's stored url is returned as is; if that is null or empty too,
            // the caller shows the page without loading.
            if (StringUtils3.isEmpty(dxNumber)) {
                return info.getDetailUrl();
            }
            // A null d would otherwise be written into the url as the text null.
            if (d == null) {
                d = "";
            }
            // Example: dxNumber 123 and d abc give bookDetailSearchUrl + "dxNumber=123&d=abc" in
            // the Chinese form; otherwise they are filled into bookDetailUrl's format in that
            // order.
            return chinese ? UrlConfig.bookDetailSearchUrl + "dxNumber=" + dxNumber + "&d=" + d
                    : String.format(UrlConfig.bookDetailUrl, dxNumber, d);
        }

        private static String text(Bundle args, String key) {
            CharSequence value = args.getCharSequence(key);
            return value == null ? null : value.toString();
        }

        /**
         * Shows the spinner and parses off the main thread, then, back on the main thread, hides
         * it and shows either the first parsed entry or a failure text.
         */
        private void load(final String url) {
            progress.setVisibility(View.VISIBLE);
            new Thread(() -> {
                List<BookDetailUrlInfo> list = new ArrayList<BookDetailUrlInfo>();
                JsonParser.parseBookDetail(url, list, searchResultInfo);
                handler.post(() -> {
                    // The fragment may have been detached while the parse ran, and touching its
                    // views or resources then would act on a dead screen or throw.
                    if (!isAdded()) {
                        return;
                    }
                    progress.setVisibility(View.GONE);
                    // An empty list means nothing was parsed; urlInfo keeps its earlier value and
                    // only the info text changes.
                    if (list.isEmpty()) {
                        infoView.setText(R.string.detail_load_failed);
                    } else {
                        urlInfo = list.get(0);
                        show();
                    }
                });
            }).start();
        }

        public void show() {
            SearchResultInfo info = searchResultInfo;
            titleView.setText(info.getTitle());
            StringBuilder facts = new StringBuilder();
            line(facts, R.string.detail_author, info.getAuthor());
            line(facts, R.string.detail_publisher, info.getPublisher());
            line(facts, R.string.detail_date, info.getPublishdate());
            line(facts, R.string.detail_isbn, info.getIsbn());
            infoView.setText(facts);
            // The introduction is preferred; the content text stands in when it is empty.
            summaryView.setText(StringUtils3.isEmpty(info.getIntroduce()) ? info.getContent() : info.getIntroduce());
            readButton.setVisibility(StringUtils3.isEmpty(readUrl()) ? View.GONE : View.VISIBLE);
        }

        /**
         * Empty values are skipped and a newline goes only between written lines, so with author
         * and ISBN set but publisher and date empty, the text is two lines with no blank line.
         */
        private void line(StringBuilder facts, int resId, String value) {
            if (!StringUtils3.isEmpty(value)) {
                if (facts.length() > 0) {
                    facts.append('\n');
                }
                facts.append(getString(resId, value));
            }
        }

        /**
         * Tries urlInfo's readurl, then urlInfo's firsturl, then searchResultInfo's read url; the
         * last may be null or empty, which hides the button in show().
         */
        public String readUrl() {
            if (urlInfo != null && !StringUtils3.isEmpty(urlInfo.getReadurl())) {
                return urlInfo.getReadurl();
            }
            return urlInfo != null && !StringUtils3.isEmpty(urlInfo.getFirsturl()) ? urlInfo.getFirsturl() : searchResultInfo.getReadUrl();
        }

        public void openRead() {
            Intent intent = new Intent(getActivity(), WebViewer.class);
            intent.putExtra("url", readUrl());
            startActivity(intent);
        }
    }
}
