/*
 * Wraps an SDK message type and message body so that both can be passed as one Parcelable. The
 * type is sent as its ordinal, with -1 for null, and the body as a nested Parcelable.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.android.log.LogFacade;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;

public class ChatMessageBody implements Parcelable {

    private EMMessage.Type type; //消息类型
    private EMMessageBody messageBody; //消息内容

    public ChatMessageBody(Parcel in) {
        try {
            // An index into EMMessage.Type.values(); -1 marks a null type.
            int tmpType = in.readInt();
            this.type = tmpType == -1 ? null : EMMessage.Type.values()[tmpType];
            this.messageBody = in.readParcelable(EMMessageBody.class.getClassLoader());
        } catch (Throwable e) {
            LogFacade.createWriter().t().i("ChatMessageBody", "new error = " + e);
        }

    }

    public EMMessage.Type getType() {
        return type;
    }

    public void setType(EMMessage.Type type) {
        this.type = type;
    }

    public EMMessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(EMMessageBody messageBody) {
        this.messageBody = messageBody;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal depends on the declaration order of EMMessage.Type, so the writer and the
        // reader must use the same enum.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        // writeParcelable records the class name, so the reader can rebuild the concrete body
        // subclass through the given class loader.
        dest.writeParcelable(this.messageBody, flags);
    }

    public ChatMessageBody() {
    }

    public static final Parcelable.Creator<ChatMessageBody> CREATOR = new Parcelable.Creator<ChatMessageBody>() {
        @Override
        public ChatMessageBody createFromParcel(Parcel source) {
            return new ChatMessageBody(source);
        }

        @Override
        public ChatMessageBody[] newArray(int size) {
            return new ChatMessageBody[size];
        }
    };
}
