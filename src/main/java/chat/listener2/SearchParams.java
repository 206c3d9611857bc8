/*
 * Holds search parameters. Equality and hash use only keyword and puid, so the time, count and
 * type fields do not affect matching.
 */
package chat.listener2;

import com.gartetor.util.StringUtils3;

/**
 * 查找用的复杂参数
 */
public class SearchParams {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public String keyword;
    public long searchTime;
    public int count;
    public int type;
    public String puid;

    public int getCount() {
        return count;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getPuid() {
        return puid;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public int getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both keywords are non-null and equal and the puids match by
        // StringUtils3.isEqual; a null keyword on either side makes the pair unequal.
        if (o instanceof SearchParams) {
            SearchParams params = (SearchParams) o;
            return keyword != null &&
                    params.getKeyword() != null &&
                    keyword.equals(params.getKeyword()) &&
                    StringUtils3.isEqual(puid, params.getPuid());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the keyword and puid hashes with the usual 31 multiplier, taking null as 0, so
        // it uses the same two fields as equals.
        int result = keyword != null ? keyword.hashCode() : 0;
        result = 31 * result + (puid != null ? puid.hashCode() : 0);
        return result;
    }
}
