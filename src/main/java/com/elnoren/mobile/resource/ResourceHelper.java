/*
 * Static helpers around Resource: building the root folder resource, checking a type or file
 * suffix against an allowed list, and parsing a Resource from a JSON object string. Suffix checks
 * apply to one cataid only. For that cataid, the content is parsed through ResourceClassBridge
 * into a YunPan and its suffix is read.
 */
package com.elnoren.mobile.resource;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

import java.util.List;

import org.json.JSONObject;

import app.content.GsonHolder;

public class ResourceHelper {

    public static FolderInfo getFolderInfo(Resource resource) {
        // This is an unchecked cast: a resource whose contents are not a FolderInfo throws
        // ClassCastException here.
        return (FolderInfo)resource.getContents();
    }

    public static Resource createRootResource(){
        Resource resource = new Resource();
        // The root has cfid -1 on both the resource and its FolderInfo. Its content is that
        // FolderInfo, named from R.string.note_root and serialized to JSON by Gson.
        resource.setCfid(-1);
        resource.setCataid("100000017");
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderName(ContextHelper.getString2(R.string.note_root));
        folderInfo.setCfid(-1);
        resource.setContent(GsonHolder.gson().toJson(folderInfo));
        return resource;
    }

    public static boolean isTypeSupported(String type, List<String> supports) {
        // A null list means no restriction. An empty list matches nothing, so the loop ends and
        // false is returned.
        if (supports == null) {
            return true;
        }
        for (String support : supports) {
            if (StringUtils3.isEqual(type, support)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSuffixSupported(Resource resource, List<String> supportsExpName) {
        boolean supported = false;
        // Any other cataid returns false without parsing the content.
        if (StringUtils3.isEqual(resource.getCataid(), "100000019")) {
            supported = isExpNameSupported(((YunPan) ResourceClassBridge.parseContentByCataid(resource)).getSuffix(), supportsExpName);
        }
        return supported;
    }

    /**
     * 文件后缀名是否支持,支持集合为空时当做支持
     *
     * @param expName         文件后缀名
     * @param supportsExpName 支持识别的后缀名集合
     */
    public static boolean isExpNameSupported(String expName, List<String> supportsExpName) {
        // Unlike isTypeSupported, an empty list here accepts every suffix.
        if (supportsExpName.isEmpty()) {
            return true;
        }
        for (String expNameSrc : supportsExpName) {
            if (StringUtils3.isEqualIgnoreCase(expName, expNameSrc)) {
                return true;
            }
        }
        return false;
    }

    public static Resource parseResource(String json) {
        Resource resource = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            resource = new Resource();
            // Missing keys take the org.json opt defaults (empty text or 0) instead of throwing.
            resource.setCataid(jsonObject.optString("cataid"));
            resource.setCataName(jsonObject.optString("cataName"));
            resource.setKey(jsonObject.optString("key"));
            resource.setCfid(jsonObject.optLong("cfid"));
            // content is kept as its JSON text only when it is an object; any other form leaves
            // the content unset.
            JSONObject contentsJson = jsonObject.optJSONObject("content");
            if (contentsJson != null) {
                resource.setContent(contentsJson.toString());
            }
            resource.setTopsign(jsonObject.optInt("topsign"));
            resource.setOrder(jsonObject.optInt("norder"));
        } catch (Exception e) {
            e.printStackTrace();
            resource = null;
        }
        return resource;
    }

}
