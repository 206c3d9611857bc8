package com.elnoren.mobile.mobileoa.schedule;

import java.util.List;

/**
 * Body of the label delete request (sent as JSON): the label's server id, the user, and the
 * schedules of that label that go with the request, moved to no label.
 */
public class LabelActionParm {
    //标签的服务器id
    public int id;
    //当前用户
    public String account;
    //当前用户puid
    public String puid;

    public int clientSource = 0;

    //随删除分类一起修改的待办
    public List<ServerScheduleData> todos;

    public void setId(int id) {
        this.id = id;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public void setTodos(List<ServerScheduleData> todos) {
        this.todos = todos;
    }
}
