package com.elnoren.mobile.course.bean;

/**
 * Whether a class's topic activity has started (status 0 not yet), and the topic it opened: the
 * reply of the class topic status endpoint, result 1 on success.
 */
public class ClassTopicStatusResponse {

    private int result;
    private String msg;
    private TopicStatus data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public TopicStatus getData() {
        return data;
    }

    public static class TopicStatus {
        private int status;
        private String activeId;
        private String topicId;
        private String groupId;

        public int getStatus() {
            return status;
        }

        public String getActiveId() {
            return activeId;
        }

        public String getTopicId() {
            return topicId;
        }

        public String getGroupId() {
            return groupId;
        }
    }
}
