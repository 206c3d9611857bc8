/*
 * Shows a paged list of groups joined by the account passed in the arguments, through
 * GroupListAdapter wrapped in HeaderAndFooterViewRecyclerAdapter. onLoadMore requests the page
 * held in `page`, and handleGroupList appends the results, advances `page` and sets the footer or
 * the empty tip from the page counts. Group callbacks from the base class update join status or
 * remove entries in `groups`, the list the inner adapter also reads, and then refresh the adapter.
 */
package com.elnoren.mobile.login.personalInfo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.ListData;
import com.gartetor.util.StringUtils3;

import app.error.ErrorMessages;
import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

public class AddedGroupFragment extends PersonListBaseFragment {
    /**
     * Set in onViewCreated from the "userInfo" argument. onLoadMore and getPronoun dereference it,
     * so both need the arguments to be present.
     */
    public Account account;
    public int page = 1;
    public int pageCount = 0;
    /**
     * The same list instance is handed to GroupListAdapter. Every change here must be followed by
     * a notify call on the adapter.
     */
    public List<Group> groups = new ArrayList<>();

    @Override
    public void initExtra() {
        GroupListAdapter groupListAdapter = new GroupListAdapter(activity, groups);
        groupListAdapter.setOnItemClickListener(groupActionListener);
        adapter = new HeaderAndFooterViewRecyclerAdapter(groupListAdapter);
    }


    //页面刷新 小组有变化
    @Override
    public void onGroupRefreshed(Group group) {
        // The refreshed Group may be a different object than the list entry. When contains() does
        // not find it, the entry with the same id is marked joined instead.
        if (!groups.contains(group)) {
            for (Group temp : groups) {
                if (group.getId().equals(temp.getId())) {
                    temp.setStatus_join(1);
                    break;
                }
            }
        } else {
            group.setStatus_join(1);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onGroupAdded(Group group) {
        // Both branches remove at most one entry, either the equal object itself or the first
        // entry with the same id.
        if (!groups.contains(group)) {
            //页面数据没更新
            for (Group temp : groups) {
                if (group.getId().equals(temp.getId())) {
                    groups.remove(temp);
                    break;
                }
            }
        } else {
            groups.remove(group);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        viewModel.fetchJoinedCircles(account.getPuid(), page).observe(this, new Observer<Resource2<ResponseResult<ListData<Group>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<ListData<Group>>> result) {
                // The white full-screen loading view is shown only for the first page. Later pages
                // show no loading view here.
                if (result.isLoading()) {
                    if (page == 1) {
                        loadingView.setBackgroundColor(Color.WHITE);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else if (result.isSuccess()) {
                    handleGroupList(result.data);
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                    footer.showNormalState();
                    String error = ErrorMessages.getMessage(result.throwable);
                    if (StringUtils3.isBlank(error)) {
                        error = "小组数据加载失败了";
                    }
                    CxToast.makeText(activity, error).show();

                }
            }
        });
    }

    /**
     * The page counters come from the server response. For example, page 1 of 3 sets page to 1 and
     * then increments it to 2 with the footer in its normal state. Page 3 of 3 leaves page at 3
     * and shows either the end label or, with no groups at all, the empty tip with loading
     * disabled.
     */
    public final void handleGroupList(ResponseResult<ListData<Group>> result) {
        loadingView.setVisibility(View.GONE);
        if (result.getResult() == 1) {
            ListData<Group> listData = result.getData();
            // A successful response with no data only resets the footer, leaving `page` unchanged
            // so the same page is requested next time.
            if (listData == null) {
                footer.showNormalState();
                return;
            }
            List<Group> data = listData.getList();
            if (data != null && !data.isEmpty()) {
                groups.addAll(data);
                adapter.notifyDataSetChanged();
            }
            page = listData.getPage();
            pageCount = listData.getPageCount();
            if (page >= pageCount) {
                if (groups.isEmpty()) {
                    footer.setLoadEnable(false);
                    // The empty message uses the first-person text when the listed account is the
                    // logged-in one, and the pronoun-formatted text otherwise.
                    if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), account.getPuid())) {
                        emptyTipView.setText(R.string.my_added_group_no);
                    } else {
                        emptyTipView.setText(String.format(getString(R.string.ta_added_group_no), getPronoun()));
                    }
                    emptyTipView.setVisibility(View.VISIBLE);
                } else {
                    footer.setEndState(getString(R.string.list_end));
                }
            } else {
                footer.showNormalState();
                page++;
            }
        } else {
            footer.showNormalState();
            String error = result.getErrorMsg();
            if (StringUtils3.isBlank(error)) {
                error = "小组数据加载失败了";
            }
            CxToast.makeText(activity, error).show();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without arguments, account stays null and footer loading is never enabled.
        Bundle args = getArguments();
        if (args != null) {
            account = args.getParcelable("userInfo");
            String title = args.getString("title");
            titleView.setText(title);
            enableFooterLoad();
        }
    }


    /**
     * Sex 0 and 1 map to the two gendered pronouns, and any other value maps to "ta".
     */
    public final String getPronoun() {
        if (account.getSex() == 0) {
            return "她";
        } else if (account.getSex() == 1) {
            return "他";
        }
        return "ta";
    }

    /**
     * A row tap within 1000 ms of the previous one is ignored. Groups already joined, or with
     * isCheck other than 1, open their topic list, and any other group goes to the join
     * application.
     */
    public GroupListAdapter.OnGroupActionListener groupActionListener = new GroupListAdapter.OnGroupActionListener() {
        @Override
        public void onItemClick(Group group) {
            if (CommonUtils.isFastClick(1000L)) {
                return;
            }
            if (group.getStatus_join() == 1 || group.getIsCheck() != 1) {
                GroupUtils.openTopicList(getActivity(), group);
            } else {
                applyToJoinGroup(group);
            }


        }

        @Override
        public void onJoinClick(Group group) {
            joinOrApplyGroup(group);
        }

        @Override
        public void onMoreClick(Group group) {
            leaveGroup(group);
        }
    };

}
