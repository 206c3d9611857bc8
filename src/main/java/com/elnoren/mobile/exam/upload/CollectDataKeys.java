/*
 * Builds hashed keys for collected data from local paths: each key is a fixed prefix plus path
 * text, and the result of HashUtil.hash on that string is returned.
 */
package com.elnoren.mobile.exam.upload;

import com.elnoren.mobile.webapp.bean.CollectData;

import app.util4.HashUtil;

import java.util.List;

public class CollectDataKeys {

    /**
     * The path always gets a trailing underscore, so for path p the hashed string is
     * "collect_data_p_". A one-item list passed to keyOfList hashes "collect_data_p" instead,
     * which gives a different key.
     */
    public static String keyOf(CollectData data) {
        String path = data.getLocalPath() + "_";
        String key = "collect_data_" + path;
        return HashUtil.hash(key);
    }

    /**
     * Paths are joined with underscores, with none after the last one. For paths a and b the
     * hashed string is "collect_data_a_b". An empty list hashes just the prefix.
     */
    public static String keyOfList(List<CollectData> datas) {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append("collect_data_");
        // Each item's path is appended in list order, so the same items in a different order give
        // a different key.
        for (int i = 0; i < datas.size(); i++) {
            CollectData data = datas.get(i);
            if (i == datas.size() - 1) {
                pathBuilder.append(data.getLocalPath());
            } else {
                pathBuilder.append(data.getLocalPath() + "_");
            }
        }
        return HashUtil.hash(pathBuilder.toString());
    }
}
