/*
 * Runs on a Handler and updates a ContactPersonFragment according to msg.what: 2 reconciles the
 * department list and persons, 3 applies loaded unit persons, and -1 only hides the loading view.
 * It reads the fragment through static accessors and writes its public fields deptList2 and
 * hasCachedData, so it shares that state with the fragment. When nothing is available, it asks the
 * fragment to load more (loadSelfNetworkData or loadDeptPersons), and those loads presumably post
 * back here.
 */
package com.elnoren.study.contacts.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.util4.CommonUtils2;

import com.elnoren.android.log.LogFacade;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;

@NBSInstrumented
public class MessageHandler extends Handler{
    final ContactPersonFragment outer;
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect() ;
    public MessageHandler(ContactPersonFragment owner) {
        this.outer = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Paired with sufRunMethod at the end; every case breaks instead of returning, so both
        // hooks run for each message.
        NBSRunnableInstrumentation.preRunMethod(this);
        switch (msg.what) {
            case 2://部门人员
                if (ContactPersonFragment.getDeptList(outer) != null && ContactPersonFragment.getDeptList(outer).size() > 0) {
                    if (ContactPersonFragment.isSearching(outer)) {
                        //搜索部門

                        outer.deptList2 = new ArrayList<ContactsDepartmentInfo>();
                        // Only ContactsDepartmentInfo entries are kept; each is marked type 2 and
                        // its user count is added to the selected count, e.g. departments with 3
                        // and 4 users add 7.
                        for (Object info : ContactPersonFragment.getDeptList(outer)) {
                            if (info instanceof ContactsDepartmentInfo) {
                                ContactsDepartmentInfo deptInfo = (ContactsDepartmentInfo) info;
                                deptInfo.setType(2);
                                outer.deptList2.add(deptInfo);

                                ContactPersonFragment.addSelectedCount(outer, deptInfo.getUsercount());
                            }
                        }
                        ContactPersonFragment.applyDepts(outer, outer.deptList2);
                    }
                    // The department count is pushed only when positive; a zero count leaves the
                    // previous display untouched.
                    if (ContactPersonFragment.getSelectedCount(outer) > 0) {
                        ContactPersonFragment.setDeptCount(outer, ContactPersonFragment.getSelectedCount(outer));
                    }
                }
                // If either the department list or the person cache has entries, the cached
                // persons are bound; only when both are empty or null does it fall back to a
                // network load.
                if ((ContactPersonFragment.getDeptList(outer) != null && ContactPersonFragment.getDeptList(outer).size() > 0) || (ContactPersonFragment.getPersonCache(outer) != null && ContactPersonFragment.getPersonCache(outer).size() > 0)) {
                    ContactPersonFragment.bindPersons(outer, ContactPersonFragment.getPersonCache(outer));
                } else {
                    LogFacade.createWriter().logger().w("ContactPersonFragment", "222 getSelfNetworkData...");
                    outer.loadSelfNetworkData();
                }

                break;
            case 3://获取人员成功
                outer.loadingView.setVisibility(View.GONE);
                // Offline, whatever unit persons are cached are applied as they are and no further
                // load is started.
                if (!CommonUtils2.isNetworkAvailable(outer.activity)) {
                    ContactPersonFragment.applyUnitPersons(outer, ContactPersonFragment.getUnitPersons(outer));
                } else {
                    if (ContactPersonFragment.getUnitPersons(outer) != null && ContactPersonFragment.getUnitPersons(outer).size() > 0) {
                        outer.hasCachedData = false;
                        ContactPersonFragment.applyUnitPersons(outer, ContactPersonFragment.getUnitPersons(outer));
                    } else {
                        // With network but no unit persons, the search bar is hidden, and the
                        // department persons are fetched only if the department list built in case
                        // 2 is missing or empty.
                        outer.hasCachedData = false;
                        ContactPersonFragment.applyUnitPersons(outer, ContactPersonFragment.getUnitPersons(outer));

                        ContactPersonFragment.setSearchVisible(outer, false);
                        if (outer.deptList2==null || outer.deptList2.isEmpty()) {

                            LogFacade.createWriter().logger().w("ContactPersonFragment", "3333 deptAPerson empty,net!!!!");

                            outer.loadDeptPersons();
                        }

                    }
                }
                break;
            // A failed load only hides the spinner; lists and flags keep their prior values.
            case -1://加载失败
                outer.loadingView.setVisibility(View.GONE);
                break;

            default:
                break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
