/*
 * Builds the label and item data that ConferenceUserManager displays for filtering tasks: a
 * task-type label and a duration label, each with a new list of FilterItemBean options.
 * createTypeLabel and createDurationLabel set a label's name, fold flag and label type, and attach
 * the matching list from createTypeFilterItems or createTimeFilterItems. In both lists the first
 * item is the pre-checked all option and every other item starts unchecked. The adapter's rules
 * rely on this because they treat position 0 specially. No state is kept between calls, so each
 * call returns new objects whose flags can change independently.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FilterItemBean;
import com.elnoren.mobile.fanya.FilterLabelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务库任务筛选标签数据源
 */
public class FilterDataFactory {

    public FilterLabelBean createTypeLabel(Context context) {
        FilterLabelBean typeLabel = new FilterLabelBean();
        typeLabel.setName(context.getResources().getString(R.string.mission_type_label));
        typeLabel.setFold(false); //不支持折叠
        // Label type 0 selects the adapter branch that unchecks the others when the first cell is
        // tapped, and unchecks the first cell when any other cell is tapped.
        typeLabel.setType(0); //类型为0  表示框框里面显示 类型
        List<FilterItemBean> filterItems = createTypeFilterItems(context);
        typeLabel.setFilterList(filterItems);
        return typeLabel;
    }

    public FilterLabelBean createDurationLabel(Context context) {
        FilterLabelBean filterCourse = new FilterLabelBean();
        filterCourse.setName(context.getResources().getString(R.string.mission_lib_duration));
        filterCourse.setFold(false); //不支持折叠
        // Label type 2 selects the adapter's single-choice branch, so at most one duration stays
        // checked after a tap.
        filterCourse.setType(2); //类型为2  表示框框里面显示  时间
        List<FilterItemBean> filterItems = createTimeFilterItems(context);
        filterCourse.setFilterList(filterItems);
        return filterCourse;
    }

    /**
     * Returns four items in display order: the all option with time type -1, then items with time
     * types 1, 2 and 3. All of them carry filter type 2, and none uses filter type 4, so taps
     * never reach the more listener.
     */
    public final List<FilterItemBean> createTimeFilterItems(Context context) {
        List<FilterItemBean> filterItems = new ArrayList<>();

        FilterItemBean allItem = new FilterItemBean();
        allItem.setChecked(true);
        allItem.setName(context.getResources().getString(R.string.mission_lib_task_all));
        allItem.setFilterType(2);  //类型为2  表示是  时间的类型
        allItem.setTimeType(-1); //timeType == -1表示全部时间段

        FilterItemBean daysItem = new FilterItemBean();
        daysItem.setChecked(false);
        daysItem.setName(context.getResources().getString(R.string.recent_three_day));
        daysItem.setFilterType(2);
        daysItem.setTimeType(1);


        FilterItemBean selfDefineItem = new FilterItemBean();
        selfDefineItem.setChecked(false);
        selfDefineItem.setName(context.getResources().getString(R.string.last_week));
        selfDefineItem.setFilterType(2);
        selfDefineItem.setTimeType(2);

        FilterItemBean monthItem = new FilterItemBean();
        monthItem.setChecked(false);
        monthItem.setFilterType(2);
        monthItem.setName(context.getResources().getString(R.string.last_month));
        monthItem.setTimeType(3);

        filterItems.add(allItem);
        filterItems.add(daysItem);
        filterItems.add(selfDefineItem);
        filterItems.add(monthItem);

        return filterItems;
    }

    /**
     * Returns nine items, all with filter type 0, added in the order allItem, voteItem,
     * selectItem, signInItem, discussItem, misTestItem, quesItem, testItem, libItem. This order
     * differs from the order they are created in, and the adapter's click logic goes by list
     * position.
     */
    public final List<FilterItemBean> createTypeFilterItems(Context context) {
        List<FilterItemBean> filterItems = new ArrayList<>();

        FilterItemBean allItem = new FilterItemBean();
        allItem.setChecked(true);
        allItem.setActiveType(-1); //-1表示是全部类型
        allItem.setFilterType(0); // filterType为0表示是类型
        allItem.setName(context.getResources().getString(R.string.mission_lib_task_all));

        FilterItemBean signInItem = new FilterItemBean();
        signInItem.setChecked(false);
        signInItem.setActiveType(4);
        signInItem.setFilterType(0);
        signInItem.setName(context.getResources().getString(R.string.attach_preemptive_answer));

        FilterItemBean voteItem = new FilterItemBean();
        voteItem.setChecked(false);
        voteItem.setActiveType(43); //投票43
        voteItem.setFilterType(0);
        voteItem.setName(context.getResources().getString(R.string.attach_vote));

        FilterItemBean discussItem = new FilterItemBean();
        discussItem.setChecked(false);
        discussItem.setActiveType(5); //讨论5
        discussItem.setFilterType(0);
        discussItem.setName(context.getResources().getString(R.string.attach_discuss_mission));

        FilterItemBean libItem = new FilterItemBean();
        libItem.setChecked(false);
        libItem.setActiveType(35); //任务库35
        libItem.setFilterType(0);
        libItem.setName(context.getResources().getString(R.string.mission_lib_task));

        FilterItemBean selectItem = new FilterItemBean();
        selectItem.setChecked(false);
        selectItem.setActiveType(11); //选人的类型11
        selectItem.setFilterType(0);
        selectItem.setName(context.getResources().getString(R.string.attach_sel_person));

        FilterItemBean quesItem = new FilterItemBean();
        quesItem.setChecked(false);
        quesItem.setName(context.getResources().getString(R.string.attach_vote_question));
        quesItem.setActiveType(14); //问答的类型 14
        quesItem.setFilterType(0);

        FilterItemBean testItem = new FilterItemBean();
        testItem.setChecked(false);
        testItem.setName(context.getResources().getString(R.string.attach_grade));
        testItem.setActiveType(23); //考分23
        testItem.setFilterType(0);

        FilterItemBean misTestItem = new FilterItemBean();
        misTestItem.setChecked(false);
        misTestItem.setName(context.getResources().getString(R.string.attach_test_mission));
        misTestItem.setActiveType(42); //测试的类型42
        misTestItem.setFilterType(0);


        // The all item must be added first, because the adapter always forces position 0 checked
        // and, for type-0 labels, compares that position's active type with -1.
        filterItems.add(allItem);
        filterItems.add(voteItem);
        filterItems.add(selectItem);
        filterItems.add(signInItem);
        filterItems.add(discussItem);
        filterItems.add(misTestItem);
        filterItems.add(quesItem);
        filterItems.add(testItem);
        filterItems.add(libItem);

        return filterItems;
    }
}
