/*
 * Wraps a list of statistics filter beans in one object. The list reference is stored as given and
 * stays replaceable through the public field.
 */
package com.elnoren.mobile.office;

import com.elnoren.mobile.office.bean.StatisticsFilterBean;

import java.util.List;

public class StatisticsFilterWrapper {
    public List<StatisticsFilterBean> filterBeans;

    public StatisticsFilterWrapper(List<StatisticsFilterBean> filterBeans) {
        this.filterBeans = filterBeans;
    }

    public List<StatisticsFilterBean> getFilterBeans() {
        return filterBeans;
    }
}
