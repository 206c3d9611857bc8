package com.elnoren.mobile.subject.audioplayer;

/**
 * The answer to asking where an audio of a subject plays from: result 1 with the mp3 address,
 * else the server's message.
 */
public class AudioContentResult {
    private int result;
    private String msg;
    private Content data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public Content getData() {
        return data;
    }

    public static class Content {
        private String mp3;

        public String getMp3() {
            return mp3;
        }
    }
}
