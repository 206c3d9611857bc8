package com.gartetor.document;

import java.io.Serializable;

/** A word recognised in speech and its score. */
public class ChineseWordInfo implements Serializable {
    private int score;
    private String word;

    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public String getWord() { return word; }
    public void setWord(String word) { this.word = word; }
}
