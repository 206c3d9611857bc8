/*
 * Pages through the user's micro courses with a searchable list that opens a course in a web
 * viewer or, in choice mode, lets the user tick courses to return as attachments. Arguments set
 * the mode, the courses that cannot be unticked, and the ones already ticked. These lists are
 * shared with the adapter and with the search activity it launches. Confirming via the title bar's
 * right button, or through clearResults, returns each ticked course wrapped as an attachment of
 * type 41 and finishes the host activity. An OK result from the search activity is passed straight
 * back as this activity's result.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.common.DataListLoaderFragment2;
import com.elnoren.mobile.note.widget.MyClassListItem;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;

public class MyClassListFragment extends DataListLoaderFragment2 implements View.OnClickListener {

    /**
     * Identifies the search activity's result in onActivityResult.
     */
    public static int REQUEST_CODE = 256;

    /**
     * Courses here are matched by URL and ignored on tap in choice mode, so they stay selected.
     */
    private ArrayList<MicroCourse> fixedSelectedCourses = new ArrayList<MicroCourse>();  // 固定选的课不可去掉
    private ArrayList<MicroCourse> selectedCourses = new ArrayList<MicroCourse>();
    private boolean choiceModel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.my_microcourse);
        Bundle bundle = this.getArguments();
        if (null != bundle) {

            // Arguments are read before super.onActivityCreated, so choiceModel and the selection
            // lists are set before createAdapter reads them. A missing list argument leaves the
            // field an empty list.
            choiceModel = bundle.getBoolean("choiceModel", false);
            fixedSelectedCourses = bundle.getParcelableArrayList("mSelectedFixedItemList");
            if (fixedSelectedCourses == null) {
                fixedSelectedCourses = new ArrayList<MicroCourse>();
            }
            selectedCourses = bundle.getParcelableArrayList("selectedItems");
            if (selectedCourses == null) {
                selectedCourses = new ArrayList<MicroCourse>();
            }
        }
        // Must run after the arguments are read, since createAdapter uses choiceModel and both
        // lists.
        super.onActivityCreated(savedInstanceState);
        if (choiceModel) {
            titleBar.rightButton.setVisibility(View.VISIBLE);
            titleBar.rightButton.setOnClickListener(this);
            updateSelectedCount();
        } else {
            titleBar.rightButton.setVisibility(View.GONE);
        }

        // The title bar and search header appear only when no listener is set; otherwise the title
        // bar is hidden.
        if (null == listener) {
            titleBar.setVisibility(View.VISIBLE);
            addSearchBarHeader();
            searchBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent searchIntent = new Intent(activity, MyClassListSearchActivity.class);
                    searchIntent.putExtra("choiceModel", choiceModel);
                    searchIntent.putParcelableArrayListExtra("mSelectedFixedItemList", fixedSelectedCourses);
                    searchIntent.putParcelableArrayListExtra("selectedItems", selectedCourses);
                    // The search screen gets the same mode and selections, so ticks made there
                    // start from the current state.
                    searchIntent.putExtra("selCount", selectedCourses.size());
                    startActivityForResult(searchIntent, REQUEST_CODE);
                }
            });

        } else {
            titleBar.setVisibility(View.GONE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MicroCourse mc = (MicroCourse) listView.getItemAtPosition(position);

                if (choiceModel) {
                    if (fixedSelectedCourses != null && fixedSelectedCourses.size() > 0) {
                        for (int i = 0; i < fixedSelectedCourses.size(); i++) {
                            if (StringUtils3.isEqual(fixedSelectedCourses.get(i).getUrl(), mc.getUrl())) {
                                return;
                            }
                        }
                    }
                }

                MyClassListItem item = (MyClassListItem)view;
                // The view is cast to MyClassListItem so its checkbox can be flipped directly.
                toggleCourseSelection(mc, item);
            }
        });

        noDataTip.setTipText("暂无速课");
    }

    private void toggleCourseSelection(final MicroCourse item, MyClassListItem itemView) {
        if (choiceModel) {
            // The checkbox state, not list membership, decides whether this is a tick or an
            // untick; an untick removes the first selected course with the same URL.
            if (itemView.checkBox.isChecked()) {
                itemView.checkBox.setChecked(false);

                for (int i = 0; i < selectedCourses.size(); i++) {
                    MicroCourse mc = selectedCourses.get(i);
                    if (StringUtils3.isEqual(item.getUrl(), mc.getUrl())) {
                        selectedCourses.remove(i);
                        break;
                    }
                }
            } else {
                itemView.checkBox.setChecked(true);
                selectedCourses.add(item);
            }
            updateSelectedCount();
        } else {
            // Outside choice mode a tap opens the course, and a null item is ignored.
            if (item == null)
                return;
            openCourse(item);
        }
    }

    private void openCourse(final MicroCourse course) {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", course.getUrl());
        intent.putExtra("title", course.getTitle());
        intent.putExtra("useClientTool", 1);
        activity.startActivity(intent);
    }

    /**
     * Refreshes the submit button's count only in choice mode.
     */
    private void updateSelectedCount() {
        if (selectedCourses != null) {
            int selCount = selectedCourses.size();
            if (choiceModel) {
                updateSubmitButton(titleBar.rightButton, selCount);
            }
        }
    }

    @Override
    public void onQueryChanged(String query) {
        // Clears the loaded rows before the new query runs, so results from the previous keyword
        // are not mixed in.
        dataList.clear();
        super.onQueryChanged(query);
    }

    @Override
    public BaseAdapter createAdapter() {
        MicroCourseAdapter adapter = new MicroCourseAdapter(activity, dataList);
        adapter.setChoiceMode(choiceModel);
        adapter.setSelectedCourses(selectedCourses);
        adapter.setSelectedFixedCourses(fixedSelectedCourses);
        return adapter;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getItemClass() {
        return MicroCourse.class;
    }

    @Override
    public String buildUrl(String lastId, int page) {
        // Paging goes by lastId with 20 items per page filtered by keyword; the page number is not
        // used.
        String url = ApiUrls.myClassListUrl(activity, lastId, 20, keyword);
        return url;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // A confirmed search result already holds the final selection, so it becomes this
            // activity's result and the activity closes.
            if (resultCode == Activity.RESULT_OK && null != data) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Wraps each ticked course in an Attachment of type 41 and returns the list under
        // "attachmentList".
        if (v == titleBar.rightButton) {
            Intent intent = new Intent();
            final ArrayList<Attachment> listAttachment = new ArrayList<Attachment>();
            for (MicroCourse item : selectedCourses) {
                Attachment attachment = new Attachment();
                attachment.setAtt_micro_course(item);
                attachment.setAttachmentType(41);
                listAttachment.add(attachment);
            }
            intent.putParcelableArrayListExtra("attachmentList", listAttachment);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void clearResults() {
        // Returns the current selection exactly as the right-button confirm does, then finishes
        // the activity.
        Intent intent = new Intent();
        final ArrayList<Attachment> listAttachment = new ArrayList<Attachment>();
        for (MicroCourse item : selectedCourses) {
            Attachment attachment = new Attachment();
            attachment.setAtt_micro_course(item);
            attachment.setAttachmentType(41);
            listAttachment.add(attachment);
        }
        intent.putParcelableArrayListExtra("attachmentList", listAttachment);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
