/*
 * Mutable holder that pairs a list of ResourceLog records with a list of unique-id strings,
 * exposed both as public fields and through getters and setters.
 */
package app.resource2;

import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.List;

public class ResourceRecordHolder {

    /**
     * Both lists stay null until they are set, and each setter stores the given list reference as
     * it is.
     */
    public List<ResourceLog> recordList;
    public List<String> commonUseUniqueIdList;

    public List<String> getCommonUseUniqueIdList() {
        return commonUseUniqueIdList;
    }

    public List<ResourceLog> getRecordList() {
        return recordList;
    }

    public void setCommonUseUniqueIdList(List<String> commonUseUniqueIdList) {
        this.commonUseUniqueIdList = commonUseUniqueIdList;
    }

    public void setRecordList(List<ResourceLog> recordList) {
        this.recordList = recordList;
    }
}
