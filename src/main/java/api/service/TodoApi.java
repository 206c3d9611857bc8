package api.service;

import com.elnoren.mobile.mobileoa.schedule.ScheduleServerResult;

import ey.a;
import ey.c;
import ey.e_2;
import ey.f_2;
import ey.o_2;
import ey.t_2;
import ey.y_2;

import okhttp3.RequestBody;

public interface TodoApi {

    String baseUrl = "https://todo.example/";

    /**
     * 按完整url查询
     */
    @f_2
    retrofit2.Call<ScheduleServerResult> queryTodo(@y_2 String url);

    /**
     * 新增类型
     */
    @e_2
    @o_2("interface/label/addlabel")
    retrofit2.Call<ScheduleServerResult> addLabel(@c("cId") String cId,//外部id
                                                          @c("content") String content,//类型名称
                                                          @c("labelName") String labelName,
                                                          @c("account") String account,
                                                          @c("clientSource") String clientSource,//客户端来源
                                                          @t_2("todo_enc") String todoEnc,
                                                          @t_2("todo_time") String todoTime,
                                                          @t_2("todo_acount") String todoAcount,
                                                          @t_2("puid") String puid);

    /**
     * 删除任务
     */
    @o_2("interface/todo/deltodo")
    retrofit2.Call<ScheduleServerResult> deleteTodo(@a RequestBody requestBody,
                                                            @t_2("todo_enc") String todoEnc,
                                                            @t_2("todo_time") String todoTime,
                                                            @t_2("todo_acount") String todoAcount);

    /**
     * 新增任务
     */
    @e_2
    @o_2("interface/todo/addtodo")
    retrofit2.Call<ScheduleServerResult> addTodo(@c("cId") String cId,//外部id
                                                         @c("content") String content,//内容
                                                         @c("isFinished") String isFinished,//是否完成
                                                         @c("account") String account,
                                                         @c("clientSource") String clientSource,//客户端来源
                                                         @t_2("todo_enc") String todoEnc,
                                                         @t_2("todo_time") String todoTime,
                                                         @t_2("todo_acount") String todoAcount,
                                                         @t_2("puid") String puid);

    /**
     * 编辑任务
     */
    @o_2("interface/todo/edittodo")
    retrofit2.Call<ScheduleServerResult> editTodo(@a RequestBody requestBody,
                                                          @t_2("todo_enc") String todoEnc,
                                                          @t_2("todo_time") String todoTime,
                                                          @t_2("todo_acount") String todoAcount);

    /**
     * 推送分类列表
     */
    @o_2("interface/synchrodata/pushlabel")
    retrofit2.Call<ScheduleServerResult> pushLabel(@a RequestBody requestBody,
                                                           @t_2("todo_enc") String todoEnc,
                                                           @t_2("todo_time") String todoTime,
                                                           @t_2("todo_acount") String todoAcount);

    /**
     * 推送任务
     */
    @o_2("interface/synchrodata/pushtodo")
    retrofit2.Call<ScheduleServerResult> pushTodo(@a RequestBody requestBody,
                                                          @t_2("todo_enc") String todoEnc,
                                                          @t_2("todo_time") String todoTime,
                                                          @t_2("todo_acount") String todoAcount);

    /**
     * 删除标签
     */
    @o_2("interface/label/dellabel")
    retrofit2.Call<ScheduleServerResult> deleteLabel(@a RequestBody todoItemsBody,
                                                             @t_2("todo_enc") String todoEnc,
                                                             @t_2("todo_time") String todoTime,
                                                             @t_2("todo_acount") String todoAcount);
}
