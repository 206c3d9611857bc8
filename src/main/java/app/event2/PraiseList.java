/*
 * Carries a list of PraiseUser entries together with an id, an int type and a total count.
 */
package app.event2;

import com.elnoren.mobile.group.PraiseUser;

import java.util.List;

/**
 * 点赞数据
 *
 */
public class PraiseList {
    public List<PraiseUser> users;

    public String id;

    public int type;

    //点赞总数
    public int totalCount;

    /**
     * totalCount is stored separately from users, so it need not equal users.size(). The list is
     * kept as the same reference that was passed in.
     */
    public PraiseList(List<PraiseUser> list, String id, int type, int mTotalCount) {
        this.users = list;
        this.id = id;
        this.type = type;
        this.totalCount = mTotalCount;
    }

    public String getId() {
        return id;
    }

    public List<PraiseUser> getUsers() {
        return users;
    }

    public int getType() {
        return type;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsers(List<PraiseUser> list) {
        this.users = list;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTotalCount(int mTotalCount) {
        this.totalCount = mTotalCount;
    }
}
