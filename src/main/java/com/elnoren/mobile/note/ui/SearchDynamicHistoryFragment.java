package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.search.ui.SearchHistoryFragment;

/**
 * 动态搜索记录页面
 */
public class SearchDynamicHistoryFragment extends SearchHistoryFragment {
}
