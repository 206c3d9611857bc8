package com.elnoren.mobile.fanya.model;

/**
 * The course's score weights as the weight endpoint returns them: result 1 with the weights in
 * data.
 */
public class CourseWeightResponse extends CourseBaseResponse {

    private CourseWeight data;

    public CourseWeight getData() {
        return data;
    }

    public void setData(CourseWeight data) {
        this.data = data;
    }
}
