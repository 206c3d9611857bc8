/*
 * Orders NationalCode entries by their getEn values with the default locale's Collator, so
 * ordering follows locale rules, not raw character codes.
 */
package com.elnoren.mobile.study.account;

import java.text.Collator;
import java.util.Comparator;

public class NationalCodeEnComparator implements Comparator<NationalCode> {
    @Override
    public int compare(NationalCode o1, NationalCode o2) {
        String en1 = o1.getEn();
        String en2 = o2.getEn();
        return Collator.getInstance().compare(en1, en2);
    }
}
