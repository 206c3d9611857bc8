package com.elnoren.document;

import java.util.HashMap;

/**
 * What a PDG book's file list says about it: the first and last page of its body text, and how
 * many pages each page type (cover, contents, text, ...) has.
 */
public class PdgInfo {
    public int startPage;
    public int endPage;
    public HashMap<Integer, Integer> pageInfo = new HashMap<>();
}
