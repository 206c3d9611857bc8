/*
 * Holds one search record (a channel number, a keyword, a count and two long time values) as plain
 * properties with no logic; Serializable lets it go through Java serialization whole.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** A search made in a channel: the keyword, when and how often. */
public class SearchHistory implements Serializable {
    private int channel;
    /**
     * count reads 0 until set; nothing here increments it, so a caller that repeats a search must
     * set the new count itself.
     */
    private int count;
    private String keyword;
    private long searchTime;
    private long time;

    public int getChannel() { return channel; }
    public void setChannel(int channel) { this.channel = channel; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
    public long getSearchTime() { return searchTime; }
    public void setSearchTime(long searchTime) { this.searchTime = searchTime; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
