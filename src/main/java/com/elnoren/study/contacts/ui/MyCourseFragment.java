/*
 * Lists the user's classes and opens a chosen class's member list, with a keyword filter over the
 * loaded data. onActivityCreated sets up the adapter over displayCourses, the reload and item
 * listeners and, when listener is null, a search bar, then registers courseListener with the class
 * manager and starts a load. courseListener rebuilds allCourses from the loaded resources,
 * deduplicated by id, and copies them into displayCourses unless a search is active; filterCourses
 * narrows displayCourses from allCourses by name. RESULT_OK replies from the search and member
 * screens are passed to the host, which is then closed.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.callback2.CallBackHub;
import app.course2.ClazzManager;
import app.course2.ResourceCallback;
import app.util4.CommonUtils2;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.DefaultListFragment;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程
 */
public class MyCourseFragment extends DefaultListFragment {
    /**
     * 所有课程数据
     */
    public List<Clazz> allCourses = new ArrayList<Clazz>();
    /**
     * 显示在界面上的课程数据
     */
    public List<Clazz> displayCourses = new ArrayList<Clazz>();

    /**
     * Built over displayCourses, so refreshing it only needs that list changed and a notify.
     */
    public ClazzAdapter courseAdapter;

    /**
     * 是否是检索显示数据
     */
    public boolean searching;
    /**
     * 当前关键字
     */
    public String keyword;

    /**
     * Read from the arguments under the source-type key, 0 if absent.
     */
    public int sourceType;

    public static final int REQUEST_SEARCH = 1;
    public static final int REQUEST_PERSON = 5;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleBar.titleText.setText(com.elnoren.study.contacts.R.string.pcenter_message_courses_metaken);

