package com.elnoren.mobile.main.home.ui;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.gartetor.util.StringUtils3;

/**
 * 我的图书馆: MyApps' grid kept to the saved apps of the library catalogue. Written from its caller
 * ResourceOpener.dispatchApp and its siblings MySubjects and MyJournals.
 */
public class MyLibrary extends MyApps {

    @Override
    public String getCataId() {
        return getString(R.string.app_cataid_library);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        titleView.setText("图书馆");
    }

    @Override
    public LoadCallback createLoadCallback() {
        return new LibraryLoadCallback();
    }

    /** Drops loaded apps of other catalogues, as MyJournals and MySubjects do. */
    public class LibraryLoadCallback extends LoadCallback {
        @Override
        public void onUpdateProgress(Object obj) {
            AppInfo app = (AppInfo) obj;
            if (StringUtils3.isEmpty(app.getCataId()) || !app.getCataId().equals(getCataId())) {
                return;
            }
            super.onUpdateProgress(obj);
        }
    }
}
