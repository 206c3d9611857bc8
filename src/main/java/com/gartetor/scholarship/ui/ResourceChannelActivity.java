package com.gartetor.scholarship.ui;

import com.gartetor.R;

/**
 * 学术发现: the academic search page, opened by ResourceOpener.dispatchApp with no extras, so it
 * starts on the default channel and shows that channel's search history.
 */
public class ResourceChannelActivity extends AbstractSearchChannelActivity {

    @Override
    public String getSearchHint() {
        return getString(R.string.scholarship_search_hint);
    }
}
