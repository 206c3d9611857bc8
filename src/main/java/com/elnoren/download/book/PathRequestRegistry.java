/*
 * Holds a process-wide map from analyzer id to PathRequestHelper, shared through static methods.
 * Putting under an existing id replaces the old helper, and get and remove return null for ids
 * that are not present.
 */
package com.elnoren.download.book;

import com.elnoren.pathserver.PathRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class PathRequestRegistry {
    public static Map<String, PathRequestHelper> pathRequests = new HashMap<>();

    public static boolean containsPathRequest(String analyzerId) {
        return pathRequests.containsKey(analyzerId);
    }

    public static PathRequestHelper getPathRequest(String analyzerId) {
        return pathRequests.get(analyzerId);
    }

    public static void putPathRequest(String analyzerId, PathRequestHelper pathRequtest) {
        pathRequests.put(analyzerId, pathRequtest);
    }

    public static PathRequestHelper removePathRequest(String analyzerId) {
        return pathRequests.remove(analyzerId);
    }
}
