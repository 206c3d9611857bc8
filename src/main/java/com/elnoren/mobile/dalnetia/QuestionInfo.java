package com.elnoren.mobile.dalnetia;

/**
 * Question count of a cloud file, answered by the import/export service's que/question-num.
 */
public class QuestionInfo {
    private int num;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
