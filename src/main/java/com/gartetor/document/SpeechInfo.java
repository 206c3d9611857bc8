/*
 * Serializable holder for one recognised sentence. It stores begin and end positions, a
 * last-sentence flag and a sentence count, plus a list of WordInfo that starts as an empty
 * ArrayList, so addWords works on a fresh instance without a prior setWords.
 */
package com.gartetor.document;

import java.io.Serializable;

/** A recognised sentence of speech: its words and where it begins and ends. */
public class SpeechInfo implements Serializable {
    private int begin;
    private int end;
    private boolean lastSententce;
    private int numberOfSententce;
    /**
     * setWords stores the caller's list itself, not a copy, so later changes on either side are
     * shared. After setWords(null), addWords throws NullPointerException; with an unmodifiable
     * list, it throws UnsupportedOperationException.
     */
    private java.util.List<WordInfo> words = new java.util.ArrayList<>();

    public int getBegin() { return begin; }
    public void setBegin(int begin) { this.begin = begin; }
    public int getEnd() { return end; }
    public void setEnd(int end) { this.end = end; }
    public boolean isLastSententce() { return lastSententce; }
    public void setLastSententce(boolean lastSententce) { this.lastSententce = lastSententce; }
    public int getNumberOfSententce() { return numberOfSententce; }
    public void setNumberOfSententce(int numberOfSententce) { this.numberOfSententce = numberOfSententce; }
    public java.util.List<WordInfo> getWords() { return words; }
    public void setWords(java.util.List<WordInfo> words) { this.words = words; }
    public void addWords(WordInfo word) { words.add(word); }
}
