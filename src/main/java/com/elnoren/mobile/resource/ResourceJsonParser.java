/*
 * Turns server JSON into Resource, ResControl and SubFlowerData objects using org.json's opt
 * getters, so missing strings become empty strings and missing numbers become 0 instead of
 * failing. JSON errors are printed and swallowed. The single-object parsers then return null, and
 * the list parsers skip the bad input. parseResourceListWithControls returns the server's result
 * code and fills the lists only when that code is 1.
 */
package com.elnoren.mobile.resource;

import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.gartetor.util.StringUtils3;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceJsonParser {

    /**
     * Looks up one object per topic key. Keys absent from the JSON add nothing, so the output can
     * be shorter than topics while keeping topics' order.
     */
    public static void parseFlowerData(List<String> topics, String json, List<SubFlowerData> subFlowerDatas) {
        try {
            JSONObject jData = new JSONObject(json);
            for (int i = 0; i < topics.size(); i++) {
                JSONObject jFolderData = jData.optJSONObject(topics.get(i));
                if (jFolderData != null) {
                    SubFlowerData subFlowerData = new SubFlowerData();
                    subFlowerData.setKey(topics.get(i));
                    subFlowerData.setPraiseCount(jFolderData.optInt("praiseCount"));
                    subFlowerData.setReadCount(jFolderData.optInt("readCount"));
                    subFlowerData.setSubCount(jFolderData.optInt("subCount"));
                    subFlowerData.setTopicCount(jFolderData.optInt("topicCount"));
                    subFlowerDatas.add(subFlowerData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when json is not a valid JSON object.
     */
    public static Resource parseResource(String json) {
        try {
            return toResource(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Catches any Exception, not just JSONException, so input the constructor rejects in any way
     * ends as null from toResource.
     */
    public static Resource parseResourceLenient(String json) {
        JSONObject jResource = null;
        try {
            jResource = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toResource(jResource);
    }

    /**
     * A missing "content" object leaves the content null. Missing "cfid" becomes -1, which is the
     * root folder's cfid in FolderManager.
     */
    public static Resource toResource(JSONObject jResource) {
        if (jResource == null) {
            return null;
        }
        Resource resource = new Resource();
        resource.setCataid(jResource.optString("cataid"));
        resource.setCataName(jResource.optString("cataName"));
        JSONObject jContent = jResource.optJSONObject("content");
        // content is kept as JSON text; a value that is not an object counts as missing.
        resource.setContent(jContent != null ? jContent.toString() : null);
        resource.setKey(jResource.optString("key"));
        resource.setTopsign(jResource.optInt("topsign"));
        resource.setCfid(jResource.optLong("cfid", -1));
        resource.setSubscriberCnt(jResource.optInt("subscriberCnt"));
        resource.setPraiseCnt(jResource.optInt("praiseCnt"));
        resource.setId(jResource.optString("id"));
        resource.setExtInfo(jResource.optString("extInfo"));
        return resource;
    }

    /**
     * Each element is parsed inside its own try, so a non-object element is skipped and the rest
     * still load.
     */
    public static void addResourcesFromArray(List<Resource> resourceList, JSONArray jResources) {
        if (jResources == null || jResources.length() <= 0) {
            return;
        }
        for (int i = 0; i < jResources.length(); i++) {
            try {
                JSONObject jResource = jResources.getJSONObject(i);
                Resource resource = toResource(jResource);
                if (resource != null) {
                    resourceList.add(resource);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as parseResourceListWithControls with no control list, so cataChannelList is ignored.
     */
    public static int parseResourceList(String jsonString, List<Resource> resourceList) {
        return parseResourceListWithControls(jsonString, resourceList, null);
    }

    public static int parseResourceListWithControls(
            String jsonString,
            List<Resource> resourceList,
            List<ResControl> resControls) {
        // Empty input returns 0 without touching either list.
        if (StringUtils3.isEmpty(jsonString)) {
            return 0;
        }
        int result = 0;
        try {
            JSONObject jData = new JSONObject(jsonString);
            result = jData.optInt("result");
            // Any code other than 1 is returned as is, with the lists unchanged.
            if (result != 1) {
                return result;
            }
            // Order in resourceList: custom folders first, then entries from topsignChannelList,
            // fixChannelList and channelList. Example: one custom folder and two channels give
            // [folder, ch1, ch2] and a return value of 1.
            JSONArray jCustomFolders = jData.optJSONArray("customFolderList");
            if (resourceList != null && jCustomFolders != null) {
                for (int i = 0; i < jCustomFolders.length(); i++) {
                    JSONObject jResource = jCustomFolders.optJSONObject(i);
                    if (jResource != null) {
                        resourceList.add(toResource(jResource));
                    }
                }
            }

            addResourcesFromArray(resourceList, jData.optJSONArray("topsignChannelList"));
            addResourcesFromArray(resourceList, jData.optJSONArray("fixChannelList"));
            addResourcesFromArray(resourceList, jData.optJSONArray("channelList"));
            JSONArray jCataChannels = jData.optJSONArray("cataChannelList");


            // Control entries are read only when the caller passes a list to receive them.
            if (resControls != null && jCataChannels != null) {
                for (int i = 0; i < jCataChannels.length(); i++) {
                    JSONObject jChannel = jCataChannels.optJSONObject(i);
                    ResControl restControl = new ResControl();
                    restControl.setAccountKey(jChannel.optString("accountKey"));
                    restControl.setAvailable(jChannel.optInt("available"));
                    restControl.setCataName(jChannel.optString("cataName"));
                    restControl.setCataid(jChannel.optString("cataid"));
                    restControl.setLoginId(jChannel.optInt("loginId"));
                    restControl.setLoginUrl(jChannel.optString("loginUrl"));
                    restControl.setNeedLogin(jChannel.optInt("needLogin"));
                    restControl.setOtherConfig(jChannel.optString("otherConfig"));
                    restControl.setUsable(jChannel.optString("usable"));
                    resControls.add(restControl);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON returns 0, the same as empty input.
            result = 0;
        }
        return result;
    }
}
