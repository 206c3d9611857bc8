/*
 * Downloads a group list over HTTP and turns the JSON reply into a TDataList of Group, and
 * separately parses single-group detail replies. fetchGroupList does the work for all three entry
 * points, which differ only in the folder sink and the reply layout they pass. It fetches the
 * text, checks the reply's result code, and then hands the body to parseGroupList for the
 * root-level layout or to parseGroupPage for the paged layout. Exceptions raised while fetching or
 * parsing are caught and turned into an error message on the returned object. All methods are
 * static and keep no state, and the fetch blocks the calling thread on the network request.
 */
package com.elnoren.mobile.group;

import android.content.Context;

import com.elnoren.mobile.group.widget.GroupFolder;
import com.gartetor.R;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import app.sso.HttpHelper;
import app.content.GsonHolder;
import app.format.JsonUtil;
import app.util4.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群列表数据获取处理类
 *
 */
public class GroupListFetcher {
    /**
     * 列表直接位于响应根对象中，文件夹会被单独取出
     */
    public final static int TYPE_DEFAULT = 1;

    /**
     * 列表位于响应的 data 对象中
     */
    public final static int TYPE_LIST = 2;

    /**
     * Same as the folder variant but with no folder sink, so folder entries stay in the returned
     * list as ordinary groups.
     */
    public static TDataList<Group> fetchGroups(String url, Context mContext) {
        return fetchGroupsWithFolders(url, mContext, null);
    }

    /**
     * Uses the root-level layout. When outFolders is non-null, folder entries are moved out of the
     * list and appended to it.
     */
    public static TDataList<Group> fetchGroupsWithFolders(String url, Context mContext, List<GroupFolder> outFolders) {
        return fetchGroupList(url, mContext, outFolders, TYPE_DEFAULT);
    }

    /**
     * @param url        请求地址
     * @param mContext   错误信息使用
     * @param outFolders 用"文件夹"的方式存放
     * @param type       列表类型：{@link GroupListFetcher#TYPE_DEFAULT} 或 {@link GroupListFetcher#TYPE_LIST}
     */
    public static TDataList<Group> fetchGroupList(String url,
                                                  Context mContext,
                                                  List<GroupFolder> outFolders,
                                                  int type) {
        // Every return path below leaves rList holding a TList whose list is a non-null, possibly
        // empty ArrayList, so callers can iterate it directly. The result code is set only when
        // the reply was parsed as JSON.
        TDataList<Group> rList = new TDataList<Group>();
        try {

            // An empty url returns before any network call, with a fixed message.
            if (StringUtils3.isEmpty(url)) {
                rList.setErrorMsg("url为空");
                rList.setData(new TList<Group>());
                rList.getData().setList(new ArrayList<Group>());
                return rList;
            }

            // This is a blocking GET. An empty reply is treated as a transport failure.
            String result = HttpHelper.getText(url);
            if (StringUtils3.isEmpty(result)) {
                String errorMsg = getNetworkErrorMessage(mContext);
                rList.setErrorMsg(errorMsg);
                rList.setData(new TList<Group>());
                rList.getData().setList(new ArrayList<Group>());
                return rList;
            }

            JSONObject jsonObject = new JSONObject(result);
            // optInt yields 0 when "result" is missing or not numeric, so such a reply takes the
            // error branch just like an explicit failure code.
            int _result = jsonObject.optInt("result");
            rList.setResult(_result);
            if (_result == 1) {
                TList<Group> listData = null;

                // Any type other than TYPE_LIST, including unknown values, takes the root-level
                // path.
                if (type == TYPE_LIST) {
                    listData = parseGroupPage(jsonObject.optString("data"));
                } else {
                    // The whole reply is passed, not just "data", because in this layout the
                    // paging fields sit at the root.
                    listData = parseGroupList(outFolders, result);
                }

                // The parsers return null for empty input and may return a TList whose list was
                // never set when their JSON parse fails partway, so both gaps are filled here.
                if (listData == null) {
                    listData = new TList<Group>();
                }
                if (listData.getList() == null) {
                    listData.setList(new ArrayList<Group>());
                }
                rList.setData(listData);
            } else {
                String errorMessage = jsonObject.optString("errorMsg");
                // Falls back to a generic resource message when the server sends a blank or absent
                // errorMsg.
                errorMessage = StringUtils3.isBlank(errorMessage)
                        ? mContext.getString(R.string.exception_data_get_error)
                        : errorMessage;
                rList.setErrorMsg(errorMessage);
                rList.setData(new TList<Group>());
                rList.getData().setList(new ArrayList<Group>());
            }
        } catch (Exception e) {
            // Besides JSONException, this also receives the NumberFormatException that
            // parseGroupList lets through for a non-numeric folder id, and anything thrown by
            // HttpHelper.getText.
            String errorMsg = ImageLoader2.getErrorMessage(mContext, e);
            rList.setErrorMsg(errorMsg);
            rList.setData(new TList<Group>());
            rList.getData().setList(new ArrayList<Group>());
            e.printStackTrace();
        }
        return rList;
    }