        listView.onRefreshComplete();
        Bundle bundle = getArguments();
        if (bundle != null) {
            sourceType = bundle.getInt(CommonConstants.KEY_SOURCE_TYPE, 0);
        }
        // A fresh list is made before the adapter, so the adapter and the later clear and addAll
        // calls share one instance.
        displayCourses = new ArrayList<Clazz>();
        courseAdapter = new ClazzAdapter(displayCourses);
        listView.setAdapter(courseAdapter);

        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                reloadView.setVisibility(View.GONE);
                // Clearing searching lets the next load refill displayCourses.
                searching = false;
                ClazzManager.getInstance().prepare(getContext());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                Clazz clazz = (Clazz) parent.getItemAtPosition(position);
                openClassPersons(clazz);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // listener is inherited; the search bar is added only when it is null.
        if (listener == null) {
            addSearchBar();
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    Intent intent = new Intent(activity, MyCourseFSearchActivity.class);
                    Bundle args = getArguments();
                    // The fragment's arguments go on to the search screen, or an empty bundle when
                    // there are none.
                    intent.putExtras(args == null ? new Bundle() : args);
                    startActivityForResult(intent, REQUEST_SEARCH);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            searching = false;
        }
        // courseListener is registered, then prepare starts the load; onDestroyView releases the
        // manager.
        ClazzManager.getInstance().loadResources(getContext(), courseListener);
        ClazzManager.getInstance().prepare(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_PERSON) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        }
    }

    /**
     * Reuses the fragment's arguments, or a new bundle, adding the class under clazz so the other
     * extras reach the member fragment; its RESULT_OK closes this screen.
     */
    public final void openClassPersons(Clazz item) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable("clazz", item);
        FragmentLauncher.startFragmentForResultFromFragment(this, MyCoursePersonFragment.class, args, REQUEST_PERSON);
    }

    /**
     * Asks for confirmation before forwarding to a conversation; type 2 marks a group chat, so a
     * title Team shows as Team(群聊). Confirm dismisses the dialog and calls sendConversation.
     */
    public final void showForwardDialog(final ConversationInfo info) {
        CustomerDialog customerDialog = new CustomerDialog(activity);
        String title = info.getTitle();
        String message = "确定转发至\n\n" + (info.getType() == 2 ? title + "(群聊)" : title);
        customerDialog.addMessage(message);
        customerDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
                sendConversation(info);
            }
        });
        customerDialog.show();
    }

    public final void sendConversation(final ConversationInfo conversationInfo) {
        CallBackHub.getForwardCallBack().openConversation(activity, conversationInfo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ClazzManager.getInstance().release();
    }

    public ResourceCallback courseListener = new ResourceCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResourcesLoaded(List<Resource> courseList) {
            List<Clazz> clazzList = new ArrayList<Clazz>();
            for (Resource resource : courseList) {
                // Contents are either a single class, marked comeFrom 1, or a course whose classes
                // each get a link to the course, state 1 and comeFrom 0.
                Object data = resource.getContents();
                if (data instanceof Clazz)
                {
                    Clazz clazz = (Clazz) data;
                    clazz.comeFrom = 1;
                    addUniqueClazz(clazzList, clazz);
                } else if (data instanceof Course)
                {
                    Course tempCourse = (Course) data;
                    if (tempCourse != null) {
                        ArrayList<Clazz> temp = tempCourse.clazzList;
                        if (temp != null && !temp.isEmpty()) {
                            for (Clazz clazz : temp) {
                                clazz.course = tempCourse;
                                clazz.state = 1;
                                clazz.comeFrom = 0;
                                addUniqueClazz(clazzList, clazz);
                            }
                        }
                    }
                }
            }
            // Each load replaces the full set, so a later filter sees the new data.
            allCourses.clear();
            allCourses.addAll(clazzList);

            // While searching, the filtered list on screen is left as it is and the loading views
            // are not touched.
            if (searching) {
                return;
            }
            displayCourses.clear();
            displayCourses.addAll(clazzList);
            // Runs after displayCourses is refilled, so only the shown classes receive chat ids.
            bindChatIds();

            loadingView.setVisibility(View.GONE);
            if (listView.isRefreshing())
                listView.onRefreshComplete();
            listView.hideFooterTip();

            if (displayCourses.isEmpty()) {
                noDataTip.setVisibility(View.VISIBLE);
            } else {
                noDataTip.setVisibility(View.GONE);
            }
            courseAdapter.notifyDataSetChanged();
        }

    };

    /**
     * 绑定chatId
     */
    public final void bindChatIds() {
        // For each shown class, copies chatid from the manager's class with the same id; a class
        // with no match keeps its chatid. The manager's list is fetched again for each shown
        // class.
        for (Clazz clazz1 : displayCourses) {
            List<Clazz> temp = ClazzManager.getInstance().getClazzList(getContext());
            for (Clazz clazz2 : temp) {
                if (TextUtils.equals(clazz1.id, clazz2.id)) {
                    clazz1.chatid = clazz2.chatid;
                    break;
                }
            }
        }
    }

    /**
     * Linear scan by id, so the first class with a given id wins. Example: adding ids A, B, A
     * keeps A and B, with the first A's fields.
     */
    public final void addUniqueClazz(List<Clazz> listClazz, com.elnoren.fanya.common.model.Clazz clazz) {
        for (com.elnoren.fanya.common.model.Clazz clz : listClazz) {
            if (clz.id.equals(clazz.id)) {
                return;
            }
        }
        listClazz.add(clazz);
    }

    /**
     * Case-insensitive substring match of the trimmed keyword against class names, taken from
     * allCourses. A blank keyword gives an empty list, not every class. Example: keyword " math "
     * matches "Applied Math".
     */
    public void filterCourses(String keyword) {
        this.keyword = keyword;
        // Set before filtering so a load that arrives later does not overwrite the filtered view.
        searching = true;

        List<Clazz> list = new ArrayList<Clazz>();

        if (CommonUtils2.isNotBlank(keyword)) {
            String key = keyword.trim().toUpperCase();
            if (CommonUtils2.isNotBlank(key)) {
                List<Clazz> allList = new ArrayList<Clazz>();
                allList.addAll(allCourses);
                for (Clazz clazz : allList) {
                    String name = clazz.name;
                    if (name != null && name.toUpperCase().contains(key)) {
                        list.add(clazz);
                    }
                }
            }
        }

        displayCourses.clear();
        displayCourses.addAll(list);

        loadingView.setVisibility(View.GONE);
        if (listView.isRefreshing())
            listView.onRefreshComplete();
        listView.hideFooterTip();
        if (displayCourses.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
        courseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onQueryChanged(String keyword) {
        super.onQueryChanged(keyword);
        // Every query change refilters from allCourses instead of narrowing the previous result.
        filterCourses(keyword);
    }
}
