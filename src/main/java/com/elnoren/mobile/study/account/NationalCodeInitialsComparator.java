/*
 * Sorts NationalCode entries by getInitials through the default-locale Collator, which compares by
 * locale rules instead of plain char values.
 */
package com.elnoren.mobile.study.account;

import java.text.Collator;
import java.util.Comparator;

public class NationalCodeInitialsComparator implements Comparator<NationalCode> {
    @Override
    public int compare(NationalCode o1, NationalCode o2) {
        String initials1 = o1.getInitials();
        String initials2 = o2.getInitials();

        return Collator.getInstance().compare(initials1, initials2);
    }
}