    /**
     * Uses the paged layout, with groups under data.list and no folder extraction.
     */
    public static TDataList<Group> fetchGroupsFromList(String url, Context mContext) {
        return fetchGroupList(url, mContext, null, TYPE_LIST);
    }

    /**
     * Returns the generic data-error string when the device reports connectivity, and the
     * no-network string otherwise.
     */
    public static String getNetworkErrorMessage(Context mContext) {
        return CommonUtils2.isNetworkAvailable(mContext) ?
                mContext.getString(R.string.exception_data_get_error) : mContext
                .getString(R.string.message_no_network);
    }

    /**
     * Returns null for empty input. Otherwise it returns a Response whose result flag is true only
     * for result code 1.
     */
    public static Response<Group> parseGroupDetail(String json) {
        Response<Group> response = new Response<Group>();
        if (StringUtils3.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            int result = jsonObject.optInt("result");
            response.setResult(result == 1);
            if (result == 1) {
                // Expects "data" to be present when result is 1; a missing object throws
                // JSONException, which is caught below.
                JSONObject dataObject = jsonObject.getJSONObject("data");
                Group group = new Group();
                group.setBbsid(dataObject.optString("bbsid"));
                group.setName(dataObject.optString("name"));
                group.setId(dataObject.optString("id"));
                group.setMem_count(dataObject.optInt("allMemCount"));
                // logo_img is read as JSON text and mapped to GroupImage with Gson, and photoList
                // is read as a list of strings.
                GroupImage logo = GsonHolder.gson().fromJson(
                        dataObject.optString("logo_img"), GroupImage.class);
                group.setLogo_img(logo);
                List<String> photoList = JsonUtil.listFromJson(dataObject.optString("photoList"), String.class);
                group.setPhotoList(photoList);
                // On success msg is read from the root object, not from data; the failure branch
                // reads errorMsg instead.
                response.setMsg(jsonObject.optString("msg"));
                response.setData(group);
            } else {
                response.setMsg(jsonObject.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Paging counters come from the root and the group array from data. Returns null only for
     * empty input; on a JSON error it returns the TList built so far.
     */
    public static TList<Group> parseGroupList(List<GroupFolder> outFolders, String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        TList<Group> list = null;
        try {
            list = new TList<Group>();

            JSONObject jsonObject = new JSONObject(json);

            list.setAllCount(jsonObject.optInt("allCount"));
            list.setPage(jsonObject.optInt("page"));
            list.setPageCount(jsonObject.optInt("pageCount"));
            list.setPageSize(jsonObject.optInt("pageSize"));

            // A null from listFromJson becomes an empty list, so the folder loop and setList
            // always receive a list.
            List<Group> groups = JsonUtil.listFromJson(jsonObject.optString("data"), Group.class);
            if (groups == null) {
                groups = new ArrayList<Group>();
            }

            if (outFolders != null) {
                List<GroupFolder> folders = new ArrayList<GroupFolder>();
                // Removing an entry shifts the next one into slot i, so the i-- makes the loop
                // revisit that slot. For [F, G] with F a folder, F is removed at 0, i drops to -1
                // and returns to 0, and G is then checked; without the decrement G would be
                // skipped.
                for (int i = 0; i < groups.size(); i++) {
                    Group group = groups.get(i);
                    // Only isFolder == 1 marks a folder. The folder takes the entry's id parsed as
                    // a long, plus its name, sort value and nested list.
                    if (group.getIsFolder() == 1) {
                        GroupFolder folder = new GroupFolder(
                                Long.parseLong(group.getId()),
                                group.getIsFolder(),
                                group.getName(),
                                group.getSort(),
                                group.getList());
                        folders.add(folder);
                        groups.remove(group);
                        i--;
                    }
                }
                // Folders are appended rather than replacing the contents, so existing entries in
                // outFolders are kept; new ones follow reply order.
                outFolders.addAll(folders);
            }
            list.setList(groups);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Takes the data object's JSON text and reads the same paging counters, but groups come from
     * "list" and folders stay in place. The null and partial-result rules match parseGroupList.
     */
    public static TList<Group> parseGroupPage(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        TList<Group> list = null;
        try {
            list = new TList<Group>();

            JSONObject jsonObject = new JSONObject(json);

            list.setAllCount(jsonObject.optInt("allCount"));
            list.setPage(jsonObject.optInt("page"));
            list.setPageCount(jsonObject.optInt("pageCount"));
            list.setPageSize(jsonObject.optInt("pageSize"));

            List<Group> groups = JsonUtil.listFromJson(jsonObject.optString("list"), Group.class);
            if (groups == null) {
                groups = new ArrayList<Group>();
            }
            list.setList(groups);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
