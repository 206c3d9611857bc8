/* Stand-in for NCalendar (com.necer.ncalendar, not served). Only what the code calls; a plain month/week grid. */
package com.necer.enumeration;

public enum CheckModel {
    SINGLE_DEFAULT_CHECKED, SINGLE_DEFAULT_UNCHECKED, MULTIPLE
}
