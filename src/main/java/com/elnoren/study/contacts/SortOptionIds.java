/*
 * Holds two ordered arrays of string resource ids for sort choices. The second array matches the
 * first but inserts the capital-letter option at index 1, so every index after 0 shifts by one
 * between them.
 */
package com.elnoren.study.contacts;

public class SortOptionIds {

    /**
     * Index 0 is the default order in both arrays.
     */
    public static final int[] sortOptionIds = new int[]{
            R.string.pcenter_contents_DefaultOrder,
            R.string.pcenter_contents_SortbyAuthorStars,
            R.string.pcenter_contents_SortbyApplicationAmount,
            R.string.pcenter_contents_SortbyNotes,
            R.string.pcenter_contents_SortbyCollections,
            R.string.pcenter_contents_SortbyReadingHours};

    public static final int[] sortOptionIdsWithLetter = new int[]{
            R.string.pcenter_contents_DefaultOrder,
            R.string.pcenter_contents_SortbyCapitalLetter,
            R.string.pcenter_contents_SortbyAuthorStars,
            R.string.pcenter_contents_SortbyApplicationAmount,
            R.string.pcenter_contents_SortbyNotes,
            R.string.pcenter_contents_SortbyCollections,
            R.string.pcenter_contents_SortbyReadingHours};

}
