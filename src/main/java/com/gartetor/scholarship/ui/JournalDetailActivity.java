/*
 * Shows a journal article's details in a fragment that the activity hosts. The activity passes its
 * intent extras to the fragment as arguments. The fragment takes the dx number and d from those
 * extras, or else from the parcelled search result. It then loads on a worker thread and posts the
 * outcome back to the main thread through the handler. For Chinese articles the load only
 * refreshes readUrl, and the search result's own fields are shown. For other articles the parsed
 * foreign detail replaces those fields. The read button opens WebViewer with whatever readUrl
 * holds when it is tapped.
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
import com.gartetor.scholarship.document.JournalDetailInfo;
import com.gartetor.ui.WebViewer;
import com.gartetor.util.StringUtils3;

import animation.JsonParser;
import app.scholar.UrlConfig;

/**
 * A journal article's detail page. Opened with the d / dxNumber extras (and whether the article is
 * Chinese, "JournalDetailActivity_lanuage_chinese"), or, as the rss pager's fragment, with a
 * "searchResultInfo". Chinese articles load searchjourdetailbyjson (facts and the read url), others
 * the foreign journal detail.
 */
public class JournalDetailActivity extends FragmentActivity {
    public static final String EXTRA_D = "JournalDetailActivity_d";
    public static final String EXTRA_DX_NUMBER = "JournalDetailActivity_dxNumber";
    public static final String EXTRA_LANGUAGE_CHINESE = "JournalDetailActivity_lanuage_chinese";
    public static final String EXTRA_FROM_TYPE = "JournalDetailActivity_from_type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it with its arguments, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            JournalDetailFragment fragment = new JournalDetailFragment();
            // An intent without extras still gives the fragment an empty bundle as its arguments.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    public static class JournalDetailFragment extends Fragment {
        /**
         * Bound to the main looper so the worker thread can hand its result back to code that
         * touches views.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        public SearchResultInfo searchResultInfo;
        /**
         * Starts as the search result's read url and may be replaced by the Chinese answer's
         * readurl on the worker thread.
         */
        public String readUrl;
        private TextView titleView;
        private TextView infoView;
        private TextView summaryView;
        private View progress;
        private Button readButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.gartetor_item_detail, container, false);
            titleView = view.findViewById(R.id.detail_title);
            infoView = view.findViewById(R.id.detail_info);
            summaryView = view.findViewById(R.id.detail_summary);
            progress = view.findViewById(R.id.detail_progress);
            readButton = view.findViewById(R.id.detail_action);
            readButton.setText(R.string.detail_read);
            // readUrl is read at click time, so the url found by the background load is the one
            // opened; show hides the button while readUrl is empty.
            readButton.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), WebViewer.class);
                intent.putExtra("url", readUrl);
                startActivity(intent);
            });
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            searchResultInfo = args.getParcelable("searchResultInfo");
            if (searchResultInfo == null) {
                // An empty result stands in when none was passed, so the getters used below and in
                // show run on an object rather than null.
                searchResultInfo = new SearchResultInfo();
            }
            CharSequence dx = args.getCharSequence(EXTRA_DX_NUMBER);
            CharSequence d = args.getCharSequence(EXTRA_D);
            // Extras win over the search result: opened with a dxNumber extra, the result's dxid
            // is ignored; d falls back to the result's d and then to "".
            final String dxNumber = dx != null ? dx.toString() : searchResultInfo.getDxid();
            final String search = d != null ? d.toString() : (searchResultInfo.getD() == null ? "" : searchResultInfo.getD());
            // Defaults to true, so a caller that sends no language flag gets the Chinese path.
            final boolean chinese = args.getBoolean(EXTRA_LANGUAGE_CHINESE, true);
            readUrl = searchResultInfo.getReadUrl();
            // Without a number there is nothing to fetch, so the search result's own fields are
            // shown at once and no thread starts.
            if (StringUtils3.isEmpty(dxNumber)) {
                show(null);
                return;
            }
            progress.setVisibility(View.VISIBLE);
            new Thread(() -> {
                JournalDetailInfo foreign = null;
                if (chinese) {
                    // Chinese path: only a non-empty readurl from the answer is kept, and foreign
                    // stays null, so show falls back to the search result's fields.
                    BookDetailUrlInfo urlInfo = JsonParser.parseReadUrlInfo(
                            String.format(UrlConfig.journalDetailByJsonUrl, dxNumber, search), searchResultInfo, true, true);
                    if (urlInfo != null && !StringUtils3.isEmpty(urlInfo.getReadurl())) {
                        readUrl = urlInfo.getReadurl();
                    }
                } else {
                    foreign = JsonParser.parseJournalDetail(String.format(UrlConfig.journalDetailUrl, dxNumber, search));
                }
                // A final copy of foreign for the lambda below, since foreign itself is assigned
                // in a branch.
                final JournalDetailInfo detail = foreign;
                handler.post(() -> {
                    // The fragment may have been detached during the load; the views and getString
                    // are only used while it is still added.
                    if (isAdded()) {
                        progress.setVisibility(View.GONE);
                        show(detail);
                    }
                });
            }).start();
        }

        /** Shows the article: from the foreign detail when there is one, else from the search result. */
        public void show(JournalDetailInfo detail) {
            StringBuilder facts = new StringBuilder();
            if (detail != null) {
                titleView.setText(detail.getKname());
                line(facts, R.string.detail_author, detail.getAuthor());
                line(facts, R.string.detail_source, detail.getFrom());
                line(facts, R.string.detail_issue, detail.getQihao());
                line(facts, R.string.detail_date, detail.getPublishDate());
                summaryView.setText(detail.getKeyWord());
            } else {
                SearchResultInfo info = searchResultInfo;
                titleView.setText(info.getTitle());
                line(facts, R.string.detail_author, info.getAuthor());
                line(facts, R.string.detail_source, info.getKname());
                // Prefers getQiHao and falls back to getQihao when that one is empty.
                line(facts, R.string.detail_issue, StringUtils3.isEmpty(info.getQiHao()) ? info.getQihao() : info.getQiHao());
                line(facts, R.string.detail_date, info.getPublishdate());
                summaryView.setText(info.getIntroduce());
            }
            // The failure text shows only when there is no detail, no fact line and no title, for
            // example an empty SearchResultInfo with no dx number.
            infoView.setText(facts.length() == 0 && detail == null && StringUtils3.isEmpty(searchResultInfo.getTitle())
                    ? getString(R.string.detail_load_failed) : facts);
            readButton.setVisibility(StringUtils3.isEmpty(readUrl) ? View.GONE : View.VISIBLE);
        }

        /**
         * Appends the resource string formatted with value, putting a newline only between lines
         * and skipping empty values; given only author and date, it writes two lines with one
         * newline.
         */
        private void line(StringBuilder facts, int resId, String value) {
            if (!StringUtils3.isEmpty(value)) {
                if (facts.length() > 0) {
                    facts.append('\n');
                }
                facts.append(getString(resId, value));
            }
        }
    }
}
