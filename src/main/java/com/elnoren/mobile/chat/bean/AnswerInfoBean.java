/*
 * Holds a robot reply: the reply type, the reply text and a list of item entries, and each item
 * can carry a nested robot descriptor. All three levels are Parcelable, so they can be passed
 * through Android intents or bundles. Each level writes its strings in a fixed order, and its
 * Parcel constructor reads them back in that same order. The nested types are static, so each can
 * be built and parceled on its own.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AnswerInfoBean implements Parcelable {
    private String answerType;  //回复类型
    private String answer;  //机器人回复文字
    private List<AnswerItemBean> items;  //内容对象列表

    /**
     * Reads answer first and then answerType, the order writeToParcel uses; if the two orders
     * differ, the values swap on the receiving side without any error.
     */
    public AnswerInfoBean(Parcel in){
        this.answer = in.readString();
        this.answerType = in.readString();
    }


    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<AnswerItemBean> getItems() {
        return items;
    }

    public void setItems(List<AnswerItemBean> items) {
        this.items = items;
    }


    /**
     * Parcelable requires this field to be named CREATOR; the framework looks it up and calls the
     * Parcel constructor through it.
     */
    public static final Creator<AnswerInfoBean> CREATOR = new Creator<AnswerInfoBean>() {
        @Override
        public AnswerInfoBean createFromParcel(Parcel in) {
            return new AnswerInfoBean(in);
        }

        @Override
        public AnswerInfoBean[] newArray(int size) {
            return new AnswerInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is answer, then answerType; a new field must be added at the same
        // position here and in the Parcel constructor.
        dest.writeString(answer);
        dest.writeString(answerType);
    }

    /**
     * One entry in the reply's item list; content, id and url go through the parcel in that order.
     */
    public static class AnswerItemBean implements Parcelable{
        private String content;
        private RobotInfoBean robot;
        private String id;
        private String url;

        /**
         * Reads content, id and url in the same order that writeToParcel writes them.
         */
        public AnswerItemBean(Parcel in) {
            this.content = in.readString();
            this.id = in.readString();
            this.url = in.readString();
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public RobotInfoBean getRobot() {
            return robot;
        }

        public void setRobot(RobotInfoBean robot) {
            this.robot = robot;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Builds a JSON-like string, so content x and id 7 give {content:'x', id:'7', robot:...},
         * with the robot's own toString nested inside; a null robot prints as null.
         */
        @Override
        public String toString() {
            return "{" +
                    "content:'" + content + '\'' +
                    ", id:'" + id + '\'' +
                    ", robot:" + robot +
                    '}';
        }


        public static final Creator<AnswerItemBean> CREATOR = new Creator<AnswerItemBean>() {
            @Override
            public AnswerItemBean createFromParcel(Parcel in) {
                return new AnswerItemBean(in);
            }

            @Override
            public AnswerItemBean[] newArray(int size) {
                return new AnswerItemBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(content);
            dest.writeString(id);
            dest.writeString(url);
        }

        /**
         * Descriptor made of five strings with getters and no setters; the Parcel constructor is
         * the only code here that sets its fields.
         */
        public static class RobotInfoBean implements Parcelable{
            private String payload;
            private String scene;
            private String spage;
            private String subject;
            private String type;

            /**
             * Reads payload, scene, spage, subject and type in exactly the order writeToParcel
             * writes them; a string read out of place lands in the wrong field without any error.
             */
            public RobotInfoBean(Parcel in) {
                this.payload = in.readString();
                this.scene = in.readString();
                this.spage = in.readString();
                this.subject = in.readString();
                this.type = in.readString();
            }

            public String getPayload() {
                return payload;
            }

            public String getScene() {
                return scene;
            }

            public String getSpage() {
                return spage;
            }

            public String getSubject() {
                return subject;
            }

            public String getType() {
                return type;
            }

            @Override
            public String toString() {
                return "{" +
                        "payload:'" + payload + '\'' +
                        ", scene:'" + scene + '\'' +
                        ", spage:'" + spage + '\'' +
                        ", subject:'" + subject + '\'' +
                        ", type:'" + type + '\''  +
                        '}';
            }

            public static final Creator<RobotInfoBean> CREATOR = new Creator<RobotInfoBean>() {
                @Override
                public RobotInfoBean createFromParcel(Parcel in) {
                    return new RobotInfoBean(in);
                }

                @Override
                public RobotInfoBean[] newArray(int size) {
                    return new RobotInfoBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Five strings in a fixed order; nulls are allowed, since Parcel.writeString
                // encodes null and readString returns it.
                dest.writeString(payload);
                dest.writeString(scene);
                dest.writeString(spage);
                dest.writeString(subject);
                dest.writeString(type);
            }
        }
    }


}
