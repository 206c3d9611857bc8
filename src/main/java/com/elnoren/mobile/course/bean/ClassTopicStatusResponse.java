package com.elnoren.mobile.course.bean;

/**
 * The answer of the class discussion's status (CourseApi.getClassTopicStatus): result 1 when found;
 * data tells whether the discussion is still open (status 0) or became a group topic (topicId,
 * groupId), and its active id.
 */
public class ClassTopicStatusResponse {

    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private int status;
        private String activeId;
        private String topicId;
        private String groupId;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getActiveId() {
            return activeId;
        }

        public void setActiveId(String activeId) {
            this.activeId = activeId;
        }

        public String getTopicId() {
            return topicId;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }
}
