/*
 * Plain Serializable holder for a course record: fourteen String fields and three int fields, each
 * with a getter and setter that store and return the value as given. No field is validated or
 * derived from another, so Strings default to null and ints to 0 until set.
 */
package com.gartetor.document;

import java.io.Serializable;

/** A lecture or video course: its name, lecturer, college and covers. */
public class NamedInfo implements Serializable {
    private String college;
    /**
     * An int, so an unset id reads as 0 rather than null, and a caller cannot tell "missing" from
     * a real id of 0.
     */
    private int id;
    private String instructors;
    private String keyword;
    private String lecturer;
    private String lecturerCover;
    private String name;
    /**
     * An int defaulting to 0, with the same missing-versus-zero ambiguity as id.
     */
    private int period;
    /**
     * Held as text. Nothing here converts it to a number.
     */
    private String position;
    private String searchtag;
    /**
     * A String, so comparing two values orders them as text, e.g. "10" before "9", unless the
     * caller parses them first.
     */
    private String sort;
    private String source;
    private String summary;
    /**
     * The two cover strings are independent. Neither getter falls back to the other when its own
     * field is null.
     */
    private String videobigcover;
    private String videocover;
    /**
     * Stored apart from id. Nothing here keeps the two in step.
     */
    private int videoid;
    private String videoname;

    public String getCollege() { return college; }
    public void setCollege(String college) { this.college = college; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getInstructors() { return instructors; }
    public void setInstructors(String instructors) { this.instructors = instructors; }
    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
    public String getLecturer() { return lecturer; }
    public void setLecturer(String lecturer) { this.lecturer = lecturer; }
    public String getLecturerCover() { return lecturerCover; }
    public void setLecturerCover(String lecturerCover) { this.lecturerCover = lecturerCover; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getPeriod() { return period; }
    public void setPeriod(int period) { this.period = period; }
    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
    public String getSearchtag() { return searchtag; }
    public void setSearchtag(String searchtag) { this.searchtag = searchtag; }
    public String getSort() { return sort; }
    public void setSort(String sort) { this.sort = sort; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getVideobigcover() { return videobigcover; }
    public void setVideobigcover(String videobigcover) { this.videobigcover = videobigcover; }
    public String getVideocover() { return videocover; }
    public void setVideocover(String videocover) { this.videocover = videocover; }
    public int getVideoid() { return videoid; }
    public void setVideoid(int videoid) { this.videoid = videoid; }
    public String getVideoname() { return videoname; }
    public void setVideoname(String videoname) { this.videoname = videoname; }
}
